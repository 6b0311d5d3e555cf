/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.service)
 * SoftAPService: not the real SDK, only what this project calls. It plays the hub whose hotspot the
 * phone has joined: the hub takes the Wi-Fi settings and the bind token, answers with its info,
 * registers with the cloud (see LinkHub) and the listener hears onSuccess, or onFail when the
 * cloud is not set or refuses. Listener calls arrive on the main thread.
 */
package com.tencent.iot.explorer.link.core.link.service;

import android.content.Context;
import android.util.Log;

import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.LinkTask;
import com.tencent.iot.explorer.link.core.link.entity.SoftAPStep;
import com.tencent.iot.explorer.link.core.link.listener.SoftAPListener;

public class SoftAPService {
    private static final String TAG = "SoftAPService";
    private final Context mContext;

    public SoftAPService(Context context) {
        mContext = context;
    }

    public void startConnect(final LinkTask task, final SoftAPListener listener) {
        Log.d(TAG, "startConnect: ssid=" + task.getMSsid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                step(listener, SoftAPStep.STEP_SEND_WIFI_INFO);
                if (task.getMSsid() == null || task.getMSsid().length() == 0) {
                    fail(listener, new String[]{"-1", "no Wi-Fi network given"});
                    return;
                }
                step(listener, SoftAPStep.STEP_GOT_DEVICE_INFO);
                final String[] error = LinkHub.register(task);
                if (error != null) {
                    fail(listener, error);
                    return;
                }
                LinkHub.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(new DeviceInfo());
                    }
                });
            }
        }, "softap-hub").start();
    }

    private static void step(final SoftAPListener listener, final SoftAPStep step) {
        LinkHub.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStep(step);
            }
        });
    }

    private static void fail(final SoftAPListener listener, final String[] error) {
        LinkHub.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(error[0], error[1]);
            }
        });
    }
}
