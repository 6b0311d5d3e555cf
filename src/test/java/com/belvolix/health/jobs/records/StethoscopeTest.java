/*
 * Drives the stethoscope button through one listen-and-stop cycle against a hub registered to the
 * logged-in account. The hub is bound by asking for a bind token and posting it with a serial and
 * name to the register endpoint, and this happens before the main activity starts. The button's
 * label is checked after each click.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.fragment.StethoScopeFragment;

import org.json.JSONObject;
import org.junit.Test;

/** On the stethoscope tab, listening asks the hub for its stream and plays it until stopped. */
public class StethoscopeTest extends RecordsTestBase {

    @Test
    public void listenToTheHub() throws Exception {
        other();
        member("Ann", 1, "[7]");
        // The token from createDeviceBindToken is posted straight back as bindtoken, which ties
        // the serial HUB-0001 to this account.
        String token = call("createDeviceBindToken", new JSONObject()).getString("token");
        post("/device/register", new JSONObject().put("bindtoken", token).put("devsn", "HUB-0001").put("devname", "Hub"));
        MainActivity main = startLoggedIn();
        waitFor("stethoscope page", () -> fragment(main, StethoScopeFragment.class) != null
                && fragment(main, StethoScopeFragment.class).getView() != null);
        Button listen = fragment(main, StethoScopeFragment.class).getView().findViewById(R.id.btn_stetho_scope);

        // The label changes as soon as the button is clicked, before the stream is up. The test
        // then waits for the button to be enabled again before the second click stops playback.
        listen.performClick();
        assertEquals(main.getString(R.string.stopauscultation), listen.getText().toString());
        waitFor("stream playing", listen::isEnabled);
        listen.performClick();
        assertEquals(main.getString(R.string.startauscultation), listen.getText().toString());
    }
}
