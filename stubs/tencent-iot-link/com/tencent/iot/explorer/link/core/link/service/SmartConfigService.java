/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.service)
 * SmartConfigService: not the real SDK, only what this project calls. It plays the hub that picks
 * up the SmartConfig broadcast: the hub joins the Wi-Fi, answers with its info, registers the bind
 * token with the cloud (see LinkHub) and the listener hears onSuccess, or onFail when the cloud is
 * not set or refuses. Listener calls arrive on the main thread.
 */
package com.tencent.iot.explorer.link.core.link.service;

import android.content.Context;
import android.util.Log;

import com.espressif.iot.esptouch.IEsptouchResult;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.LinkTask;
import com.tencent.iot.explorer.link.core.link.entity.SmartConfigStep;
import com.tencent.iot.explorer.link.core.link.exception.TCLinkException;
import com.tencent.iot.explorer.link.core.link.listener.SmartConfigListener;

public class SmartConfigService {
    private static final String TAG = "SmartConfigService";
    private final Context mContext;

    public SmartConfigService(Context context) {
        mContext = context;
    }

    public void startConnect(final LinkTask task, final SmartConfigListener listener) {
        Log.d(TAG, "startConnect: ssid=" + task.getMSsid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (task.getMSsid() == null || task.getMSsid().length() == 0) {
                    LinkHub.MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.deviceConnectToWifiFail();
                        }
                    });
                    return;
                }
                LinkHub.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.deviceConnectToWifi(new IEsptouchResult() {
                        });
                        listener.onStep(SmartConfigStep.STEP_DEVICE_CONNECTED_TO_WIFI);
                        listener.onStep(SmartConfigStep.STEP_GOT_DEVICE_INFO);
                    }
                });
                final String[] error = LinkHub.register(task);
                LinkHub.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) listener.onSuccess(new DeviceInfo());
                        else listener.onFail(new TCLinkException(error[0], error[1]));
                    }
                });
            }
        }, "smartconfig-hub").start();
    }
}
