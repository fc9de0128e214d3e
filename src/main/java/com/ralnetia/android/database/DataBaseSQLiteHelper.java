/*
 * Manages the SQLite file ralnetia.db. onCreate builds six tables, and onUpgrade compares the old
 * and new schema versions to choose between a full rebuild and in-place column and settings
 * changes. The two rebuild paths first read the saved my-games event ids and my-teams rows, then
 * drop every table and call onCreate. They restore that data asynchronously, by starting services
 * or queuing Volley requests whose callbacks write through a content resolver, so the tables stay
 * empty until that work finishes. The stored Context is shared by all of these steps.
 */
package com.ralnetia.android.database;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;
import com.ralnetia.android.service.DatabaseService;
import com.ralnetia.android.service.MyTeamService;
import com.ralnetia.android.service.RefreshMyGames;
import com.ralnetia.android.widget.SofaWidgetProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Opens ralnetia.db and rebuilds or migrates its tables. Upgrade paths that drop tables refill
 * them later through network requests and services rather than by copying rows.
 */
public class DataBaseSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Context given to the constructor. onUpgrade and its helpers use it to read string arrays,
	 * start services, send the widget broadcast and reach the shared request queue, so it must
	 * stay usable for as long as an upgrade or its callbacks can run.
	 */
	Context context;

	// Constructor
	public DataBaseSQLiteHelper(Context context, int version) {
		// SQLiteOpenHelper compares the caller's version with the one stored in the file. A higher
		// value makes it call onUpgrade with both numbers, and those numbers select the migration
		// branches below.
		super(context, "ralnetia.db", null, version);
		this.context = context;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so the rebuild paths can drop tables and call this
	 * method again. Any table that was not dropped is left untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This definition has 50 columns. onUpgrade relies on that count to tell whether the seven
		// overtime, penalty and aggregate columns at the end are already present.
		String CREAT_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS EventsTable ( "
				+ "_id INTEGER PRIMARY KEY, "
				+ "SPORT_NAME TEXT, "
				+ "SPORT_ID INTEGER, "
				+ "ROWS INTEGER, "
				+ "CATEGORY_NAME TEXT, "
				+ "CATEGORY_NAME_ID INTEGER, "
				+ "TOURNAMENT_NAME INTEGER, "
				+ "TOURNAMENT_ID INTEGER, "
				+ "STATUS_DESCRIPTION TEXT, "
				+ "STATUS_TYPE TEXT, "
				+ "VISIBLE BOOLEAN, "
				+ "WINNER_CODE INTEGER, "
				+ "HOME_TEAM TEXT, "
				+ "AWAY_TEAM TEXT, "
				+ "HOME_ID INTEGER, "
				+ "AWAY_ID INTEGER, "
				+ "HOME_SCORE INTEGER, "
				+ "AWAY_SCORE INTEGER, "
				+ "P1GS TEXT, "
				+ "P2GS TEXT, "
				+ "P1 TEXT, "
				+ "P2 TEXT, "
				+ "P1_TIE_BREAK TEXT, "
				+ "P2_TIE_BREAK TEXT, "
				+ "CURRENT_PERIOD INTEGER, "
				+ "START_TIMESTAMP LONG, "
				+ "SERVE INTEGER, "
				+ "RED_CARD TEXT, "
				+ "LAST_UPDATE LONG, "
				+ "GAME_FINISHED LONG, "
				+ "FLAG_NAME TEXT, "
				+ "HIGHLIGHTS BOOLEAN, "
				+ "LAST_PERIOD TEXT, "
				+ "SEASON_ID INTEGER, "
				+ "TOURNAMENT_UNIQUE_ID INTEGER, "
				+ "HOME_1_ID INTEGER, "
				+ "HOME_2_ID INTEGER, "
				+ "AWAY_1_ID INTEGER, "
				+ "AWAY_2_ID INTEGER, "
				+ "HOME_1_NAME TEXT, "
				+ "HOME_2_NAME TEXT, "
				+ "AWAY_1_NAME TEXT, "
				+ "AWAY_2_NAME TEXT, "
				+ "HOME_OVERTIME INTEGER, "
				+ "HOME_PENALTIES INTEGER, "
				+ "HOME_AGGREGATED INTEGER, "
				+ "AWAY_OVERTIME INTEGER, "
				+ "AWAY_PENALTIES INTEGER, "
				+ "AWAY_AGGREGATED INTEGER, "
				+ "AGGREGATED_WINNER_CODE INTEGER"
				+ ");";
		db.execSQL(CREAT_TABLE_EVENT);

		String CREATE_MY_TEAM_TABLE = "CREATE TABLE IF NOT EXISTS MyTeamTable ( "
				+ "_id INTEGER PRIMARY KEY, "
				+ "TEAM_NAME TEXT, "
				+ "TEAM_SPORT TEXT, "
				+ "KEY_ORDER INTEGER"
				+ " );";
		db.execSQL(CREATE_MY_TEAM_TABLE);

		String CREATE_VOTE_TABLE = "CREATE TABLE IF NOT EXISTS VoteTable ( "
				+ "_id INTEGER PRIMARY KEY, "
				+ "CHOICE TEXT"
                + ");";
		db.execSQL(CREATE_VOTE_TABLE);

		String CREATE_LEAGUES_FILTER_TABLE = "CREATE TABLE IF NOT EXISTS LeaguesFilter (_id INTEGER PRIMARY KEY"
				+ ");";
		db.execSQL(CREATE_LEAGUES_FILTER_TABLE);

		String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS NotificationSettings ( "
				+ "_id INTEGER PRIMARY KEY, "
				+ "SportName TEXT, "
				+ "NotificationName TEXT, "
				+ "NotificationValue BOOLEAN" + ");";
		db.execSQL(CREATE_NOTIFICATION_TABLE);

		// AUTOINCREMENT stops SQLite from reusing the _id of a deleted pending notification,
		// unlike the plain INTEGER PRIMARY KEY tables above.
		String CREATE_PUSH_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS PendingNotifications ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "NotificationID INTEGER, "
				+ "NotificationTitle TEXT, "
				+ "Message TEXT, "
				+ "Status TEXT" + ");";
		db.execSQL(CREATE_PUSH_NOTIFICATION_TABLE);

	}

	/**
	 * The first if-chain picks at most one structural migration, and each later check runs
	 * independently, so one upgrade can pass through several steps. For example, 10 to 15 rebuilds
	 * every table through updateToV4 and then applies the version-15 aussie-rules change, while 11
	 * to 12 adds the missing event columns and inserts prestart and lineups settings.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any upgrade from below 11 to above 10 takes the full rebuild, which already creates the
		// current EventsTable columns.
		if (oldVersion < 11 && newVersion > 10) {
			updateToV4(db);
		} else if (oldVersion < 9) {
			// No type is given, so SQLite adds HIGHLIGHTS without a declared affinity.
			String ALTER_MY_GAMES_TABLE = "ALTER TABLE EventsTable ADD COLUMN HIGHLIGHTS";
			db.execSQL(ALTER_MY_GAMES_TABLE);
		} else if (oldVersion <= 8){
			updateToNewSofa(db);
		}

		if ( (oldVersion == 11 && newVersion >= 12) || (oldVersion == 13 && newVersion >= 14)) {

			// The events table already has all 50 columns when it is up to date
			Cursor cursor = db.rawQuery("SELECT * FROM EventsTable",null);
			if (cursor != null) {
				// 50 matches the full onCreate schema. Any other count is treated as a table that
				// lacks the seven columns added next, for example 43 + 7 = 50.
				if (cursor.getColumnCount() == 50) {
					//Do nothing
				} else {
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN HOME_OVERTIME");
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN HOME_PENALTIES");
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN HOME_AGGREGATED");
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN AWAY_OVERTIME");
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN AWAY_PENALTIES");
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN AWAY_AGGREGATED");
					db.execSQL("ALTER TABLE EventsTable ADD COLUMN AGGREGATED_WINNER_CODE");

					//Recreate the leagues filter table, keeping its ids
					db.execSQL("CREATE TABLE IF NOT EXISTS TEMP_LEAGUES (_id INTEGER PRIMARY KEY)");
					db.execSQL("INSERT INTO TEMP_LEAGUES SELECT _id FROM LeaguesFilter");
					db.execSQL("DROP TABLE IF EXISTS LeaguesFilter");
					db.execSQL("ALTER TABLE TEMP_LEAGUES RENAME TO LeaguesFilter");

					ContentValues cv = new ContentValues();
					cv.put("SportName", "waterpolo");
					cv.put("NotificationName", "period_score");
					cv.put("NotificationValue", true);
					// LIKE without wildcards works as a case-insensitive equality match. The
					// matching waterpolo period_start row is rewritten to period_score, enabled,
					// instead of a new row being added.
					String whereClause = "SportName LIKE 'waterpolo' AND NotificationName LIKE 'period_start'";
					db.update("NotificationSettings", cv, whereClause, null);

					ContentValues cvAus = new ContentValues();
					cvAus.put("SportName", "aussie-rules");
					cvAus.put("NotificationName", "current_score");
					cvAus.put("NotificationValue", false);
					// Inserted without checking for an existing row, since NotificationSettings
					// has no unique constraint on sport and notification name.
					db.insert("NotificationSettings", null, cvAus);
				}
				cursor.close();
			}
		}

		// Version 11 gets these rows whatever the target version; version 12 gets them only when
		// moving to 13 or later.
		if (oldVersion == 11 || (oldVersion == 12 && newVersion >= 13) ){
			String[]  sportList = context.getResources().getStringArray(R.array.notification_sports_value);
			for (String sports : sportList) {
				insertNewNotificationSettings(sports,"prestart",db);
			}

			// Only the first entry of notification_sports_value receives the lineups setting.
			String  sport = context.getResources().getStringArray(R.array.notification_sports_value)[0];
			insertNewNotificationSettings(sport,"lineups",db);
		}

		if (oldVersion < 15 && newVersion >= 15) {
			String whereClause = "SportName = 'aussie-rules' AND NotificationName = 'period_start'";
			String updateSettings = "SportName = 'aussie-rules' AND NotificationName = 'current_score'";
			// A failure here is sent to Crashlytics and swallowed, so onUpgrade still returns
			// normally and the helper records the new version.
			try {
				db.delete("NotificationSettings", whereClause, null);

				ContentValues cv = new ContentValues();
				cv.put("NotificationValue", false);
				db.update("NotificationSettings", cv, updateSettings, null);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

	}

	/**
	 * The ids are read before the drops because nothing else keeps them. After onCreate, each
	 * saved event and team is fetched again through newRequest, whose callbacks refill the new
	 * tables.
	 */
	private void updateToV4(SQLiteDatabase db) {

		context.getContentResolver();

		//Get the ids of all the events that are in my games
		Cursor cursor = db.rawQuery("SELECT DISTINCT _id FROM EventsTable ", null);
		ArrayList<Integer> myGamesId = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Add the event id to my games id list
				myGamesId.add(cursor.getInt(0));
			} while (cursor.moveToNext());
		}

		//Get the teams that the user has inside the my teams section
		ArrayList<MyTeamData> teamList = new ArrayList<>();
		if (cursor != null) cursor.close();
		cursor = db.rawQuery("SELECT * FROM MyTeamTable", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Columns are read by position from SELECT *, which depends on the old table
				// listing _id, TEAM_NAME and TEAM_SPORT first.
				teamList.add(new MyTeamData(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Drop the old tables
		db.execSQL("DROP TABLE IF EXISTS EventsTable");
		db.execSQL("DROP TABLE IF EXISTS MyTeamTable");
		db.execSQL("DROP TABLE IF EXISTS VoteTable");
		db.execSQL("DROP TABLE IF EXISTS LeaguesFilter");
		db.execSQL("DROP TABLE IF EXISTS NotificationSettings");
		db.execSQL("DROP TABLE IF EXISTS PendingNotifications");

		// Create the new tables
		onCreate(db);

		//Re-add desired events in my games
		for (int eventId : myGamesId) {
			newRequest(eventId, false);
		}

		//Add The desired team to my teams.
		if (!teamList.isEmpty()) {
			for (MyTeamData team : teamList) {
				// A team with id 0 is skipped and gets no request.
				if (team.getId() == 0) continue;
				newRequest(team.getId(), true);
			}
		}
	}

	/**
	 * Reads distinct ids from the ID column of eventsTableNew and team rows by column name from
	 * myteamTable, then drops and recreates the tables. The saved data is handed to services
	 * rather than to newRequest.
	 */
	private void updateToNewSofa(SQLiteDatabase db) {
		//Select all Event Ids
		String[] columns = new String[]{"ID"};
		ArrayList<Integer> myGamesList = new ArrayList<>();
		ArrayList<MyTeamData> myTeamsList = new ArrayList<>();

		// Event ids
		Cursor myGamesCursor = db.query(true, "eventsTableNew", columns, null, null, null, null, null, null);
		if (myGamesCursor.moveToFirst()) {
			do {
				Integer myGame = myGamesCursor.getInt(0);
				myGamesList.add(myGame);
			} while (myGamesCursor.moveToNext());
		}
		myGamesCursor.close();

		// All Teams
		columns = new String[]{"_id", "TEAM_NAME", "TEAM_SPORT"};
		Cursor myTeamsCursor = db.query(true, "myteamTable", columns, null, null, null, null, null, null);
		if (myTeamsCursor.moveToFirst()) {
			do {
				MyTeamData team = new MyTeamData(myTeamsCursor.getInt(myTeamsCursor.getColumnIndex("_id")),
						myTeamsCursor.getString(myTeamsCursor.getColumnIndex("TEAM_NAME")), myTeamsCursor.getString(myTeamsCursor.getColumnIndex("TEAM_SPORT")));
				myTeamsList.add(team);
			} while (myTeamsCursor.moveToNext());
		}
		myTeamsCursor.close();

		// Drop the old tables
		db.execSQL("DROP TABLE IF EXISTS EventsTable");
		db.execSQL("DROP TABLE IF EXISTS MyTeamTable");
		db.execSQL("DROP TABLE IF EXISTS VoteTable");
		db.execSQL("DROP TABLE IF EXISTS LeaguesFilter");
		db.execSQL("DROP TABLE IF EXISTS NotificationSettings");
		db.execSQL("DROP TABLE IF EXISTS PendingNotifications");

		// Create the new tables
		onCreate(db);

		// Both helpers only start services, one per saved entry, so the restore runs after
		// onUpgrade has returned.
		insertOldMyGames(myGamesList);
		insertOldMyTeams(myTeamsList);
	}

	/**
	 * Each event id gets its own RefreshMyGames start with FORCE_UPDATE set and the id as
	 * FORCE_UPDATE_ID. An empty list starts nothing.
	 */
	private void insertOldMyGames(ArrayList<Integer> myGameList){
		for (Integer game : myGameList) {
			Intent refreshService = new Intent(context, RefreshMyGames.class);
			refreshService.putExtra("FORCE_UPDATE", true);
			refreshService.putExtra("FORCE_UPDATE_ID", game);
			context.startService(refreshService);
		}
	}

	private void insertOldMyTeams(ArrayList<MyTeamData> myTeamsList){
		for (MyTeamData team : myTeamsList) {
			Intent getTeam = new Intent(context, DatabaseService.class);
			getTeam.putExtra("ADD_MY_GAMES", 202);
			// The team's id, sport and name are all passed, so the service receives the whole row
			// read before the drop.
			getTeam.putExtra("BACKGROUND_SERVICE_EVENT", team.getId());
			getTeam.putExtra("BACKGROUND_SERVICE_EVENT_SPORT", team.getSportName());
			getTeam.putExtra("BACKGROUND_SERVICE_EVENT_TEAM_NAME", team.getName());
			context.startService(getTeam);
		}
	}

	//Make a request to add an event or team to my games or my teams respectively.
	private void newRequest(final int id, final boolean isTeam) {
		// Both URLs are built and isTeam picks one; for example, id 42 with isTeam false gives the
		// base URL plus "/map/event/42".
		String urlTeam = URLBuilder.getBaseURL() + "/map/team/" + String.valueOf(id);
		String urlEvent = URLBuilder.getBaseURL() + "/map/event/" + String.valueOf(id);
		String url = urlTeam;
		if (!isTeam) url = urlEvent;
		final String finalUrl = url;

		JsonObjectRequest requestNew = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AbstractParser parser;

						// The parser is chosen by URL, so team and event responses go through
						// different parsers. A null parser or null result skips the write, but the
						// widget broadcast below is still sent.
						parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(finalUrl));
						Object parsedObject = null;

						if (parser != null)
							parsedObject = parser.parse(response, finalUrl, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

						if (parsedObject != null) {
							if (isTeam) {
								ContentResolver cr = context.getContentResolver();
								ContentValues value = new ContentValues();
								// The result is cast to MyTeamData and inserted through
								// DataBaseAPI.MY_TEAM_URI, not the onUpgrade database handle,
								// because this callback runs after the request completes.
								value.put("_id", ((MyTeamData) parsedObject).getId());
								value.put("TEAM_NAME", ((MyTeamData) parsedObject).getName());
								value.put("TEAM_SPORT", ((MyTeamData) parsedObject).getSportName());
								cr.insert(DataBaseAPI.MY_TEAM_URI, value);

								Intent checkTeamService = new Intent(context, MyTeamService.class);
								context.startService(checkTeamService);
							} else {
								try {
									Intent refreshService = new Intent(context, RefreshMyGames.class);
									refreshService.putExtra("FORCE_UPDATE", true);
									// The event parser's result is unboxed as an int event id. If
									// it is not an Integer, the exception is logged and no refresh
									// is started.
									refreshService.putExtra("FORCE_UPDATE_ID", (int) parsedObject);
									refreshService.putExtra("UPDATE", true);
									context.startService(refreshService);
								} catch (Exception e) {
									Crashlytics.logException(e);
								}
							}
						}
						// Sent after every successful response, whether or not anything was
						// parsed. FROM_DATABASE_HELPER marks the broadcast as coming from this
						// class.
						Intent widgetService = new Intent(context, SofaWidgetProvider.class);
						widgetService.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						widgetService.putExtra(SofaWidgetProvider.FROM_DATABASE_HELPER, true);
						context.sendBroadcast(widgetService);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only printed, and the event or team is then not restored.
				error.printStackTrace();
			}
		});

		requestNew.setShouldCache(false);
		requestNew.setRetryPolicy(
				new DefaultRetryPolicy(10000, 1, 1.0f));
		ApplicationSingleton.INSTANCE.getRequestQueue(context).add(requestNew);
	}

	/**
	 * Adds one enabled setting row per call. With no unique constraint, calling it for a pair that
	 * already exists leaves two rows.
	 */
	private void insertNewNotificationSettings(String sport, String flag, SQLiteDatabase db) {
		ContentValues cvtwo = new ContentValues();
		cvtwo.put("SportName", sport);
		cvtwo.put("NotificationName", flag);
		cvtwo.put("NotificationValue", true);
		db.insert("NotificationSettings", null, cvtwo);
	}
}
