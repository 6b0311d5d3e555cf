/*
 * Shows a bottom-docked, full-width dialog with a device image and name that offers to bind the
 * device. setDevModel must be called before the dialog is first shown, since onCreate reads the
 * image resource and name it sets.
 */
package com.belvolix.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.health.R;

public class BlueDevAutoMatchDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;

    private ImageView ivClose,ivDevModel;
    private TextView tvDevModel;
    private Button btnBind;

    private int resourceID;
    private String devName;
    private String devAddr;
    private Context context;

    /**
     * The listener receives the bind click and any other click routed here, so it must not be null
     * when those happen.
     */
    public BlueDevAutoMatchDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.onClickListener = onClickListener;
    }

    public void setDevModel(int ResourceID, String mDevName, String mDevAddr) {
        resourceID = ResourceID;
        devName = mDevName;
        devAddr = mDevAddr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bluedevautomatch);

        Window window = this.getWindow();
        //设置窗口停靠的位置
        window.setGravity(Gravity.BOTTOM);
        //获取对Window进行配置的参数
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置窗口宽度为充满全屏
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // No vertical offset, so the dialog sits flush on the bottom edge.
        windowParams.y = 0;
        //将属性设置给窗体
        window.setAttributes(windowParams);

        ivClose = (ImageView)findViewById(R.id.iv_close);
        ivDevModel = (ImageView)findViewById(R.id.iv_devmodel);
        tvDevModel = (TextView)findViewById(R.id.tv_devmodel);
        btnBind = (Button)findViewById(R.id.btn_bind);

        ivDevModel.setImageResource(resourceID);
        tvDevModel.setText(devName);

        ivClose.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Close dismisses without telling the listener.
            case R.id.iv_close:
                BlueDevAutoMatchDialog.this.dismiss();
                break;
            // The listener runs before dismiss, so it sees the dialog still showing.
            case R.id.btn_bind:
                onClickListener.onClick(v);
                BlueDevAutoMatchDialog.this.dismiss();
                break;
            // Any other view id forwards the click and leaves the dialog open.
            default:
                onClickListener.onClick(v);
                break;

        }
    }



}
