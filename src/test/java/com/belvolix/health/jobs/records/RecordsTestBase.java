package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.JobTestBase;
import com.belvolix.health.R;
import com.belvolix.health.ViewTexts;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.entity.EditCardEntity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the record jobs share on top of JobTestBase: what the second client of the account adds
 * (members, readings), and the steps a person takes on the screens (open the next screen, tap,
 * pick, read what a screen shows).
 */
public abstract class RecordsTestBase extends JobTestBase {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    // ------------------------------------------------------------ the second client

    /** Adds a reading as the second client; the cloud pushes it to the app. */
    protected int addRecord(int member, String time, JSONObject msg) throws Exception {
        return call("addSurveyRecord", new JSONObject().put("surveymemberid", member).put("surveytime", time)
                .put("surveymsg", msg)).getInt("dbid");
    }

    // ------------------------------------------------------------ the person on the screens

    /**
     * Starts the screen the given one asks for (its next started activity, waited for), checking
     * its class. What the system handles (an implicit intent) is passed over.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(), () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertEquals(cls.getName(), found[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, found[0]).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The person leaves a screen started by next(): it goes through pause, stop and destroy. */
    protected static void close(Activity activity) {
        activity.finish();
        CONTROLLERS.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Runs what the screens have posted to the main looper by now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The person looks at a list screen until it has loaded (its pull-to-refresh is done). */
    protected static void settle(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SmartRefreshLayout layout = screen.findViewById(R.id.refreshLayout);
        waitFor("list loaded", () -> !layout.isRefreshing());
    }

    /** Picks a bottom tab of the main screen. */
    protected static void tab(MainActivity main, int index) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(index);
        idle();
    }

    /** The fragment of a class the activity holds (the home pager adds its pages to the activity). */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static List<String> texts(View root) {
        return ViewTexts.visibleTexts(root);
    }

    /** Taps the +/- of the card with that name on the card editor. */
    protected static void toggleCard(Activity editor, String name) {
        ListView list = editor.findViewById(R.id.draglist_editcard);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && name.equals(((EditCardEntity) item).getName())) {
                adapter.getView(i, null, list).findViewById(R.id.tv_editcard_toggle).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Swipes a row of a list with swipe actions (QMUI) to the left and taps the action it uncovers
     * at the row's right end. The list is drawn in between, as a screen is, which places the action.
     */
    protected static void swipeAndTapAction(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        float y = item.getTop() + item.getHeight() / 2f;
        float right = item.getRight() - 5;
        long t = SystemClock.uptimeMillis();
        float[] xs = {right, right - 20, right - 60, right - 120, right - 180};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, y, 0));
        idle();
    }

    /** Picks the member at that place in the member picker shown last, then OK. */
    protected static void pickMember(int position) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view_user);
        waitFor("member rows", () -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        click(dialog, R.id.btn_mulseluser_ok);
    }

    /** Clicks the view showing the text in the dialog shown last (a button of a QMUI dialog, say). */
    protected static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", v);
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.isClickable() || !(v.getParent() instanceof View) ? v : (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
