/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.listener)
 * SmartConfigListener: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.listener;

import com.espressif.iot.esptouch.IEsptouchResult;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.SmartConfigStep;
import com.tencent.iot.explorer.link.core.link.exception.TCLinkException;

public interface SmartConfigListener {
    void onStep(SmartConfigStep step);

    void deviceConnectToWifi(IEsptouchResult result);

    void deviceConnectToWifiFail();

    void onSuccess(DeviceInfo deviceInfo);

    void onFail(TCLinkException exception);
}
