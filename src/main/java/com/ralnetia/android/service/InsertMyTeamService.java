/*
 * Fetches one team's games from the server and syncs them into the local My Games data.
 * onHandleIntent reads the team id and flags from the intent and queues a Volley GET request. When
 * the response arrives, the listener copies the per-intent list and flags into fields, parses the
 * games into the list, updates the singleton counters, and then runs three steps in order: delete
 * stale games of that team, reload the followed team ids into the singleton, and insert the games
 * that involve any followed team. An error sends a failure broadcast, plus a sync end broadcast
 * for sync requests.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.SyncCounterReciver;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * IntentService that fetch games of one team from the server 
 * and insert them into the database
 *
 */
public class InsertMyTeamService extends IntentService{

    /**
     * Set to this service in onHandleIntent; the listeners and helpers use it to reach the content
     * resolver and to send broadcasts.
     */
    private Context context;
    /**
     * Sport, tournament and event tree of the fetched games; assigned from the per-intent list
     * when a response arrives, then read by deleteOldMyTeamsGames and insertInDatabase.
     */
    private SofaArrayList list;

    /**
     * Intent extra key for the team id, passed as a string; MyTeamService fills it.
     */
    public static final String TEAM_ID_STRING = "TEAM_ID_STRING";

    /**
     * Nothing in this class assigns it, so every insert passes false for this argument.
     */
    private boolean sendToServer = false;
    private boolean isSync = false;
    private boolean isRefresh = false;

    public InsertMyTeamService() {
        super("InsertMyTeamService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = this;
        // Kept per intent: the response puts them back in the fields before it uses them, so an
        // intent handled while the request is pending does not change them.
        final SofaArrayList teamList = new SofaArrayList();
        // True when started by the sync flow; such requests send a sync end broadcast on both
        // success and failure.
        final boolean teamSync = intent.getBooleanExtra(SyncService.SYNC_FLAG, false);
        final boolean teamRefresh = intent.getBooleanExtra(MyTeamService.REFRESH_FLAG, false);

        final String teamID = intent.getStringExtra(TEAM_ID_STRING);

        // If URL building returns null, no request is queued, so neither the listeners nor any
        // broadcast run for this intent.
        final String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.TEAM_EVENTS, "id", teamID);
        if(url != null) {

            // The request runs asynchronously. onHandleIntent returns before the response, and the
            // listeners read the list and flags kept above.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            list = teamList;
                            isSync = teamSync;
                            isRefresh = teamRefresh;

                            // The parser is chosen by URL; without one the list stays empty, the
                            // counters grow by 0 and the delete step removes every game the team
                            // query returns.
                            AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));
                            if(parser != null){
                                parser.parse(response, list, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
                            }

                            // Counters grow by the number of parsed events, for example 4 games
                            // add 4; in sync mode the end broadcast is sent before the database
                            // work below.
                            if(isSync){
                                ApplicationSingleton.INSTANCE.increaseServiceSyncCounter(list.sofaEventSize());
                                serviceEndBroadcast();
                            }
                            if(isRefresh){
                                ApplicationSingleton.INSTANCE.increaseMyTeamRefreshServiceCounter(list.sofaEventSize());
                            }
                            // Order matters: stale games are removed using the fresh ids, then the
                            // followed team ids are reloaded, because insertInDatabase filters by
                            // the ids stored in the singleton.
                            deleteOldMyTeamsGames(context, teamID);
                            storeMyTeamsInSingleton();
                            insertInDatabase();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The failure broadcast goes out for every error; sync requests also send the
                    // end broadcast, so the sync receiver gets one end per failed sync intent as
                    // well.
                    Intent intent = new Intent();
                    intent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
                    context.sendBroadcast(intent);
                    if(teamSync){
                        serviceEndBroadcast();
                    }
                }
            });
            // Tagging with the URL lets the queue cancel this request by tag; caching is off so
            // each run reaches the server.
            jsObjRequest.setTag(url);
            jsObjRequest.setShouldCache(false);

            // 10 second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            RetryPolicy policy = new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);

            getRequestQueue().add(jsObjRequest);
        }

    }

    private void serviceEndBroadcast(){
        Intent intent = new Intent();
        intent.setAction(SyncCounterReciver.SYNC_END);
        context.sendBroadcast(intent);
    }

    protected RequestQueue getRequestQueue() {
        return ApplicationSingleton.INSTANCE.getRequestQueue(this);
    }

    /**
     * put all teams id from Settings in singleton
     */
    protected void storeMyTeamsInSingleton() {
        ArrayList<Integer> teamsList = new ArrayList<Integer>();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);

        if(cursor != null) {

            // The first column of each row is taken as a team id; an empty table stores an empty
            // list, while a null cursor leaves the singleton unchanged.
            if (cursor.moveToFirst()) {
                do {
                    teamsList.add(cursor.getInt(0));

                }while(cursor.moveToNext());
            }
            ApplicationSingleton.INSTANCE.setMyTeamsID(teamsList);
            cursor.close();
        }
    }

    /**
     * filter games by team id and insert in database
     */
    protected void insertInDatabase(){
        ArrayList<Integer> teamList = ApplicationSingleton.INSTANCE.getMyTeamsID();

        for(Sport sport : list){
            ArrayList<Tournament> tournamentList = sport.getTournamentsList();
            for(Tournament tournament : tournamentList){
                ArrayList<Event> eventList = tournament.getEventsList();
                for(Event event : eventList){
                    // An event is stored when either side is followed: with followed ids [5, 9], a
                    // game of 5 against 12 is inserted, while 12 against 20 is skipped.
                    if(teamList.contains(event.getHomeTeam().getId()) || teamList.contains(event.getAwayTeam().getId())){

                        Log.d("RECIVER", "refresh insert: " + isRefresh);
                        DataBaseHelper.addToMyGames(this, event, sendToServer,  isSync, isRefresh);

                    }
                }
            }
        }
    }
    
    /**
     * Delete old games from local database that are not in MyTeams server group
     * @param context app context
     * @param key team id
     */
    private void deleteOldMyTeamsGames(Context context, String key) {
		try{
  
	    	// Ids of all games in the fresh response; any stored game of this team not among them
	    	// is treated as stale.
	    	ArrayList<Integer> idList = new ArrayList<Integer>();
  
	    	for(Sport sport : list){
	            ArrayList<Tournament> tournamentList = sport.getTournamentsList();
	            for(Tournament tournament : tournamentList){
	                ArrayList<Event> eventList = tournament.getEventsList();
	                for(Event event : eventList){
	                	idList.add(event.getId());
	                }
	            }
	        }
   	
	    	ContentResolver cr = context.getContentResolver();
		    // The team id is passed as the selection string of the provider query.
		    Cursor cursor = cr.query(DataBaseAPI.SELECT_GAMES_OF_TEAM_FOR_DELETE,
		            null,
		            key,
		            null,
		            null);
   
		    if(cursor != null) {
		
		        if (cursor.moveToFirst()) {
		            do {
		            	int id = cursor.getInt(0);
		            	// Example: if the query returns 10, 11, 12 and the response holds 10 and
		            	// 12, only row 11 is deleted.
		            	if(!idList.contains(id)){
		                    cr.delete(DataBaseAPI.OLD_MY_TEAM_EVENT_URI, "_id="+id, null);
		            	}
		            }while(cursor.moveToNext());
		        }
		        cursor.close();
		    }

	   	}catch(Exception e){
	   		// Any exception during the scan or delete is logged and swallowed, so the listener
	   		// still goes on to store team ids and insert games.
	   		Crashlytics.logException(e);
	   		e.printStackTrace();
	   	}
    }

}
