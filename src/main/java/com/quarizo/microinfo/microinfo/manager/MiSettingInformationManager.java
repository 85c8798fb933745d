/*
 * Reads and saves user settings into DataCache: the polling interval, the image-size choice and
 * two reminder flags. It is a singleton, and remindAll is a static array shared by every call.
 * remindCatgory shows a multi-choice dialog over remindAll, with a snapshot kept so that cancel
 * can undo the ticks and confirm can save them. getStockMsgsFlags loads remindAll from preferences
 * and should run before the dialog.
 */
package com.quarizo.microinfo.microinfo.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.cache.FileCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.utils.Constant;

public class MiSettingInformationManager {
	private final static MiSettingInformationManager msifm=new MiSettingInformationManager();	
	private static boolean[] remindAll=new boolean[2];
	private final String[] data={"个股新咨询","栏目新咨询"};
	/**
	 * Snapshot of remindAll taken when the dialog opens; cancelDialog copies it back.
	 */
	private boolean[] temporaryRemindAll=new boolean[2];
	private Boolean[] changeAll=new Boolean[2];
	private MiSettingInformationManager (){
		
	}

	public static MiSettingInformationManager getMiSettingInformationManager(){
		return msifm;
	}
	
	//读取推送间隔
		public void getInterval(Context context){
			String interval=DataProvider.getSharedPreferences
					(context, "interval","300000");
			// The default "300000" is five minutes in milliseconds. A stored value that is not a
			// number makes Long.valueOf throw.
			DataCache.getInstance().possServiceTime=Long.valueOf(interval);
		}
		
	//读取图片尺寸设置
		public Boolean getDownloadImageSize(Context context){
			String downloadImageSize=DataProvider.getSharedPreferences
					(context, "download_image_size","wap690");
			boolean result=false;
			// True only when the saved value equals the first entry of values_download_image_size.
			if(context.getResources().
					getStringArray(R.array.values_download_image_size)[0].equals(downloadImageSize)){
				result=true;
			}else{
				result=false;
			}
			// Also cached so other code can read it without a Context.
			DataCache.getInstance().downloadImageScale=result;
			return result;
		}
		
		public Boolean[] getStockMsgsFlags(Context context){			
			
			for(int i=0;i<changeAll.length;i++){
				// Indexes 0 and 1 of Constant.stockKeyString are read. This also sets remindAll,
				// which stays all false until it runs.
				changeAll[i]=DataProvider.getSharedPreferences
						(context, Constant.stockKeyString[i], false);
				remindAll[i]=changeAll[i];
			}			
			return changeAll;
		}
		
		public void remindCatgory(final Context context){
			// The snapshot is taken before the dialog can change remindAll.
			for(int i=0;i<remindAll.length;i++){
				temporaryRemindAll[i]=remindAll[i];
			}
			Log.d("PGK_LOG", "remindAll:"+remindAll[0]+"    "+remindAll[1]);
				new AlertDialog.Builder(context)
				.setTitle("复选框")
				.setMultiChoiceItems(data, remindAll, new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Ticks change remindAll at once; only confirm saves them.
						remindAll[which]=isChecked;
				}
				})
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
				
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				getConfirm(context);			
			}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						cancelDialog();
					}
				}).show();		
		}
		
	public void getConfirm(Context context){
			int i=0;
			// Index i pairs each flag with the same Constant.stockKeyString key that
			// getStockMsgsFlags reads.
			for(final boolean remind:remindAll){				
				changeAll[i]=remind;
				DataProvider.setEditor
				(context, Constant.stockKeyString[i++], remind);		
			}
			DataCache.getInstance().setStockMsgsFlags(changeAll);
		}
		
		public void cancelDialog(){
			// data has two entries, matching both flag arrays.
			for(int i=0;i<data.length;i++){
				remindAll[i]=temporaryRemindAll[i];
			}
			
		}
		
	//清除缓存
		public void clearCache(Context context){
			// The toast is shown before the clear runs on the calling thread.
			Toast.makeText(context, "正在清除缓存...", Toast.LENGTH_LONG).show();
			FileCache.getInstance().clear();
		}
}
