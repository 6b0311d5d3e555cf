/*
 * Stand-in for EspBlufi (blufi.espressif.params) BlufiConfigureParams: not the real library, only
 * what this project calls.
 */
package blufi.espressif.params;

/** What BlufiClient.configure sends to the device: the op mode and the station's SSID and password. */
public class BlufiConfigureParams {
    private int mOpMode;
    private byte[] mStaSSIDBytes;
    private String mStaPassword;

    public void setOpMode(int opMode) {
        mOpMode = opMode;
    }

    public int getOpMode() {
        return mOpMode;
    }

    public void setStaSSIDBytes(byte[] ssid) {
        mStaSSIDBytes = ssid;
    }

    public byte[] getStaSSIDBytes() {
        return mStaSSIDBytes;
    }

    public void setStaPassword(String password) {
        mStaPassword = password;
    }

    public String getStaPassword() {
        return mStaPassword;
    }
}
