/*
 * Keeps one "remove ads" row per ListView in a weak map. addHeaderOrFooter makes the row and shows
 * it. temporaryHideRemoveAdsMsg takes it off and showRemoveAdsMsg puts it back. The view's tag
 * records whether the row is attached, so it is never added twice. The row appears only while the
 * PROFILE_ADS preference is true, and a missing preference counts as true.
 */
package com.ralnetia.android.helper;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.android.R;

import java.util.WeakHashMap;

/**
 * Screen helpers: dp to pixels, and the "remove ads" row that a list keeps as its last header or
 * footer while the user's profile still has ads.
 */
public class DisplayHelper {

    private static final String PROFILE_ADS = "com.ralnetia.android.PROFILE_ADS";

    /**
     * Keyed weakly by list, so an entry does not by itself keep a list alive.
     */
    private static final WeakHashMap<ListView, View> removeAdsRows = new WeakHashMap<ListView, View>();

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5,
        // rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives the list its "remove ads" row, as a header when isHeader is true, else as a footer.
     * A null list is left alone.
     */
    public static void addHeaderOrFooter(Context context, LayoutInflater inflater, ListView listView, boolean isHeader) {
        if (listView == null) {
            return;
        }
        TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
        row.setText(R.string.remove_ads);
        row.setTextColor(context.getResources().getColor(R.color.sb_d));
        // A freshly inflated row has no tag, so showRemoveAdsMsg treats it as not attached.
        removeAdsRows.put(listView, row);
        showRemoveAdsMsg(context, listView, isHeader);
    }

    /**
     * Takes the row off the list, so that other headers or footers can be added before it.
     */
    public static void temporaryHideRemoveAdsMsg(Context context, ListView listView, boolean isHeader) {
        View row = listView == null ? null : removeAdsRows.get(listView);
        if (row == null) {
            return;
        }
        // isHeader must match the side the row was added on.
        if (isHeader) {
            listView.removeHeaderView(row);
        } else {
            listView.removeFooterView(row);
        }
        // Marking the row detached lets the next showRemoveAdsMsg add it again.
        row.setTag(Boolean.FALSE);
    }

    /**
     * Puts the row back at the end while ads are on, once only.
     */
    public static void showRemoveAdsMsg(Context context, ListView listView, boolean isHeader) {
        View row = listView == null ? null : removeAdsRows.get(listView);
        // Skipped when no row was made for this list, when the row is already attached, or when
        // PROFILE_ADS is false.
        if (row == null || Boolean.TRUE.equals(row.getTag())
                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PROFILE_ADS, true)) {
            return;
        }
        if (isHeader) {
            // The null data and false flag add the row as not selectable, so taps on it do not
            // reach the list's item click handling.
            listView.addHeaderView(row, null, false);
        } else {
            listView.addFooterView(row, null, false);
        }
        row.setTag(Boolean.TRUE);
    }
}
