/*
 * Shows one grip-strength survey record received in the intent under "surveyrecord" and lets the
 * user reassign it to another survey member before saving. onCreate fills in the time and value,
 * binds the member and data-source views, and registers an account-info listener that refreshes
 * the data source until onDestroy restores MainActivity.accountInfoRelay. Unlike a fixed stored
 * level, the level here depends on the member: choosing a member in MulSelUserDialog recomputes it
 * from that member's age and sex and the raw grip. setSurveyMemberInfo then redraws both the
 * member and the level label. Save sends the record with type 6 and the current level to
 * HT2CApi.modSurveyRecord.
 */
package com.belvolix.health.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GripRecordDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvStatusbar;
    private TextView tvResult;

    /**
     * Record being shown; it stays null when the intent has no "surveyrecord" extra, and then the
     * member and data-source views are never looked up.
     */
    GripEventEntity mGripEventEntity;
    private TextView tvTime;
    private TextView tvGrip;

    //成员
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    /**
     * Starts as the record's member id, is replaced by the dialog choice, and is compared with the
     * record's id at save time.
     */
    private int surveyMemberID = 0;
    /**
     * Starts as the record's stored level and is recomputed whenever a member is picked; this
     * value is what save sends.
     */
    private int level = 0;

    //数据源
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grip_record_detail);

        // The spacer view is sized to the status bar height so that content below it is not
        // covered once the status bar is made translucent.
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar_back_griprecorddetail);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(getString(R.string.gripdetail));
        // Back navigation closes the screen without saving a changed member or level.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These must be bound before setSurveyMemberInfo runs, because that method colours them.
        tvResult = findViewById(R.id.grip_item_result);
        tvGrip = findViewById(R.id.tv_grip);
        tvTime = findViewById(R.id.tv_grip_time_frag);

        mGripEventEntity = (GripEventEntity) getIntent().getParcelableExtra("surveyrecord");
        if (mGripEventEntity != null) {
            tvTime.setText(mGripEventEntity.getSurveytime());

            // Grip is stored in hundredths, e.g. 3250 becomes 32.5f and is shown as "32.5".
            float valuefloat = mGripEventEntity.getGrip() / 100.0f;
            tvGrip.setText(String.valueOf(valuefloat));

            //成员
            ivSurveyMember = findViewById(R.id.iv_surveymember);
            tvSurveyMember = findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);

            //数据源
            ivDataSource = findViewById(R.id.iv_datasource);
            tvDataSource = findViewById(R.id.tv_datasource);

            surveyMemberID = mGripEventEntity.getSurveyMemberID();
            // level must be set before setSurveyMemberInfo below, which reads it to draw the
            // result label.
            level = mGripEventEntity.getLevel();

            // Replaces the app-wide account-info listener; the callback decodes the bytes with the
            // default charset and updates the views through runOnUiThread.
            HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
                @Override
                public void getaccountinfo(byte[] data) {
                    String eventstr = new String(data);
                    Log.d("GetAccountInfo", "event=" + eventstr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(GripRecordDetailActivity.this, eventstr, ivDataSource, tvDataSource);
                        }
                    });
                }
            });
            setSurveyMemberInfo(surveyMemberID);

            //设置数据源
            Constants.setDataSource(mGripEventEntity.getSavetype(), mGripEventEntity.getDevmodel(), mGripEventEntity.getGuid(), ivDataSource, tvDataSource);
        }

        //权限控制
        if (ivSurveyMember == null) {
            // The member views are bound only when a record was present, so without one the
            // permission step is skipped.
            return;
        }
        SurveyMemberEntity surveymemberEntity = Constants.getSelectedSurveyMember();
        // The type value 6 is used in both permission checks, in the dialog and in the payload,
        // and these must stay in step.
        if ((surveymemberEntity == null) || (!Constants.surveyRecordEditPowerCheck(surveymemberEntity, 6))) {
            //设置为不可编辑
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }
    }
    /**
     * Finds the member by dbid in Constants.list_SurveyMember for the avatar and name, then always
     * redraws the level label from the level field, even when no member matched.
     */
    private void setSurveyMemberInfo(int uid){
        for(int i = 0 ; i < Constants.list_SurveyMember.size() ; i++){
            if(Constants.getSurveyMember(i).getDbid() == uid){
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }

        // If no level entry matches, the label and value colour keep whatever they showed before.
        LevelInfo.LevelSetInfo levelsetinfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER, level);
        if (levelsetinfo != null) {
            tvResult.setText(levelsetinfo.GetResult());
            tvResult.setBackground(Constants.getRoundRectDrawable(40, levelsetinfo.GetTextColor(), true, 10));
            tvGrip.setTextColor(levelsetinfo.GetTextColor());
        }
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_surveymember || view.getId() == R.id.tv_surveymember){
            ArrayList<Integer> selectedMemberIds = new ArrayList<>();
            selectedMemberIds.add(surveyMemberID);
            // The picker is seeded with the current member; the click callback passed in does
            // nothing, so all handling happens on dismiss.
            MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 6, selectedMemberIds, 1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A dismiss without a confirmed selection (bSet false) or with an empty list
                    // keeps both the member and the level as they were.
                    if(dialog.bSet == false || dialog.mMulSelUserIDList.size() <= 0){
                        return;
                    }
                    surveyMemberID = dialog.mMulSelUserIDList.get(0);
                    // Reset first, so a chosen id with no matching member leaves level at 0
                    // instead of the previous member's value.
                    level = 0;
                    for(int i = 0 ; i < Constants.list_SurveyMember.size() ; i++){
                        if(Constants.getSurveyMember(i).getDbid() == surveyMemberID){
                            //重新计算级别
                            level = LevelInfo.Level_Grip(Constants.getSurveyMember(i).getAge(), Constants.getSurveyMember(i).getSex(), mGripEventEntity.getGrip());
                            break;
                        }
                    }

                    // Redraws the avatar, the name and the level label from the updated fields.
                    setSurveyMemberInfo(surveyMemberID);
                }
            });
            dialog.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.save == id) {
            JSONObject object = new JSONObject();
            SurveyMemberEntity surveymemberEntity = Constants.getSelectedSurveyMember();
            // Permission is checked again at save, so an unauthorised user gets a toast and
            // nothing is sent.
            if ((surveymemberEntity == null) || (!Constants.surveyRecordEditPowerCheck(surveymemberEntity, 6))) {
                Toast.makeText(this, "无权限!", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            try {
                // The payload names the record by dbid and sub-device ids, and carries the
                // recomputed level and the chosen member id.
                object.put("dbid", mGripEventEntity.getDbid());
                object.put("type", 6);
                object.put("level", level);
                object.put("subdevid", mGripEventEntity.getSubdevid());
                object.put("subdevuserid", mGripEventEntity.getSubdevuserid());
                object.put("surveymemberid", surveyMemberID);
                HT2CApi.modSurveyRecord(object.toString());

                // When the member changed, both the new and the old member ids are passed to
                // fillWaitSyncSurveyMemberID.
                if (surveyMemberID != mGripEventEntity.getSurveyMemberID()) {
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mGripEventEntity.getSurveyMemberID());
                }

                // The screen closes only after the request was issued; on a JSONException it stays
                // open.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // Runs even if onCreate registered no listener, so the relay is always restored when this
        // screen is destroyed.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }
}
