/*
 * Lets the signed-in user join or leave the beta group and shows whichever control fits the
 * current state. The beta flag starts from the UserResult passed in as "user_data". It is
 * refreshed by an account-info request, whose broadcast reply is matched by request id, and by the
 * join and exit listeners registered on HT2CResponse. HT2CApi.joinBeta and exitBeta send the
 * requests, and their JSON replies come back through those listeners, which switch to the UI
 * thread, update mUserResult and toggle the two layouts. onDestroy clears both listeners and the
 * receiver, since they are held outside this activity.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.pojo.UserResult;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaRequestActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tvStatusbar;
    private Button btnBetaRequest;
    private Button btnBetaExitRequest;
    private EditText etInviteCode;
    private LinearLayout layoutJoin;
    private LinearLayout layoutExit;
    private UserResult mUserResult;
    /**
     * Non-null only between registerBroad and onDestroy. The null check in registerBroad keeps a
     * second call from registering the receiver twice.
     */
    private BroadReceiver BroadReceiver=null;
    /**
     * The id returned by NetRequest.getAccountInfo. Broadcasts carrying another reqid belong to
     * other requests and are ignored.
     */
    private int setDataSourceReqID = 0;
    private static final String TAG = "BetaRequestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beta_request);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams statusbarParams = tvStatusbar.getLayoutParams();
        statusbarParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar=(Toolbar) findViewById(R.id.tool_bar_back_betarequest);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getString(R.string.beta));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must be present, because showCtrlByBetaGroup and both reply listeners dereference it.
        mUserResult = getIntent().getParcelableExtra("user_data");

        // The listener is static state in HT2CResponse, so the last activity to set it receives
        // the replies. It is reset to null in onDestroy.
        HT2CResponse.setJoinBetaListener(new HT2CResponse.OnJoinBetaListener() {
            @Override
            public void joinbeta(byte[] joinbeta_result) {
                String response = new String(joinbeta_result);
                try {
                    // Parsed on the calling thread; only the view and model changes are posted
                    // through runOnUiThread. A reply that isn't JSON is logged and dropped.
                    final JSONObject jsonObject = new JSONObject(response);
                    LogUtil.d(TAG, "setJoinBetaListener:" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // errcode 0 means success. Any other code shows the server's
                                // "errdescri" text and leaves the beta state unchanged.
                                if (jsonObject.getInt("errcode") == 0) {
                                    Toast.makeText(BetaRequestActivity.this, getString(R.string.joinbetasuc), Toast.LENGTH_SHORT).show();
                                    betaStateChange();
                                    // The local flag is set directly rather than reloaded, and
                                    // showCtrlByBetaGroup then swaps the join layout for the exit
                                    // layout.
                                    mUserResult.setBetagroup(1);
                                    showCtrlByBetaGroup();
                                } else {
                                    Toast.makeText(BetaRequestActivity.this, jsonObject.getString("errdescri"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        HT2CResponse.setExitBetaListener(new HT2CResponse.OnExitBetaListener() {
            @Override
            public void exitbeta(byte[] exitbeta_result) {
                String response = new String(exitbeta_result);
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    LogUtil.d(TAG, "setExitBetaListener:" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (jsonObject.getInt("errcode") == 0) {
                                    Toast.makeText(BetaRequestActivity.this, getString(R.string.exitbetasuc), Toast.LENGTH_SHORT).show();
                                    betaStateChange();
                                    mUserResult.setBetagroup(0);
                                    showCtrlByBetaGroup();

                                } else {
                                    Toast.makeText(BetaRequestActivity.this, jsonObject.getString("errdescri"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        layoutJoin = (LinearLayout)findViewById(R.id.layout_beta_join);
        layoutExit = (LinearLayout)findViewById(R.id.layout_beta_exit);
        etInviteCode = (EditText)findViewById(R.id.et_invitecode);
        btnBetaRequest = (Button)findViewById(R.id.btn_betarequest);
        btnBetaRequest.setOnClickListener(this);
        btnBetaExitRequest = (Button)findViewById(R.id.btn_betaexitrequest);
        btnBetaExitRequest.setOnClickListener(this);

        // Needs layoutJoin and layoutExit from the findViewById calls above, so it has to come
        // after them.
        showCtrlByBetaGroup();
        // The receiver is registered before the account request is sent, so a reply to
        // setDataSourceReqID finds it already in place.
        registerBroad();
        setDataSourceReqID = NetRequest.getAccountInfo(Constants.GetAccountType(Constants.loginAccount), Constants.loginAccount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_betarequest:
                // An empty code is rejected locally with a toast and no request is sent.
                // Whitespace-only text counts as input.
                if(etInviteCode.getText().toString().length() == 0){
                    Toast.makeText(BetaRequestActivity.this, getString(R.string.inputbetacode), Toast.LENGTH_LONG).show();
                }
                else {
                    // Sent as {"invitecode": "<text>"}; a JSON error here only logs a stack trace.
                    JSONObject betaobj = new JSONObject();
                    try {
                        betaobj.put("invitecode", etInviteCode.getText().toString());
                        HT2CApi.joinBeta(betaobj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_betaexitrequest:
                HT2CApi.exitBeta("");
                break;
        }
    }

    /**
     * After a join or exit, asks again for the app update URL and runs an upgrade check for each
     * device in Constants.mManageDeviceList, passing its db id and host type.
     */
    private void betaStateChange(){
        HT2CApi.getAppUpdateUrl();
        for(int i = 0; i < Constants.mManageDeviceList.size(); ++i){
            HT2CApi.devUpgradeCheck(Constants.mManageDeviceList.get(i).getDevdbid(), Constants.mManageDeviceList.get(i).getHosttype());
        }
    }

    private void showCtrlByBetaGroup(){
        // 0 shows the join control; any other value shows the exit control.
        if(mUserResult.getBetagroup() == 0){
            layoutJoin.setVisibility(View.VISIBLE);
            layoutExit.setVisibility(View.GONE);
        }
        else {
            layoutJoin.setVisibility(View.GONE);
            layoutExit.setVisibility(View.VISIBLE);
        }
    }
    public void registerBroad(){
        if(BroadReceiver ==null){
            BroadReceiver = new BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1000 places this receiver early among ordered-broadcast receivers of the
            // same action.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            registerReceiver(BroadReceiver,intentFilter);
        }
    }
    @Override
    public void onDestroy() {
        HT2CResponse.setJoinBetaListener(null);
        HT2CResponse.setExitBetaListener(null);
        if(BroadReceiver !=null){
            unregisterReceiver(BroadReceiver);
            BroadReceiver =null;
        }
        super.onDestroy();
    }

    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                    String reseternetworkrsp = intent.getStringExtra("account_info");
                    JSONObject reseternetinfo = new JSONObject(reseternetworkrsp);
                    if (reseternetinfo.has("reqid")) {
                        // A reply without "reqid", or with a different id, is skipped.
                        if (reseternetinfo.getInt("reqid") == setDataSourceReqID) {
                            try{
                                JSONObject userobject = new JSONObject(reseternetworkrsp);
                                // The local flag is overridden only when "betagroup" is present;
                                // otherwise the current controls stay.
                                if(userobject.has("betagroup")){
                                    mUserResult.setBetagroup(userobject.getInt("betagroup"));
                                    showCtrlByBetaGroup();
                                }
                            }
                            catch (JSONException exception){
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch (JSONException exception){
                exception.printStackTrace();
            }
        }
    }
}
