/*
 * Refreshes the details of games in the My Games list and signals when done. onHandleIntent picks
 * the game ids, either one forced id from the intent or the ids the provider returns for the
 * current time, and queues one Volley detail request per nonzero id. Each response parses the
 * details and either inserts the game, in forced mode, or updates the stored row and counts it.
 * Outside forced mode, count is compared with idList.size() on each answer, and finishRefresh
 * sends the done broadcast to the widget or to the favorites screen.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.ParseFromCursor;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;
import com.ralnetia.android.widget.SofaWidgetProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * IntentService that fetch detail data for every game that is current in My Games tab
 * 
 */
public class RefreshMyGames extends IntentService {

    /**
     * Ids handled by the current intent; the listeners read its size later to know when every
     * answer has arrived.
     */
    private ArrayList<Integer> idList;
    /**
     * Set to each game's detail URL in turn; the response listeners read this field when choosing
     * a parser.
     */
    private String url;
    /**
     * Number of answered ids in normal mode, reset to 0 per intent; forced mode never raises it.
     */
    private int count;
    /**
     * True only for a forced single-game request; with UPDATE it makes responses insert rather
     * than update.
     */
    private boolean FIRST_INSERT;
    private boolean UPDATE;
    private int appWidgetId = 0;
    private boolean refreshWidget = false;

    /**
     * List type passed back to the widget; defaults to the team list when the extra is missing.
     */
    private int listType;

    public static final String FORCE_UPDATE = "FORCE_UPDATE";
    public static final String FORCE_UPDATE_ID = "FORCE_UPDATE_ID";

    public static final String BACKGROUND_REFRESH_SERVICE = "BACKGROUND_REFRESH_SERVICE";

    public RefreshMyGames() {
        super("RefreshMyGames");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {

            // Only a widget-started intent carries appWidgetId; it routes the finish broadcast to
            // the widget.
            if(intent.hasExtra("appWidgetId")){
                appWidgetId = intent.getIntExtra("appWidgetId", 0);
                refreshWidget = true;

                listType = intent.getIntExtra(SofaWidgetProvider.LIST_TYPE, SofaWidgetProvider.TEAM_LIST);
            }

            // Forced mode refreshes one given id; the missing-id default of 0 leads to no request.
            if(intent.getBooleanExtra(FORCE_UPDATE, false)){
                idList = new ArrayList<Integer>();
                idList.add(intent.getIntExtra(FORCE_UPDATE_ID,0));
                UPDATE= intent.getBooleanExtra("UPDATE",false);
                FIRST_INSERT = true;
            }else{
                FIRST_INSERT = false;
                UPDATE = false;
                idList = refreshMyGames(this);
            }

            // Reset before any request so earlier intents' answers are not counted.
            count = 0;
            for(int gameID : idList){
                getDataFromServer(gameID);
            }

            // With no ids no listener ever runs, so the finish broadcast is sent right away.
            if(idList.size() == 0)
                finishRefresh();
        }
    }

    private ArrayList<Integer> refreshMyGames(Context context){

        ArrayList<Integer> idList = new ArrayList<Integer>();

        ContentResolver cr = context.getContentResolver();
        // The current time in milliseconds is appended to the query URI as its id.
        Uri uri = ContentUris.withAppendedId(DataBaseAPI.SELECT_TO_REFRESH, System.currentTimeMillis());

        Cursor cursor = cr.query(uri, null, null, null, null);

        if(cursor != null) {
            // On an empty cursor isAfterLast is already true, so the loop adds nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                idList.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return idList;
    }

    /**
     * Fetch game detail data with unique url for every game
     * @param gameID game ID
     */
    private void getDataFromServer(final int gameID){

        // Id 0 sends no request and never raises count.
        if(gameID != 0) {

            url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.DETAILS, "id", String.valueOf(gameID));

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            EventDetails eventDetails = null;

                            AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));
                            if(parser != null){
                                eventDetails = (EventDetails) parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
                            }

                            Event event = null;
                            if(eventDetails != null)
                                event = eventDetails.getEvent();

                            if(event != null) {
                                onLoadFinish(event, gameID);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A failed game counts as done, so the finish still follows the last answer.
                    if(!FIRST_INSERT && !UPDATE){
                        count++;
                        if(count == idList.size())
                            finishRefresh();
                    }
                }
            });
            // A shared tag lets all these detail requests be cancelled together.
            jsObjRequest.setTag(BACKGROUND_REFRESH_SERVICE);
            jsObjRequest.setShouldCache(false);

            RetryPolicy policy = new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);

            getRequestQueue().add(jsObjRequest);
        }
    }

    protected RequestQueue getRequestQueue() {
        return ApplicationSingleton.INSTANCE.getRequestQueue(this);
    }

    /**
     * send broadcast that informs the widget or FavoriteFragment that refreshing games is finished
     */
    private void finishRefresh(){
        Intent intent;
        if(refreshWidget){
            // Widget path: an explicit intent to SofaWidgetProvider carrying the list type and
            // widget id.
            intent = new Intent(getApplicationContext(), SofaWidgetProvider.class);
            intent.setAction(SofaWidgetProvider.REFRESH);
            intent.putExtra(SofaWidgetProvider.LIST_TYPE, listType);
            intent.putExtra("appWidgetId", appWidgetId);
            // Cleared so a later finish in this service goes to the favorites broadcast unless a
            // new widget intent sets it again.
            refreshWidget = false;
        }else {
            intent = new Intent();
            intent.setAction("com.ralnetia.android.fragments.FavoriteFragment.receiver");
        }
        sendBroadcast(intent);
    }

    private void onLoadFinish(Event event, int gameID) {

        // Forced mode inserts the event with all three flags false and counts nothing.
        if(FIRST_INSERT || UPDATE){
            DataBaseHelper.addToMyGames(this, event, false, false, false);
        }else {

            SofaArrayList oldList = new SofaArrayList();

            ContentResolver cr = this.getContentResolver();
            String selection = "_id = "+gameID;

            // Reads the stored row with this game's id to get the old event for comparison.
            Cursor cursor = cr.query(DataBaseAPI.EVENT_URI, null, selection, null, null);

            if(cursor != null) {

                ParseFromCursor.parseFromCursor(cursor, oldList, Event.Type.MY_GAMES);

                if(oldList.sizeWithoutSport() > 0){
                    for(Sport sport : oldList){
                        for(Tournament tournament : sport.getTournamentsList()){
                            for(Event oldEvent : tournament.getEventsList()){

                                if(event != null){
                                    DataBaseHelper.updateMyGames(this, event, oldEvent);
                                    // Example: three ids, two updated here and one failed in the
                                    // error listener, gives count 3 and one finish broadcast.
                                    count++;

                                    // The finish broadcast is sent only after every id has been
                                    // updated or has failed. Skipped ids and games missing from the
                                    // database never raise count.
                                    if(count == idList.size())
                                        finishRefresh();
                                }
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
