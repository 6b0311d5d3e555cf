/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.entity)
 * SmartConfigStep: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.entity;

/** Progress of a SmartConfig setup, in the order the steps happen. */
public enum SmartConfigStep {
    STEP_DEVICE_CONNECTED_TO_WIFI,
    STEP_GOT_DEVICE_INFO,
    STEP_DEVICE_BOUND,
    STEP_LINK_SUCCESS
}
