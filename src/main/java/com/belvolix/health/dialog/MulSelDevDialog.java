/*
 * Lets the user pick up to a maximum number of devices from a list shown in a bottom-docked,
 * full-width dialog. The constructor copies the caller's selected IDs and the adapter is handed
 * that copy, the source device ID and the limit. OK closes the dialog only when at least one ID is
 * selected and sets bSet, so a caller reads bSet and mMulSelDevIDList once the dialog is
 * dismissed; cancel does not set bSet.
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
import com.belvolix.health.adapter.MulSelDevAdapter;

import java.util.ArrayList;

public class MulSelDevDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    private RecyclerView mRecyclerView;
    private MulSelDevAdapter mAdapter;
    private TextView mTvSelDevOk,mTvSelDevCancel;
    private int mMaxMulSelCount = 1; //可以选择的设备个数
    /**
     * Public so the caller can read the final selection; the constructor replaces it with a clone
     * of the given list, so the caller's own list keeps its contents.
     */
    public ArrayList<Integer> mMulSelDevIDList = new ArrayList<>(); //选择的设备列表
    public boolean bSet = false;
    public int sourceDevDBID = 0; //当前设备ID
    private Context context;

    public MulSelDevDialog(Context context, int themeID, int DevDBID, ArrayList<Integer> mSetMulSelDevIDList ,int maxcount, View.OnClickListener onClickListener) {
        super(context);
        this.context = context;
        sourceDevDBID = DevDBID;
        mMaxMulSelCount = maxcount;
        // ArrayList.clone gives a new list holding the same elements; the cast is needed because
        // clone returns Object.
        mMulSelDevIDList = (ArrayList<Integer>)mSetMulSelDevIDList.clone();
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mulseldev);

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

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view_dev);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this list object itself, so the OK check sees whatever selection it
        // holds at the moment of the click.
        mAdapter = new MulSelDevAdapter(getContext(), sourceDevDBID, mMulSelDevIDList,mMaxMulSelCount);
        mAdapter.setMulSelDevListener(new MulSelDevAdapter.MulSelDevListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mTvSelDevOk = (TextView)findViewById(R.id.btn_mulseldev_ok);
        mTvSelDevOk.setOnClickListener(this);
        mTvSelDevCancel = (TextView)findViewById(R.id.btn_mulseldev_cancel);
        mTvSelDevCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_mulseldev_cancel:
                MulSelDevDialog.this.dismiss();
                break;
            case R.id.btn_mulseldev_ok:
                // An empty selection shows a toast and returns without dismissing, so the user
                // must pick at least one device or cancel.
                if (mMulSelDevIDList.size() == 0) {
                    Toast.makeText(context, context.getString(R.string.noselectdev), Toast.LENGTH_SHORT).show();
                    return;
                }
                bSet = true;
                MulSelDevDialog.this.dismiss();
                break;
            default:
                onClickListener.onClick(v);
                break;

        }
    }



}
