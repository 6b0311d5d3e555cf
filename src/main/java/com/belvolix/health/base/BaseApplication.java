/*
 * Sets up process-wide state and third-party SDKs when the app starts. XCrash starts in
 * attachBaseContext, and onCreate stores the static context and instance, registers the receiver
 * and calls PushServiceFactory.init. The rest of the setup (monitoring, push registration,
 * notification channel and style, feedback) runs only when a REQ_INITALIEMAS broadcast reaches
 * BroadReceiver, which calls InitAliEMAS while holding the lock. The static methods read mthis, so
 * they rely on onCreate having run first, and the push device ID lands in the static deviceId from
 * the registration callback.
 */
package com.belvolix.health.base;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.utils.AppUtil;
import com.belvolix.health.utils.LogUtil;

import java.util.concurrent.locks.ReentrantLock;

import xcrash.XCrash;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";
    /**
     * Set in onCreate, so getContext returns null before then.
     */
    private static Context context;
    private final int CUSTOM_NOTIFY_ID = 1;
    private final int ADVANCED_CUSTOM_NOTIF_ID = 2;
    /**
     * Public, so code outside this class can also take it to run alongside InitAliEMAS one at a
     * time.
     */
    public ReentrantLock lock = new ReentrantLock();
    /**
     * Instance captured in onCreate so the static init methods can reach the Application object.
     */
    private static BaseApplication mthis;
    private BaseApplication.BroadReceiver broadReceiver = null;
    /**
     * Written by the push registration callback and read through getDeviceId_2.
     */
    private static String deviceId;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        mthis= this;

        // Registered here so that a later REQ_INITALIEMAS broadcast can start the SDK setup.
        registerBroadReceiver();

        //阿里云推送
        PushServiceFactory.init(this);
    }


    /**
     * Builds the monitoring config, adds only the crash-reporter plugin, then starts the adapter;
     * the version name comes from AppUtil.
     */
    private static void initHa() {
        AliHaConfig config = new AliHaConfig();
        /**
         * 应用程序唯一标识。
         */
        config.appKey = "YOUR_EMAS_APP_KEY";
        /**
         * 应用程序版本号。
         */
        config.appVersion = AppUtil.getAppVersionName(mthis.getApplicationContext());
        /**
         * 签名密钥。
         */
        config.appSecret = "YOUR_EMAS_APP_SECRET";

        /**
         * 发布渠道。
         */
        config.channel = "mqc_test";
        /**
         * 应用程序全局上下文对象。
         */
        config.application = mthis;

        /**
         * application的context
         */
        config.context = mthis.getApplicationContext();

        /**
         * 是否ali 操作系统。
         */
        config.isAliyunos = false;

        // No user nickname is attached to reports.
        config.userNick = null;

        /**
         * 崩溃监控组件。
         */
        AliHaAdapter.getInstance().addPlugin(Plugin.crashreporter);
        /**
         * 启动阿里应用监控服务。
         */
        AliHaAdapter.getInstance().start(config);
    }

    /**
     * Registers with the push service, creates notification channel "1" on Android O and later,
     * runs each vendor registrar, sets the push log level and starts analytics.
     */
    private static void initCloudChannel(Context applicationContext) {
        LogUtil.d(TAG, "initCloudChannel Start");
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(TAG, "init cloudchannel success");
                // The device ID is read whether registration succeeds or fails, so a value may
                // still be stored after a failure.
                deviceId = pushService.getDeviceId();
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                deviceId = pushService.getDeviceId();
            }
        });
        // Logs the ID as soon as register returns, which may be before either callback has run.
        LogUtil.d(TAG, "设备ID:"+pushService.getDeviceId());

        //创建自定通知通道（厂商推送需要）
        // 需要在服务端下发的消息体extraMap中加入一个键值'channel':'1',
        // 即会在客户端选择通道1去处理该消息否则通知受到的就是默认通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String name = applicationContext.getString(R.string.app_name);
            String description = applicationContext.getString(R.string.app_name);

            NotificationManager mNotificationManager = (NotificationManager) mthis.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // ARGB value: opaque red.
            mChannel.setLightColor(0xFFFF0000);
            mChannel.enableVibration(true);
            // Android reads the first value as the wait before vibrating, then alternates on and
            // off durations in milliseconds.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        //华为推送注册
        boolean huaweiRegister = HuaWeiRegister.register(mthis);//初始化并注册华为推送服务
        //荣耀推送注册
        boolean honorRegister = HonorRegister.register(mthis);//初始化并注册荣耀推送服务

        //小米推送注册
        boolean miRegister = MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");

        //OPPO推送注册，参数依次为Context，OPPO推送的AppKey，OPPO推送的AppSecret
        boolean oppoRegister = OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET");

        //魅族推送注册
        boolean meizhuRegister= MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        //VIVO推送注册
        boolean vivoRegister= VivoRegister.register(applicationContext);

        // Each registrar's boolean result is only logged, and a false result does not stop the
        // rest of the setup.
        LogUtil.d(TAG, "huaweiRegister:"+huaweiRegister
                       +",miRegister="+miRegister+",oppoRegister="+oppoRegister
                       +",meizhuRegister="+meizhuRegister+",vivoRegister="+vivoRegister
                       +",honorRegister="+honorRegister
        );

        //推送通道日志级别
        pushService.setLogLevel(1);

        MANServiceProvider.getService().getMANAnalytics().init(mthis, applicationContext);

    }

    /**
     * Sets up a notification style with status-bar icon ic_logo and keeps it in the builder
     * singleton under id 2.
     */
    private static void setBasicCusNotify(){
        //设置自定义通知
        BasicCustomPushNotification notification = new BasicCustomPushNotification();
        //震动和声音提醒
        notification.setRemindType(3);
        notification.setStatusBarDrawable(R.mipmap.ic_logo);

        CustomNotificationBuilder.getInstance().setCustomNotification(2, notification);
    }




    /**
     * 在attachBaseContext中初始化xCrash
     */
    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so that the base context exists before XCrash.init uses this
        // Application.
        super.attachBaseContext(base);
        //native crash
        XCrash.init(this);
    }

    public static Context getContext(){
        return context;
    }
    /**
     * Returns null until a push registration callback has stored an ID.
     */
    public static String getDeviceId_2(){return deviceId;}

    /**
     * Runs monitoring, then push registration, then the notification style, then feedback; it
     * needs mthis, so it only works after onCreate.
     */
    public static void InitAliEMAS(){

        //初始化阿里云搜集
        initHa();

        //推送,初始化
        initCloudChannel(mthis);

        //通知自定义
        setBasicCusNotify();

        //使用appkey和appSecret初始化
        FeedbackAPI.init(mthis, "YOUR_EMAS_APP_KEY", "YOUR_EMAS_APP_SECRET");
    }

    public void registerBroadReceiver(){
        // The null check means repeated calls register the receiver only once.
        if(broadReceiver == null){
            broadReceiver = new BaseApplication.BroadReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority only affects the order among receivers of an ordered broadcast.
            filter.setPriority(1000);
            filter.addAction(Constants.REQ_INITALIEMAS);

            registerReceiver(broadReceiver, filter);
        }
    }

    /**
     * 广播接收器
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any other action is ignored.
            if (Constants.REQ_INITALIEMAS.equals(action)) {
                // Unlocking in finally releases the lock even if InitAliEMAS throws.
                lock.lock();
                try {
                    InitAliEMAS();
                }catch (Exception e){

                }
                finally {
                    lock.unlock();
                }
                Log.d(TAG, "InitAliEMAS");
            }
        }
    }

}
