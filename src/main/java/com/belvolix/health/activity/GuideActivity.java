package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;

/**
 * First-run guide, opened once by MainActivity. Leaving it by the start button or the back key
 * broadcasts GUIDERDISMISS_ACTION, on which MainActivity shows the privacy popup and starts the
 * login, then the guide closes.
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "GuideActivity";
    /**
     * The broadcast goes out once, so MainActivity does not start the login twice.
     */
    private boolean bDismissSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            dismissGuide();
        }
    }

    @Override
    public void onBackPressed() {
        dismissGuide();
    }

    private void dismissGuide() {
        if (!bDismissSent) {
            bDismissSent = true;
            Log.d(TAG, "dismissGuide");
            //发广播关闭引导
            Intent i = new Intent(Constants.GUIDERDISMISS_ACTION);
            // setPackage limits the broadcast to receivers in this app.
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }
        finish();
    }
}
