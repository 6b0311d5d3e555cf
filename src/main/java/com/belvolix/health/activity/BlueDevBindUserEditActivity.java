/*
 * Lets the user add a binding, or edit one, between one user slot on a Bluetooth device and one or
 * more survey members. onCreate reads the edit mode and indexes from the launching Intent, takes
 * the device list held by Constants, and sets the starting device user and member ids. The click
 * handlers change those choices through a bottom sheet and a multi-select dialog. The Save menu
 * item checks for conflicts and an empty selection, then sends delete and add requests through
 * HT2CApi and asks NetRequest to refresh.
 */
package com.belvolix.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.DevUser;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueDevBindUserEditActivity  extends AppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;
    /**
     * Device user choices for this device's model, filled by DeviceModel.GetDevUserList; bottom
     * sheet positions index straight into this list.
     */
    public ArrayList<DevUser> mDevUserList = new ArrayList<>();
    /**
     * Database ids of the selected survey members; replaced by a clone whenever the multi-select
     * dialog is confirmed.
     */
    public ArrayList<Integer> mMulSelUserIDList = new ArrayList<>();
    /**
     * 1 means add and 2 means edit an existing binding; the Save path also relies on these two
     * values.
     */
    private int mEditType = 0;
    private int nDevModelValue = 0;
    private int mDevDBID = 0;
    private int mBlueDevIndex = 0;
    private int mBlueDevUserIndex = 0;
    /**
     * Device user id the binding started with; Save compares it with mSetBlueDevUserID to tell
     * whether the user changed.
     */
    private int mBlueDevUserID = 0;
    private int mSetBlueDevUserID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_dev_bind_user_edit);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        // A missing extra defaults to 1, so the screen opens in add mode.
        mEditType = intent.getIntExtra("edittype", 1);
        mDevDBID = intent.getIntExtra("devdbid", 0);
        mBlueDevIndex = intent.getIntExtra("bluedev_selected", 0);
        mBlueDevUserIndex = intent.getIntExtra("bluedevuser_selected", 0);

        // When this is null the ids stay 0, no device user is shown, and Save only shows the
        // paramerr toast.
        tempBludDevList = Constants.getBlueDevList(mDevDBID);
        if (tempBludDevList != null) {
            nDevModelValue = tempBludDevList.get(mBlueDevIndex).getHealthDeviceModel().GetDeviceModelValue();

            DeviceModel.GetDevUserList(this, nDevModelValue, mDevUserList, true);

            // Edit mode copies the existing binding's member ids and device user id, so the
            // dialogs open with the current state.
            if (mEditType == 2){
                for(int i = 0; i < tempBludDevList.get(mBlueDevIndex).mUserList.get(mBlueDevUserIndex).mSurveyMemberList.size(); ++i){
                    mMulSelUserIDList.add(tempBludDevList.get(mBlueDevIndex).mUserList.get(mBlueDevUserIndex).mSurveyMemberList.get(i).getDbid());
                }
                mBlueDevUserID = tempBludDevList.get(mBlueDevIndex).mUserList.get(mBlueDevUserIndex).getDevUserid();
                mSetBlueDevUserID = mBlueDevUserID;
            }
            else{
                // With exactly one survey member it is preselected, so Save can pass the
                // empty-selection check without opening the dialog.
                if (1 == Constants.list_SurveyMember.size()){
                    mMulSelUserIDList.add(Constants.list_SurveyMember.get(0).getDbid());
                }
                // With a single device user the index is forced to 0, because that row is hidden
                // below and cannot be picked; for example an incoming index of 3 with a list of
                // size 1 becomes 0.
                if (1 == mDevUserList.size()){
                    mBlueDevUserIndex = 0;
                }

                // Add mode indexes the model's device user list, not the users already bound on
                // the device.
                mBlueDevUserID = mDevUserList.get(mBlueDevUserIndex).getUserID();
                mSetBlueDevUserID = mBlueDevUserID;
            }
        }

        // 设置Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_bluedevbinduseredit);
        setSupportActionBar(toolbar);
        if(mEditType == 1){
            getSupportActionBar().setTitle(getString(R.string.surveymemberbind_add));
        }
        else{
            getSupportActionBar().setTitle(getString(R.string.surveymemberbind_mod));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutDevUserID = findViewById(R.id.layout_devuserid);
        viewDevUserID = findViewById(R.id.view_devuserid);

        tvDevUserId = findViewById(R.id.tv_devuserid);
        tvDevUserId.setOnClickListener(this);
        ivDevUserId = findViewById(R.id.iv_devuserid);
        ivDevUserId.setOnClickListener(this);

        tvSurveyUserId = findViewById(R.id.tv_surveyuser);
        tvSurveyUserId.setOnClickListener(this);
        ivSurveyUserId = findViewById(R.id.iv_surveyuser);
        ivSurveyUserId.setOnClickListener(this);

        showDevUser(mBlueDevUserID);
        showSurveyMember();

        // A single possible device user leaves nothing to choose, so its row and its divider are
        // hidden.
        if (1 == mDevUserList.size()){
            layoutDevUserID.setVisibility(View.GONE);
            viewDevUserID.setVisibility(View.GONE);
        }
    }

    private LinearLayout layoutDevUserID;
    private View viewDevUserID;
    private TextView tvDevUserId;
    private ImageView ivDevUserId;
    private TextView tvSurveyUserId;
    private ImageView ivSurveyUserId;
    /**
     * List obtained from Constants for mDevDBID; every later step indexes it with mBlueDevIndex.
     */
    private ArrayList<BlueDev> tempBludDevList = null;

    /**
     * Looks the user up by id rather than position; an id that is not found leaves the text
     * unchanged.
     */
    private void showDevUser(int nDevUserID) {
        DevUser dev_user = Constants.FindDevUser(mDevUserList, nDevUserID);
        if (dev_user != null) {
            tvDevUserId.setText(dev_user.getUserName());
        }
    }

    /**
     * Nicknames follow the order of Constants.list_SurveyMember, not the order of selection:
     * members A(5), B(7), C(9) with selection [9,5] give "A,C". An empty selection clears the
     * text.
     */
    private void showSurveyMember(){
        String strSurveyMember = "";
        for(int i = 0; i < Constants.list_SurveyMember.size(); ++i){
            int nSurveyMember = Constants.getSurveyMember(i).getDbid();
            for(int j = 0; j < mMulSelUserIDList.size(); ++j){
                if(nSurveyMember == mMulSelUserIDList.get(j)){
                    if (strSurveyMember.length() > 0){
                        strSurveyMember += ",";
                    }
                    strSurveyMember += Constants.getSurveyMember(i).getNickname();
                }
            }
        }
        tvSurveyUserId.setText(strSurveyMember);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_devuserid:
            case R.id.iv_devuserid:
                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
                builder.setGravityCenter(false)
                        .setSkinManager(QMUISkinManager.defaultInstance(this))
                        .setTitle(getString(R.string.devuser2))
                        .setAddCancelBtn(true)
                        .setAllowDrag(true)
                        .setNeedRightMark(true)
                        .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                            @Override
                            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                // Rows are added below in mDevUserList order, so position maps
                                // directly to a user. Only the chosen id changes; the original
                                // stays for the conflict check at Save.
                                mSetBlueDevUserID = mDevUserList.get(position).getUserID();
                                dialog.dismiss();

                                showDevUser(mSetBlueDevUserID);
                            }
                        });

                DevUser dev_user = Constants.FindDevUser(mDevUserList, mSetBlueDevUserID);
                if (dev_user != null) {
                    // The check mark uses the user's getUserIndex() value as the row position, not
                    // its place in mDevUserList.
                    builder.setCheckedIndex(dev_user.getUserIndex());
                }

                for(int i = 0; i < mDevUserList.size(); ++i){
                    builder.addItem(mDevUserList.get(i).getUserName());
                }

                builder.build().show();
                break;

            case R.id.tv_surveyuser:
            case R.id.iv_surveyuser:
                if (tempBludDevList != null) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };

                    MulSelUserDialog dialog;
                    // Passes the device model value shifted right by 24 bits, the current
                    // selection, and the maximum member count that DeviceModel allows for this
                    // model.
                    dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, tempBludDevList.get(mBlueDevIndex).getHealthDeviceModel().GetDeviceModelValue() >> 24, mMulSelUserIDList, DeviceModel.GetMaxMulSelUserCount(nDevModelValue), onClickListener);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The selection is replaced only when the dialog reports bSet. Cloning
                            // keeps later changes to the dialog's list out of this activity's
                            // list.
                            if(dialog.bSet == true){
                                mMulSelUserIDList = (ArrayList<Integer>) dialog.mMulSelUserIDList.clone();

                                showSurveyMember();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 可以在Activity中方便地添加Menu
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (R.id.save == item.getItemId()) {
            if(tempBludDevList == null){
                Toast.makeText(this, getString(R.string.paramerr), Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            boolean bDevUserConflict = false;
            // Runs for add, or for edit when the device user changed. Keeping the same user in
            // edit mode skips the check, because that user's own binding would match. For example,
            // editing user 2 and moving it to 3 fails if slot 3 is already bound.
            if((mEditType == 1) || (mSetBlueDevUserID != mBlueDevUserID)){ // 添加  // 编辑  更改了设备使用者
                bDevUserConflict = false;
                for(int i = 0; i < tempBludDevList.get(mBlueDevIndex).mUserList.size(); ++i){
                    if(tempBludDevList.get(mBlueDevIndex).mUserList.get(i).getDevUserid() == mSetBlueDevUserID){
                        bDevUserConflict = true;
                        break;
                    }
                }

                if(bDevUserConflict){
                    Toast.makeText(this, getString(R.string.devuserconflict), Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }
            }

            // At least one survey member must be bound before anything is sent.
            if(mMulSelUserIDList.size() == 0){
                Toast.makeText(this, getString(R.string.nobindsurveymember), Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            // Edit mode first deletes the bindings under the old device user id. The loop then
            // re-adds one binding per selected member under the chosen id, which moves the
            // bindings when the user changed.
            if(mEditType == 2){
                JSONObject json = new JSONObject();
                try {
                    json.put("subdevid", tempBludDevList.get(mBlueDevIndex).getDbid());
                    json.put("subdevuserid", mBlueDevUserID);

                    HT2CApi.delSurveyMemberBindSubDev(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for(int i = 0; i < mMulSelUserIDList.size(); ++i){
                JSONObject json = new JSONObject();
                try {
                    json.put("subdevid", tempBludDevList.get(mBlueDevIndex).getDbid());
                    json.put("subdevuserid", mSetBlueDevUserID);
                    json.put("surveymemberid", mMulSelUserIDList.get(i).intValue());

                    HT2CApi.addSurveyMemberBindSubDev(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Asks NetRequest to reload the bindings so other screens see the change; the screen
            // then closes once the requests have been issued.
            NetRequest.refreshSurveyMemberBindSubDev(1, 0);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
