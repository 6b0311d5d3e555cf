/*
 * Settings screen that sizes a status-bar spacer, sets up a toolbar titled with the setting string
 * whose back arrow closes the screen, and looks up the QMUI group list view from the layout. It
 * creates a click listener in onCreate but never attaches it to any view, and the lifecycle
 * overrides only call through to the superclass.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.utils.SPUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class SettingsActivity extends BaseActivity{

    private TextView tvStatusbar;
    QMUIGroupListView mGroupListView;
    SPUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams vlp = tvStatusbar.getLayoutParams();
        // The spacer matches the real status bar height so the toolbar sits below the translucent
        // bar.
        vlp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // Opens the "config" preference store through SPUtils; nothing in this class reads it yet.
        spUtils = new SPUtils(getApplicationContext(), "config");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.setting));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The group list is only looked up; no sections or items are added to it here.
        mGroupListView = (QMUIGroupListView) findViewById(R.id.listview_setting);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isListItem = v instanceof QMUICommonListItemView;
            }
        };


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
