/*
 * Shows one cholesterol survey record received in the intent under "surveyrecord" and lets the
 * user reassign it to another survey member before saving. onCreate fills in the time, the value,
 * the level label and colour, the member avatar and name, and the data source. It also registers
 * an account-info listener that refreshes the data-source views, and onDestroy hands that listener
 * back to MainActivity.accountInfoRelay. Tapping the member opens MulSelUserDialog, whose choice
 * replaces surveyMemberID. Save sends the record with type 10 through HT2CApi.modSurveyRecord,
 * using the level read from the record, which a member change leaves as it is.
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
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//明细记录中
//可以指定成员
public class CholesterolRecordDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvStatusbar;
    /**
     * Record being shown; it stays null when the intent has no "surveyrecord" extra, and then the
     * member and data-source views are never looked up.
     */
    CholesterolEventEntity mCholesterolEventEntity;
    private TextView tvTime;
    private TextView tvResult;
    private TextView tvCholesterol;

    //成员
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    /**
     * Starts as the record's own member id and is changed only by the dialog; save compares it
     * with the record's id to tell whether the member changed.
     */
    private int surveyMemberID = 0;
    private int level = 0;

    //数据源
    private CircleImageView ivDataSource;
    private TextView tvDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cholesterol_record_detail);

        // The spacer view is sized to the status bar height so that content below it is not
        // covered once the status bar is made translucent.
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar_back_cholesterolrecorddetail);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(getString(R.string.cholesteroldetail));
        // Back navigation closes the screen without saving, so a member chosen in the dialog is
        // dropped.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvResult = findViewById(R.id.cholesterol_item_result);
        tvCholesterol = findViewById(R.id.tv_cholesterol);
        tvTime = findViewById(R.id.tv_cholesterol_time_frag);

        mCholesterolEventEntity = (CholesterolEventEntity) getIntent().getParcelableExtra("surveyrecord");
        if (mCholesterolEventEntity != null) {
            tvTime.setText(mCholesterolEventEntity.getSurveytime());
            // The concentration is stored in hundredths, e.g. 520 becomes 5.2f and is shown as
            // "5.2".
            float valuefloat = mCholesterolEventEntity.getConcentration() / 100.0f;
            tvCholesterol.setText(String.valueOf(valuefloat));

            // The level stored with the record picks the label and colour; if no entry matches,
            // the result views keep their layout defaults.
            LevelInfo.LevelSetInfo levelsetinfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL, mCholesterolEventEntity.getLevel());
            if (levelsetinfo != null) {
                tvResult.setText(levelsetinfo.GetResult());
                // The result label gets a rounded background in the same colour used for the value
                // text.
                tvResult.setBackground(Constants.getRoundRectDrawable(40, levelsetinfo.GetTextColor(), true, 10));
                tvCholesterol.setTextColor(levelsetinfo.GetTextColor());
            }

            //成员
            ivSurveyMember = findViewById(R.id.iv_surveymember);
            tvSurveyMember = findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);

            //数据源
            ivDataSource = findViewById(R.id.iv_datasource);
            tvDataSource = findViewById(R.id.tv_datasource);

            surveyMemberID = mCholesterolEventEntity.getSurveyMemberID();
            level = mCholesterolEventEntity.getLevel();

            // Replaces the app-wide account-info listener for as long as this screen lives;
            // onDestroy puts the relay back.
            HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
                @Override
                public void getaccountinfo(byte[] data) {
                    // Bytes are decoded with the platform default charset before parsing.
                    String eventstr = new String(data);
                    Log.d("GetAccountInfo", "event=" + eventstr);
                    // Views are updated through runOnUiThread, so they are touched on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(CholesterolRecordDetailActivity.this, eventstr, ivDataSource, tvDataSource);
                        }
                    });
                }
            });
            // Shows the record's current member; this must come after the member views are looked
            // up above.
            setSurveyMemberInfo(surveyMemberID);

            //设置数据源
            Constants.setDataSource(mCholesterolEventEntity.getSavetype(), mCholesterolEventEntity.getDevmodel(), mCholesterolEventEntity.getGuid(), ivDataSource, tvDataSource);
        }

        //权限控制
        if (ivSurveyMember == null) {
            // The member views are bound only when a record was present, so without one the
            // permission step is skipped.
            return;
        }
        SurveyMemberEntity surveymemberEntity = Constants.getSelectedSurveyMember();
        // The same type value 10 is used in this check, in the save check, in the dialog and in
        // the payload, and these must stay in step.
        if ((surveymemberEntity == null) || (!Constants.surveyRecordEditPowerCheck(surveymemberEntity, 10))) {
            //设置为不可编辑
            ivSurveyMember.setEnabled(false);
            // Only the click targets are disabled; the member is still shown.
            tvSurveyMember.setEnabled(false);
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
        // Permission is checked again at save, so an unauthorised user gets a toast and nothing is
        // sent.
        if (R.id.save == id) {
            JSONObject object = new JSONObject();
            SurveyMemberEntity surveymemberEntity = Constants.getSelectedSurveyMember();
            if ((surveymemberEntity == null) || (!Constants.surveyRecordEditPowerCheck(surveymemberEntity, 10))) {
                Toast.makeText(this, "无权限!", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            try {
                // The payload names the record by dbid together with its sub-device ids, and
                // carries the level and the possibly changed member id.
                object.put("dbid", mCholesterolEventEntity.getDbid());
                object.put("type", 10);
                object.put("level", level);
                object.put("subdevid", mCholesterolEventEntity.getSubdevid());
                object.put("subdevuserid", mCholesterolEventEntity.getSubdevuserid());
                object.put("surveymemberid", surveyMemberID);
                HT2CApi.modSurveyRecord(object.toString());

                // When the member changed, both the new and the old member ids are passed to
                // fillWaitSyncSurveyMemberID.
                if (surveyMemberID != mCholesterolEventEntity.getSurveyMemberID()) {
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mCholesterolEventEntity.getSurveyMemberID());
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
    public void onClick(View view) {
        // The avatar and the name both open the same picker.
        if(view.getId() == R.id.iv_surveymember || view.getId() == R.id.tv_surveymember){
            ArrayList<Integer> selectedMemberIds = new ArrayList<>();
            // The picker is seeded with the current member so that it starts out selected.
            selectedMemberIds.add(surveyMemberID);
            MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 10, selectedMemberIds, 1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A dismiss without a confirmed selection (bSet false) or with an empty list
                    // keeps the current member.
                    if(dialog.bSet == false || dialog.mMulSelUserIDList.size() <= 0){
                        return;
                    }
                    // Only the first chosen id is used.
                    surveyMemberID = dialog.mMulSelUserIDList.get(0);
                    setSurveyMemberInfo(surveyMemberID);
                }
            });
            dialog.show();
        }
    }
    /**
     * Linear search of Constants.list_SurveyMember by dbid; when no member matches, the avatar and
     * name are left unchanged.
     */
    private void setSurveyMemberInfo(int uid){
        for(int i = 0 ; i < Constants.list_SurveyMember.size() ; i++){
            if(Constants.getSurveyMember(i).getDbid() == uid){
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs even if no listener was registered in onCreate, so the relay is always back in
        // place after this screen is destroyed.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }
}
