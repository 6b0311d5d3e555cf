/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.listener)
 * SoftAPListener: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.listener;

import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.SoftAPStep;

public interface SoftAPListener {
    void onStep(SoftAPStep step);

    void onSuccess(DeviceInfo deviceInfo);

    void onFail(String code, String msg);

    /** After the setup the phone rejoins its own Wi-Fi; these report how that went. */
    void reconnectedSuccess(DeviceInfo deviceInfo);

    void reconnectedFail(DeviceInfo deviceInfo, String msg);
}
