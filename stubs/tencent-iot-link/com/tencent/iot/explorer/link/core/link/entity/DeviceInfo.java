/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.entity)
 * DeviceInfo: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.entity;

/** The device that was set up. The project reads no member of it. */
public class DeviceInfo {
}
