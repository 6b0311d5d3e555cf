/*
 * Reads a RecyclerView the way a person sees it. Every call first measures and lays out the view
 * at a fixed 1080 by 4000 pixels, so pending adapter changes become attached rows. texts joins
 * each attached row's visible texts with " | ", and row returns the item view at an adapter
 * position.
 */
package com.belvolix.health.jobs.devices;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.ViewTexts;

import java.util.ArrayList;
import java.util.List;

/** The rows of a RecyclerView as a person sees them: laid out, each row's texts joined. */
final class Rows {
    private Rows() {}

    static RecyclerView layout(RecyclerView rv) {
        // The exact size forces a layout even without a window; texts counts only attached
        // children, so rows not placed within this area are left out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static List<String> texts(RecyclerView rv) {
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(String.join(" | ", ViewTexts.visibleTexts(rv.getChildAt(i))));
        }
        return out;
    }

    static View row(RecyclerView rv, int position) {
        layout(rv);
        // findViewHolderForAdapterPosition returns null for a position with no attached holder, so
        // itemView then throws a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
