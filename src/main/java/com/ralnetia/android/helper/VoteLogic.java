/*
 * Tracks one event's crowd vote: whether this device already voted, recording a new vote locally
 * and on the server, and the totals a DetailsFragment shows. The constructor reads any earlier
 * choice from the vote table. vote sets the in-memory flag and choice, stores a row and posts the
 * choice. After the request, the public votes field holds either the server's parsed totals or, on
 * failure, a local count, and fragment.populateView is called to redraw.
 */
package com.ralnetia.android.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.fragments.DetailsFragment;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteLogic {

    /**
     * Sport names for which no draw outcome is offered, filled once by the static block below.
     */
    private static ArrayList<String> sportsWithNoDraw = new ArrayList<String>();
    private Context context;
    private Event event;
    public EventDetails.Vote votes;
    public EventDetails.Odds odds;
    /**
     * userVoted and userVoteChoice are loaded by the constructor and overwritten by vote, and the
     * choice stays null until a vote exists.
     */
    private boolean userVoted = false;
    private String userVoteChoice;

    public VoteLogic(Context context, Event event) {
        this.context = context;
        this.event = event;
        // Only a row whose _id equals the event id counts, and column 1 of that row is read as the
        // earlier choice.
        String selection = "_id = " + event.getId();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(DataBaseAPI.VOTE_URI, null, selection, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                userVoted = true;
                userVoteChoice = cursor.getString(1);
            }
            cursor.close();
        }
    }

    static {
        sportsWithNoDraw.add("american-football");
        sportsWithNoDraw.add("baseball");
        sportsWithNoDraw.add("basketball");
        sportsWithNoDraw.add("darts");
        sportsWithNoDraw.add("snooker");
        sportsWithNoDraw.add("tennis");
        sportsWithNoDraw.add("volleyball");
        sportsWithNoDraw.add("ice-hockey");
    }

    public void vote(String selectedOutcome, final DetailsFragment fragment){
        // Local state is set before any network call, so hasUserVoted returns true at once even if
        // the request fails later.
        userVoted = true;
        userVoteChoice = selectedOutcome;
        saveVoteToDatabase(selectedOutcome);
        sendVoteToServer(selectedOutcome, fragment);
    }

    public boolean isSportWithNoDraw(){
        // This is an exact, case-sensitive match, so the sport name must be in the lowercase
        // hyphenated form listed above.
        return sportsWithNoDraw.contains(event.getTournament().getSport().getName());
    }

    public boolean hasUserVoted(){
        return userVoted;
    }

    public String getUserVoteChoice(){
        return userVoteChoice;
    }

    private void saveVoteToDatabase(String selectedOutcome){
        ContentValues values = new ContentValues();
        values.put("_id", event.getId());
        values.put("CHOICE", selectedOutcome);
        ContentResolver cr = context.getContentResolver();
        // Stores one row per event id with the chosen outcome, which the constructor reads back on
        // a later visit.
        cr.insert(DataBaseAPI.VOTE_URI, values);
    }

    private void sendVoteToServer(String selectedOutcome, final DetailsFragment fragment){
        JSONObject postParams = new JSONObject();
        // A JSON failure is only logged, and the request is still sent with whatever fields were
        // set.
        try {
            postParams.put("uuid", ApplicationSingleton.INSTANCE.getUuid(context));
            postParams.put("vote", selectedOutcome);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Event id 123 gives the base URL plus "/event/123/vote", and the same string later
        // selects the response parser.
        String URL = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.VOTE, "id", String.valueOf(event.getId()));
        final String finalURL = URL;
        JsonObjectRequest voteRequest = new JsonObjectRequest(Request.Method.POST, URL, postParams,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("RRRRRR", "respons");
                AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(finalURL));
                // When no parser matches the URL, the response is dropped and the view is not
                // refreshed.
                if (parser != null) {
                    Object object = parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
                    votes = ((EventDetails.Vote) object);
                    fragment.populateView();
                }
            }
        }, createErrorListener(selectedOutcome, fragment));
        // Caching is off so each vote is posted. The policy allows a 10000 ms timeout, one retry
        // and a backoff multiplier of 1.0.
        voteRequest.setShouldCache(false);
        voteRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1, 1.0f));
        ApplicationSingleton.INSTANCE.getRequestQueue(context).add(voteRequest);
    }

    private Response.ErrorListener createErrorListener(final String selectedOutcome, final DetailsFragment fragment){
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // If decoding the server's bytes throws, body keeps this default and code is set
                // to "Exception" as well.
                String body = "Exception";
                String code = null;
                try {
                    if (error instanceof NoConnectionError) {
                        code = "No Internet";
                        body = "No Internet";
                    } else if (error instanceof TimeoutError) {
                        code = "Timeout";
                        body = "Timeout";
                    } else if (error.networkResponse != null) {
                        code = "" + error.networkResponse.statusCode;
                        body = new String(error.networkResponse.data, "utf-8");
                    } else {
                        code = "Error";
                        body = "Error";
                    }
                } catch (Exception e) {
                    code = "Exception";
                }
                // Each failure is sent as an analytics event that carries the code and body.
                EasyTracker easyTracker = EasyTracker.getInstance(context);
                easyTracker.send(MapBuilder.createEvent(
                        "Developers",
                        "VoteLogic",
                        "Code: " + code + " ,Body: " + body,
                        null).build());

                // Without server totals, the chosen outcome is counted locally so the user's vote
                // still shows. With no totals yet and outcome "X", a zeroed Vote ends with voteX
                // at 1, and outcomes other than "1", "X" or "2" change no count.
                if (votes == null)
                    votes = new EventDetails.Vote(0, 0, 0);

                if (selectedOutcome.equals("1")) {
                    votes.vote1++;
                } else if (selectedOutcome.equals("X")) {
                    votes.voteX++;
                } else if (selectedOutcome.equals("2")) {
                    votes.vote2++;
                }
                fragment.populateView();
            }
        };
    }

}
