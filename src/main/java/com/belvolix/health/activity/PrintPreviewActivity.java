/*
 * Shows a medical report for the selected survey member in a WebView, covering the last 7, 15, 30
 * or 90 days, and can send the loaded page to the system print service. When a range is chosen, a
 * request for that date window goes to HT2CApi. A reply that carries a "url" is stored and posted
 * to mHandler, which starts a pull-to-refresh. The refresh listener then loads that URL when
 * DataBaseUntil.network is set, or the bundled chart page when it is not. In offline mode the
 * chart page calls back through LocalJavaScript, and the two push handlers run the matching
 * JavaScript display functions and end the refresh.
 */
package com.belvolix.health.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.javascript.LocalJavaScript;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintPreviewActivity extends MyAppCompatActivity {

    private TextView tvStatusbar;
    private WebView mWVPrintPreview;
    /**
     * Empty until the server replies with a "url". It is read both when loading the report and
     * when deciding which links may open.
     */
    private String mSzMedicalReportUrl = "";
    private BoomMenuButton bmbPrint;
    private SPUtils mSpUtils;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private TextView tvTitle;
    private LocalJavaScript localJavaScript;
    /**
     * Bundled chart page loaded instead of the server report when DataBaseUntil.network is false.
     */
    private String localUrl = "file:///android_asset/htchart/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // Sizes the spacer view to the system status bar height, so content stays below the bar
        // once it is made translucent.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        tvTitle = findViewById(R.id.tv_title);
        mWVPrintPreview = findViewById(R.id.web_view_printpreview);
        // Must run after mWVPrintPreview is found, because it configures that view's settings.
        initWebSetting();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The network flag is read again on every refresh, so one refresh path serves both
                // the server report and the local page.
                if (DataBaseUntil.network) {
                    mWVPrintPreview.loadUrl(mSzMedicalReportUrl);
                } else {
                    mWVPrintPreview.loadUrl(localUrl);
                }
                // Applied after each load request, so every reload starts zoomed to 50 percent.
                mWVPrintPreview.setInitialScale(50);
            }
        });

        // The cast assumes the layout declares a ClassicsHeader; the last-refresh time is hidden.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);

        // Cache, history and session cookies are cleared on every open, so each visit fetches the
        // report again instead of showing a stale one.
        mWVPrintPreview.clearCache(true);
        mWVPrintPreview.clearHistory();
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        // The listener is registered on HT2CResponse statically. The reply bytes are decoded with
        // the platform default charset. A reply without "url" is ignored, and malformed JSON is
        // only printed. For example, {"url":"…"} sets mSzMedicalReportUrl and then posts to
        // mHandler, which auto-refreshes and loads it.
        HT2CResponse.setMedicalReportUrlListener(new HT2CResponse.OnMedicalReportUrlListener() {
            @Override
            public void medicalreporturl(byte[] buf) {
                String szResult;

                szResult = new String(buf);
                try {
                    String szServiceResult;

                    Log.d("MedicalReportUrl", "strResult=" + szResult);
                    JSONObject jsonObject = new JSONObject(szResult);
                    if (jsonObject.has("url")) {
                        szServiceResult = jsonObject.getString("url");
                        mSzMedicalReportUrl = szServiceResult;
                        // The refresh goes through mHandler, so it runs on the main thread where
                        // mHandler was created, whatever thread delivers the reply.
                        Message msg = mHandler.obtainMessage();
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mWVPrintPreview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if ((host != null && host.equalsIgnoreCase(Uri.parse(mSzMedicalReportUrl).getHost()))
                        || url.startsWith("file:///android_asset/htchart/")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView is hidden at the end of onCreate and only shown once the first page
                // has finished loading.
                if (mWVPrintPreview.getVisibility() != View.VISIBLE) {
                    mWVPrintPreview.setVisibility(View.VISIBLE);
                }
                // Online, the refresh ends here. Offline, it is ended by mHandlerPushContent after
                // the local page has been filled.
                if (DataBaseUntil.network) {
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
                // Called after every finished page, in either mode.
                localJavaScript.getRecord();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with any certificate error is cancelled rather than shown.
                handler.cancel();
            }
        });
        mWVPrintPreview.setWebChromeClient(new WebChromeClient());
        // Created before the first load is started at the end of onCreate, because onPageFinished
        // uses it. dataBase comes from the parent activity.
        localJavaScript = new LocalJavaScript(this, dataBase);
        initLocalJavaScript();
        // The page's scripts reach this object under the name htAndroidMethod.
        mWVPrintPreview.addJavascriptInterface(localJavaScript, "htAndroidMethod");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_printpreview);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.medicalreport));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // The saved range index picks the report opened at start. Any value outside 0..3 falls
        // back to 0, which is the 7-day report.
        int querymedicalreport_day = mSpUtils.getInt("querymedicalreport_day");
        if ((0 > querymedicalreport_day) || (querymedicalreport_day > 3))
            querymedicalreport_day = 0;
        bmbPrint = findViewById(R.id.bmb_printmenu);
        // 设置按钮类型
        bmbPrint.setButtonEnum(ButtonEnum.Ham);
        Log.d("BMB", "pieceNumber" + bmbPrint.getPiecePlaceEnum().pieceNumber());
        // Builder order fixes the click index: 0 is 7 days, 1 is 15, 2 is 30, 3 is 90 and 4 is
        // print. This must match the switch in queryMedicalReport.
        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.mipmap.ic_day_7)
                .normalTextRes(R.string.reportday7)
                .subNormalTextRes(R.string.reportday7sub);
        bmbPrint.addBuilder(builder1);

        HamButton.Builder builder2 = new HamButton.Builder()
                .normalImageRes(R.mipmap.ic_day_15)
                .normalTextRes(R.string.reportday15)
                .subNormalTextRes(R.string.reportday15sub);
        bmbPrint.addBuilder(builder2);

        HamButton.Builder builder3 = new HamButton.Builder()
                .normalImageRes(R.mipmap.ic_day_30)
                .normalTextRes(R.string.reportday30)
                .subNormalTextRes(R.string.reportday30sub);
        bmbPrint.addBuilder(builder3);

        HamButton.Builder builder4 = new HamButton.Builder()
                .normalImageRes(R.mipmap.ic_day_90)
                .normalTextRes(R.string.reportday90)
                .subNormalTextRes(R.string.reportday90sub);
        bmbPrint.addBuilder(builder4);

        HamButton.Builder builder5 = new HamButton.Builder()
                .normalImageRes(R.mipmap.ic_print)
                .normalTextRes(R.string.print)
                .subNormalTextRes(R.string.printsub);
        bmbPrint.addBuilder(builder5);

        bmbPrint.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                // When the boom-button corresponding this builder is clicked.
                Log.d("BMB", "onClicked: " + index);
                // Only range choices are saved, so choosing print (index 4) never becomes the
                // range restored at the next launch.
                if ((0 <= index) && (index <= 3))
                    mSpUtils.putInt("querymedicalreport_day", index);
                queryMedicalReport(index);
            }

            @Override
            public void onBackgroundClick() {
                // When the user clicks on the background.
                Log.d("BMB", "Click background!!!");
            }

            @Override
            public void onBoomWillHide() {
                // When boom-menu will be hide.
                Log.d("BMB", "onBoomWillHide: " + bmbPrint.isBoomed() + " " + bmbPrint.isReBoomed());
            }

            @Override
            public void onBoomDidHide() {
                // After the boom-menu hides.
                Log.d("BMB", "onBoomDidHide: " + bmbPrint.isBoomed() + " " + bmbPrint.isReBoomed());
            }

            @Override
            public void onBoomWillShow() {
                // When boom-menu will be shown.
                Log.d("BMB", "onBoomWillShow: " + bmbPrint.isBoomed() + " " + bmbPrint.isReBoomed());
            }

            @Override
            public void onBoomDidShow() {
                // After the boom-menu shown.
                Log.d("BMB", "onBoomDidShow: " + bmbPrint.isBoomed() + " " + bmbPrint.isReBoomed());
            }
        });
        // Loads the saved range right away, then hides the WebView until onPageFinished shows it.
        queryMedicalReport(querymedicalreport_day);
        mWVPrintPreview.setVisibility(View.GONE);
    }

    /**
     * Enables JavaScript, wide viewport, zoom and file access for both the server page and the
     * bundled asset page.
     */
    private void initWebSetting() {
        WebSettings webSetting = mWVPrintPreview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        //设置webview推荐使用的窗口，使html界面自适应屏幕
        webSetting.setUseWideViewPort(true);
        //设置webview加载的页面的模式
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        //缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //支持自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSetting.setDefaultTextEncodingName("utf-8");
        // File access, including from file URLs, lets the asset page under android_asset load its
        // own local scripts and data.
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSavePassword(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // A default zoom is set only for exactly 120, 160 or 240 dpi. Every other density keeps
        // the WebView's default.
        if (densityDpi == 120) {//ldpi
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 160) {//mdpi
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 240) {//hdpi
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }


    /**
     * Any message, whatever its contents, starts an auto refresh. That fires the refresh listener
     * in onCreate, which loads the report or the local page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            mRefreshLayout.autoRefresh();
        }
    };

    /**
     * Runs the chart function for the reported record type, then always fills the report text. For
     * example, what=2 calls displayBloodSugar() and then displayReportContent(). Types not listed,
     * such as 4 or 7, only get the text call.
     */
    private Handler mHandlerPush = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // msg.what is the record type reported by the local script
            switch (msg.what) {
                case 1:
                    mWVPrintPreview.loadUrl("javascript:displayBloodPressure()");
                    break;
                case 2:
                    mWVPrintPreview.loadUrl("javascript:displayBloodSugar()");
                    break;
                case 3:
                    mWVPrintPreview.loadUrl("javascript:displayBloodOxygen()");
                    break;
                case 5:
                    mWVPrintPreview.loadUrl("javascript:displayTemperature()");
                    break;
                case 6:
                    mWVPrintPreview.loadUrl("javascript:displayDynamometer()");
                    break;
                case 9:
                    mWVPrintPreview.loadUrl("javascript:displayWeight()");
                    break;
                case 10:
                    mWVPrintPreview.loadUrl("javascript:displayCholesterol()");
                    break;
                case 11:
                    mWVPrintPreview.loadUrl("javascript:displayUricAcid()");
                    break;
                case 13:
                    mWVPrintPreview.loadUrl("javascript:displayBloodFat()");
                    break;
                default:
                    break;
            }
            mWVPrintPreview.loadUrl("javascript:displayReportContent()");
        }
    };

    /**
     * Offline end of loading: fills the report text and closes the refresh indicator that the
     * refresh listener opened.
     */
    private Handler mHandlerPushContent = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            mWVPrintPreview.loadUrl("javascript:displayReportContent()");
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
    };

    /**
     * The record callbacks are set only if the app was offline when this runs. A later change of
     * the network flag does not add or remove them.
     */
    private void initLocalJavaScript() {
        if (localJavaScript != null) {
            localJavaScript.setWebView(mWVPrintPreview);
            if (!DataBaseUntil.network) {
                localJavaScript.setOnGetRecord(new LocalJavaScript.OnGetRecord() {
                    @Override
                    public void recordType(int type) {
                        // Posting through handlers keeps the WebView calls on the handler's
                        // thread, whichever thread calls recordType or content.
                        android.os.Message msg = mHandlerPush.obtainMessage();
                        msg.what = type;
                        mHandlerPush.sendMessage(msg);
                    }

                    @Override
                    public void content() {
                        android.os.Message msg = mHandlerPushContent.obtainMessage();
                        mHandlerPushContent.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Turns a menu index into a report request and a title. For example, index 2 requests 30 days
     * and sets the title to the report name followed by the 30-day label in brackets. Index 4
     * prints the page already loaded without a new request, and any other index does nothing.
     */
    public void queryMedicalReport(int i) {
        switch (i) {
            case 0:
                reqMedicalReportUrl(7);
                tvTitle.setText(getString(R.string.medicalreport) + "(" + getString(R.string.reportday7) + ")");
                break;
            case 1:
                reqMedicalReportUrl(15);
                tvTitle.setText(getString(R.string.medicalreport) + "(" + getString(R.string.reportday15) + ")");
                break;
            case 2:
                reqMedicalReportUrl(30);
                tvTitle.setText(getString(R.string.medicalreport) + "(" + getString(R.string.reportday30) + ")");
                break;
            case 3:
                reqMedicalReportUrl(90);
                tvTitle.setText(getString(R.string.medicalreport) + "(" + getString(R.string.reportday90) + ")");
                break;
            case 4:
                printPDF();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a window from midnight iDay days ago to 23:59:59 today for the selected member and
     * sends it to HT2CApi. Without a selected member, only a toast is shown.
     */
    public void reqMedicalReportUrl(int iDay) {
        JSONObject jsonObject;
        SurveyMemberEntity member;

        member = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (null != member) {
            jsonObject = new JSONObject();
            Date nowDate = new Date();
            // The long casts stop overflow. 90 days is 7,776,000,000 ms, which is above the int
            // maximum of 2,147,483,647. For example, at 10:00 on the 20th with iDay 7, the start
            // date falls on the 13th.
            Date startDate = new Date((new Date()).getTime() - ((long) iDay) * 24L * 60L * 60L * 1000L);
            // getYear counts from 1900 and getMonth from 0, which is why 1900 and 1 are added. The
            // start time is fixed at 00:00:00 and the end time at 23:59:59, so both days count in
            // full.
            String szStartTime = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate(), 0, 0, 0);
            String szEndTime = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    nowDate.getYear() + 1900, nowDate.getMonth() + 1, nowDate.getDate(), 23, 59, 59);
            Log.d("MedicalReportUrl", "szStartTime=" + szStartTime);
            Log.d("MedicalReportUrl", "szEndTime=" + szEndTime);
            try {
                jsonObject.put("starttime", szStartTime);
                jsonObject.put("endtime", szEndTime);
                jsonObject.put("surveymember", member.getDbid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HT2CApi.medicalReportUrl(jsonObject.toString());
            // The local script gets the same window, so offline charts cover the same days as the
            // server request.
            localJavaScript.setRequestTime(szStartTime, szEndTime);
            // Offline, this does not wait for a URL reply and refreshes at once, so the local page
            // loads.
            if (!DataBaseUntil.network) {
                android.os.Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
        } else {
            Toast.makeText(PrintPreviewActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prints whatever page the WebView currently holds, on A4 at 300x300 dpi, in colour and with
     * no margins. Below KitKat, only a toast is shown.
     */
    public void printPDF() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = mWVPrintPreview.createPrintDocumentAdapter();
            // Create a print job with name and adapter instance
            String jobName = getString(R.string.app_name) + " Document";
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
            builder.setResolution(new PrintAttributes.Resolution("id", "print", 300, 300));
            builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
            builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
            printManager.print(jobName, printAdapter,
                    builder.build());
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.systemunsupport), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static blocking POST of param as UTF-8 JSON, with 30-second connect and read timeouts. Any
     * network or HTTP failure is thrown to the caller. Android does not allow network calls on the
     * main thread, so callers must run it on another thread.
     */
    public static String requestServiceJson(String target, String param) throws Exception {
        StringBuffer buffer = new StringBuffer();
        URL url = new URL(target.trim());
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        // The body is written before the response is read. getOutputStream opens the connection,
        // so the later connect() has no further effect.
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        out.write(param);
        out.flush();
        out.close();
        connection.connect();
        //获取服务器返回数据
        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String str = null;
            // readLine drops line breaks, so a reply spread over several lines comes back joined
            // into one string, which still parses as JSON.
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
        } finally {
            reader.close();
        }
        return buffer.toString();
    }
}
