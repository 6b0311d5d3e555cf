/*
 * Stand-in for EspBlufi (blufi.espressif.response) BlufiScanResult: not the real library, only what this
 * project calls.
 */
package blufi.espressif.response;

/** One Wi-Fi network the device found in a scan. The project reads none of its fields. */
public class BlufiScanResult {
}
