/*
 * Stand-in for Esptouch (com.espressif.iot.esptouch) IEsptouchResult: not the real library, only
 * what this project calls.
 */
package com.espressif.iot.esptouch;

/** What a device reports once SmartConfig got it onto the Wi-Fi. The project reads no member of it. */
public interface IEsptouchResult {
}
