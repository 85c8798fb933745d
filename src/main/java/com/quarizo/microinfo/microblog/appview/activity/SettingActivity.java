/*
 * Preference screen, loaded from R.layout.setting, that keeps DataCache in step with the app's
 * SharedPreferences. While resumed, it listens for preference changes and copies the upload image
 * choice and the polling interval into DataCache. Tapping the remind entry opens a five-item
 * multi-choice dialog backed by the static remindAll array, and tapping clear-cache empties
 * FileCache. Static helpers read single settings with defaults, and readSettings loads them all
 * into DataCache in one call.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.cache.FileCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.microinfo.manager.MiSettingInformationManager;
import com.quarizo.microinfo.utils.Constant;

public class SettingActivity extends PreferenceActivity implements DialogInterface.OnClickListener,DialogInterface.OnMultiChoiceClickListener,SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so every instance and the static getUserMsgsFlags share it. It is also the live
     * checked-state array handed to the multi-choice dialog, so ticks land here directly. Index i
     * pairs with data[i] and with Constant.keyString[i].
     */
    private static boolean[] remindAll = new boolean[5];			//当前的提醒选项，勾选时实时改变，取消时还原
    private final String[] data = {"微博提醒","@我提醒","评论提醒","私信提醒","新粉丝提醒"};//复选框的内容
    /**
     * Snapshot taken by remindCatgory before the dialog opens; cancelDialog copies it back into
     * remindAll.
     */
    private boolean[] temporaryRemindAll = new boolean[5];  //取消的时候用于还原remindAll

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //指定布局文件
        addPreferencesFromResource(R.layout.setting);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key) {
        // This listener is only registered between onResume and onPause, so changes made at other
        // times do not reach DataCache through here; readSettings does the full reload.
        if ("upload_image_size".equals(key)) {
            DataCache.getInstance().uploadImageScale = getUploadImageSize(getApplicationContext());
        }else if("download_image_size".equals(key)){
        }else if("interval".equals(key)){
            DataCache.getInstance().possServiceTime = getInterval(getApplicationContext());
        }
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        String key = preference.getKey();
        if ("remind_category".equals(key)) {
            remindCatgory();
        }else if ("clear_cache".equals(key)) {
            clearCache();
        }
        // Returning false lets the default preference handling continue after the custom action.
        return false;
    }

    /**
     * 提醒分类
     */
    public void remindCatgory(){
        // Copies element by element rather than sharing the array, otherwise cancel would restore
        // values that were already edited.
        for (int i = 0; i < remindAll.length; i++) {
            temporaryRemindAll[i] = remindAll[i];
        }



        new AlertDialog.Builder(this)
                .setTitle("复选框")
                .setMultiChoiceItems(data, remindAll,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                // Writes through to remindAll immediately; nothing is saved until
                                // the positive button runs getConfirm.
                                remindAll[which] = isChecked;

                            }
                        }).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialoginterface, int i) {
                                getConfirm();

                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialoginterface, int i) {
                                cancelDialog();

                            }
                        }).show();
    }

    /**
     * 提醒点击确定按钮
     */
    public void getConfirm(){
        int i=0;
        // Index i advances with each flag, so flag i goes to userMsgsFlags[i] in the cache and to
        // preference key Constant.keyString[i]; for example, the third box is stored under
        // keyString[2].
        for (boolean  remindSet:remindAll) {
            DataCache.getInstance().userMsgsFlags[i] = remindSet;
            DataProvider.setEditor(getApplicationContext(), Constant.keyString[i++],Boolean.valueOf(remindSet));

        }
    }

    /**
     * 点击取消的时候消除之前选择过的值
     */
    public void cancelDialog(){
        for (int i = 0; i < temporaryRemindAll.length; i++) {
            remindAll[i] = temporaryRemindAll[i];
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * 清除缓存
     */
    public void clearCache(){
        Toast.makeText(getApplicationContext(), "正在清除缓存...",Toast.LENGTH_LONG).show();
        FileCache.getInstance().clear();
    }

	/* 配置文件的注册和销毁
	 * 注册/注销优选参数的时候触发监听器
	 * */


    @Override
    protected void onResume() {
        super.onResume();
        // Listen for preference changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Reloads the stored reminder flags into remindAll each time the screen returns, so the
        // dialog opens with saved values rather than whatever was left in the static array.
        getUserMsgsFlags(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * 获得上传图片尺寸
     */
    public static boolean getUploadImageSize(Context cox){

        // Returns true only when the stored value equals the first entry of
        // values_upload_image_size; a missing key falls back to "OneMP" before the comparison.
        String uploadImageSize=DataProvider.getSharedPreferences(cox, "upload_image_size","OneMP");
        String[] uploadImageValues = cox.getResources().getStringArray(R.array.values_upload_image_size);
        if(uploadImageValues[0].equals(uploadImageSize)){
            return true;
        }

        return false;
    }

    /**
     * 获得下载图片尺寸
     */
    public static boolean getDownloadImageSize(Context cox){
        // Same rule as getUploadImageSize: true only for the first entry of
        // values_download_image_size, with "wap690" used when the key is missing.
        String downloadImage=DataProvider.getSharedPreferences(cox, "download_image_size","wap690");
        String[] downloadImageValues = cox.getResources().getStringArray(R.array.values_download_image_size);
        if(downloadImageValues[0].equals(downloadImage)){
            return true;
        }

        return false;
    }

    /**
     * 获得刷新时间
     */
    public static long getInterval(Context cox){
        String time = DataProvider.getSharedPreferences(cox, "interval","300000");
        // A missing key yields the default string "300000"; Long.valueOf throws
        // NumberFormatException if the stored string is not a whole number.
        return Long.valueOf(time);

    }

    /**
     * 获得提醒信息
     */
    public static Boolean[] getUserMsgsFlags(Context cox){
        Boolean flags[] = new Boolean[5];
        // Each key is read with default false and is also copied into remindAll, so one call both
        // returns the flags and primes the dialog's state.
        for (int i = 0; i < Constant.keyString.length; i++) {
            flags[i] = DataProvider.getSharedPreferences(cox, Constant.keyString[i], Boolean.valueOf(false));
            remindAll[i] = flags[i];
        }
        return flags;

    }

    /**
     * 读取设置到缓存：登录后读回 DataCache.clear 清掉的设置
     */
    public static void readSettings(Context cox){
        // Calling getUserMsgsFlags here also refreshes the static remindAll. Stock flags and
        // download size come from MiSettingInformationManager, not from the helpers in this class.
        DataCache.getInstance().uploadImageScale = getUploadImageSize(cox);
        DataCache.getInstance().setUserMsgsFlags(getUserMsgsFlags(cox));
        DataCache.getInstance().possServiceTime = getInterval(cox);
        DataCache.getInstance().setStockMsgsFlags(MiSettingInformationManager.getMiSettingInformationManager().getStockMsgsFlags(cox));
        DataCache.getInstance().downloadImageScale = MiSettingInformationManager.getMiSettingInformationManager().getDownloadImageSize(cox);
    }
}
