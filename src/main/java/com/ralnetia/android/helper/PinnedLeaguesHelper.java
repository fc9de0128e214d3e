/*
 * Caches the ids of pinned leagues in ApplicationSingleton and answers whether any id in a group
 * is pinned. loadPinnedList fills the cache once from the leagues filter provider.
 * doesGroupContainsPinnedLeague reads that cache, so loadPinnedList must have run first.
 */
package com.ralnetia.android.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.database.DataBaseAPI;

import java.util.ArrayList;
import java.util.HashSet;

public class PinnedLeaguesHelper {

    public static void loadPinnedList(Context context) {
        ArrayList<Integer> pinnedList = ApplicationSingleton.INSTANCE.getPinnedLeaguesList();
        if (pinnedList == null) {
            // The empty list is stored before the query, so a null cursor still leaves an empty
            // cached list and later calls skip the query.
            ApplicationSingleton.INSTANCE.setPinnedLeaguesList(new ArrayList<Integer>());
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.LEAGUES_FILTER_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ApplicationSingleton.INSTANCE.getPinnedLeaguesList().add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    public static boolean doesGroupContainsPinnedLeague(ArrayList<Integer> groupList) {
        HashSet<Integer> temp = new HashSet<>();
        // A HashSet makes each lookup constant time. An empty groupList gives false.
        temp.addAll(ApplicationSingleton.INSTANCE.getPinnedLeaguesList());
        for (Integer id : groupList) {
            if (temp.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
