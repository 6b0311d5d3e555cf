/*
 * Resets a password using a phone number and an SMS code, and reports all feedback through toasts.
 * The SMS button validates the phone number and posts it on a worker thread, then right away shows
 * a sending toast and starts a 60-second countdown on btnCode. The reset button validates all four
 * fields, hashes the new password with a fresh 32-character salt, and posts the phone number,
 * code, hash and salt. The reply is mapped to RegResult, which decides between closing the screen
 * and showing a failure toast. The countdown is also used by the SMS failure handler and by
 * onDestroy.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.RegResult;
import com.belvolix.health.utils.EncryptUtil;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.PatternUtil;
import com.belvolix.health.utils.StringUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ResetPwdActivity.class.getSimpleName();
    TextInputLayout textInputLayoutNewPwd, textInputLayoutConfirmNewPwd, textInputLayoutPhone, textInputLayoutCode;
    Button btnCode, btnReset;
    private TextView tvStatusbar;
    /**
     * Uses the same 60-second countdown as the sign-up screen. For example, 30999 ms remaining
     * shows "(30)" before the wait text, and the button is disabled until onFinish.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setEnabled(false);
            //String.format 参数1-格式化级别，参数2-参数列表
            btnCode.setText(String.format(Locale.SIMPLIFIED_CHINESE, "(%d)%s", (millisUntilFinished / 1000), getString(R.string.get_verifylater)));
            //设置按钮的背景颜色
            btnCode.setBackgroundColor(getResources().getColor(R.color.color_asbestos));
        }

        // The SMS failure handler calls this directly after cancel(), so it alone must restore the
        // idle button.
        @Override
        public void onFinish() {

            btnCode.setText(getString(R.string.get_verify));

            btnCode.setBackgroundColor(getResources().getColor(R.color.color_pumpkin));
            btnCode.setEnabled(true);
        }
    };

    /**
     * Sizes the status-bar placeholder, makes the bar translucent, sets up the toolbar title and
     * back action, and binds the four inputs and two buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        //获取statusbar高度
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        //透明statusbar
        QMUIStatusBarHelper.translucent(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_reset_pwd);
        //设置toolbar的标题
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.resetpwd));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textInputLayoutNewPwd = (TextInputLayout) findViewById(R.id.reset_new_pwd_input_layout);
        textInputLayoutConfirmNewPwd = (TextInputLayout) findViewById(R.id.confirm_reset_new_pwd_input_layout);
        textInputLayoutPhone = (TextInputLayout) findViewById(R.id.reset_new_pwd_input_layout_phone);
        textInputLayoutCode = (TextInputLayout) findViewById(R.id.text_verify_code_input_layout);
        btnCode = (Button) findViewById(R.id.reset_verify_code_btn);
        btnReset = (Button) findViewById(R.id.button_reset_pwd);
        btnCode.setOnClickListener(this);
        btnReset.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating btnCode after the activity is gone.
        if (null != timer) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All four fields are read without trimming before the branch, so both buttons use the
        // same snapshot. A field that holds only spaces therefore passes the empty checks below.
        final String strNewPwd = textInputLayoutNewPwd.getEditText().getText().toString();
        final String confirmNewPwd = textInputLayoutConfirmNewPwd.getEditText().getText().toString();
        final String strPhone = textInputLayoutPhone.getEditText().getText().toString();
        final String strCode = textInputLayoutCode.getEditText().getText().toString();

        switch (v.getId()) {
            case R.id.button_reset_pwd:
                //输入框信息校验
                if (strNewPwd.length() == 0) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, getString(R.string.pwd_can_not_empty), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (confirmNewPwd.length() == 0) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, getString(R.string.confirm_new_pwd), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (strPhone.length() == 0) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, getString(R.string.phone_cannot_empty), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (strCode.length() == 0) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, getString(R.string.verify_can_not_empty), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (!PatternUtil.isMobileNO(strPhone)) {

                    Toast toast = Toast.makeText(ResetPwdActivity.this, getString(R.string.mobile_error), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (!strNewPwd.equals(confirmNewPwd)) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, getString(R.string.pwd_not_equal), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                //信息校验完成后，创建子线程做接口请求
                String salt = StringUtil.getRandomString(32);
                // Only the SHA-256 hash of the new password followed by the salt leaves the
                // device, and the salt is sent with it.
                String codeEncrypt = EncryptUtil.encryptSHA256ToString(strNewPwd + salt);
                // Only the SMS code is escaped by JSONObject.quote, which also adds its quotes.
                // The phone number, hash and salt are placed between literal quotes.
                final String resetPwdJson = "{\"phonenum\":\"" + strPhone + "\",\"phoneverifycode\":" + JSONObject.quote(strCode) +
                        ",\"pwd\":\"" + codeEncrypt + "\",\"salt\":\"" + salt + "\"}";
                Thread resetPwdThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The request blocks this worker thread, and the raw reply is logged
                            // before it is parsed.
                            String result = HttpsUtil.post(Constants.ACCOUNT_SYSTEM_BASE_URL + "account/resetpwd", resetPwdJson);
                            LogUtil.i(TAG, "重置结果:" + result);
                            Gson gson = new Gson();
                            // Gson maps the reply onto RegResult. error_code 0 means success and
                            // closes the screen. Any other value, or no parsable reply, shows the failure toast.
                            final RegResult regResult = gson.fromJson(result, RegResult.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (regResult != null && regResult.getError_code() == 0) {
                                        Toast.makeText(ResetPwdActivity.this, getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(ResetPwdActivity.this, getString(R.string.reset_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (IOException | JsonSyntaxException e) {
                            // A failed request and a malformed reply end in the same failure toast
                            // as a nonzero error_code.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ResetPwdActivity.this, getString(R.string.reset_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                resetPwdThread.start();
                break;
            case R.id.reset_verify_code_btn://重置密码界面发送验证码事件响应
                // Only the phone number is validated for the SMS request. The password and code
                // fields are ignored here.
                if (strPhone.length() == 0) {
                    Toast.makeText(ResetPwdActivity.this, getString(R.string.phone_cannot_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PatternUtil.isMobileNO(strPhone)) {
                    Toast.makeText(ResetPwdActivity.this, getString(R.string.mobile_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                //向短信验证码服务器端发送短信验证码
                final String jsonStr = "{\"accounttype\":0,\"account\":\"" + strPhone + "\"}";
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // result stays null if the request fails, so the log line after the catch
                        // still runs and logs null.
                        String result = null;
                        try {
                            result = HttpsUtil.post(Constants.VERIFY_CODE_SYSTEM_URL, jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runnable waits in the main-thread queue until onClick
                                    // returns, so the timer.start() below has already run.
                                    // cancel() stops it, and onFinish is called by hand because
                                    // cancel() does not call it.
                                    if (null != timer) {
                                        timer.cancel();
                                        timer.onFinish();
                                    }
                                    Toast.makeText(ResetPwdActivity.this, "获取验证码失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        LogUtil.i(TAG, "返回结果：" + result);

                    }
                });
                thread.start();
                // The toast and countdown follow the thread start immediately, before any reply,
                // so they do not reflect the request's outcome; a failed request ends the countdown.
                Toast.makeText(ResetPwdActivity.this, getString(R.string.verifycodesmssending), Toast.LENGTH_SHORT).show();
                //正式开始倒计时短信验证码的获取，60秒倒计时
                if (null != timer) {
                    timer.start();
                }
                break;
        }
    }
}
