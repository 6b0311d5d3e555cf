/*
 * Shows one blood pressure record passed in through the intent, lets the user move it to another
 * survey member and saves that change through HT2CApi. onCreate fills the views from the record
 * and installs an account-info listener that updates the data-source views on the UI thread. It
 * also disables member selection when the selected member fails the edit power check. Choosing a
 * member in the dialog updates surveyMemberID and recomputes level, and the save menu item then
 * sends both as JSON. onDestroy sets the listener back to MainActivity.accountInfoRelay, so this
 * screen receives account info only while it exists.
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
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodRecordDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvStatusbar;
    private TextView tvBloodPressureHigh;
    private TextView tvBloodPressureLow;
    private TextView tvPulse;
    private TextView tvTime;
    private TextView tvResult;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    /**
     * Pending edits: both start from the record, are sent on save, and surveyMemberID is later
     * compared with the record's own member ID to detect a reassignment.
     */
    private int surveyMemberID = 0;
    private int level = 0;

    BloodPressureEventEntity mBloodPressureEventEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_record_detail);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        Toolbar toolbar = findViewById(R.id.tool_bar_back_bloodpressurerecorddetail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bloodpressuredetail));
        //点击返回键关闭页面
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The intent must carry a record under "surveyrecord"; without it the entity is null and
        // the next getter calls throw before the screen is usable.
        mBloodPressureEventEntity = getIntent().getParcelableExtra("surveyrecord");
        tvBloodPressureHigh = findViewById(R.id.tv_blood_pressure_high);
        tvBloodPressureLow = findViewById(R.id.tv_blood_pressure_low);
        tvPulse = findViewById(R.id.tv_pulse);
        tvTime = findViewById(R.id.tv_blood_pressure_time_frag);
        tvBloodPressureHigh.setText(mBloodPressureEventEntity.getSystolic()+"");
        tvBloodPressureLow.setText(mBloodPressureEventEntity.getDiastolic()+"");
        tvPulse.setText(mBloodPressureEventEntity.getPulserate()+"");
        tvTime.setText(mBloodPressureEventEntity.getSurveytime());
        tvResult =  findViewById(R.id.blood_item_result);

        ivSurveyMember = findViewById(R.id.iv_surveymember);
        tvSurveyMember = findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);
        ivDataSource = findViewById(R.id.iv_datasource);
        tvDataSource = findViewById(R.id.tv_datasource);

        surveyMemberID = mBloodPressureEventEntity.getSurveyMemberID();
        // level is read before setSurveyMemberInfo runs below, because that method picks the
        // result text and colors from it.
        level = mBloodPressureEventEntity.getLevel();

        // The callback gets raw bytes, decoded with the platform default charset; the view update
        // is posted with runOnUiThread so it runs on the UI thread whichever thread delivers the
        // event.
        HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
            @Override
            public void getaccountinfo(byte[] eventbytes) {
                String event = new String(eventbytes);
                Log.d("GetAccountInfo", "event="+ event);
                BloodRecordDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(BloodRecordDetailActivity.this, event, ivDataSource, tvDataSource);
                    }
                });
            }
        });

        setSurveyMemberInfo(surveyMemberID);

        // Fills the data source from the record's save type, device model and guid; a later
        // account-info event can overwrite these same two views.
        Constants.setDataSource(mBloodPressureEventEntity.getSavetype(), mBloodPressureEventEntity.getDevmodel(), mBloodPressureEventEntity.getGuid(), ivDataSource, tvDataSource);
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        // Same power check as on save; disabling both views here keeps the member dialog from
        // opening, while save still checks again on its own.
        if( surveyMemberEntity == null || !Constants.surveyRecordEditPowerCheck( surveyMemberEntity, 1)) {
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.save == item.getItemId()) {
            SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
            // Re-checked at save time because the selected member is read fresh from Constants
            // rather than cached from onCreate.
            if( surveyMemberEntity == null || !Constants.surveyRecordEditPowerCheck( surveyMemberEntity, 1)) {
                Toast.makeText(BloodRecordDetailActivity.this, "无权限!", Toast.LENGTH_SHORT).show();
                // Without permission nothing is sent and the screen stays open.
                return super.onOptionsItemSelected(item);
            }

            JSONObject modifyRecord = new JSONObject();
            try {
                // Every put comes before modSurveyRecord, so a JSONException skips the request and
                // finish, leaving the screen open.
                modifyRecord.put("dbid", mBloodPressureEventEntity.getDbid());
                modifyRecord.put("type", 1);
                modifyRecord.put("level", level);
                modifyRecord.put("subdevid", mBloodPressureEventEntity.getSubdevid());
                modifyRecord.put("subdevuserid", mBloodPressureEventEntity.getSubdevuserid());
                modifyRecord.put("surveymemberid", surveyMemberID);
                HT2CApi.modSurveyRecord(modifyRecord.toString());
                // Only when the member actually changed are both the new and the old member IDs
                // passed to fillWaitSyncSurveyMemberID, one call each.
                if( surveyMemberID != mBloodPressureEventEntity.getSurveyMemberID()) {
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mBloodPressureEventEntity.getSurveyMemberID());
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_surveymember || v.getId() == R.id.tv_surveymember) {
            // The dialog is opened with the current member as its one preselected entry.
            ArrayList<Integer> alUser = new ArrayList<>();
            alUser.add(surveyMemberID);
            // The click callback does nothing; the choice is read in the dismiss listener instead.
            MulSelUserDialog dialog = new MulSelUserDialog(BloodRecordDetailActivity.this, R.style.BottomDialogStyle, 1, alUser, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Only when bSet is true and the list has at least one entry is the first ID
                    // taken; any further entries are ignored, and otherwise the current member
                    // stays.
                    if (dialog.bSet) {
                        if (dialog.mMulSelUserIDList.size() > 0) {
                            surveyMemberID = dialog.mMulSelUserIDList.get(0);
                            // The level is recomputed from the record's systolic and diastolic
                            // values instead of keeping the stored one, so the save sends this
                            // fresh level.
                            level = LevelInfo.Level_BloodPressure(mBloodPressureEventEntity.getSystolic(), mBloodPressureEventEntity.getDiastolic());
                            setSurveyMemberInfo(surveyMemberID);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Scans Constants.list_SurveyMember linearly for a dbid match; with no match the member image
     * and nickname keep whatever they showed before.
     */
    private void setSurveyMemberInfo(int iSurveyMemberID) {
        int i;
        for(i= 0; i<Constants.list_SurveyMember.size(); ++i) {
            if(Constants.getSurveyMember(i).getDbid() == iSurveyMemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }

        // Looks up the display info for the current level under the blood pressure model; a null
        // result leaves the result text and value colors unchanged.
        LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE, level);
        if ( info != null) {
            tvResult.setText(info.GetResult());
            tvResult.setBackground(Constants.getRoundRectDrawable(40, info.GetTextColor(), true, 10));
            // The level's text color is applied to the systolic, diastolic and pulse values as
            // well as the result badge.
            tvBloodPressureHigh.setTextColor(info.GetTextColor());
            tvBloodPressureLow.setTextColor(info.GetTextColor());
            tvPulse.setTextColor(info.GetTextColor());
        }
    }
    @Override
    protected void onDestroy() {
        // Hands account-info events back to MainActivity's relay so later events are not delivered
        // to this finished activity's views.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }
}
