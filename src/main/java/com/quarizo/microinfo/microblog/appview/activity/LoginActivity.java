/*
 * Runs the sign-in screen: a welcome layout first, then a slider that the user drags to the right
 * edge to log in with the entered email and password. At start, onCreateBody asks the server for
 * version info on a background thread and posts the outcome to LoginProgressHandler, which then
 * either runs AutoUpdate or calls loginActivityEvent to schedule splashhandler. splashhandler
 * chooses between auto-login from saved credentials and manual entry. doLogin hands LoginThread to
 * a single-thread executor, and LoginThread reports back to the handler through the shared message
 * field. Only the handler switches screens and shows toasts.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.AutoUpdate;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText loginUserName;
    private EditText loginPassword;
    private RelativeLayout registerLayout;
    private RelativeLayout slider_layout;
    private ImageView login_slider;
    private RelativeLayout login_layout_welcome = null;
    private ProgressBar progressBar;
    /**
     * Codes carried in Message.arg1 (and, for LOGIN_FAIL, in arg2) from the worker threads to
     * LoginProgressHandler; each handler case must match one of these values.
     */
    private final int LOGIN_SUCCESS = 1;
    private final int LOGIN_FAIL = 2;
    private final int NO_PERSONALDATA = 3;

    private final int NONACTIVATED = 4;
    public final int CTRL_FLOW = 6;
    private final int APP_UPDATE = 7;
    String email = null;
    String password = null;
    boolean activityLife = true;
    /**
     * mx_v is captured from the first touch and kept as the slider's resting left edge until
     * onDestroy resets it; it also serves as the right-hand margin when the drag limit is
     * computed.
     */
    private int mx_v, my_v;   //拖动的位置
    private int slider_w, slider_h;    //滑块的长度和宽度

    Handler handler;

    UserEntity user = null;
    private String XML_name = "login_data";
    /**
     * Created fresh by doLogin and filled in by LoginThread, so each login attempt posts its own
     * Message object.
     */
    Message message;
    ProgressDialog proDialog = null;
    public LoginProgressHandler lopHandler = null;
    private ExecutorService exec;
    private RelativeLayout loginLayout;
    private LoginThread loginThread;
    /**
     * Set by the progress dialog's cancel listener so that the next LoginThread result is dropped
     * instead of posted; LoginThread clears it after use.
     */
    private Boolean isClickBack = false;
    public boolean ctrlFlag = false;
    private int display_w = 0;
    private int display_h = 0;

    Boolean isChange = false;
    Boolean isEmpty = false;
    String toastText = null;
    public String VName = null;

    /**
     * The Handler is created here on the thread that builds the activity, so splashhandler
     * runnables posted to it run on the UI thread, where they can safely touch views.
     */
    public LoginActivity() {
        handler = new Handler();
        setLayoutResID(R.layout.login);
        setTitleFlag(false);
    }

    @Override
    public void initListener() {
        login_slider.setOnTouchListener(new View.OnTouchListener() {
            private int mx, my;
            private float x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The size is refreshed on every event so that LoginProgressHandler can later
                // re-place the slider with slider_w and slider_h.
                slider_w = v.getWidth();
                slider_h = v.getHeight();
                switch (event.getAction()) {
                    // ACTION_DOWN has no break: it records the finger's offset inside the slider
                    // and then falls through to the move logic, so the slider is placed on the
                    // very first touch.
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen X minus the in-view offset gives the slider's would-be left
                        // edge. For example, a raw X of 300 with a touch 40 px into the view gives
                        // mx = 260.
                        mx = (int) (event.getRawX() - x);
                        my = (int) (event.getRawY() - y);
                        if (mx_v == 0) {
                            mx_v = mx;
                            my_v = my;
                        }
                        // Movement is clamped between the resting edge and display_w - mx_v -
                        // width. With display_w 1080, mx_v 20 and width 100, the slider only
                        // follows the finger while 20 <= mx <= 960; outside that range it stays
                        // where it was.
                        if (mx >= mx_v && mx <= display_w - mx_v - v.getWidth()) {
                            v.layout(mx, 8, mx + v.getWidth(), v.getHeight() + 8);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing at or past the right limit (960 in the example above) snaps
                        // the slider to the end, hides the slider bar and starts the login; any
                        // shorter release slides it back.
                        if (mx >= display_w - mx_v - v.getWidth()) {
                            v.layout(display_w - mx_v - v.getWidth(), 8, display_w - mx_v, v.getHeight() + 8);
                            slider_layout.setVisibility(View.GONE);
                            doLogin();
                        } else {
                            // Animates left by the distance travelled from rest. A release at mx =
                            // 500 with mx_v = 20 moves it 480 px back over 150 ms.
                            TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -(mx - mx_v), 0, 0);
                            mTranslateAnimation.setDuration(150);
                            mTranslateAnimation.setFillAfter(true);
                            mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // fillAfter only moves the drawing, so the real layout is
                                    // reset to the resting position here. A zero-distance
                                    // animation then replaces the finished one so the view is not
                                    // shown shifted twice.
                                    login_slider.layout(mx_v, 8, mx_v + v.getWidth(), v.getHeight() + 8);
                                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
                                    login_slider.setAnimation(anim);

                                }
                            });
                            login_slider.startAnimation(mTranslateAnimation);

                        }
                        break;
                }
                // Every touch is consumed, so the slider receives the full DOWN/MOVE/UP sequence.
                return true;
            }
        });
        // An empty click listener makes the welcome layout consume taps so they do not reach the
        // views underneath it.
        login_layout_welcome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        registerLayout.setOnTouchListener(Utils.getTouchScale(this));
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    @Override
    public void initView() {
        // Points the shared DataCache at this app's cache directory before any other code uses it.
        DataCache.getInstance().cacheDir = getCacheDir();
        // A single-thread executor runs LoginThread instances one at a time, so a second slide
        // cannot start a login that overlaps the first.
        exec = Executors.newSingleThreadExecutor();
        lopHandler = new LoginProgressHandler();
        loginUserName = (EditText) findViewById(R.id.login_edit_username);
        loginPassword = (EditText) findViewById(R.id.login_edit_password);
        slider_layout = (RelativeLayout) findViewById(R.id.login_slider_layout);
        login_slider = (ImageView) findViewById(R.id.login_slider);
        registerLayout = (RelativeLayout) findViewById(R.id.login_btn_registerlayout);

        login_layout_welcome = (RelativeLayout) findViewById(R.id.login_layout_welcome);

        loginLayout = (RelativeLayout) findViewById(R.id.login_layout_relativelayout);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        // The screen width is used as the right-hand bound for the slider drag.
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        display_w = display.getWidth();
        display_h = display.getHeight();


        loginUserName.clearFocus();
        loginPassword.clearFocus();
    }

    @Override
    public void onCreateBody() {
        // Empties the shared cache so that nothing from a previous session is carried into this
        // login.
        DataCache.getInstance().clear();
        String packageStr = "com.quarizo.microblog";
        // If the package named in packageStr is installed, a toast shows its version name and the
        // system uninstall screen is opened for it. The version check below still runs either way.
        if (Utils.isHaveApk(getApplicationContext(), packageStr, 0)) {
            PackageInfo pi;
            try {
                pi = getPackageManager().getPackageInfo(packageStr, 0);
                Toast.makeText(this, "版本号:" + pi.versionName + "请卸载老版本", Toast.LENGTH_SHORT).show();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Uri packageURI = Uri.parse("package:" + packageStr);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String packageStr = "com.quarizo.microinfo";
                // The version request runs off the UI thread. A null reply, a failed isHaveApk
                // check, or a JSONException all lead to CTRL_FLOW with arg2 = LOGIN_FAIL, which
                // goes on to the splash flow without a toast.
                JSONObject vJ = ProtocolCommon.getInstance().getVersion();
                Message msg = new Message();
                try {
                    if (vJ != null && Utils.isHaveApk(getApplicationContext(), packageStr, vJ.getInt("VCode"))) {
                        // VName is written before the message is sent, so the handler's APP_UPDATE
                        // case can read it.
                        VName = vJ.getString("VName");
                        msg.arg1 = APP_UPDATE;
                    } else {
                        msg.arg1 = CTRL_FLOW;
                        msg.arg2 = LOGIN_FAIL;
                    }
                    // lopHandler is created in initView, so this send depends on initView having
                    // run before the thread reaches this point.
                    lopHandler.sendMessage(msg);
                } catch (JSONException e) {
                    msg.arg1 = CTRL_FLOW;
                    msg.arg2 = LOGIN_FAIL;
                    lopHandler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Reads the isChange and isEmpty extras, which default to false when absent, and schedules
     * splashhandler. When isChange is set, splashhandler runs at once; otherwise the welcome
     * layout stays up for 2000 ms first.
     */
    public void loginActivityEvent() {
        if (this.getIntent().getExtras() != null) {
            isChange = this.getIntent().getExtras().getBoolean("isChange");
            isEmpty = this.getIntent().getExtras().getBoolean("isEmpty");
        }

        DataCache.getInstance().exitFlag = false;
        if (isChange) {
            handler.postDelayed(new splashhandler(), 0);
        } else {
            handler.postDelayed(new splashhandler(), 2 * 1000);   //延迟2秒
        }
    }

    /**
     * 保存用户名密码到文件
     *
     * @param mail
     * @param password
     */
    public void saveData(String mail, String password) {
        // Saved under the keys "mail" and "password" in the private preferences file named by
        // XML_name; takeData and splashhandler read those same keys.
        SharedPreferences sharedata = getSharedPreferences(XML_name, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString("mail", mail);
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * 提取用户名密码
     *
     * @param marking 标识
     * @return String
     */
    public String takeData(String marking) {
        SharedPreferences sharedata = getSharedPreferences(XML_name, MODE_PRIVATE);
        // Returns null when the key was never saved. splashhandler relies on this to tell whether
        // credentials exist.
        String data = sharedata.getString(marking, null);
        return data;
    }

    /**
     * 填充用户名密码
     */
    public void putContent() {
        // Credentials in the in-memory cache (for example those set by LoginThread for an account
        // that is not activated) take priority over the saved preferences.
        UserEntity ue = DataCache.getInstance().user;
        if (ue != null && ue.getEmail() != null && ue.getPassword() != null) {
            loginUserName.setText(ue.getEmail());
            loginPassword.setText(ue.getPassword());
        } else {
            loginUserName.setText(takeData("mail"));
            loginPassword.setText(takeData("password"));
        }
    }

    /**
     * 设置缓存
     */
    private void setDataCache() {
        // Must run after a successful loginProtocal, since every request below uses user.getId().
        DataCache.getInstance().user = user;
        SQLiteProviderCommon.providerFactory(LoginActivity.this).createAllTable();
        //设置我的关注
        boolean falg = true;
        List<FriendEntity> friendList = new ArrayList<FriendEntity>();
        int page = 1;
        // Loads followed friends page by page, starting at page 1. A page that returns fewer than
        // Constant.MORE_LOAD_NUMBER entries ends the loop, so a run of full pages keeps asking for
        // page + 1. The list is appended to myPersonal, not replacing it.
        while (falg) {
            friendList = ProtocolCommon.getInstance().friendProtocol(String.valueOf(user.getId()), 1, page);
            DataCache.getInstance().myPersonal.addAll(friendList);
            if (friendList.size() < Constant.MORE_LOAD_NUMBER) {
                falg = false;
            }
            page = page + 1;
        }
        // Each server list is stored in DataCache first, and the matching setMy…SQLliteData call
        // then copies it into the local tables that createAllTable prepared above.
        DataCache.getInstance().myStock = ProtocolCommon.getInstance().myAttentionStock(String.valueOf(user.getId()));
        setMyStockSQLliteData();
        DataCache.getInstance().myTopic = ProtocolCommon.getInstance().topicsList(user.getId());
        //设置我的产品类别
        DataCache.getInstance().myCategoryIdList = ProtocolCommon.getInstance().getMyCategorys();
        setMyCategorySQLliteData();
        SettingActivity.readSettings(getApplicationContext());
        // userId and authkey are saved through DataProvider so that later code can read the
        // session without going back through the cache.
        DataProvider.setEditor(getApplicationContext(), "userId", String.valueOf(user.getId()));
        DataProvider.setEditor(getApplicationContext(), "authkey", String.valueOf(user.getAuthkey()));
    }

    /**
     * 光标定位设置
     */
    public void setCursor() {
        // Takes focusability away from the container so that the soft keyboard attaches to the
        // username field instead of the layout.
        loginLayout.setFocusable(false);
        loginLayout.setFocusableInTouchMode(false);
        loginUserName.setFocusable(true);
        loginUserName.setFocusableInTouchMode(true);
        login_layout_welcome.setVisibility(View.GONE);
        Utils.popupSoftKeyboard(this);
    }

    /**
     * 登录
     */
    private void doLogin() {
        // The text is copied into fields because LoginThread and the handler read email and
        // password after this method returns.
        email = loginUserName.getText().toString();
        password = loginPassword.getText().toString();
        loginThread = new LoginThread();
        message = new Message();
        toastText = null;
        if (!TextUtils.isEmpty(email)) {
            if (!TextUtils.isEmpty(password)) {
                // While the welcome layout is visible (auto-login from splashhandler), no dialog
                // is shown; splashhandler shows progressBar instead.
                if (!login_layout_welcome.isShown()) {
                    proDialog = new ProgressDialog(this);
                    proDialog.setMessage("登录服务器中...");
                    proDialog.setCancelable(false);
                    proDialog.show();
                    proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isClickBack = true;
                            slider_layout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // A new UserEntity carrying only email and password is what loginProtocal
                // receives. LoginThread replaces the field with the server's reply.
                user = new UserEntity();
                user.setEmail(email);
                user.setPassword(password);
                exec.execute(loginThread);
            } else
                toastText = "请输入密码";
        } else
            toastText = "请输入邮箱";
        // Validation failures re-show the slider, which the touch handler hid, so the user can try
        // again.
        if (toastText != null) {
            slider_layout.setVisibility(View.VISIBLE);
            showToast(toastText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the welcome layout is up, back only exits when the key event's repeat count equals
        // 3; once it is gone, back exits at once and other keys go to super. False is returned in
        // every case.
        if (login_layout_welcome.isShown()) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 3) {
                Utils.exitAppNoPoP(this);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Utils.exitAppNoPoP(this);
            } else
                super.onKeyDown(keyCode, event);

        }
        return false;
    }

    @Override
    public void onRestart() {
        // When the cached user has a non-empty nickname, this continues to ProChooseActivity; an
        // empty nickname gives focus back to the form; a null user or nickname does nothing.
        if (DataCache.getInstance().user != null && DataCache.getInstance().user.getNickname() != null) {
            if (!DataCache.getInstance().user.getNickname().equals("")) {
                this.startActivity(new Intent(this, ProChooseActivity.class));
            } else {
                setCursor();
            }
        }
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityLife = false;
        // mx_v is reset so the next drag measures the resting position again. The process is then
        // ended with System.exit after the home screen is launched.
        mx_v = 0;
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        System.exit(0);
    }

    class LoginThread implements Runnable {
        @Override
        public void run() {
            // The call blocks on the executor thread, and its result overwrites the shared user
            // field that the handler reads later.
            user = ProtocolCommon.getInstance().loginProtocal(user);
            // A cancelled attempt consumes the flag and sends no message, so the handler never
            // sees that result.
            if (isClickBack) {
                isClickBack = false;
            } else {
                if (user != null) {
                    // getActive() == 0 sends the user to the activation branch. A fresh cache
                    // entry holding only email and password is stored, so putContent can fill the
                    // form later.
                    if (user.getActive() == 0) {
                        JSONObject resultData = ProtocolCommon.getInstance().userRegister(Constant.CMD_USER_REGISTER, user.getId().toString(), email, password);
                        if (resultData != null) {
                            try {
                                resultData.getInt("statusCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        message.arg1 = NONACTIVATED;
                        UserEntity ue = new UserEntity();
                        ue.setEmail(email);
                        ue.setPassword(password);
                        DataCache.getInstance().user = ue;
                    } else if (user.getNickname() != null && !user.getNickname().equals("") && !user.getNickname().equals("null")) {
                        if (user.getActive() == 1 || !user.getNickname().equals("") || user.getNickname() != null) {
                            // clearActivitys runs before the data load, and both run on this
                            // worker thread before the handler starts ProChooseActivity.
                            Utils.clearActivitys();
                            saveData(email, password);//保存用户名密码
                            setDataCache();
                            message.arg1 = LOGIN_SUCCESS;
                        }
                    } else {
                        saveData(email, password);//保存用户名密码
                        setDataCache();
                        message.arg1 = NO_PERSONALDATA;
                    }
                } else {
                    // A null reply becomes LOGIN_FAIL; the handler then uses
                    // DataCache.lastHttpState to tell a network error from bad credentials.
                    message.arg1 = LOGIN_FAIL;

                }
                lopHandler.sendMessage(message);
            }

        }
    }

    public class LoginProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The progress dialog exists only when doLogin ran with the welcome layout hidden, so
            // that is the only time it is dismissed.
            if (!login_layout_welcome.isShown()) {
                if (proDialog != null) {
                    proDialog.dismiss();
                }
            }
            switch (msg.arg1) {
                // 提交登录成功
                case LOGIN_SUCCESS:
                    // Reads user on the UI thread after LoginThread set it; the message arrives
                    // only after that assignment.
                    toastText = "当前登陆用户：" + user.getNickname();
                    startActivity(new Intent(LoginActivity.this, ProChooseActivity.class));
                    break;
                // 应用更新
                case APP_UPDATE:
                    // Without an internet connection, the update check is skipped and the normal
                    // splash flow starts as if no update were needed.
                    if (Utils.hasInternet(LoginActivity.this)) {
                        AutoUpdate au = new AutoUpdate(LoginActivity.this);
                        au.check();
                    } else {
                        loginActivityEvent();
                    }
                    break;
                // 登录失败
                case LOGIN_FAIL:
                    boolean httpState = DataCache.getInstance().lastHttpState;
                    if (!httpState) {
                        toastText = "无法连接到网络";
                    } else {
                        toastText = "用户名或密码错误";
                    }
                    // Shows the form again and moves focus to the password field, since the email
                    // is the field most likely to be right.
                    loginLayout.setVisibility(View.VISIBLE);
                    loginLayout.setFocusable(false);
                    loginLayout.setFocusableInTouchMode(false);
                    loginPassword.setFocusable(true);
                    loginPassword.setFocusableInTouchMode(true);
                    login_layout_welcome.setVisibility(View.GONE);
                    Utils.popupSoftKeyboard(LoginActivity.this);
                    break;
                case NO_PERSONALDATA:
                    // DataCache.user was set by setDataCache in LoginThread. The entered
                    // credentials and an empty nickname are written to it; that empty nickname is
                    // what makes onRestart call setCursor instead of moving on.
                    DataCache.getInstance().user.setEmail(email);
                    DataCache.getInstance().user.setPassword(password);
                    toastText = "暂无个人昵称，请完善资料";
                    DataCache.getInstance().user.setNickname("");
                    intent.setClass(getApplicationContext(), PersonalDataActivity.class);
                    // PersonalDataActivity receives the userId so the profile can be completed for
                    // this account.
                    bundle.putInt("userId", user.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

                case NONACTIVATED:
                    toastText = "该帐号尚未激活，请激活";
                    intent.setClass(getApplicationContext(), MailAuthActivity.class);
                    // MailAuthActivity receives the raw credentials and uid so that activation can
                    // continue without asking for them again.
                    bundle.putString("email", email);
                    bundle.putString("password", password);
                    bundle.putString("uid", user.getId().toString());
                    bundle.putBoolean("success", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // 流程控制
                case CTRL_FLOW:
                    loginActivityEvent();
                    if (msg.arg2 == 1) {
                        toastText = "建议更新：将会带来更好的体验";
                    }
                    break;
            }
            // A message whose arg2 is LOGIN_FAIL (the version-check result) never shows a toast.
            // Login results leave arg2 at 0, so their toastText is shown.
            if (msg.arg2 != LOGIN_FAIL && toastText != null) {
                showToast(toastText);
            }

            // Once a drag has recorded the resting position and size, the slider is put back at
            // rest before its bar is shown again.
            if (mx_v != 0 && slider_w != 0) {
                login_slider.layout(mx_v, 8, mx_v + slider_w, slider_h + 8);
            }
            slider_layout.setVisibility(View.VISIBLE);
            toastText = null;
        }

    }

    /**
     * 显示欢迎界面，延迟
     */
    class splashhandler implements Runnable {
        @Override
        public void run() {
            // activityLife becomes false in onDestroy, so a delayed splash run after destruction
            // does nothing.
            if (activityLife) {
                // takeData is read twice, and both keys must be non-null to count as saved
                // credentials; if isEmpty was handled earlier, the nulls written then send later
                // runs to the else branch.
                if (takeData("mail") != null && takeData("password") != null) //如果存在
                {
                    // Without internet, a dialog offers to exit; choosing cancel or dismissing it
                    // hides the welcome layout and fills the form without logging in.
                    if (!DataCache.getInstance().internet) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("注意")
                                .setMessage("确定退出程序吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utils.exitAppNoPoP(LoginActivity.this);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                login_layout_welcome.setVisibility(View.GONE);
                                putContent();//填充用户名密码
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                login_layout_welcome.setVisibility(View.GONE);
                                putContent();//填充用户名密码
                            }
                        }).create().show();

                    } else {
                        // isChange with isEmpty clears the saved credentials and shows an empty
                        // form. isChange alone fills the form for editing. Without isChange, the
                        // saved credentials are used for automatic login.
                        if (isChange) {
                            if (isEmpty) {
                                SharedPreferences sharedata = getSharedPreferences(XML_name, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedata.edit();
                                editor.putString("mail", null);
                                editor.putString("password", null);
                                editor.commit();
                                setCursor();
                            } else {
                                putContent();//填充用户名密码
                                setCursor();
                            }
                        } else {
                            putContent();//填充用户名密码
                            doLogin();
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With no saved credentials, a user already in the cache (for example an
                    // account that is not activated) still triggers an automatic login; otherwise
                    // the manual form is shown.
                    if (DataCache.getInstance().user != null) {
                        putContent();
                        doLogin();
                    } else {
                        setCursor();
                    }
                }
            }
        }
    }

    /**
     * 设置当前获取的产品类别
     */
    private void setMyCategorySQLliteData() {
        // A null or empty list is skipped, so the local category table is left as it was.
        if (DataCache.getInstance().myCategoryIdList != null && DataCache.getInstance().myCategoryIdList.size() > 0) {
            SQLiteProviderCommon.providerFactory(getApplicationContext()).addCotegoryEntity(DataCache.getInstance().myCategoryIdList);
        }
    }

    /**
     * 获取我的关注逻辑
     */
    private void setMyStockSQLliteData() {
        // As with categories, an empty or null stock list leaves the local stock table as it was.
        if (DataCache.getInstance().myStock != null && DataCache.getInstance().myStock.size() > 0) {
            SQLiteProviderCommon.providerFactory(getApplicationContext()).addStockEntity(DataCache.getInstance().myStock);
        }
    }
}
