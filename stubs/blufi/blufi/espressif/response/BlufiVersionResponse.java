/*
 * Stand-in for EspBlufi (blufi.espressif.response) BlufiVersionResponse: not the real library, only what this
 * project calls.
 */
package blufi.espressif.response;

/** The device's BluFi version. The project reads none of its fields. */
public class BlufiVersionResponse {
}
