/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.entity)
 * SoftAPStep: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.entity;

/** Progress of a SoftAP setup, in the order the steps happen. */
public enum SoftAPStep {
    STEP_SEND_WIFI_INFO,
    STEP_GOT_DEVICE_INFO,
    STEP_DEVICE_BOUND,
    STEP_LINK_SUCCESS
}
