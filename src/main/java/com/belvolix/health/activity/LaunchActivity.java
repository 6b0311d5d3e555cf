/*
 * Shows the launch layout, sends the Constants.REQ_INITALIEMAS broadcast limited to this app's own
 * package, and sets the shared flags Constants.loginCheckSetTag and loginCheck. The screen stays
 * open until a QUITLOGINACTIVITY_ACTION broadcast reaches LoginSucReceiver, which finishes it. The
 * receiver is registered in onCreate before the broadcast is sent, and unregistered in onDestroy.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.utils.SPUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class LaunchActivity extends AppCompatActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private SPUtils mSpUtils;
    private LoginSucReceiver loginSucReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));

        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        ViewGroup.LayoutParams tvParams = tvStatusbar.getLayoutParams();
        tvParams.height = statusBarHeight;

        QMUIStatusBarHelper.translucent(this);

        mSpUtils = new SPUtils(getApplicationContext(),"config");

        registerLoginSuc();

        Intent intent = new Intent(Constants.REQ_INITALIEMAS);
        // setPackage delivers the broadcast only to receivers in this app.
        intent.setPackage(getPackageName());

        sendBroadcast(intent);

        Constants.loginCheckSetTag = 4;
        Constants.loginCheck = true;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, which always sets loginSucReceiver before this
        // runs.
        unregisterReceiver(loginSucReceiver);
    }

    private void loginSucAction(){
        finish();
    }

    public void registerLoginSuc(){
        // The null check keeps a second call from registering another receiver.
        if(loginSucReceiver == null) {
            loginSucReceiver = new LoginSucReceiver();
            IntentFilter filter = new IntentFilter();
            //此处设置的是广播接受者的优先级，范围是：-1000——+1000。1000是优先级的最大值
            filter.setPriority(1000);
            filter.addAction(Constants.QUITLOGINACTIVITY_ACTION);
            registerReceiver(loginSucReceiver,filter);
        }
    }

    /**
     * An inner class, so onReceive can finish this activity through loginSucAction; it acts only
     * on QUITLOGINACTIVITY_ACTION.
     */
    public class LoginSucReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Constants.QUITLOGINACTIVITY_ACTION.equals(intent.getAction())){
                loginSucAction();
            }
        }

    }
}
