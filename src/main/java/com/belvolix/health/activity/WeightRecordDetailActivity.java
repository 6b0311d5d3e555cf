/*
 * Shows one weight record passed in the intent extra "surveyrecord" and lets a user with edit
 * power move it to another survey member and save it. Weight and BMI are kept as hundredths and
 * divided by 100 for display, and picking a new member recomputes level and BMI from that member's
 * height. While open, the activity takes over the global HT2CResponse account-info listener to
 * fill the data-source views, and onDestroy hands the listener back to
 * MainActivity.accountInfoRelay. Saving sends the edited fields as JSON through
 * HT2CApi.modSurveyRecord and queues both the old and new member for sync when the member changed.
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
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.WeightEventEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightRecordDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;
    WeightEventEntity mWeightEventEntity;
    private TextView tvResult;
    private TextView tvWeight;
    private TextView tvBMI;
    private TextView tvTime;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    /**
     * The edited member id, level and BMI start from the record, change when a member is picked in
     * the dialog, and are what save sends; they stay 0 if no record arrived.
     */
    private int surveyMemberID = 0;
    private int level = 0;
    private int bmi = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_record_detail);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The translucent status bar lets content draw under it, so this spacer view is sized to
        // the status bar height to push the layout below it.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);// 导航栏透明

        Toolbar toolbar = findViewById(R.id.tool_bar_back_weightrecorddetail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.weightdetail));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvResult = findViewById(R.id.weight_item_result);
        tvWeight = findViewById(R.id.tv_weight);
        tvBMI = findViewById(R.id.tv_bmi);
        tvTime = findViewById(R.id.tv_weight_time_frag);

        ivSurveyMember = findViewById(R.id.iv_surveymember);
        tvSurveyMember = findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);
        ivDataSource = findViewById(R.id.iv_datasource);
        tvDataSource = findViewById(R.id.tv_datasource);
        // This replaces whatever account-info listener was registered before, for as long as this
        // activity lives; onDestroy puts the main relay back.
        HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
            @Override
            public void getaccountinfo(byte[] jsonbyte) {
                final String event = new String(jsonbyte);
                Log.d("GetAccountInfo","event=" + event);
                // 注意云连接返回时间不再主线程，如果操作ui需要回UI线程操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(WeightRecordDetailActivity.this,event, ivDataSource, tvDataSource);
                    }
                });
            }
        });

        mWeightEventEntity = getIntent().getParcelableExtra("surveyrecord");
        if (mWeightEventEntity != null) {
            tvTime.setText(mWeightEventEntity.getSurveytime());
            // Weight is stored in hundredths, so a stored 7250 shows as 72.5.
            tvWeight.setText(String.valueOf((float)(mWeightEventEntity.getWeight()) / 100.0f));
            surveyMemberID = mWeightEventEntity.getSurveyMemberID();
            level = mWeightEventEntity.getLevel();
            bmi = mWeightEventEntity.getBmi();
            // setSurveyMemberInfo also paints the BMI and level views, so level and bmi must be
            // assigned before this call.
            setSurveyMemberInfo(surveyMemberID);

            Constants.setDataSource(mWeightEventEntity.getSavetype(),mWeightEventEntity.getDevmodel(),mWeightEventEntity.getGuid(),ivDataSource,tvDataSource);
        }
        SurveyMemberEntity selSurveyMember = Constants.getSelectedSurveyMember();
        // The same power check used on save, with the record type 9 that is also passed to the
        // dialog and the save JSON; without power, or with no selected member, the member picker
        // views cannot be tapped.
        if(selSurveyMember == null || !Constants.surveyRecordEditPowerCheck(selSurveyMember,9)) {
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
        // Handle action bar item clicks here.
        if (R.id.save == item.getItemId()) {
            SurveyMemberEntity selSurveyMember = Constants.getSelectedSurveyMember();
            // Without edit power only a toast is shown and nothing is sent.
            if(selSurveyMember == null || (!Constants.surveyRecordEditPowerCheck(selSurveyMember,9))){
                Toast.makeText(this,"无权限!",Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dbid",mWeightEventEntity.getDbid());
                jsonObject.put("type",9);
                jsonObject.put("level",level);
                jsonObject.put("bmi",bmi);
                jsonObject.put("subdevid",mWeightEventEntity.getSubdevid());
                jsonObject.put("subdevuserid",mWeightEventEntity.getSubdevuserid());
                jsonObject.put("surveymemberid",surveyMemberID);

                // If any put throws, the exception skips both this request and finish, so the
                // screen stays open with nothing sent.
                HT2CApi.modSurveyRecord(jsonObject.toString());

                // 因为修改了用户,所以与本记录相关的用户列表,数据列表都需要同步
                if(surveyMemberID != mWeightEventEntity.getSurveyMemberID()){
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mWeightEventEntity.getSurveyMemberID());
                }
                finish();
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Restoring the shared listener here keeps later account-info events from reaching this
        // finished activity's views.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_surveymember ||
                v.getId() == R.id.tv_surveymember){
            ArrayList<Integer> listID = new ArrayList<>();
            // The record's current member is passed so the dialog opens with it preselected.
            listID.add(surveyMemberID);
            MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 9,listID,1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                     // Only a confirmed dialog with at least one chosen id counts; the first id
                     // becomes the record's member.
                     if(dialog.bSet && dialog.mMulSelUserIDList.size() > 0){
                         surveyMemberID = dialog.mMulSelUserIDList.get(0);
                         // Level is reset first, so if the chosen id is not in the member list the
                         // level stays 0 while bmi keeps its earlier value.
                         level = 0;
                         // 根据当前选择用户的身高值，重新计算体重等级，如果BMI值一样可能就不要了，计算旧的
                         // 从库中取出本记录BMI值，用本记录的BMI值 和 选择的用户重新算等级.
                         for(int i=0;i<Constants.list_SurveyMember.size();i++) {
                             if (Constants.getSurveyMember(i).getDbid() == surveyMemberID) {
                                 // Level comes from the record's stored BMI plus the new member's
                                 // height and the record's weight, and bmi is recomputed from that
                                 // height and weight.
                                 level = LevelInfo.Level_Weight(mWeightEventEntity.getBmi(),Constants.getSurveyMember(i).getHeight(),mWeightEventEntity.getWeight());
                                 bmi = LevelInfo.Level_Weight_GetBMI(Constants.getSurveyMember(i).getHeight(),mWeightEventEntity.getWeight());
                                 break;
                             }
                         }
                         setSurveyMemberInfo(surveyMemberID);
                     }
                }
            });
            dialog.show();
        }
    }

    /**
     * Finds the member by database id; if none matches, the avatar and nickname keep what they
     * showed before, but the BMI text is still refreshed.
     */
    private void setSurveyMemberInfo(int surveyMemberID) {
        for(int i=0;i<Constants.list_SurveyMember.size();i++) {
            if (Constants.getSurveyMember(i).getDbid() == surveyMemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
        // BMI is also in hundredths, so a stored 2231 shows as 22.31.
        tvBMI.setText(String.valueOf((float)bmi / 100.0f));
        // Level info is looked up for the body scale model; when no entry matches the level, the
        // result label and text colors are left unchanged.
        LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE,level);
        if(levelSetInfo != null) {
            tvResult.setText(levelSetInfo.GetResult());
            // The level's text color tints the result label's rounded background and is reused for
            // the weight and BMI text so all three match.
            tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
            tvWeight.setTextColor(levelSetInfo.GetTextColor());
            tvBMI.setTextColor(levelSetInfo.GetTextColor());
        }
    }
}
