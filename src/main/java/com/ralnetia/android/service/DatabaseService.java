/*
 * Keeps the local lists of followed games and teams in step with user actions, writing through the
 * content provider URIs in DataBaseAPI. onHandleIntent reads an operation code and an id from the
 * intent and dispatches. Removals and direct team adds write at once, while game adds and synced
 * team adds first fetch details from the server through Volley and write from the response
 * listener. Many writes then start RegistrationService with the "sync" action or
 * InsertMyTeamService. Progress goes out as broadcasts: MY_TEAM_ACTION for team list changes, and
 * SYNC_END or REFRESH_END when the matching flag came with the intent.
 */
package com.ralnetia.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.SyncCounterReciver;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import org.json.JSONObject;

/**
 * Service that adds and removes games and teams
 * in the local database
 * 
 */

public class DatabaseService extends IntentService{

	/**
	 * Set to the service itself at the start of each intent; the listeners and the broadcast
	 * helpers send through it, so they rely on onHandleIntent having run first.
	 */
	private Context context;
	/**
	 * Both flags are overwritten by every intent handled, so a value read after the next intent
	 * arrives belongs to that newer intent.
	 */
	private boolean isSync = false;
	private boolean isRefresh = false;

	/**
	 * The no-argument constructor lets the system create the service; the string names its worker
	 * thread.
	 */
	public DatabaseService() {
		super("DatabaseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = this;

		// The ADD_MY_GAMES extra carries the operation code, not a game id; a missing code gives 0
		// and falls to the default branch, doing nothing. The game or team id comes from
		// BACKGROUND_SERVICE_EVENT, and only code 200 skips its work when that id is 0.
		int id = intent.getIntExtra("ADD_MY_GAMES", 0);
		// Server registration is requested unless the sender turns it off explicitly; the flag
		// only affects codes 200 and 201.
		boolean sendToServer = intent.getBooleanExtra("BACKGROUND_SERVICE_SEND_TO_SERVER", true);
		int backgroundService = intent.getIntExtra("BACKGROUND_SERVICE_EVENT", 0);
		isSync = intent.getBooleanExtra(SyncService.SYNC_FLAG, false);
		isRefresh = intent.getBooleanExtra(MyTeamService.REFRESH_FLAG, false);
		Log.d("RECIVER", "refresh data: " + isRefresh);
		switch (id) {
		case 200:
			if(backgroundService != 0){
			    addToMyGames(backgroundService,sendToServer);
            }
            break;
            case 201:
                removeFromMyGames(this, backgroundService,sendToServer);
                break;
            case 202:
                String sport = intent.getStringExtra("BACKGROUND_SERVICE_EVENT_SPORT");
                String teamName = intent.getStringExtra("BACKGROUND_SERVICE_EVENT_TEAM_NAME");
                addMyTeams(this, sport, teamName,backgroundService);
                break;
            case 203:
                removeFromMyTeams(this, backgroundService);
                break;
            case 204:
                addMyTeamsSync(this, backgroundService);
                break;
            case 205:
                removeFromMyTeamsSync(this, backgroundService);
                break;
		default:
			break;
		}
	}

	/**
	 * Removes a team during a sync without notifying the server or sending MY_TEAM_ACTION, unlike
	 * removeFromMyTeams; the team id, e.g. "42", is passed as the whole selection string with no
	 * selection arguments.
	 */
	private void removeFromMyTeamsSync(final Context context, int backgroundService) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(DataBaseAPI.MY_TEAM_URI, String.valueOf(backgroundService), null);
		if(isSync){
			serviceEndBroadcast();
		}
	}

	/**
	 * Fetches team details from the server and inserts the team into database
	 */
	private void addMyTeamsSync(final Context context, int backgroundService) {
		// The listeners read this intent's flags, not those of an intent handled later.
		final boolean isSync = this.isSync;
		// The request is asynchronous: onHandleIntent returns once it is queued, and the row is
		// written later in onResponse.
		String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.TEAM_DETAILS, "id", String
				.valueOf(backgroundService));
		JsonObjectRequest paramsReq = new JsonObjectRequest(Request.Method.GET,url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The parser is chosen by the request URL and its result is cast to MyTeamData, so
				// the parser for TEAM_DETAILS must yield that type; sport, id and name then fill
				// the same columns addMyTeams writes.
				AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));
				Object object = null;
				if (parser != null) {
					object = parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
				}
				MyTeamData myTeamData = (MyTeamData) object;
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("TEAM_SPORT", myTeamData.getSportName());
				values.put("_id", myTeamData.getId());
				values.put("TEAM_NAME", myTeamData.getName());
				cr.insert(DataBaseAPI.MY_TEAM_URI, values);

				// On success no SYNC_END is sent here; the sync flag goes to InsertMyTeamService
				// along with the team id as a string.
				Intent intent = new Intent(context, InsertMyTeamService.class);
				intent.putExtra("TEAM_ID_STRING", String.valueOf(myTeamData.getId()));
				intent.putExtra(SyncService.SYNC_FLAG,isSync);
				context.startService(intent);
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("MY_TEAM_ACTION");
				sendBroadcast(intentBroadcast);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Intent errorIntent = new Intent();
				errorIntent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
				// Here this is the anonymous error listener, so the popup title carries that inner
				// class's name.
				errorIntent.putExtra("TITLE_POPUP", this.getClass().getName());
				errorIntent.putExtra("SUBTITLE_POPUP", CalculateDate.INSTANCE.getFullTime(System
						.currentTimeMillis()));
				errorIntent.putExtra("INFO_POPUP", error.toString());
				context.sendBroadcast(errorIntent);
				// SYNC_END is still sent on failure, so a receiver waiting for sync ends hears
				// back from this request either way.
				if(isSync){
					serviceEndBroadcast();
				}
			}
		});
		// Responses are kept out of Volley's cache, so every call reaches the server.
		paramsReq.setShouldCache(false);
		// A 10000 ms timeout with one retry and backoff multiplier 1: the retry's timeout becomes
		// 10000 + 10000 × 1 = 20000 ms, after which onErrorResponse runs.
		paramsReq.setRetryPolicy(new DefaultRetryPolicy(10000,1,1));
		getRequestQueue().add(paramsReq);
	}

	/**
	 * Method to get generic RequestQueue
	 *
	 * @return RequestQueue
	 */
	protected RequestQueue getRequestQueue() {
		// Requests from this service go to the queue held by ApplicationSingleton.
		return ApplicationSingleton.INSTANCE.getRequestQueue(this);
	}

	/**
	 * Method used in background service when user adds game to MyGames list; fetches
	 * the event details and inserts the event into database
	 *
	 * @return always false
	 */
	public boolean addToMyGames(int backgroundService, final boolean sendToServer) {
		// The listeners read this intent's flags, not those of an intent handled later.
		final boolean isSync = this.isSync, isRefresh = this.isRefresh;
		// Fetches the DETAILS endpoint for the event id; the return value below says nothing about
		// the outcome, which is only known later in the listeners.
		String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.DETAILS, "id", String
				.valueOf(backgroundService));
		JsonObjectRequest paramsReq = new JsonObjectRequest(Request.Method.GET,url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));
				Object object = null;
				if (parser != null) {
					object = parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
				}
				// The parsed object must be EventDetails; its Event is flattened by fillValues and
				// written by insertEvent, which also starts the server sync.
				Event event = ((EventDetails) object).getEvent();

				insertEvent(event, sendToServer);
				// Both flags are answered on success and on failure alike, so each request
				// carrying them reports back either way.
				if(isSync){
					serviceEndBroadcast();
				}
				if(isRefresh){
					serviceRefreshBroadcast();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Intent errorIntent = new Intent();
				errorIntent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
				errorIntent.putExtra("TITLE_POPUP", this.getClass().getName());
				errorIntent.putExtra("SUBTITLE_POPUP", CalculateDate.INSTANCE.getFullTime(System.currentTimeMillis()));
				errorIntent.putExtra("INFO_POPUP", error.toString());
				context.sendBroadcast(errorIntent);
				if(isSync){
					serviceEndBroadcast();
				}
				if(isRefresh){
					serviceRefreshBroadcast();
				}
			}
		});
		paramsReq.setShouldCache(false);
		// Same policy as in addMyTeamsSync: 10 s, then one retry with a 20 s timeout.
		paramsReq.setRetryPolicy(new DefaultRetryPolicy(10000,1,1));
		getRequestQueue().add(paramsReq);
		return false;
	}

	/**
	 * This method removes selected game from MyGames list
	 */
	public void removeFromMyGames(Context context, int backgroundService,
			boolean sendToServer) {
		// Unlike adding, removal runs synchronously: the event id becomes the selection string,
		// e.g. "1234", and SYNC_END follows right after the delete.
		String selectionClause = String.valueOf(backgroundService);
		ContentResolver cr = context.getContentResolver();
		cr.delete(DataBaseAPI.EVENT_URI, selectionClause, null);
		if (sendToServer) {
			Intent service = new Intent(context, RegistrationService.class);
			service.setAction("sync");
			context.startService(service);
		}
		if(isSync){
			serviceEndBroadcast();
		}
	}

	/**
	 * Writes the team straight from the sport and name in the intent without asking the server.
	 * Every call starts InsertMyTeamService and a RegistrationService sync, then announces the
	 * change with MY_TEAM_ACTION; no SYNC_END is sent, though the sync flag is passed on.
	 */
	public void addMyTeams(Context context, String teamSport, String teamName, int teamID) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("TEAM_SPORT", teamSport);
		values.put("_id", teamID);
		values.put("TEAM_NAME", teamName);
		cr.insert(DataBaseAPI.MY_TEAM_URI, values);

		Intent intent = new Intent(context, InsertMyTeamService.class);
		intent.putExtra("TEAM_ID_STRING", String.valueOf(teamID));
		intent.putExtra(SyncService.SYNC_FLAG,isSync);
		context.startService(intent);
		Intent service = new Intent(context, RegistrationService.class);
		service.setAction("sync");
		context.startService(service);
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("MY_TEAM_ACTION");
		sendBroadcast(intentBroadcast);
	}

	/**
	 * Deletes the team by id and always notifies the server and MY_TEAM_ACTION listeners; the
	 * isSync flag is not consulted.
	 */
	public void removeFromMyTeams(Context context, int backgroundService) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(DataBaseAPI.MY_TEAM_URI, String.valueOf(backgroundService), null);
		Intent service = new Intent(context, RegistrationService.class);
		service.setAction("sync");
		context.startService(service);
		Intent intent = new Intent();
		intent.setAction("MY_TEAM_ACTION");
		sendBroadcast(intent);
	}

	/**
	 * Method used to fill ContentValues with the data of an Event
	 * 
	 * @param event
	 * @return ContentValues
	 */
	private static ContentValues fillValues(Event event) {
		// Flattens the event into one provider row keyed by _id; the tournament, its sport, both
		// teams and both scores must be non-null, since each is dereferenced without checks.
		ContentValues values = new ContentValues();
		values.put("_id", event.getId());
		values.put("SPORT_NAME", event.getTournament().getSport().getName());
		values.put("ROWS", event.getTournament().getSport().getRow());
		values.put("CATEGORY_NAME", event.getTournament().getCategoryName());
		values.put("FLAG_NAME", event.getTournament().getFlag());
		values.put("TOURNAMENT_NAME", event.getTournament().getTournamentName());
		values.put("CATEGORY_NAME_ID", event.getTournament().getCategoryId());
		values.put("TOURNAMENT_ID", event.getTournament().getTournamentId());
		values.put("STATUS_TYPE", event.getStatusType());
		values.put("STATUS_DESCRIPTION", event.getStatusDescription());
		values.put("VISIBLE", event.isVisible());
		values.put("WINNER_CODE", event.getWinnerCode());
		values.put("HOME_TEAM", event.getHomeTeam().getName());
		values.put("AWAY_TEAM", event.getAwayTeam().getName());
		values.put("HOME_ID", event.getHomeTeam().getId());
		values.put("AWAY_ID", event.getAwayTeam().getId());
		values.put("HOME_SCORE", event.getHomeScore().getCurrent());
		values.put("AWAY_SCORE", event.getAwayScore().getCurrent());
		values.put("START_TIMESTAMP", event.getStartTimestamp());
		values.put("P1GS", event.getHomeScore().getPoint());
		values.put("P2GS", event.getAwayScore().getPoint());
		values.put("SERVE", event.getServe());
		values.put("RED_CARD", event.getRedCard());
		values.put("P1", event.getHomeScore().getPeriodString());
		values.put("P2", event.getAwayScore().getPeriodString());
		values.put("P1_TIE_BREAK", event.getHomeScore().getTieBreakString());
		values.put("P2_TIE_BREAK", event.getAwayScore().getTieBreakString());
		values.put("LAST_PERIOD", event.getLastPeriod());
		values.put("SEASON_ID", event.getTournament().getSeasonId());
		values.put("TOURNAMENT_UNIQUE_ID", event.getTournament().getTournamentUniqueId());
		// LAST_UPDATE records when the row was built, in milliseconds since the epoch, not when
		// the event changed.
		values.put("LAST_UPDATE", System.currentTimeMillis());
		values.put("HIGHLIGHTS", event.isHighlights());
		// Sub-team columns are written only when both sub-teams are present; otherwise they are
		// left out of the row.
		if (event.getHomeTeam().getSubTeams() != null && event.getHomeTeam().getSubTeams().size() >= 2) {
			// Only the first two sub-teams are stored; any further entries are dropped.
			values.put("HOME_1_ID", event.getHomeTeam().getSubTeams().get(0).getId());
			values.put("HOME_2_ID", event.getHomeTeam().getSubTeams().get(1).getId());
			values.put("HOME_1_NAME", event.getHomeTeam().getSubTeams().get(0).getName());
			values.put("HOME_2_NAME", event.getHomeTeam().getSubTeams().get(1).getName());
		}
		if (event.getAwayTeam().getSubTeams() != null && event.getAwayTeam().getSubTeams().size() >= 2) {
			values.put("AWAY_1_ID", event.getAwayTeam().getSubTeams().get(0).getId());
			values.put("AWAY_2_ID", event.getAwayTeam().getSubTeams().get(1).getId());
			values.put("AWAY_1_NAME", event.getAwayTeam().getSubTeams().get(0).getName());
			values.put("AWAY_2_NAME", event.getAwayTeam().getSubTeams().get(1).getName());
		}
		values.put("HOME_OVERTIME", event.getHomeScore().getOvertime());
		values.put("HOME_PENALTIES", event.getHomeScore().getPenalties());
		values.put("HOME_AGGREGATED", event.getHomeScore().getAggregated());
		values.put("AWAY_OVERTIME", event.getAwayScore().getOvertime());
		values.put("AWAY_PENALTIES", event.getAwayScore().getPenalties());
		values.put("AWAY_AGGREGATED", event.getAwayScore().getAggregated());
		values.put("AGGREGATED_WINNER_CODE", event.getAggregateWinnerCode());
		return values;
	}

	/**
	 * Method used to insert Event to database
	 * 
	 * @param event
	 * @param sendToServer
	 */
	private void insertEvent(Event event, boolean sendToServer) {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(DataBaseAPI.EVENT_URI,null,null,null,null);
		cursor.close();
		ContentValues values = fillValues(event);
		// The insert uses the columns from fillValues; sendToServer decides whether a
		// RegistrationService sync with the "sync" action follows.
		cr.insert(DataBaseAPI.EVENT_URI, values);

		if (sendToServer) {
			Intent service = new Intent(this, RegistrationService.class);
			service.setAction("sync");
			context.startService(service);
		}
	}

	/**
	 * Broadcasts SYNC_END through the context field, so it must run after onHandleIntent has set
	 * that field.
	 */
	private void serviceEndBroadcast(){
		Intent intent = new Intent();
		intent.setAction(SyncCounterReciver.SYNC_END);
		context.sendBroadcast(intent);
	}

	/**
	 * Same as serviceEndBroadcast but with REFRESH_END, sent only from addToMyGames when the
	 * refresh flag was set.
	 */
	private void serviceRefreshBroadcast(){
		Intent intent = new Intent();
		intent.setAction(SyncCounterReciver.REFRESH_END);
		context.sendBroadcast(intent);
	}
}
