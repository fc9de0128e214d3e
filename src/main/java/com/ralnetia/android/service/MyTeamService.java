/*
 * Starts a refresh of the followed teams' games when the network is available. It clears the
 * cache, resets the singleton's refresh counter, reads the followed team ids from the provider,
 * and starts one InsertMyTeamService per team with the refresh flag set, so each team's run adds
 * its event count to that counter.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.database.DataBaseAPI;

import java.util.ArrayList;

/**
 * IntentService that call InsertMyTeamService to fetch games for every team from settings
 *
 */
public class MyTeamService extends IntentService{

    public MyTeamService() {
        super("ralnetia_myteam_service");
    }

    /**
     * Intent extra key that InsertMyTeamService reads to decide whether to add to the refresh
     * counter.
     */
    public static String REFRESH_FLAG = "REFRESH_FLAG";

    @Override
    protected void onHandleIntent(Intent intent) {

        if(ApplicationSingleton.INSTANCE.isNetworkAvailable(this)) {

            ApplicationSingleton.INSTANCE.invalidateCache(this);
            // Reset to 0 before any team service starts, so the counter sums only the events from
            // this round.
            ApplicationSingleton.INSTANCE.setMyTeamRefreshServiceCounter(0);

            ArrayList<Integer> list = getMyTeams(this);

            for (int i = 0; i < list.size(); i++) {
                // No sync flag is set, so these team runs send no sync end broadcast.
                Intent inte = new Intent(this, InsertMyTeamService.class);
                inte.putExtra(InsertMyTeamService.TEAM_ID_STRING, String.valueOf(list.get(i)));
                inte.putExtra(REFRESH_FLAG, true);
                this.startService(inte);
            }
        }
    }

    /**
     * get all teams from Settings
     * @param context app context
     * @return ArrayList with teams id
     */
    private ArrayList<Integer> getMyTeams(Context context) {

        ArrayList<Integer> resoultList = new ArrayList<Integer>();

        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            int id = cursor.getInt(0);
                            // Rows whose id is 0 are removed from the table and left out of the
                            // result: stored ids [0, 7, 12] give [7, 12].
                            if (id == 0) {
                                cr.delete(DataBaseAPI.MY_TEAM_URI, "_id = " + id, null);
                            } else {
                            	resoultList.add(id);
                            }
                        }catch(Exception e){
                            // A failure on one row skips only that row; the outer catch returns
                            // whatever was collected before a failure in the query itself.
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return resoultList;
    }

}
