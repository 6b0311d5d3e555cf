/*
 * Screen for editing the signed-in user's nickname. onCreate reads the access token from the
 * "config" preferences and the user passed in under "user_data", then prefills the field. The save
 * menu item checks the text and posts an account update on a background thread. That thread
 * reports back through a main-looper Handler. On success the Handler returns the updated user to
 * the caller with result code 103 and closes the screen; otherwise it shows a failure toast.
 */
package com.belvolix.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.pojo.UserResult;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.SPUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.IOException;

public class NickNameActivity extends BaseActivity {

    private static final String TAG = "NickNameActivity";
    //更改昵称 handler 接受结果
    private static final int MSG_WHAT_CHANGE_NICK_SUCCESS = 1;
    private static final int MSG_WHAT_CHANGE_NICK_FAIL = 2;
    private String accessToken;
    private UserResult userResult;
    private TextInputLayout inputLayoutNick;
    private TextView tvStatusbar;

    //接受handler中的数据，进行线程间的数据交换，子线程不给修改ui
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_CHANGE_NICK_SUCCESS:
                    Toast.makeText(NickNameActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The caller gets the user object back, with its new nickname, under the same
                    // "user_data" key it used to pass it in.
                    intent.putExtra("user_data", userResult);
                    // 103 is the result code the caller sees for a completed nickname change; a
                    // failure or a back press sets no result here.
                    setResult(103,intent);
                    NickNameActivity.this.finish();
                    break;
                case MSG_WHAT_CHANGE_NICK_FAIL:
                    Toast.makeText(NickNameActivity.this, getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // Sizes the placeholder view to the status bar height, so the content starts below the
        // translucent status bar set on the next line.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        SPUtils spUtils = new SPUtils(getApplicationContext(), "config");
        accessToken = spUtils.getString("access_token");
        //接收传过来的登陆用户数据
        userResult = getIntent().getParcelableExtra("user_data");
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.tool_bar_nick_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.nick_name));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NickNameActivity.this.finish();
            }
        });
        inputLayoutNick = findViewById(R.id.change_nick_input_layout);
        // Prefills the current nickname; save compares the field against this same value and skips
        // unchanged input.
        inputLayoutNick.getEditText().setText(userResult.getNickname());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a view has focus, a touch that reaches the activity hides the soft keyboard and
        // returns whether it was hidden, instead of passing the event to the superclass.
        if (NickNameActivity.this.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(NickNameActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Returning true shows the inflated menu with its save item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.save) {
            final String strNewNick = inputLayoutNick.getEditText().getText().toString();
            // Empty input shows an error on the field and sends nothing.
            if(TextUtils.isEmpty(strNewNick)) {
                inputLayoutNick.setError(getString(R.string.nickisempty));
                return super.onOptionsItemSelected(item);
            } else if(strNewNick.equals(userResult.getNickname())){
                //新昵称与旧昵称一样无需修改
                return super.onOptionsItemSelected(item);
            }
            //昵称为空或者新昵称与旧昵称一样则不执行下面的代码
            final String changeUserMsgUrl = Constants.ACCOUNT_SYSTEM_BASE_URL + "account/modusermsg";
            // The body is built by string concatenation. Only the nickname goes through
            // Gson.toJson, which adds the quotes and escapes it: Tom "T" becomes "Tom \"T\"". The
            // other user fields are copied from userResult as they are, and ext and both
            // verification codes are empty strings.
            final String jsonUserMsg = "{\"accesstoken\":\"" + accessToken + "\",\"loginname\":\""
                    + userResult.getLoginname() + "\",\"nickname\":" + new Gson().toJson(strNewNick) + ","
                    + "\"email\":\"" + userResult.getEmail() + "\",\"phonenum\":\""
                    + userResult.getPhonenum() + "\",\"ext\":\"\",\"phoneverifycode\":\"\","
                    + "\"emailverifycode\":\"\"}";
            //开启子线程进行网络请求
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = HttpsUtil.post(changeUserMsgUrl, jsonUserMsg);
                        ErrorResult e = new Gson().fromJson(result, ErrorResult.class);
                        Message m = handler.obtainMessage();
                        // error_code 0 means success, and any other code shows the failure toast.
                        // An IOException shows the failure toast too.
                        if(e.getError_code() == 0) {
                            m.what = MSG_WHAT_CHANGE_NICK_SUCCESS;
                            // Set on the worker thread before the message is sent, so the
                            // handler's success branch finds the new name in userResult.
                            userResult.setNickname(strNewNick);
                        } else {
                            m.what = MSG_WHAT_CHANGE_NICK_FAIL;
                        }
                        handler.sendMessage(m);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_WHAT_CHANGE_NICK_FAIL);
                    }
                }
            }).start();
        }
        // Every path, including one that has just started a save, returns the superclass result,
        // so the item also goes on to default handling.
        return super.onOptionsItemSelected(item);
    }
}
