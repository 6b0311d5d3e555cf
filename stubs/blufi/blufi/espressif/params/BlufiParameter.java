/*
 * Stand-in for EspBlufi (blufi.espressif.params) BlufiParameter: not the real library, only what
 * this project calls. The values follow the published BluFi protocol description (op modes; the
 * BluFi GATT service 0xFFFF with the notify characteristic 0xFF02 and the standard client
 * configuration descriptor 0x2902).
 */
package blufi.espressif.params;

import java.util.UUID;

public final class BlufiParameter {
    /** Op mode: the device joins a Wi-Fi network as a station. */
    public static final int OP_MODE_STA = 0x01;

    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BlufiParameter() {
    }
}
