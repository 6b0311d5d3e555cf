/*
 * Shows one temperature reading passed in the intent under "surveyrecord" and lets the user
 * reassign it to another survey member, saving the change through HT2CApi.modSurveyRecord.
 * onCreate fills in the value, the level result and its colour, the member and the data source,
 * and installs a process-wide account-info listener that onDestroy hands back to
 * MainActivity.accountInfoRelay. Tapping the member avatar or name opens a MulSelUserDialog whose
 * dismissal updates surveyMemberID. The Save menu item packs that ID with the record's identifiers
 * into JSON. Both the picker and saving depend on Constants.surveyRecordEditPowerCheck passing for
 * record type 5.
 */
package com.belvolix.health.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureRecordDetailActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Null when the intent has no "surveyrecord" extra; the member views are then never looked up,
     * which onCreate relies on to return early.
     */
    TemperatureEventEntity mTemperatureEventEntity;
    /**
     * Copied from the record in onCreate and never changed here, so saving always sends the stored
     * level back unchanged.
     */
    private int level = 0;
    /**
     * Starts as the record's member and is replaced only by a confirmed dialog choice; on save it
     * is compared with the record's original member to detect a reassignment.
     */
    private int surveyMemberID = 0;
    private TextView tvResult;
    private TextView tvTemperature;
    private TextView tvTime;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    private TextView tvStatusbar;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_record_detail);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        // The status-bar spacer view is sized to the real status-bar height so the layout does not
        // slide under the bar once the window is made translucent.
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_temperaturerecorddetail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.temperaturedetail));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvResult = findViewById(R.id.temperature_item_result);
        tvTemperature = findViewById(R.id.tv_temperature);
        tvTime = findViewById(R.id.tv_temperature_time_frag);
        mTemperatureEventEntity = getIntent().getParcelableExtra("surveyrecord");
        if (mTemperatureEventEntity != null) {
            tvTime.setText(mTemperatureEventEntity.getSurveytime());
            // The stored value is in hundredths, so a stored 3652 is shown as "36.52".
            tvTemperature.setText(String.valueOf(mTemperatureEventEntity.getTemperature()/100f));
            // The level is looked up in the temperature level table; if no entry matches, the
            // result text and colours keep their layout defaults.
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE, mTemperatureEventEntity.getLevel());
            if (levelSetInfo != null) {
                tvResult.setText(levelSetInfo.GetResult());
                tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
                tvTemperature.setTextColor(levelSetInfo.GetTextColor());
            }
            ivSurveyMember = findViewById(R.id.iv_surveymember);
            tvSurveyMember = findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);
            ivDataSource = findViewById(R.id.iv_datasource);
            tvDataSource = findViewById(R.id.tv_datasource);

            surveyMemberID = mTemperatureEventEntity.getSurveyMemberID();
            level = mTemperatureEventEntity.getLevel();

            // The listener slot is static and global, so this replaces whatever was registered
            // before until onDestroy restores the relay.
            HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
                @Override
                public void getaccountinfo(byte[] event) {
                    // The bytes are decoded with the platform default charset.
                    String str = new String(event);
                    Log.d("GetAccountInfo", "event="+str);
                    // The parse updates the data-source views, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(TemperatureRecordDetailActivity.this, str, ivDataSource, tvDataSource);
                        }
                    });

                }
            });

            setSurveyMemberInfo(surveyMemberID);
            Constants.setDataSource(mTemperatureEventEntity.getSavetype(), mTemperatureEventEntity.getDevmodel(), mTemperatureEventEntity.getGuid(), ivDataSource, tvDataSource);
        }

        // ivSurveyMember is set only when a record arrived, so a null here means there is nothing
        // to edit and the permission check is skipped.
        if (ivSurveyMember == null) {
            return;
        }
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        if (surveyMemberEntity != null) {
            // Without edit permission for type 5, or with no selected member at all, the avatar
            // and name stop responding to taps.
            if (!Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 5)) {
                ivSurveyMember.setEnabled(false);
                tvSurveyMember.setEnabled(false);
            }
        } else {
            ivSurveyMember.setEnabled(false);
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
        if (R.id.save == item.getItemId()) {
            SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
            // The permission is checked again at save time, because the Save item is not disabled
            // in onCreate.
            if ((surveyMemberEntity == null) || !Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 5)) {
                Toast.makeText(this, "无权限!",Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dbid", mTemperatureEventEntity.getDbid());
                jsonObject.put("type", 5);
                jsonObject.put("level", level);
                jsonObject.put("subdevid", mTemperatureEventEntity.getSubdevid());
                jsonObject.put("subdevuserid", mTemperatureEventEntity.getSubdevuserid());
                jsonObject.put("surveymemberid", surveyMemberID);
                HT2CApi.modSurveyRecord(jsonObject.toString());
                // When the member changed, both the new and the old member IDs are queued for
                // sync, since both members' record lists are affected.
                if (surveyMemberID != mTemperatureEventEntity.getSurveyMemberID()) {
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mTemperatureEventEntity.getSurveyMemberID());
                }
                // The screen closes only after a successful put sequence; a JSONException leaves
                // it open with nothing sent.
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if ((R.id.iv_surveymember == v.getId()) || ((R.id.tv_surveymember == v.getId()))) {
            ArrayList<Integer> list = new ArrayList<>();
            // The current member is passed as the preselected entry; the picker's type argument 5
            // must match the type used for the permission check and the JSON.
            list.add(surveyMemberID);
            final MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 5, list, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置无需修改
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // Only a confirmed choice (bSet) with at least one ID changes the member, and
                    // the first ID is taken; dismissing without setting keeps the previous member.
                    if ((dialog.bSet) && (dialog.mMulSelUserIDList.size() > 0)) {
                        surveyMemberID = dialog.mMulSelUserIDList.get(0);
                        setSurveyMemberInfo(surveyMemberID);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Scans Constants.list_SurveyMember in order and shows the first member whose dbid matches; if
     * none matches, the views keep their current content.
     */
    private void setSurveyMemberInfo(int surveyMemberID) {
        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
            if (Constants.getSurveyMember(i).getDbid() == surveyMemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the app-wide account-info handler so that later replies do not reach this
        // finished activity.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }
}
