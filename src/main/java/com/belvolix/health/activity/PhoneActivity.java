/*
 * Screen for changing the signed-in user's phone number with a verification code. The verify
 * button checks the entered number and asks the verification service for a code. The save menu
 * item checks the number and the code, then posts an account update. Both requests run on their
 * own background threads and report to a Handler through Message.what codes. A successful change
 * shows a toast, sets result code 104 and closes the screen; a failed code request shows a toast,
 * and a successful code request or a rejected change shows nothing.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.pojo.UserResult;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.PatternUtil;
import com.belvolix.health.utils.SPUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.IOException;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PhoneActivity";
    //验证码 handler 接受结果
    private static final int MSG_WHAT_VERIFY_CODE_SUCCESS = 1;
    private static final int MSG_WHAT_VERIFY_CODE_FAIL = 2;
    //更改手机号 handler 接受结果
    private static final int MSG_WHAT_CHANGE_PHONE_SUCCESS = 3;
    private static final int MSG_WHAT_CHANGE_PHONE_FAIL = 4;

    private String accessToken;
    private UserResult userResult;
    private Button fButtonVerify;
    private TextView tvStatusbar;
    private TextInputLayout inputLayoutNewPhone;
    private TextInputLayout inputLayoutVerify;

    //接受handler中的数据，进行线程间的数据交换，子线程不给修改ui
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_VERIFY_CODE_SUCCESS:
                    // Success needs no UI change; the toast shown on click already told the user
                    // the request was sent.
                    break;
                case MSG_WHAT_VERIFY_CODE_FAIL:
                    Toast.makeText(PhoneActivity.this, getString(R.string.verify_fail), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WHAT_CHANGE_PHONE_SUCCESS:
                    Toast.makeText(PhoneActivity.this, getString(R.string.change_phone_success), Toast.LENGTH_SHORT).show();
                    // The result carries no data Intent, and userResult here is not updated with
                    // the new number.
                    setResult(104);
                    PhoneActivity.this.finish();
                    break;
                // A rejected change falls through to default and shows nothing.
                case MSG_WHAT_CHANGE_PHONE_FAIL:
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        // The user object passed under "user_data" supplies the current phone number and the other
        // fields that save sends again.
        userResult = getIntent().getParcelableExtra("user_data");
        SPUtils spUtils = new SPUtils(getApplicationContext(), "config");
        accessToken = spUtils.getString("access_token");
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.phone));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneActivity.this.finish();
            }
        });
        inputLayoutNewPhone = findViewById(R.id.new_phone_input_layout);
        inputLayoutVerify = findViewById(R.id.verify_input_layout);
        fButtonVerify = findViewById(R.id.fbutton_get_verify_phone);
        fButtonVerify.setOnClickListener(this);
        // Prefills the current number; save refuses to go on while the field still equals it.
        inputLayoutNewPhone.getEditText().setText(userResult.getPhonenum());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fbutton_get_verify_phone) {
            // The input is trimmed before it is checked and before it is sent.
            final String newPhone = inputLayoutNewPhone.getEditText().getText().toString().trim();
            // Each failed check sets an error on the field and returns without sending a request;
            // the error is cleared only once the number passes both checks.
            if(TextUtils.isEmpty(newPhone)) {
                //设置手机号error提示
                inputLayoutNewPhone.setError(getString(R.string.login_can_not_empty));
                return;
            } else if(!PatternUtil.isMobileNO(newPhone)){
                //设置手机号error提示
                inputLayoutNewPhone.setError(getString(R.string.mobile_error));
                return;
            }
            //删除error提示
            inputLayoutNewPhone.setError(null);
            // Shown before the request starts, so it appears even if the request later fails.
            Toast.makeText(this, getString(R.string.reqsended), Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The trimmed number is put into the JSON text directly, together with
                    // accounttype 0.
                    String phoneVerify = "{\"accounttype\":0,\"account\":\"" + newPhone + "\"}";
                    try {
                        String result = HttpsUtil.post(Constants.VERIFY_CODE_SYSTEM_URL, phoneVerify);
                        ErrorResult e = new Gson().fromJson(result, ErrorResult.class);
                        Message m = new Message();
                        // Error code 0 from the verification service counts as success; any other
                        // code, or an IOException below, leads to the failure toast.
                        if(e.getError_code() == 0) {
                            m.what = MSG_WHAT_VERIFY_CODE_SUCCESS;
                        } else {
                            m.what = MSG_WHAT_VERIFY_CODE_FAIL;
                        }
                        handler.sendMessage(m);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_WHAT_VERIFY_CODE_FAIL);
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save checks the number first, then the code, and stops at the first problem by returning
        // true, so the click is consumed. The number's error is cleared before the code is
        // checked.
        if(R.id.save == item.getItemId()){
            final String strPhone = inputLayoutNewPhone.getEditText().getText().toString().trim();
            final String strVerify = inputLayoutVerify.getEditText().getText().toString().trim();
            if(TextUtils.isEmpty(strPhone)) {
                inputLayoutNewPhone.setError(getString(R.string.phone_cannot_empty));
                return true;
            } else if(strPhone.equals(userResult.getPhonenum())) {
                inputLayoutNewPhone.setError(getString(R.string.phonenochange));
                return true;
            }
            //清空错误提示
            inputLayoutNewPhone.setError(null);

            if(TextUtils.isEmpty(strVerify)) {
                inputLayoutVerify.setError(getString(R.string.verify_empty));
                return true;
            }
            inputLayoutVerify.setError(null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the new phone number and the verification code go through Gson.toJson,
                    // which quotes and escapes them. The token, login name, nickname and email are
                    // concatenated as they are from the stored values.
                    String jsonPhone = "{\"accesstoken\":\"" + accessToken + "\",\"loginname\":\"" + userResult.getLoginname() + "\",\"nickname\":\"" + userResult.getNickname() + "\"," +
                            "\"email\":\"" + userResult.getEmail() + "\",\"phonenum\":" + new Gson().toJson(strPhone) + ",\"ext\":\"\",\"phoneverifycode\":" + new Gson().toJson(strVerify) + ",\"emailverifycode\":\"\"}";
                    try {
                        String result = HttpsUtil.post(Constants.ACCOUNT_SYSTEM_BASE_URL + "account/modusermsg", jsonPhone);
                        ErrorResult e = new Gson().fromJson(result, ErrorResult.class);
                        Message m = new Message();
                        // Error code 0 means the change was accepted; any other code sends the
                        // change-fail message, which the handler ignores.
                        if(e.getError_code() == 0) {
                            m.what = MSG_WHAT_CHANGE_PHONE_SUCCESS;
                        } else {
                            m.what = MSG_WHAT_CHANGE_PHONE_FAIL;
                        }
                        handler.sendMessage(m);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
        // Reached after starting the request or for any other item; the outcome of a save arrives
        // later through handler.
        return super.onOptionsItemSelected(item);
    }
}
