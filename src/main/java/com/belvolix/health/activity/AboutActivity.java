/*
 * Shows the app's version and its legal and help entries, and checks a remote update descriptor to
 * offer a newer build. onCreate reads the descriptor URL saved under "app_update_url" in the
 * "config" preferences, derives the APK folder from it, and calls initVersionInfo to fetch the
 * descriptor with OkHttp. The response body is stored in mSzUpdateRsp, and a message to mHandler
 * parses it on the main thread into versionCode, versionName, appName and versionDescribe. The
 * update row's click handler reads those fields and opens the download dialog only when
 * versionCode is above the installed code. The other rows open WebDocActivity or
 * BetaRequestActivity.
 */
package com.belvolix.health.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.UserResult;
import com.belvolix.health.utils.AppUtil;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.SPUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    private LinearLayout layoutUpdateVersion;
    private TextView tvCurrentVersion;
    private TextView tvVersionInfo;
    private TextView tvStatusbar;

    private LinearLayout layoutPrivacy;
    private LinearLayout layoutCompact;
    private LinearLayout layoutUserGuid;
    private LinearLayout layoutBeta;
    private UserResult mUserResult;

    /**
     * appUpdateUrl is the descriptor address from preferences, and apkBaseUrl is that address with
     * its last path segment removed. mSzUpdateRsp carries the raw response body from the network
     * thread to mHandler.
     */
    private String appUpdateUrl="";
    private String apkBaseUrl="";
    private String mSzUpdateRsp="";

    /**
     * mHandler fills these from the descriptor. versionCode stays 0 until a parse succeeds and is
     * reset to 0 on a parse error, so every comparison against the installed code reads 0 as "no
     * newer version".
     */
    private int versionCode;
    private String versionName;
    private String appName;
    private String versionDescribe;
    private static final String TAG = "AboutActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar=(Toolbar) findViewById(R.id.tool_bar_about);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getString(R.string.about));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams statusbarParams = tvStatusbar.getLayoutParams();
        statusbarParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // Passed on unchanged to BetaRequestActivity and not read here otherwise.
        mUserResult = getIntent().getParcelableExtra("user_data");

        tvCurrentVersion = (TextView)findViewById(R.id.tv_update_version);
        layoutUpdateVersion = (LinearLayout)findViewById(R.id.setting_item_update_version);
        tvVersionInfo = (TextView)findViewById(R.id.tv_version_info_about);

        layoutPrivacy = (LinearLayout)findViewById(R.id.layout_privacy_about);
        layoutCompact = (LinearLayout)findViewById(R.id.layout_compact_about);
        layoutUserGuid = (LinearLayout)findViewById(R.id.layout_userguid_about);
        layoutBeta = (LinearLayout)findViewById(R.id.layout_beta_about);

        tvCurrentVersion.append(AppUtil.getAppVersionName(getApplicationContext()));
        SPUtils spUtils = new SPUtils(getApplicationContext(), "config");
        appUpdateUrl = spUtils.getString("app_update_url");
        // Keeps everything before the last '/'. For "x/y/update.json", apkBaseUrl becomes "x/y",
        // and the APK is later fetched from "x/y/" plus appName. With no '/', apkBaseUrl stays
        // empty.
        int i = appUpdateUrl.lastIndexOf('/');
        if(i >= 0){
            apkBaseUrl = appUpdateUrl.substring(0, i);
        }

        layoutUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the comparison made when the descriptor was parsed. A click before the
                // response arrives, or after a failed fetch, does nothing because versionCode is
                // still 0.
                if(versionCode > AppUtil.getAppVersionCode(getApplicationContext())) {
                    checkWriteStoragePermission();
                    // The dialog opens right after the permission requests are started, without
                    // waiting for their results.
                    Constants.downloadUtil.showUpdateDialog(apkBaseUrl + "/" + appName, versionName, versionDescribe, true);
                }
            }
        });

        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebDocActivity.class);
                intent.putExtra("webdoc_title", getString(R.string.privacy));
                intent.putExtra("webdoc_url", Constants.URL_PRIVACY);
                startActivity(intent);
            }
        });

        layoutCompact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebDocActivity.class);
                intent.putExtra("webdoc_title", getString(R.string.compact));
                intent.putExtra("webdoc_url", Constants.URL_COMPACT);
                startActivity(intent);
            }
        });

        layoutUserGuid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebDocActivity.class);
                intent.putExtra("webdoc_title", getString(R.string.userguid));
                intent.putExtra("webdoc_url", Constants.URL_USERGUID);
                startActivity(intent);
            }
        });

        layoutBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, BetaRequestActivity.class);
                intent.putExtra("user_data", mUserResult);
                startActivity(intent);
            }
        });

        initVersionInfo();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 17 is the one callPhone uses, so granting the phone permission retries the
        // call. A denial or an empty result array ends here.
        if (requestCode == 17 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(getWindow().getDecorView());
        }
    }

    /**
     * Asks for storage write access on API 23 and above. On API 26 and above it also asks for the
     * right to install packages when the package manager reports that it is not yet allowed.
     * onRequestPermissionsResult reacts only to code 17, so the results of these requests are not
     * handled there.
     */
    void checkWriteStoragePermission(){
        if(Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE_CONTACT = 0;
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_CONTACT);
                }
            }
        }
        if(Build.VERSION.SDK_INT >= 26){
            boolean b = getPackageManager().canRequestPackageInstalls();
            if(!b){
                int REQUEST_CODE_CONTACT = 6666;
                String[] permissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
                requestPermissions(permissions, REQUEST_CODE_CONTACT);
            }
        }
    }

    /**
     * Built when the activity is created on the main thread, so handleMessage runs there and can
     * touch the views. The message carries no data; the body is read from mSzUpdateRsp.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Log.d("AppUpgradeCheck", "1");
                String response = mSzUpdateRsp;
                Log.d("AppUpgradeCheck", "2");
                LogUtil.d(TAG, "response:" + response);
                JSONObject responseObj = new JSONObject(response);
                versionCode = responseObj.getInt("versionCode");
                versionName = responseObj.getString("versionName");
                appName = responseObj.getString("appName");
                // "describe" is an object keyed "1", "2" and so on. The loop reads keys 1 up to
                // its length in order, so a gap in the numbering throws JSONException.
                JSONObject describObj = responseObj.getJSONObject("describe");
                Log.d("AppUpgradeCheck", "3");
                int length = describObj.length();
                StringBuilder sb = new StringBuilder();
                // Numbers each line and puts a newline between lines but not after the last one:
                // {"1":"a","2":"b"} gives "1:a\n2:b".
                for(int i = 0; i < length; ++i){
                    String s = describObj.getString(String.valueOf(i + 1));
                    if(i == length - 1){
                        sb.append(i + 1).append(":").append(s);
                    }
                    else {
                        sb.append(i + 1).append(":").append(s).append("\n");
                    }
                }
                Log.d("AppUpgradeCheck", "4");
                versionDescribe = sb.toString();

                // Only a strictly higher remote code marks the row in red with the new version
                // name. An equal or lower code leaves the text as laid out.
                if(versionCode > AppUtil.getAppVersionCode(getApplicationContext())){
                    tvVersionInfo.setText(getString(R.string.new_version) + "V" + versionName);
                    tvVersionInfo.setTextColor(getResources().getColor(R.color.red));
                    tvVersionInfo.getPaint().setStrokeWidth(0.7F);
                }
                Log.d("AppUpgradeCheck", "5");
            } catch (JSONException e) {
                // A malformed or partial descriptor turns off the update offer. versionName or
                // appName may already hold values from this attempt.
                versionCode = 0;
                e.printStackTrace();
            }
        };
    };
    // 检测版本更新
    private void initVersionInfo() {
        // Without a stored descriptor URL, no request is made and the update row stays inert.
        if (appUpdateUrl == null || appUpdateUrl.length() == 0) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(appUpdateUrl).build();
        // enqueue runs the callbacks on OkHttp's background threads, so nothing here touches
        // views. onFailure leaves all version fields at their prior values.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.d("kwwl", "response.code()==" + response.code());
                    // The body can be read only once, so it is saved before the message is posted
                    // and handleMessage finds it in place. A response that is not successful is
                    // closed without parsing.
                    mSzUpdateRsp = response.body().string();
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Without CALL_PHONE, the method asks for it with code 17 and returns. Once the permission is
     * granted, onRequestPermissionsResult calls back here, and the call starts directly through
     * ACTION_CALL.
     */
    public void callPhone(View v){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},17);
            return;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setAction(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:400-555-0100"));
        startActivity(callIntent);
    }
}
