/*
 * Runs an account sign-up screen in which a locally drawn picture code must be entered before an
 * SMS code can be requested or the form can be submitted. The picture, the SMS button and the
 * register button all send their clicks to onClick. The SMS path starts a 60-second countdown on
 * buttonCode and posts the phone number on a worker thread. The register path validates the whole
 * form and calls completeRegister, which hashes the password with a fresh salt, posts the account
 * JSON on a worker thread, and comes back to the UI thread to show the result. strCodeView holds
 * the answer for the picture now shown, and both click paths compare against it.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.utils.CodeUtil;
import com.belvolix.health.utils.EncryptUtil;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.PatternUtil;
import com.belvolix.health.utils.StringUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private Button buttonCode;
    private Button buttonRegister;
    private ImageView ivCodeView;
    private EditText editCodeView;
    private RadioButton radioButtonUser;
    private RadioButton radioButtonDoctor;
    private TextInputLayout inputLayoutPhone;
    private TextInputLayout inputLayoutCode;
    private TextInputLayout inputLayoutAccount;
    private TextInputLayout inputLayoutPassword;
    //图形校验码
    private String strCodeView;
    //提示信息
    private TextView tvError;
    private TextInputLayout inputLayoutConfirmPassword;
    /**
     * Runs for 60000 ms and ticks every 1000 ms. While it runs, the SMS button stays disabled and
     * grey. onFinish restores the idle label, the pumpkin color and the enabled state.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // The remaining milliseconds are divided as integers. For example, 45300 ms gives 45, so
        // the label reads "(45)" followed by the wait text.
        @Override
        public void onTick(long millisUntilFinished) {
            buttonCode.setEnabled(false);
            //String.format 参数1-格式化级别，参数2-参数列表
            buttonCode.setText(String.format(Locale.SIMPLIFIED_CHINESE, "(%d)%s", (millisUntilFinished / 1000), getString(R.string.get_verifylater)));
            //设置按钮的背景颜色
            buttonCode.setBackgroundColor(getResources().getColor(R.color.color_asbestos));
        }

        // The network-failure path also calls this by hand after cancel(), so it has to bring the
        // button back to its idle state without depending on a running timer.
        @Override
        public void onFinish() {

            buttonCode.setText(getString(R.string.get_verify));

            buttonCode.setBackgroundColor(getResources().getColor(R.color.color_pumpkin));
            buttonCode.setEnabled(true);
        }
    };
    /**
     * Renders the same two button states from broadcasts. "RUNNING" carries the remaining time in
     * the "Time" long extra, which defaults to 0, and "ENDED" restores the idle button. Any other
     * action leaves the button unchanged.
     */
    private final BroadcastReceiver mCountDownTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A switch on a String throws NullPointerException when the value is null, so an
            // intent with no action fails here.
            switch (intent.getAction()) {
                //正在倒计时
                case "RUNNING":
                    //获取广播的内容
                    long time = intent.getLongExtra("Time", 0);
                    buttonCode.setEnabled(false);

                    // Unlike onTick, the "Time" extra is used as it is, with no division by 1000,
                    // so the sender must put whole seconds in it.
                    buttonCode.setText(String.format(Locale.SIMPLIFIED_CHINESE, "(%d)%s", time, getString(R.string.get_verifylater)));
                    buttonCode.setBackgroundColor(getResources().getColor(R.color.color_asbestos));
                    break;
                //倒计时结束
                case "ENDED":

                    buttonCode.setText(getString(R.string.get_verify));

                    buttonCode.setBackgroundColor(getResources().getColor(R.color.color_pumpkin));
                    buttonCode.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * The status-bar placeholder is sized to the real status bar height and the bar is then made
     * translucent, so the content starts below the system icons. initView has to run before any
     * click, because it binds every view field and sets strCodeView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        //获取statusbar高度
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        //透明statusbar
        QMUIStatusBarHelper.translucent(this);
        initView();
        //软键盘弹出时调整窗口大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Handles the three clicks by view id. Each validation failure returns early, so later checks,
     * the countdown and any network call are skipped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_code_register://点击图片刷新图形验证码
                // The answer is read right after the bitmap is drawn, so strCodeView matches the
                // picture now on screen.
                ivCodeView.setImageBitmap(CodeUtil.getInstance().createBitmap());
                strCodeView = CodeUtil.getInstance().getCode();
                break;
            // The phone is checked first, with its errors shown under the phone field. The picture
            // code is checked next, with its errors shown in tvError. The countdown starts only
            // after both pass, so bad input never locks the button for 60 seconds.
            case R.id.verify_register_btn:
                //先对输入框进行校验
                String strPhoneNumber = inputLayoutPhone.getEditText().getText().toString().trim();
                // The entry is trimmed and later compared with compareToIgnoreCase, so typing
                // "a7kd" matches a picture whose answer is "A7KD".
                String codeView = editCodeView.getText().toString().trim();
                LogUtil.d(TAG, "strCodeView = " + strCodeView + ", codeView = " + codeView);
                if (TextUtils.isEmpty(strPhoneNumber)) {
                    //在EditText下面给出提示
                    inputLayoutPhone.setError(getString(R.string.phone_cannot_empty));
                    return;
                } else {
                    //校验手机号码
                    if (!PatternUtil.isMobileNO(strPhoneNumber)) {
                        inputLayoutPhone.setError(getString(R.string.mobile_error));
                        return;
                    }
                }
                //校验图形验证码
                if (TextUtils.isEmpty(codeView)) {
                    tvError.setText(getString(R.string.pictureverifycodeempty));
                    return;
                } else {
                    //子符串的比较
                    if (strCodeView.compareToIgnoreCase(codeView) != 0) {
                        tvError.setText(getString(R.string.pictureverifycodeerr));
                        return;
                    }
                }
                //正式开始倒计时短信验证码的获取，60秒倒计时
                if (null != timer) {
                    // The countdown starts before the request is sent, so the button stays locked
                    // while the request is in flight. The failure handler below undoes this.
                    timer.start();
                }
                //向短信验证码服务器端发送短信验证码
                final String jsonStr = "{\"accounttype\":0,\"account\":\"" + strPhoneNumber + "\"}";
                // Network calls run off the main thread, because Android throws
                // NetworkOnMainThreadException otherwise. The response is not read, and an
                // IOException ends the countdown and shows an error.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpsUtil.post(Constants.VERIFY_CODE_SYSTEM_URL, jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Because this runnable is queued on the main thread, it
                                    // cannot run before onClick returns, so the timer has already
                                    // started. cancel() stops further ticks, but it does not call
                                    // onFinish, so onFinish is called directly to restore the
                                    // button.
                                    if (null != timer) {
                                        timer.cancel();
                                        timer.onFinish();
                                    }
                                    tvError.setText("获取验证码失败，请检查网络");
                                }
                            });
                        }
                    }
                });
                thread.start();
                break;
            // The checks run in this order: the picture code, then empty checks on the phone, SMS
            // code, account and password, then whether the two passwords match, and last the phone
            // format, the lengths and the character rules. Only a password mismatch also marks its
            // field, and a matching pair clears an earlier mark there.
            case R.id.reg_button_register:
                String codeViewRes = editCodeView.getText().toString().trim();
                String strPhoneEdit = inputLayoutPhone.getEditText().getText().toString().trim();
                String strVerifyCode = inputLayoutCode.getEditText().getText().toString().trim();

                String strAccount = inputLayoutAccount.getEditText().getText().toString().trim();
                String strPassword = inputLayoutPassword.getEditText().getText().toString().trim();
                String confirmEditPwd = inputLayoutConfirmPassword.getEditText().getText().toString().trim();
                LogUtil.d(TAG, "strCodeView = " + strCodeView + ", codeView = " + codeViewRes);
                //校验图形验证码
                if (TextUtils.isEmpty(codeViewRes)) {
                    tvError.setText(getString(R.string.pictureverifycodeempty));
                    return;
                } else {
                    //子符串的比较
                    if (strCodeView.compareToIgnoreCase(codeViewRes) != 0) {
                        tvError.setText(getString(R.string.pictureverifycodeerr));
                        return;
                    }
                }

                //校验输入框是否为空
                if (TextUtils.isEmpty(strPhoneEdit)) {
                    tvError.setText(getString(R.string.phone_cannot_empty));
                    return;
                }
                if (TextUtils.isEmpty(strVerifyCode)) {
                    tvError.setText(getString(R.string.verify_can_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(strAccount)) {
                    tvError.setText(getString(R.string.account_can_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(strPassword)) {
                    tvError.setText(getString(R.string.pwd_can_not_empty));
                    return;
                }
                //校验两次输入的密码是否相同
                if (TextUtils.isEmpty(confirmEditPwd) || !strPassword.equals(confirmEditPwd)) {
                    inputLayoutConfirmPassword.setError(getString(R.string.confirm_pwd));
                    tvError.setText(getString(R.string.confirm_pwd));
                    return;
                } else {
                    inputLayoutConfirmPassword.setError(null);
                }
                //注册前的各项校验
                //手机号码
                if (!PatternUtil.isMobileNO(strPhoneEdit)) {
                    tvError.setText(getString(R.string.mobile_error));
                    return;
                }
                //账户不能少于6位，超过16位也是非法字符
                if (strAccount.length() < 6 | strAccount.length() > 16) {
                    tvError.setText(getString(R.string.account_length_error));
                    return;
                }
                //密码不能少于6位，超过16位也是非法字符
                if (strPassword.length() < 6 | strPassword.length() > 16) {
                    tvError.setText(getString(R.string.pwd_length_error));
                    return;
                }
                //校验账户名称的字符
                if (!PatternUtil.isNumberOrChar(strAccount)) {
                    tvError.setText(getString(R.string.accountcheckerror));
                    return;
                }
                //校验密码格式
                if (!PatternUtil.isPwdValidate(strPassword)) {
                    tvError.setText(getString(R.string.passwordcheckerror));
                    return;
                }
                //判断注册账户的类型
                //0:个人用户, 1:医生
                int accountType = 0;
                // The doctor radio gives type 1. In every other state the type stays 0.
                if (radioButtonDoctor.isChecked()) {
                    accountType = 1;
                }
                // The button is disabled and greyed before the request, so a second tap cannot
                // start a second request. Both UI-thread result paths in completeRegister turn it
                // back on.
                tvError.setText("");
                buttonRegister.setEnabled(false);
                buttonRegister.setBackgroundColor(getResources().getColor(R.color.color_asbestos));
                //到了这一步，可以才可以发送正式注册请求
                completeRegister(strPhoneEdit, strVerifyCode, strAccount, strPassword, accountType);
                break;
        }
    }

    /*正式注册的执行方法，本方法以子线程中发出post请求
     **注册的各项信息提交给服务器进行处理
     */
    private void completeRegister(String strPhone, String strCode, String strAccount, String strPwd, int type) {
        //生成密码加密需要的随机数盐
        String salt = StringUtil.getRandomString(32);
        //密码经过加密后再传输到服务器上
        String codeEncrypt = EncryptUtil.encryptSHA256ToString(strPwd + salt);
        // The raw password is never sent. The request carries the SHA-256 hash of the password
        // followed by the 32-character random salt, plus the salt itself. The JSON is built by
        // concatenation, and only the SMS code goes through JSONObject.quote, which adds the
        // surrounding quotes itself. For example, 123456 becomes "phoneverifycode":"123456".
        // nickname, email, ext and emailverifycode are sent as empty strings, and accounttype is
        // sent as a bare number.
        final String adduserJson = "{\"loginname\":\"" + strAccount + "\"," +
                "\"nickname\":\"" + "\"," +
                "\"email\":\"" + "\"," +
                "\"phonenum\":\"" + strPhone + "\"," +
                "\"pwd\":\"" + codeEncrypt + "\"," +
                "\"ext\":\"" + "\"," +
                "\"salt\":\"" + salt + "\"," +
                "\"phoneverifycode\":" + JSONObject.quote(strCode) + "," +
                "\"emailverifycode\":\"" + "\"," +
                "\"accounttype\":" + type + "}";
        //开启子线程
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request blocks this worker thread until the account/adduser endpoint
                    // under the account base URL replies.
                    final String result = HttpsUtil.post(Constants.ACCOUNT_SYSTEM_BASE_URL + "account/adduser", adduserJson);
                    //解析数据
                    final JSONObject jsonRegObject = new JSONObject(result);
                    // The reply is parsed on the worker thread, so a non-JSON reply raises
                    // JSONException and goes to the outer catch instead. The views are touched
                    // only inside runOnUiThread, because Android allows view changes only on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonRegister.setEnabled(true);
                            buttonRegister.setBackgroundColor(getResources().getColor(R.color.color_pumpkin));
                            // Success needs error_code to be present and equal to 0. A missing
                            // error_code or any other value takes the else branch, which reads
                            // error_msg. If error_msg is absent, getString throws JSONException,
                            // which is caught here, so only the re-enabled button changes.
                            try {
                                //包含了错误代码项且error_code的值为0,注册成功
                                if (jsonRegObject.has("error_code") && jsonRegObject.getInt("error_code") == 0) {
                                    Toast.makeText(RegisterActivity.this, getString(R.string.registersuc), Toast.LENGTH_SHORT).show();
                                    // Reports the phone number to the analytics service as the
                                    // registered user before the screen closes.
                                    MANServiceProvider.getService().getMANAnalytics().userRegister(strPhone);
                                    finish();
                                } else {
                                    //注册出错,正常需要在注册界面内显示
                                    tvError.setText(getString(R.string.registerfail) + ":" + jsonRegObject.getString("error_msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Covers a failed request and an unparsable reply. Both show the generic
                    // failure text without any server message.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonRegister.setEnabled(true);
                            buttonRegister.setBackgroundColor(getResources().getColor(R.color.color_pumpkin));
                            tvError.setText(getString(R.string.registerfail));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    //点击屏幕空白区域隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent receives only touches that no child view consumed, which means taps on
        // empty areas. When a view has focus, the method returns the result of
        // hideSoftInputFromWindow and does not pass the event to super.
        if (this.getCurrentFocus() != null) {
            //如果存在，则表示当前窗口上获取了输入焦点
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            //调用方法强制关闭软键盘
            return inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from reaching buttonCode after the activity is destroyed.
        if (null != timer) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds every view field used by onClick and completeRegister, and wires the back arrow on the
     * toolbar to close the screen. It draws the first picture code, so strCodeView holds an answer
     * before either click path compares against it.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        //设置toolbar的标题
        setSupportActionBar(toolbar);
        // getSupportActionBar reads the toolbar that setSupportActionBar registered just above.
        getSupportActionBar().setTitle(getString(R.string.accountregister));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvError = findViewById(R.id.tv_error_register);
        inputLayoutPhone = findViewById(R.id.phone_register_input_layout);
        editCodeView = findViewById(R.id.et_code_view_register);
        ivCodeView = findViewById(R.id.iv_show_code_register);
        buttonCode = findViewById(R.id.verify_register_btn);
        inputLayoutCode = findViewById(R.id.code_input_layout_register);
        inputLayoutAccount = findViewById(R.id.account_input_layout_register);
        inputLayoutPassword = findViewById(R.id.password_input_layout_register);
        inputLayoutConfirmPassword = findViewById(R.id.confirm_pwd_input_layout);
        buttonRegister = findViewById(R.id.reg_button_register);
        radioButtonUser = findViewById(R.id.radio_button_user_register);
        radioButtonDoctor = findViewById(R.id.radio_button_user_doctor);
        ivCodeView.setImageBitmap(CodeUtil.getInstance().createBitmap());
        strCodeView = CodeUtil.getInstance().getCode();
        //为图像，按钮增加监听事件
        ivCodeView.setOnClickListener(this);
        buttonCode.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);
    }
}
