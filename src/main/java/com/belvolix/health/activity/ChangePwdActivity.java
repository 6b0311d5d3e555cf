/*
 * Changes the signed-in user's password. onCreate loads the access token and the account's salt.
 * The button checks the three fields in order, hashes the old password with the stored salt and
 * the new one with a fresh 32-character random salt using SHA-256, and posts them as JSON to
 * account/modpwd on a background thread. The outcome comes back to the main thread as a Handler
 * message; on success the activity sets result 101 and finishes.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.utils.EncryptUtil;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.health.utils.StringUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.IOException;

public class ChangePwdActivity extends BaseActivity {

    private static final String TAG = ChangePwdActivity.class.getSimpleName();

    /**
     * Token read from the "config" preferences and sent with the request to identify the session.
     */
    private String accessToken;
    private String applySalt;

    private TextInputLayout inputLayoutOldPwd;
    private TextInputLayout inputLayoutNewPwd;
    private TextInputLayout inputLayoutConfirmNewPwd;

    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        SPUtils spUtils = new SPUtils(getApplicationContext(), "config");
        accessToken = spUtils.getString("access_token");
        applySalt = spUtils.getString("apply_salt");
        // Replaces the value read just above with the salt that Constants.applySalt returns for
        // the login account; only this value is used for hashing.
        applySalt = Constants.applySalt(spUtils, Constants.loginAccount);

        // 设置Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.change_pwd));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inputLayoutOldPwd = (TextInputLayout) findViewById(R.id.old_pwd_input_layout);
        inputLayoutNewPwd = (TextInputLayout) findViewById(R.id.new_pwd_input_layout);
        inputLayoutConfirmNewPwd = (TextInputLayout) findViewById(R.id.confirm_new_pwd_input_layout);

        Button buttonChangePwd = (Button) findViewById(R.id.button_change_pwd);
        buttonChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mChangePwdUrl = Constants.ACCOUNT_SYSTEM_BASE_URL + "account/modpwd";
                final String oldPwd = inputLayoutOldPwd.getEditText().getText().toString();
                final String newPwd = inputLayoutNewPwd.getEditText().getText().toString();
                String confirmNewPwd = inputLayoutConfirmNewPwd.getEditText().getText().toString();

                // Checks stop at the first failing field, and the error on each field that passed
                // is cleared so old messages do not remain.
                if (TextUtils.isEmpty(oldPwd)){
                    inputLayoutOldPwd.setError(getString(R.string.old_pwd_null));
                } else {
                    inputLayoutOldPwd.setError(null);
                    if (TextUtils.isEmpty(newPwd)){
                        inputLayoutNewPwd.setError(getString(R.string.new_pwd_null));
                    } else {
                        inputLayoutNewPwd.setError(null);
                        // The confirmation must be non-empty and exactly equal to the new
                        // password.
                        if (TextUtils.isEmpty(confirmNewPwd) || !newPwd.equals(confirmNewPwd)){
                            inputLayoutConfirmNewPwd.setError(getString(R.string.confirm_pwd));
                        } else {
                            inputLayoutConfirmNewPwd.setError(null);
                            // The old password is hashed with its existing salt so the server can
                            // compare it with the stored hash.
                            final String strOldPwd = oldPwd + applySalt;
                            final String mOldPwd = EncryptUtil.encryptSHA256ToString(strOldPwd);

                            // The new password gets a new random salt, sent in the request next to
                            // its hash.
                            final String salt = StringUtil.getRandomString(32);
                            final String strNewPwd = newPwd + salt;
                            final String mNewPwd = EncryptUtil.encryptSHA256ToString(strNewPwd);

                            final String jsonChangePwd = "{\"accesstoken\":\"" + accessToken + "\",\"oldpwd\":\"" + mOldPwd + "\",\"pwd\":\"" + mNewPwd + "\",\"salt\":\"" + salt + "\"}";
                            LogUtil.d(TAG, "applySalt : " + applySalt);
                            LogUtil.d(TAG, "mChangePwdUrl : " + mChangePwdUrl);

                            // The HTTPS call runs off the main thread, because Android forbids
                            // network I/O on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String strJsonChangePwd = HttpsUtil.post(mChangePwdUrl, jsonChangePwd);
                                        Gson changePwd = new Gson();
                                        ErrorResult changePwdResult = changePwd.fromJson(strJsonChangePwd, ErrorResult.class);
                                        Message message = new Message();
                                        // An error_code of 0 means success; any other code sends
                                        // the fail message with the server's error_msg attached.
                                        if (changePwdResult.getError_code() == 0) {
                                            message.what = MSG_WHAT_CHANGE_PWD_SUCCESS;
                                        } else {
                                            message.what = MSG_WHAT_CHANGE_PWD_FAIL;
                                            message.obj = changePwdResult.getError_msg();
                                        }
                                        handler.sendMessage(message);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(MSG_WHAT_CHANGE_PWD_FAIL);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });

    }

    private static final int MSG_WHAT_CHANGE_PWD_SUCCESS = 1;
    private static final int MSG_WHAT_CHANGE_PWD_FAIL = 2;

    /**
     * Created while the activity is built on the main thread, so it runs toasts and finish()
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_CHANGE_PWD_SUCCESS:
                    Toast.makeText(ChangePwdActivity.this, getString(R.string.change_pwd_success), Toast.LENGTH_SHORT).show();
                    // Result code 101 tells the launching screen that the password changed.
                    setResult(101);
                    finish();
                    break;
                case MSG_WHAT_CHANGE_PWD_FAIL:
                    Toast.makeText(ChangePwdActivity.this, getString(R.string.change_pwd_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
