/*
 * Checks that the overview tab follows the card editor. One member is set up by the second client,
 * and the overview first lists two cards. Three toggles on the editor and closing it then leave
 * three cards, in a new order.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.EditCardActivity;
import com.belvolix.health.activity.MainActivity;

import org.junit.Test;

/** Removing and adding overview cards on the card editor changes the overview list. */
public class OverviewCardsTest extends RecordsTestBase {

    @Test
    public void changeTheOverviewCards() throws Exception {
        other();
        member("Ann", 1, "[1,3]");
        MainActivity main = startLoggedIn();
        tab(main, 1);
        RecyclerView cards = MainActivity.overviewFragment.getView().findViewById(R.id.recycler_view_overview);
        // The count is polled because it is only right once the overview has loaded its cards.
        waitFor("two cards", () -> cards.getAdapter().getItemCount() == 2);

        click(MainActivity.overviewFragment.getView(), R.id.tv_edit_card);
        EditCardActivity editor = next(main, EditCardActivity.class);
        toggleCard(editor, main.getString(R.string.bloodpressure));
        toggleCard(editor, main.getString(R.string.temperature));
        toggleCard(editor, main.getString(R.string.weight));
        // close() finishes the editor and runs it through pause, stop and destroy before the list
        // is checked again.
        close(editor);

        waitFor("new cards", () -> cards.getAdapter().getItemCount() == 3);
        // Blood oxygen must now come first of the three cards and weight last.
        assertEquals(main.getString(R.string.bloodoxygen), texts(cards.getChildAt(0)).get(0));
        assertEquals(main.getString(R.string.weight), texts(cards.getChildAt(2)).get(0));
    }
}
