/*
 * Lets the user pick up to a maximum number of members for one survey type from a list in a
 * bottom-docked, full-width dialog. The constructor copies the caller's selected member IDs and
 * the adapter is handed that copy together with the survey type and the limit. OK closes the
 * dialog only when at least one ID is selected and sets bSet, so a caller reads bSet and
 * mMulSelUserIDList once the dialog is dismissed.
 */
package com.belvolix.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.MulSelUserAdapter;

import java.util.ArrayList;

public class MulSelUserDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    private RecyclerView mRecyclerView;
    private MulSelUserAdapter mAdapter;
    private TextView mTvSelUserOk,mTvSelUserCancel;
    private int mMaxMulSelCount = 1; //可以选择的用户个数
    /**
     * Public result of the dialog; the constructor replaces it with a clone, so the caller's own
     * list keeps its contents.
     */
    public ArrayList<Integer> mMulSelUserIDList = new ArrayList<>(); //选择的用户列表
    public boolean bSet = false;
    public int mSurveyType = 0; //监测类型
    private Context context;

    public MulSelUserDialog(Context context, int themeID, int SurveyType, ArrayList<Integer> mSetMulSelUserIDList ,int maxcount, View.OnClickListener onClickListener) {
        super(context);
        this.context = context;
        mMaxMulSelCount = maxcount;
        mSurveyType = SurveyType;
        mMulSelUserIDList = (ArrayList<Integer>)mSetMulSelUserIDList.clone();
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mulseluser);

        Window window = this.getWindow();
        //设置窗口停靠的位置
        window.setGravity(Gravity.BOTTOM);
        //获取对Window进行配置的参数
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置窗口宽度为充满全屏
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Zero vertical offset keeps the dialog flush with the bottom edge.
        windowParams.y = 0;
        //将属性设置给窗体
        window.setAttributes(windowParams);

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view_user);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares this list object, so the selection it holds when OK is tapped is what
        // the caller gets.
        mAdapter = new MulSelUserAdapter(getContext(), mSurveyType, mMulSelUserIDList,mMaxMulSelCount);
        mAdapter.setMulSelUserListener(new MulSelUserAdapter.MulSelUserListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mTvSelUserOk = (TextView)findViewById(R.id.btn_mulseluser_ok);
        mTvSelUserOk.setOnClickListener(this);
        mTvSelUserCancel = (TextView)findViewById(R.id.btn_mulseluser_cancel);
        mTvSelUserCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Cancel dismisses without setting bSet.
            case R.id.btn_mulseluser_cancel:
                MulSelUserDialog.this.dismiss();
                break;
            case R.id.btn_mulseluser_ok:
                // With nothing selected a toast is shown and the dialog stays open; bSet is not
                // set.
                if (mMulSelUserIDList.size() == 0) {
                    Toast.makeText(context, context.getString(R.string.notsetbindmember),Toast.LENGTH_SHORT).show();
                    return;
                }
                bSet = true;
                MulSelUserDialog.this.dismiss();
                break;
            // Other view ids go to the caller's listener, which must not be null then.
            default:
                onClickListener.onClick(v);
                break;

        }
    }



}
