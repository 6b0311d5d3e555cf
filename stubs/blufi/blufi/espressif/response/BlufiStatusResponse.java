/*
 * Stand-in for EspBlufi (blufi.espressif.response) BlufiStatusResponse: not the real library, only what this
 * project calls.
 */
package blufi.espressif.response;

/** The device's report of its Wi-Fi state. The project reads none of its fields. */
public class BlufiStatusResponse {
}
