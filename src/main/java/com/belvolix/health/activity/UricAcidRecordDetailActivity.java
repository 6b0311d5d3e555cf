/*
 * Shows one uric-acid reading passed in the intent under "surveyrecord" and lets the user reassign
 * it to another survey member, saving the change through HT2CApi.modSurveyRecord. onCreate fills
 * in the concentration, the level result and its colour, the member and the data source, and
 * installs a process-wide account-info listener that onDestroy hands back to
 * MainActivity.accountInfoRelay. Unlike the stored level used elsewhere, level here is recomputed
 * by setSurveyMemberInfo from the chosen member's sex and the concentration, so the saved level
 * follows the member. The picker and saving depend on Constants.surveyRecordEditPowerCheck passing
 * for record type 11.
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
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UricAcidRecordDetailActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Null when the intent lacks the extra; the member views then stay unset, and onCreate uses
     * that to return early.
     */
    UricAcidEventEntity mUricAcidEventEntity;
    /**
     * Set from the record, then overwritten by setSurveyMemberInfo whenever a matching member is
     * found, including the initial call in onCreate; this value is what Save sends.
     */
    private int level = 0;
    /**
     * Holds the currently chosen member and starts as the record's own; Save compares it with the
     * record's member to decide whether a sync is needed.
     */
    private int surveyMemberID = 0;
    private TextView tvResult;
    private TextView tvUricAcid;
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
        setContentView(R.layout.activity_uric_acid_record_detail);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        // The spacer takes the real status-bar height so content stays below the bar after the
        // window becomes translucent.
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_uricacidrecorddetail);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.uricaciddetail));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvResult = findViewById(R.id.uricacid_item_result);
        tvUricAcid = findViewById(R.id.tv_uricacid);
        tvTime = findViewById(R.id.tv_uricacid_time_frag);
        mUricAcidEventEntity = getIntent().getParcelableExtra("surveyrecord");
        if (mUricAcidEventEntity != null) {
            tvTime.setText(mUricAcidEventEntity.getSurveytime());
            // The stored concentration is in thousandths, so a stored 4200 is shown as "4.2".
            tvUricAcid.setText(String.valueOf(mUricAcidEventEntity.getConcentration()/1000f));
            // The colours and result text come from the record's stored level, not from the level
            // recomputed later; with no table entry, the layout defaults remain.
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID, mUricAcidEventEntity.getLevel());
            if (levelSetInfo != null) {
                tvResult.setText(levelSetInfo.GetResult());
                tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
                tvUricAcid.setTextColor(levelSetInfo.GetTextColor());
            }
            ivSurveyMember = findViewById(R.id.iv_surveymember);
            tvSurveyMember = findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);
            ivDataSource = findViewById(R.id.iv_datasource);
            tvDataSource = findViewById(R.id.tv_datasource);

            surveyMemberID = mUricAcidEventEntity.getSurveyMemberID();
            // This assignment comes before setSurveyMemberInfo, so the stored level holds only if
            // no member in the list matches surveyMemberID.
            level = mUricAcidEventEntity.getLevel();

            // This is a static, app-wide slot, so this listener displaces the previous one until
            // onDestroy puts the relay back.
            HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
                @Override
                public void getaccountinfo(byte[] event) {
                    String str = new String(event);
                    Log.d("GetAccountInfo", "event="+str);
                    // The parse writes into ivDataSource and tvDataSource, so it runs on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(UricAcidRecordDetailActivity.this, str, ivDataSource, tvDataSource);
                        }
                    });

                }
            });

            // Also recomputes level for the record's current member before any user change.
            setSurveyMemberInfo(surveyMemberID);
            Constants.setDataSource(mUricAcidEventEntity.getSavetype(), mUricAcidEventEntity.getDevmodel(), mUricAcidEventEntity.getGuid(), ivDataSource, tvDataSource);
        }

        // The member views exist only when a record arrived; without one there is nothing to gate,
        // so the method ends here.
        if (ivSurveyMember == null) {
            return;
        }
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        if (surveyMemberEntity != null) {
            // Type 11 is used for this check, the picker and the JSON; if it fails, or no member
            // is selected, member selection is disabled.
            if (!Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 11)) {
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
            // Checked again on save because the Save item itself is always shown.
            if ((surveyMemberEntity == null) || !Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 11)) {
                Toast.makeText(this, "无权限!",Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dbid", mUricAcidEventEntity.getDbid());
                // The level sent is the one recomputed for the chosen member, so a reassignment to
                // a member of a different sex can change it.
                jsonObject.put("type", 11);
                jsonObject.put("level", level);
                jsonObject.put("subdevid", mUricAcidEventEntity.getSubdevid());
                jsonObject.put("subdevuserid", mUricAcidEventEntity.getSubdevuserid());
                jsonObject.put("surveymemberid", surveyMemberID);
                HT2CApi.modSurveyRecord(jsonObject.toString());
                // A reassignment marks both the new and the previous member for sync, since each
                // member's records change.
                if (surveyMemberID != mUricAcidEventEntity.getSurveyMemberID()) {
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mUricAcidEventEntity.getSurveyMemberID());
                }
                // Reached only when every put succeeded; on a JSONException nothing is sent and
                // the screen stays open.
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
            // Preselects the current member in the picker.
            list.add(surveyMemberID);
            final MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 11, list, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置无需修改
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // The member changes only on a confirmed choice with at least one ID, taking
                    // the first; otherwise the current member and level stay.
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
     * Walks Constants.list_SurveyMember and stops at the first dbid match, updating the avatar,
     * the name and level; with no match, nothing changes, including level.
     */
    private void setSurveyMemberInfo(int surveyMemberID) {
        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
            if (Constants.getSurveyMember(i).getDbid() == surveyMemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                // 判断尿酸结果
                level = LevelInfo.Level_UricAcid(Constants.getSurveyMember(i).getSex(), mUricAcidEventEntity.getConcentration());
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hands account-info replies back to the main relay once this screen is gone.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }
}
