/*
 * Lets the user choose the current survey member from a horizontal picker of member pictures and
 * nicknames in a bottom-docked, full-width dialog. onCreate fills the picker from
 * Constants.list_SurveyMember and preselects Constants.surveyMemberSelected; OK stores the picked
 * position in the "config" preferences under "select_surveyuser" and back in
 * Constants.surveyMemberSelected. The add-user entry opens UserEditActivity instead, and every
 * click is then passed on to the caller's listener.
 */
package com.belvolix.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.forward.androids.views.BitmapScrollPicker;
import cn.forward.androids.views.ScrollPickerView;
import cn.forward.androids.views.UserEntity;

import com.belvolix.health.R;
import com.belvolix.health.activity.UserEditActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.utils.SPUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class SelUserDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    private BitmapScrollPicker mPickerHorizontal;
    private TextView mTvAddUser,mTvSelUserCancel,mTvSelUserOk;
    /**
     * Static and created only in onCreate, so it must not be used before the dialog has been
     * created; each onCreate replaces it.
     */
    private static SPUtils spUtils;
    private Context context;

    public SelUserDialog(Context context, int themeResId, View.OnClickListener onClickListener) {
        super(context, themeResId);
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_seluser);

        Window window = this.getWindow();
        //设置窗口停靠的位置
        window.setGravity(Gravity.BOTTOM);
        //获取对Window进行配置的参数
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置窗口宽度为充满全屏
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.y = 0;
        //将属性设置给窗体
        window.setAttributes(windowParams);

        mTvAddUser = (TextView)findViewById(R.id.tv_adduser);
        mTvAddUser.setOnClickListener(this);
        mTvSelUserOk = (TextView)findViewById(R.id.btn_seluser_ok);
        mTvSelUserOk.setOnClickListener(this);
        mTvSelUserCancel = (TextView)findViewById(R.id.btn_seluser_cancel);
        mTvSelUserCancel.setOnClickListener(this);

        mPickerHorizontal = (BitmapScrollPicker) findViewById(R.id.picker_03_horizontal);
        CopyOnWriteArrayList<UserEntity> list = new CopyOnWriteArrayList<>();
        // Walks the member list by index and skips null entries, so each picker item holds a
        // member's bitmap and nickname.
        for(int iindex = 0; iindex < Constants.list_SurveyMember.size(); iindex++) {
            SurveyMemberEntity sEntity = Constants.getSurveyMember(iindex);
            if (sEntity == null) continue;
            list.add(new UserEntity(sEntity.getBitmap(), sEntity.getNickname()));
        }

        mPickerHorizontal.setData(list);

        mPickerHorizontal.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView bitmapPickerView, int position) {
            }
        });
        spUtils = new SPUtils(context.getApplicationContext(), "config");
        // Preselects the saved index when it is within the list, otherwise the first member; for
        // example a saved 3 with two members selects 0, and an empty list leaves the picker's own
        // default.
        if (Constants.surveyMemberSelected < Constants.list_SurveyMember.size()) {
            mPickerHorizontal.setSelectedPosition(Constants.surveyMemberSelected);
        }else if(Constants.list_SurveyMember.size() > 0) {
            mPickerHorizontal.setSelectedPosition(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_seluser_cancel:
                SelUserDialog.this.dismiss();
                break;
            case R.id.btn_seluser_ok:
                // The position is saved to preferences before the shared field, and the caller's
                // listener runs only after dismiss.
                spUtils.putInt("select_surveyuser", mPickerHorizontal.getSelectedPosition());
                Constants.surveyMemberSelected = mPickerHorizontal.getSelectedPosition();
                SelUserDialog.this.dismiss();
                break;
            case R.id.tv_adduser:
                Intent intent = new Intent(getContext(), UserEditActivity.class);
                // Starts UserEditActivity from the stored context with an edittype extra of 1,
                // then dismisses this dialog.
                intent.putExtra("edittype", 1);
                context.startActivity(intent);
                SelUserDialog.this.dismiss();
                break;
            default:
                break;

        }
        // Runs after the switch for every click, cancel, OK and add user included, so the listener
        // must not be null.
        onClickListener.onClick(v);
    }


}
