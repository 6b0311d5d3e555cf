/*
 * Before every device test, grants each permission the app asks for at runtime, plus the two
 * special settings below, so each test starts as on a phone where all of them were already given.
 */
package com.belvolix.health.jobs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.belvolix.health.JobTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The device jobs run on a phone where the app was already given what it asks for. */
abstract class DeviceJobBase extends JobTestBase {

    @Before
    public void permissionsGiven() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Drawing overlays and installing packages are special settings rather than runtime
        // grants, so each is set through its own shadow.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context().getPackageManager()).setCanRequestPackageInstalls(true);
    }
}
