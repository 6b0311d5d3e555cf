/*
 * Shows the privacy policy. It sizes a status bar spacer and makes the bar translucent, sets a
 * toolbar whose back arrow closes the screen, and loads a fixed remote privacy page into a
 * WebView.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class PrivacyActivity extends BaseActivity {

    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The spacer takes the system status bar height, so the toolbar sits below the translucent
        // bar.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_privacy);
        WebView web_view_privacy = (WebView) findViewById(R.id.web_view_privacy);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.privacy));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The WebView keeps its default settings here, so JavaScript stays off for this page.
        web_view_privacy.loadUrl("https://app.example:8443/release/privacy.html");
    }
}
