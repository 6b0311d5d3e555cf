/*
 * Changes the email bound to the signed-in account. The current UserResult arrives as an intent
 * extra and the access token comes from the "config" preferences. The verify button checks the
 * typed address and asks the server, on a worker thread, to send a verification code, showing the
 * outcome as the email field's error text. The save menu item posts the new email plus code and
 * the existing profile fields to the account service on another thread. That thread reports back
 * through mHandler on the main thread, which on success returns the updated UserResult with result
 * code 105 and closes the screen.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class EmailActivity extends BaseActivity
{
    private static final String TAG = "EmailActivity";
    private TextInputLayout inputLayoutEmail;
    private TextInputLayout inputLayoutVerify;
    private Button fButtonVerify;
    /**
     * Read from the "user_data" extra and may be null. On a successful save its email is replaced
     * and it is returned to the caller.
     */
    private UserResult userResult;
    /**
     * Read once in onCreate and embedded in the save request body.
     */
    private String accessToken;
    private static final int MSG_WHAT_EMAIL_SUCCESS = 1;
    private static final int MSG_WHAT_EMAIL_FAIL = 2;
    private TextView tvStatusbar;
    /**
     * Bound to the main looper so the worker thread's messages can show toasts, set the result and
     * finish on the UI thread. A failure only shows a toast and leaves the screen open.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_WHAT_EMAIL_SUCCESS:
                Toast.makeText(EmailActivity.this, getString(R.string.modsuc), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("user_data", userResult);
                // The caller receives the updated userResult under "user_data" with result code
                // 105.
                setResult(105, intent);
                EmailActivity.this.finish();
                break;
            case MSG_WHAT_EMAIL_FAIL:
                Toast.makeText(EmailActivity.this, getString(R.string.modfail), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        //透明状态栏
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        userResult = (UserResult) intent.getParcelableExtra("user_data");
        SPUtils spUtils = new SPUtils(getApplicationContext(), "config");
        accessToken = spUtils.getString("access_token");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_email);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.email));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EmailActivity.this.finish();
            }
        });
        inputLayoutEmail = findViewById(R.id.email_input_layout_email);
        inputLayoutVerify = findViewById(R.id.verify_code_input_layout_email);
        fButtonVerify = findViewById(R.id.fbutton_get_verify_email);

        // The error line is also used for plain status text such as "code sent" and "not bound".
        inputLayoutEmail.setErrorEnabled(true);

        // Shows a "not bound" hint when there is no user data or no email. Otherwise the field is
        // prefilled with the current address.
        if (userResult == null || TextUtils.isEmpty(userResult.getEmail()))
        {
            inputLayoutEmail.setError(this.getString(R.string.emailnobind));
        }
        else
        {
            inputLayoutEmail.setError(null);
            inputLayoutEmail.getEditText().setText(userResult.getEmail());
        }

        fButtonVerify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The emptiness check runs before the format check. Each failure sets its message
                // and returns before any network request.
                String strEmail = inputLayoutEmail.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(strEmail))
                {
                    inputLayoutEmail.setError(EmailActivity.this.getString(R.string.emailempty));
                    return;
                }
                else
                {
                    inputLayoutEmail.setError(null);
                }
                if (!PatternUtil.isEmail(strEmail))
                {
                    inputLayoutEmail.setError(EmailActivity.this.getString(R.string.email_err));
                    return;
                }
                else
                {
                    inputLayoutEmail.setError(null);
                }
                final String jsonStr = "{\"accounttype\":1,\"account\":\"" + strEmail + "\"}";
                // The request runs off the main thread because Android rejects network calls on
                // it.
                new Thread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String result = null;
                                try
                                {
                                    // On IOException, result stays null. Gson then returns null
                                    // for result1, and the failure message is shown.
                                    result = HttpsUtil.post(Constants.VERIFY_CODE_SYSTEM_URL, jsonStr);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                final ErrorResult result1 = new Gson().fromJson(result, ErrorResult.class);
                                // The outcome is applied through runOnUiThread. Only an error_code
                                // of 0 shows "code sent"; a nonzero code or a null parse shows the
                                // failure text.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (result1 != null)
                                        {
                                            if (result1.getError_code() == 0)
                                            {
                                                inputLayoutEmail.setError(EmailActivity.this.getString(R.string.emailverifysended));
                                            }
                                            else
                                            {
                                                inputLayoutEmail.setError(EmailActivity.this.getString(R.string.reqemailverifyfail));
                                            }
                                        }
                                        else
                                        {
                                            inputLayoutEmail.setError(EmailActivity.this.getString(R.string.reqemailverifyfail));
                                        }
                                    }
                                });
                            }
                        }).start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the save item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (R.id.save == id)
        {
            final String strEmail = inputLayoutEmail.getEditText().getText().toString().trim();
            String strVerifyCode = inputLayoutVerify.getEditText().getText().toString().trim();
            // An empty or malformed email or an empty code simply finishes the screen, with no
            // request and no result set.
            if (TextUtils.isEmpty(strEmail) || !PatternUtil.isEmail(strEmail) || TextUtils.isEmpty(strVerifyCode))
            {
                finish();
            }
            else
            {
                final String changeUserPwdUrl = Constants.ACCOUNT_SYSTEM_BASE_URL + "account/modusermsg";
                // Loginname, nickname and phonenum are copied from userResult. Only email and
                // emailverifycode come from the inputs, and ext and phoneverifycode are sent
                // empty.
                final String jsonUserPwd = "{\"accesstoken\":\"" + accessToken
                        + "\",\"loginname\":\"" + userResult.getLoginname()
                        + "\",\"nickname\":\"" + userResult.getNickname()
                        + "\",\"email\":\"" + strEmail + "\",\"phonenum\":\"" + userResult.getPhonenum() +
                        "\",\"ext\":\"\",\"phoneverifycode\":\"\",\"emailverifycode\":\"" + strVerifyCode + "\"}";
                new Thread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    String result = HttpsUtil.post(changeUserPwdUrl, jsonUserPwd);
                                    ErrorResult errorResult = new Gson().fromJson(result, ErrorResult.class);
                                    Message message = mHandler.obtainMessage();
                                    if (errorResult.getError_code() == 0)
                                    {
                                        message.what = MSG_WHAT_EMAIL_SUCCESS;
                                        // The email is updated on the worker thread before the
                                        // message is sent, so the handler returns the already
                                        // updated object.
                                        userResult.setEmail(strEmail);
                                    }
                                    else
                                    {
                                        message.what = MSG_WHAT_EMAIL_FAIL;
                                    }
                                    mHandler.sendMessage(message);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    // A network failure is reported as a failed change.
                                    mHandler.sendEmptyMessage(MSG_WHAT_EMAIL_FAIL);
                                }
                            }
                        }).start();
            }
        }
        // Returns the superclass result for every item, including save.
        return super.onOptionsItemSelected(item);
    }
}
