/*
 * Checks two device screens. The catalogue test needs no login: SupportDevActivity lists the
 * models of the first category on start and those of another after a tap, read through Rows. The
 * work-order test logs in, opens the order list, feeds the scan through Devices.advertise, adds
 * the one unrecognised device, and deletes its order from a long-press dialog. Waits use
 * Devices.await, which idles the main looper in 100 ms steps for at most 15 s of real time.
 */
package com.belvolix.health.jobs.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belvolix.health.jobs.devices.Devices.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.SupportDevActivity;
import com.belvolix.health.activity.SurveyDevAdapterActivity;
import com.belvolix.health.activity.SurveyDevAdapterDetailActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Supported device catalogue, work orders for unsupported devices. */
public class CatalogueJobTest extends DeviceJobBase {

    @Test
    public void catalogueListsTheModelsOfTheChosenCategory() {
        SupportDevActivity screen = Robolectric.buildActivity(SupportDevActivity.class).setup().get();
        RecyclerView categories = screen.findViewById(R.id.recycler_view_category);
        RecyclerView models = screen.findViewById(R.id.recycler_view_supportdev);
        // The first category (grip) is shown on start.
        assertEquals(List.of(context().getString(R.string.hp_ht_grip)), Rows.texts(models));

        Rows.row(categories, 2).performClick();   // blood pressure
        List<String> shown = Rows.texts(models);
        assertTrue(shown.toString(), shown.contains(context().getString(R.string.bp_yuwell_8900a)));
        assertTrue(shown.toString(), shown.contains(context().getString(R.string.bp_omron_j732)));
        // The category holds six models in all, including the two named ones.
        assertEquals(6, shown.size());
        // No model has a guide page, so a tap opens nothing.
        Rows.row(models, 0).performClick();
        // No started activity means the tap opened nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unsupportedDeviceIsReportedAndItsOrderDeleted() throws Exception {
        // Radios are set before any screen starts: Bluetooth and location on, and a Wi-Fi network
        // joined.
        radios("HomeNet");
        startLoggedIn();
        SurveyDevAdapterActivity orders = Robolectric.buildActivity(SurveyDevAdapterActivity.class).setup().get();
        RecyclerView rows = orders.findViewById(R.id.recycler_view_surveydev_adapter_list);
        // The first load is over when the refresh indicator stops; only then does an empty list
        // mean no orders.
        await("the first load", () -> !((SmartRefreshLayout) orders.findViewById(R.id.refreshLayout)).isRefreshing());
        assertTrue(Rows.texts(rows).isEmpty());

        orders.findViewById(R.id.tv_edit_add).performClick();
        // next returns the intent of the screen the add button started.
        SurveyDevAdapterDetailActivity scan = open(SurveyDevAdapterDetailActivity.class, next(orders));
        // A supported meter is not offered; an unknown device is.
        advertise(device("A4:C1:38:00:00:61", "Yuwell BP-YE8900A"), 2, 0x01, 0x06);
        advertise(device("F0:00:00:00:00:67", "Gizmo-42"), 2, 0x01, 0x06);
        RecyclerView found = scan.findViewById(R.id.recycler_view_search_blue);
        // Only one row: the unrecognised device.
        assertEquals(1, Rows.texts(found).size());
        scan.findViewById(R.id.tv_add).performClick();
        // The order appears only after the list reloads, hence the await below.
        assertTrue(scan.isFinishing());

        await("the new work order", () -> Rows.texts(rows).size() == 1);
        View row = Rows.row(rows, 0);
        assertEquals("Gizmo-42", ((TextView) row.findViewById(R.id.tv_devmodel)).getText().toString());
        assertEquals("F0:00:00:00:00:67", ((TextView) row.findViewById(R.id.tv_devmac)).getText().toString());

        row.performLongClick();
        // The long-press opens a dialog; click finds the delete text in it and walks up to a
        // clickable parent.
        click(dialog(), context().getString(R.string.del));
        await("the order deleted", () -> Rows.texts(rows).isEmpty());
    }
}
