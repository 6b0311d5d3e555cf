/*
 * Shows a document in a WebView, using the title and address from the "webdoc_title" and
 * "webdoc_url" extras. An address ending in "pdf" is UTF-8 encoded, Base64 encoded and passed as
 * the file parameter to a PDF viewer page bundled in the app's assets. Any other address is loaded
 * directly. Links stay inside the view, and pages with TLS certificate errors are cancelled
 * instead of shown.
 */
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
import com.belvolix.health.utils.BASE64Encoder;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.UnsupportedEncodingException;

public class WebDocActivity extends AppCompatActivity {
    //状态栏
    private TextView tvStatusbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_doc);

        //状态栏
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(WebDocActivity.this);
        QMUIStatusBarHelper.translucent(this);


        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar_doc);
        WebView webView = (WebView) findViewById(R.id.web_view_doc);
        Intent intent = getIntent();
        String title = intent.getStringExtra("webdoc_title");
        String url = intent.getStringExtra("webdoc_url");

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link in this same view keeps navigation in the
                // app instead of handing the address to an external browser.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load of any page whose certificate check
                // failed. No error page is shown.
                if (handler != null) {
                    handler.cancel();
                }
            }
        });
        WebSettings webSeting = webView.getSettings();
        webSeting.setSavePassword(false);
        webSeting.setJavaScriptEnabled(true);
        boolean pdfViewer = url.endsWith("pdf");
        webSeting.setAllowFileAccessFromFileURLs(pdfViewer);
        webSeting.setAllowUniversalAccessFromFileURLs(pdfViewer);
        webSeting.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());

        if(pdfViewer) {
            byte[] data = null;
            try {
                data = url.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String base64 = url;
            // If UTF-8 encoding fails, the raw address is passed as-is. Otherwise the Base64 text
            // of its bytes goes in the query string, so the viewer must decode it first.
            if(data != null) base64 = new BASE64Encoder().encode(data);
            webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + base64);
        }
        else {
            webView.loadUrl(url);
        }
    }


}
