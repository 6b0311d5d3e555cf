/*
 * Runs the login screen, which offers three ways to sign in: account with password, phone with SMS
 * code, and PhoneNumberAuthHelper one-key login, which starts itself in onCreate. Password and
 * code logins do no network work here; LoginAction writes the request into static Constants fields
 * and raises Constants.loginCheck. One-key login posts a token to the server and fills the same
 * fields. A broadcast receiver registered in onCreate closes the screen when
 * Constants.QUITLOGINACTIVITY_ACTION arrives. SharedPreferences file "config" holds the remembered
 * account, password and login type, which are written or cleared in step with the
 * remember-password box.
 */
package com.belvolix.health.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolix.health.R;
import com.belvolix.health.base.ActivityCollector;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.utils.EncryptUtil;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.PatternUtil;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.health.utils.StringUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面；
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private TextInputLayout mInputAccount;
    private TextInputLayout mInputPassword;
    private LinearLayout layoutVerifyCode;
    private TextInputLayout mInputVerifyCode;
    private Button btnVerifyCode;
    private Button mBtnLogin;
    private TextView tvChangeLoginType;
    private TextView tvRegister;
    private CheckBox mCbRememberPwd;
    private CheckBox mCbPrivacyPolicy;
    private TextView mTvPrivacyPolicy;
    private TextView mTvCompactPolicy;
    private TextView tvResetPwd;
    private SPUtils mSpUtils;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener,mCheckListener;
    private String token;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms later and only shows the toast.
     */
    private long exitTime;
    /**
     * Read from the "loginactivity_type" intent extra, default 1; the double-back-to-exit handling
     * applies only when it is 1 or 2.
     */
    private int mLoginActivityType = 1;
    /**
     * Null until registerLoginSuc runs; the null check there keeps the receiver from being
     * registered twice.
     */
    private LoginSucReceiver loginSucReceiver = null;
    /**
     * Shown by LoginAction and dismissed only in loginSucAction, so it stays on screen until the
     * quit broadcast arrives.
     */
    QMUITipDialog tipDialog;
    /**
     * Runs for 60 s with a tick every second, which locks the verification-code button during that
     * time; it is started only after the server accepts a code request.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
    private boolean sdkAvailable = true;//前置检测是否成功

    /**
     * Binds the views, loads the remembered account and password, registers the quit receiver and
     * then starts one-key login. tipDialog and mSpUtils are created before OneKeyLoginAction runs,
     * because its callbacks can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home)); // 设置顶部状态颜色；
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();
        // Sizes the placeholder view to the real status bar height, so content starts below the
        // bar after translucent() lets the layout draw under it.
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);//设置顶部Statusbar的高度
        QMUIStatusBarHelper.translucent(this);  // 设置顶部透明
        // 用户名
        mInputAccount = (TextInputLayout) findViewById(R.id.input_account);
        mInputPassword = (TextInputLayout) findViewById(R.id.input_password);
        layoutVerifyCode = (LinearLayout) findViewById(R.id.layout_verifycode);
        mInputVerifyCode = (TextInputLayout) findViewById(R.id.input_verifycode);
        btnVerifyCode = (Button) findViewById(R.id.btn_verifycode);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        tvChangeLoginType = (TextView) findViewById(R.id.tv_change_logintype);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        mCbRememberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
        mCbPrivacyPolicy = (CheckBox) findViewById(R.id.cb_privacy_policy);
        mTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        mTvCompactPolicy = (TextView) findViewById(R.id.tv_compact_policy);
        tvResetPwd = (TextView) findViewById(R.id.tv_reset_pwd);

        btnVerifyCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        tvChangeLoginType.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        mCbPrivacyPolicy.setOnClickListener(this);
        mTvPrivacyPolicy.setOnClickListener(this);
        mTvCompactPolicy.setOnClickListener(this);
        mCbRememberPwd.setOnClickListener(this);
        tvResetPwd.setOnClickListener(this);

        // 设置初始状态；
        // 判断是否缓存了用户信息
        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Both values were saved by LoginAction or mobileTokenLogin; an empty result means nothing
        // is remembered.
        String account = mSpUtils.getString("account");
        String password = mSpUtils.getString("password");

        if (!TextUtils.isEmpty(account)) {  // 如果存在存储的账户信息，预加载账户，并勾选隐私协议；
            mInputAccount.getEditText().setText(account);
            mCbPrivacyPolicy.setChecked(true);
        } else {  // 如果不存在存储的账户，需要重新输入，并且不勾选隐私协议；
            mInputAccount.getEditText().setText(null);
            mCbPrivacyPolicy.setChecked(false);
        }

        // The remember box reflects only whether a password is stored; an account stored by
        // one-key login without a password leaves it unchecked.
        if (!TextUtils.isEmpty(password)) {
            mCbRememberPwd.setChecked(true);
        } else {
            mCbRememberPwd.setChecked(false);
        }

        if (!TextUtils.isEmpty(password)) {
            mInputPassword.getEditText().setText(password);
        } else {
            mInputPassword.getEditText().setText(null);
        }

        // Runs after the branches above, so the privacy box ends checked whether or not an account
        // was stored.
        mCbPrivacyPolicy.setChecked(true);

        Intent it = new Intent(Constants.REQ_INITALIEMAS);
        // setPackage limits delivery to receivers in this app's own package.
        it.setPackage(getPackageName());
        sendBroadcast(it);


        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.logining))
                .create();

        // Read after the dialog is built and before the receiver and one-key login start.
        mLoginActivityType = getIntent().getIntExtra("loginactivity_type",1);

        registerLoginSuc();//注册用户登录成功这个事件的广播

        OneKeyLoginAction();//一键登录页面的显示
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerLoginSuc in onCreate; the receiver is registered once per activity
        // instance.
        unregisterReceiver(loginSucReceiver);
    }

    /**
     * 设置一键认证；
     */
    private void OneKeyLoginAction(){
        //一键登录
        int screenOrientation;
        // 初始化实例
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    Log.i(TAG,"checkEnvAvailable："+s);
                    final TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600024".equals(tokenRet.getCode())) {

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                sdkAvailable = false;
                Log.e(TAG, "checkEnvAvailable：" + s);
            }
        });

        // 用于问题排查，上线前记得关闭
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);

        //设置秘钥
        mPhoneNumberAuthHelper.setAuthSDKInfo(Constants.PhoneNumberAuthKey);

        // 校验认证环境是否满足一键登录要求
         mPhoneNumberAuthHelper.checkEnvAvailable(2);

        //横竖屏
        screenOrientation =  Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        // UI配置
        // 自定义授权页UI
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setNavHidden(true)
                .setAppPrivacyOne(getString(R.string.htprivacy_policy),"https://portal.example:8443/release/privacy.html")
                .setAppPrivacyTwo(getString(R.string.htcompact_policy),"https://portal.example:8443/release/compact.html")
                .setAppPrivacyColor(Color.GRAY,Color.parseColor("#002E00") )
                .setPrivacyState(false)//隐私栏是否勾选
                .setStatusBarColor(Color.TRANSPARENT) // 设置状态栏颜色;可以设置透明
                .setLightColor(true)// 设置为白底黑字
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                //自定义隐私协议文字开头集合
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("launch")
                .setScreenOrientation(screenOrientation);

        // 设置授权页样式；
        mPhoneNumberAuthHelper.setAuthUIConfig(builder.create());

        // 获取登录Token；
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i(TAG,"唤起授权页成功："+s);
                    }
                    // This code is the one the handler treats as token success; the token goes to
                    // the server as account type 0.
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i(TAG,"获取token成功");
                        token = tokenRet.getToken();
                        mobileTokenLogin(token,0);

                        // Detaching the listener after the first token stops later callbacks from
                        // starting a second server login.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败："+s);
                // Runs before parsing, so the loading indicator is hidden even when the failure
                // text is not valid JSON.
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(s);

                    if("700000".equals(tokenRet.getCode()))//点击取消登录
                    {

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Sits outside the try, so the page is closed and the listener detached even if
                // parsing throws.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);

        // Opens the auth page and starts the token request; results arrive in
        // mTokenResultListener.
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }

    /**
     * 认证登录；
     * @param token
     */
    private void mobileTokenLogin(final String token,final int accountType){

        // A fresh 16-character temporary password and a 32-character salt are made per call. pwd
        // is the SHA-256 string of the temporary password followed by the salt, and orginalpwd and
        // salt are sent alongside it.
        Constants.loginTempPassword = StringUtil.getRandomString(16);
        String salt = StringUtil.getRandomString(32);
        // The JSON is built by string concatenation, so token and accountType appear in it exactly
        // as given.
        final String adduserJson = "{\"nickname\":\"\",\"mobiletoken\":\""+token+"\",\"pwd\":\"" + EncryptUtil.encryptSHA256ToString(Constants.loginTempPassword + salt) + "\",\"orginalpwd\":\"" + Constants.loginTempPassword + "\",\"ext\":\"\",\"salt\":\"" +salt+ "\",\"accounttype\":" +accountType+ "}";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = HttpsUtil.post(Constants.MOBILE_ONEKEY_LOGIN_URL, adduserJson);
                    JSONObject json = new JSONObject(str);
                    // The reply is parsed on the worker thread and read on the UI thread; mSpUtils
                    // and Constants are only changed there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (json.has("error_code")) {
                                    if (json.getInt("error_code") == 0) {
                                        //返回自己的账号和登录秘钥
                                        if(json.has("mobile")){//<手机号>
                                            // Login type 1 and password type 0 are also written to
                                            // preferences, so the next launch sees the same values
                                            // that LoginAction would store.
                                            Constants.loginType = 1;
                                            Constants.loginAccount = json.getString("mobile");
                                            Constants.loginPasswordType = 0;
                                            Constants.loginCheckSetTag = 5;//设置tag为一键登录的tag
                                            Constants.loginCheck = true;

                                            mSpUtils.putString("account", Constants.loginAccount);
                                            mSpUtils.putInt("logintype", Constants.loginType);
                                            mSpUtils.putString("temppassword", Constants.loginTempPassword);
                                            mSpUtils.putInt("passwordtype", Constants.loginPasswordType);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPhoneNumberAuthHelper.hideLoginLoading();
                            Toast.makeText(LoginActivity.this, "登录失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 用户登录动作；
     */

    private void LoginAction() {
        // Handles a password or SMS-code login. Mode is chosen by which input is visible: a
        // visible password field sets loginType 0 and needs a password, and a visible code layout
        // sets loginType 1 and needs a code and a phone account (GetAccountType 2). Each failed
        // check shows a toast, turns the button back on and returns. After the checks it stores
        // the request in Constants with loginCheckSetTag 6 and saves or clears the remembered
        // fields.
        mBtnLogin.setEnabled(false);
        String account = mInputAccount.getEditText().getText().toString().trim();
        String password = mInputPassword.getEditText().getText().toString().trim();
        String verifyCode = mInputVerifyCode.getEditText().getText().toString().trim();

        if(account.length() == 0){
            Toast.makeText(this, getString(R.string.inputaccount), Toast.LENGTH_SHORT).show();
            mBtnLogin.setEnabled(true);
            return;
        }

        // tv_change_logintype keeps exactly one of the two inputs visible, so only one of these
        // blocks runs.
        if(mInputPassword.getVisibility()== View.VISIBLE){  //使用密码登录；
            Constants.loginType = 0;
            if(password.length() == 0){
                Toast.makeText(this, getString(R.string.inputpassword), Toast.LENGTH_SHORT).show();
                mBtnLogin.setEnabled(true);
                return;
            }
        }

        if(layoutVerifyCode.getVisibility()== View.VISIBLE){//使用验证码登陆
            Constants.loginType = 1; //使用验证码
            if(verifyCode.length() == 0){
                Toast.makeText(this, getString(R.string.inputverifycode), Toast.LENGTH_SHORT).show();
                mBtnLogin.setEnabled(true);
                return;
            }
            // Example: with the code layout visible, an account for which GetAccountType does not
            // return 2 stops here, before the dialog is shown.
            if(Constants.GetAccountType(account) != 2){//不是手机号
                Toast.makeText(this, getString(R.string.inputphone), Toast.LENGTH_SHORT).show();
                mBtnLogin.setEnabled(true);
                return;
            }

        }

        tipDialog.show();

        Constants.loginAccount = account;
        Constants.loginPassword = password;
        // A new 16-character temporary password is made on every attempt and saved together with
        // the account when remember is checked.
        Constants.loginTempPassword = StringUtil.getRandomString(16) ;
        Constants.loginVerifyCode = verifyCode;
        Constants.loginPasswordType = 0;

        // With remember checked, all five keys are written. Otherwise the same five keys are
        // removed, as the cb_remember_pwd click also does.
        if(mCbRememberPwd.isChecked()) {
            mSpUtils.putString("account", account);
            mSpUtils.putString("password", password);
            mSpUtils.putInt("logintype", Constants.loginType);
            mSpUtils.putInt("passwordtype",Constants.loginPasswordType);
            mSpUtils.putString("temppassword", Constants.loginTempPassword);
        }else {//如果取消保存账号，则清空SharedPreference中的密码
            mSpUtils.remove("account");
            mSpUtils.remove("password");
            mSpUtils.remove("logintype");
            mSpUtils.remove("temppassword");
            mSpUtils.remove("passwordtype");
        }
        Constants.loginCheckSetTag = 6;//设置tag为loginaction的tag
        Constants.loginCheck = true;
        // The button is turned back on at once; tipDialog, not the button, shows that the login is
        // still running.
        mBtnLogin.setEnabled(true);
    }

    /**
     * 重载点击事件；
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Sends each registered view to its action. Login needs the privacy box to be checked. The
        // code request checks the phone on the UI thread and posts it on a worker thread.
        switch (view.getId()){
            case R.id.btn_login:   //登录
                if(mCbPrivacyPolicy.isChecked()){
                    LoginAction();
                }else {
                    Toast.makeText(this, getString(R.string.reqagress), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_verifycode:   //获取验证码
                // Read and checked on the UI thread, then captured as final for the worker thread.
                final String newPhone = mInputAccount.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(newPhone)) {
                    mInputAccount.setError(getString(R.string.phone_cannot_empty));
                    return;
                }

                if (!PatternUtil.isMobileNO(newPhone)) {
                    mInputAccount.setError(getString(R.string.mobile_error));
                    return;
                }
                mInputAccount.setError(null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // accounttype 0 is sent with the phone number as account.
                        String checkinfo = "{\"accounttype\":0,\"account\":\""+newPhone+"\"}";
                        String str = null;
                        try {
                            str = HttpsUtil.post(Constants.VERIFY_CODE_SYSTEM_URL, checkinfo);

                            ErrorResult typeResult = new Gson().fromJson(str, ErrorResult.class);
                            // The countdown starts only when the server returns error_code 0; a
                            // failing server code leaves the button usable with no message.
                            if(typeResult.getError_code() == 0) {
                                //启动倒数 1分钟
                                myCountDownTimer.start();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "获取验证码失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.tv_compact_policy://用户协议
                Intent intentCompact = new Intent(this, WebDocActivity.class);
                intentCompact.putExtra("webdoc_title", getString(R.string.compact));
                intentCompact.putExtra("webdoc_url", Constants.URL_COMPACT);
                startActivity(intentCompact);
                break;
            case R.id.tv_privacy_policy://隐私政策
                Intent intentPrivacy = new Intent(this, WebDocActivity.class);
                intentPrivacy.putExtra("webdoc_title", getString(R.string.privacy));
                intentPrivacy.putExtra("webdoc_url", Constants.URL_PRIVACY);
                startActivity(intentPrivacy);
                break;
            case R.id.tv_change_logintype: //切换登录模式
                // Swaps the visible input and sets the link text to name the other mode, which is
                // the mode a second click switches back to.
                if(mInputPassword.getVisibility()== View.VISIBLE) {
                    mInputPassword.setVisibility(View.GONE);
                    layoutVerifyCode.setVisibility(View.VISIBLE);
                    tvChangeLoginType.setText(getString(R.string.loginbypwd));
                }else{
                    mInputPassword.setVisibility(View.VISIBLE);
                    layoutVerifyCode.setVisibility(View.GONE);
                    tvChangeLoginType.setText(getString(R.string.loginbyverify));
                }
                break;
            case R.id.tv_register: //注册用户，跳转到注册页面
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.tv_reset_pwd:  //重新设置密码
                Intent intentResetPwd = new Intent(this, ResetPwdActivity.class);
                startActivity(intentResetPwd);
                break;
            case R.id.cb_remember_pwd:  //记住密码
                // The click handler runs after the box has toggled, so isChecked() gives the new
                // state; clearing happens only when it was just unchecked.
                if(!mCbRememberPwd.isChecked()){
                    // 取消记住密码动作的情况下，清除用户名和密码；
                    mSpUtils.remove("account");
                    mSpUtils.remove("password");
                    mSpUtils.remove("logintype");
                    mSpUtils.remove("temppassword");
                    mSpUtils.remove("passwordtype");
                }
                break;
        }
    }

    /**
     * 倒计时验证码；
     */
    private class MyCountDownTimer  extends CountDownTimer {

        public MyCountDownTimer (long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVerifyCode.setEnabled(false);
            btnVerifyCode.setClickable(false);
            // Whole seconds by integer division: 59,500 ms left gives 59 followed by the
            // R.string.second text.
            String text = (millisUntilFinished / 1000) + getString(R.string.second);
            btnVerifyCode.setText(text);
            btnVerifyCode.setBackgroundColor(getResources().getColor(R.color.color_asbestos));
        }

        @Override
        public void onFinish() {
            // Gives the button back its click, its pumpkin color and the request-again label.
            btnVerifyCode.setText(getString(R.string.reqagain));
            btnVerifyCode.setEnabled(true);
            btnVerifyCode.setClickable(true);
            btnVerifyCode.setBackgroundColor(getResources().getColor(R.color.color_pumpkin));
        }
    }

    /**
     * 隐私条约；
     */
    public void privacyPolicy() {
        if (!mCbPrivacyPolicy.isChecked()) {
            // 首次勾选弹窗
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            final View view = getLayoutInflater().inflate(
                    R.layout.dialog_privacy_policy_popup, null);
            builder.setView(view);
            builder.setCancelable(false);
            TextView tv_policy = (TextView) view.findViewById(R.id.tv_privacy_policy2);
            tv_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentPrivacy = new Intent(LoginActivity.this, WebDocActivity.class);
                    intentPrivacy.putExtra("webdoc_title", getString(R.string.privacy));
                    intentPrivacy.putExtra("webdoc_url", Constants.URL_PRIVACY);
                    startActivity(intentPrivacy);
                }
            });
            TextView tv_compact = (TextView) view.findViewById(R.id.tv_compact_policy);
            tv_compact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentCompact = new Intent(LoginActivity.this, WebDocActivity.class);
                    intentCompact.putExtra("webdoc_title", getString(R.string.compact));
                    intentCompact.putExtra("webdoc_url", Constants.URL_COMPACT);
                    startActivity(intentCompact);
                }
            });

            Button btn_cancel = (Button) view
                    .findViewById(R.id.button_privacy_policy_cancel);
            Button btn_agree = (Button) view
                    .findViewById(R.id.button_privacy_policy_agree);
            final AlertDialog dialog = builder.show();
            // An empty BitmapDrawable replaces the window background, so only the inflated layout
            // is drawn.
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCbPrivacyPolicy.setChecked(false);
                    dialog.dismiss();
                    LoginActivity.this.finishAffinity();
                }
            });
            btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCbPrivacyPolicy.setChecked(true);
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Registers LoginSucReceiver at high priority for Constants.QUITLOGINACTIVITY_ACTION; the null
     * check makes repeat calls do nothing.
     */
    public void registerLoginSuc() {
        if(loginSucReceiver == null) {
            loginSucReceiver = new LoginSucReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intentFilter.addAction(Constants.QUITLOGINACTIVITY_ACTION);
            registerReceiver(loginSucReceiver, intentFilter);
        }
    }

    /**
     * Runs loginSucAction when the quit action arrives; the action check filters anything else
     * delivered to it.
     */
    public class LoginSucReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (Constants.QUITLOGINACTIVITY_ACTION.equals(intent.getAction())) {
                loginSucAction();
            }
        }
    }


    /**
     * 登录成功；
     */
    private void loginSucAction() {

        // Closes the one-key auth page first so it does not stay above the finished activity, then
        // hides the loading dialog.
        mPhoneNumberAuthHelper.quitLoginPage();

        tipDialog.dismiss();
        finish();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back handling for types 1 and 2: a second press within 2000 ms closes every activity in
        // ActivityCollector and this one. Example: a press at t = 10,000 ms shows the toast and
        // sets exitTime; a press at 11,500 ms is 1,500 ms later and exits, while one at 12,500 ms
        // only shows the toast again.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(1==mLoginActivityType || 2==mLoginActivityType) {
                // Key-up and other non-down events are consumed here, so each press is counted
                // once.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(this, getString(R.string.dbclick_exit), Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    ActivityCollector.finishAllActivities();
                    finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
