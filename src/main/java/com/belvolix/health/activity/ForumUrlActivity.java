package com.belvolix.health.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Shows the forum article named by the "forum_url" extra under the "forum_title" title, as
 * ForumFragment sends them.
 */
public class ForumUrlActivity extends AppCompatActivity {
    //状态栏
    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_url);

        //状态栏
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(ForumUrlActivity.this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_forum_url);
        WebView webView = (WebView) findViewById(R.id.web_view_forum_url);
        Intent intent = getIntent();
        String title = intent.getStringExtra("forum_title");
        String url = intent.getStringExtra("forum_url");

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the article open inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, as in WebDocActivity.
                if (handler != null) {
                    handler.cancel();
                }
            }
        });
        WebSettings webSeting = webView.getSettings();
        webSeting.setSavePassword(false);
        webSeting.setJavaScriptEnabled(true);
        webSeting.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
