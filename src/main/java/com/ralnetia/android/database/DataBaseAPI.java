/*
 * Exposes a small SQLite database through a ContentProvider: each content URI under one authority
 * maps to a table or to a fixed raw SQL query over events and saved teams. onCreate only builds
 * the helper, and every query, insert, delete and update first gets the one cached writable
 * database from openDB. Each then dispatches on the static UriMatcher code. Events whose HOME_ID
 * or AWAY_ID is in MyTeamTable are kept out of the plain game listings and survive most event
 * deletions, while removing a team also removes its games. All public entry points are
 * synchronized on the provider instance, so calls run one at a time, and an unmatched URI yields a
 * null cursor or URI or a count of 0.
 */
package com.ralnetia.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

public class DataBaseAPI extends ContentProvider{
    /**
     * Match code used only by delete, where it removes EventsTable rows with the caller's own
     * selection and none of the saved-team guards the other event deletes apply.
     */
    static final int OLD_MY_TEAM_EVENT=14;

    /**
     * Filled once in the static block below; any path not registered there matches
     * UriMatcher.NO_MATCH, which falls through every switch in this class.
     */
    static private final UriMatcher sUriMatcher;

    private static final String AUTH="com.ralnetia.android.contentprovider";
    /**
     * Cached after the first successful open and reused by every later call; it stays null after a
     * failed open, so the next call tries again.
     */
    private SQLiteDatabase db;
    /**
     * Created in onCreate with version 15; openDB assumes it is already set.
     */
    DataBaseSQLiteHelper dbHelper;
    /**
     * Match codes returned by sUriMatcher; each must differ from the others and from
     * OLD_MY_TEAM_EVENT's 14, or two URIs would reach the same switch case.
     */
    private static final int EVENT=1;
    private static final int VOTE=2;
    private static final int MY_TEAM=3;
    private static final int SELECT_ALL_MY_GAMES_INT=4;
    private static final int SELECT_ALL_MY_GAMES_ONGOING_INT=5;
    private static final int SELECT_ALL_MY_TEAMS_INT=6;
    private static final int SELECT_EVENTS_TO_REFRESH=7;
    private static final int NOTIFICATIONS_SETTINGS=8;
    private static final int LEAGUES_FILTER=9;
    private static final int PENDING_NOTIFICATIONS=10;
    private static final int DELETE_ALL_MY_GAMES=11;
    private static final int DELETE_SELECTED_MY_GAMES=12;
    private static final int SELECT_MY_TEAM_BY_ID=13;
    private static final int SELECT_GAMES_OF_TEAM_FOR_DELETE_INT=16;


    // content provider URIs
    public static final Uri EVENT_URI=Uri.parse("content://"+AUTH+"/EventsTable");
    /**
     * Only delete handles this URI; query, insert and update ignore it.
     */
    public static final Uri OLD_MY_TEAM_EVENT_URI=Uri.parse("content://"+AUTH+"/EventsTable/old_events");
    public static final Uri VOTE_URI=Uri.parse("content://"+AUTH+"/VoteTable");
    public static final Uri MY_TEAM_URI=Uri.parse("content://"+AUTH+"/MyTeamTable");
    public static final Uri SELECT_ALL_MY_GAMES=Uri.parse("content://"+AUTH+"/EventsTable/MyTeamTable");
    public static final Uri SELECT_ALL_MY_GAMES_ONGOING=Uri.parse("content://" + AUTH + "/EventsTable/MyTeamTable/ongoing/");
    public static final Uri SELECT_ALL_MY_TEAMS=Uri.parse("content://"+AUTH+"/MyTeamTable/EventsTable");
    /**
     * The matcher expects a numeric segment after refresh/, so callers append the current time in
     * milliseconds before querying, and query reads it back as path segment 2.
     */
    public static final Uri SELECT_TO_REFRESH=Uri.parse("content://" + AUTH + "/EventsTable/refresh/");
    public static final Uri NOTIFICATION_SETTINGS_URI=Uri.parse("content://" + AUTH + "/NotificationSettings");
    public static final Uri LEAGUES_FILTER_URI=Uri.parse("content://" + AUTH + "/LeaguesFilter");
    public static final Uri PENDING_NOTIFICATIONS_URI=Uri.parse("content://" + AUTH + "/PendingNotifications");
    public static final Uri DELETE_ALL_MY_GAMES_URI=Uri.parse("content://" + AUTH + "/EventsTable/delete_all/");
    public static final Uri DELETE_SELECTED_MY_GAMES_URI=Uri.parse("content://" + AUTH + "/EventsTable/delete_finnished/");
    /**
     * query takes the team id from the selection argument, not from this path.
     */
    public static final Uri SELECT_MY_TEAM_BY_ID_URI=Uri.parse("content://" + AUTH + "/MyTeamTable/find/");
    public static final Uri SELECT_GAMES_OF_TEAM_FOR_DELETE=Uri.parse("content://" + AUTH + "/EventsTable/MyTeamTable/team_games/");

    static{
        sUriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTH, "EventsTable", EVENT);
        sUriMatcher.addURI(AUTH, "VoteTable", VOTE);
        sUriMatcher.addURI(AUTH, "MyTeamTable", MY_TEAM);
        sUriMatcher.addURI(AUTH, "EventsTable/MyTeamTable", SELECT_ALL_MY_GAMES_INT);
        sUriMatcher.addURI(AUTH, "EventsTable/MyTeamTable/ongoing/", SELECT_ALL_MY_GAMES_ONGOING_INT);
        sUriMatcher.addURI(AUTH, "MyTeamTable/EventsTable", SELECT_ALL_MY_TEAMS_INT);
        // The # wildcard matches only a numeric segment, which keeps the time spliced into the
        // refresh SQL to digits.
        sUriMatcher.addURI(AUTH, "EventsTable/refresh/#", SELECT_EVENTS_TO_REFRESH);
        sUriMatcher.addURI(AUTH, "NotificationSettings", NOTIFICATIONS_SETTINGS);
        sUriMatcher.addURI(AUTH, "LeaguesFilter", LEAGUES_FILTER);
        sUriMatcher.addURI(AUTH, "PendingNotifications", PENDING_NOTIFICATIONS);
        sUriMatcher.addURI(AUTH, "EventsTable/delete_all/", DELETE_ALL_MY_GAMES);
        sUriMatcher.addURI(AUTH, "EventsTable/delete_finnished/", DELETE_SELECTED_MY_GAMES);
        sUriMatcher.addURI(AUTH, "MyTeamTable/find/", SELECT_MY_TEAM_BY_ID);
        sUriMatcher.addURI(AUTH, "EventsTable/old_events", OLD_MY_TEAM_EVENT);
        sUriMatcher.addURI(AUTH, "EventsTable/MyTeamTable/team_games", SELECT_GAMES_OF_TEAM_FOR_DELETE_INT);
    }

    /**
     * Only builds the helper, so no database file is opened here. The database is opened lazily on
     * the first CRUD call, and the result is true whenever the helper exists.
     */
    public synchronized boolean onCreate(){
        Context context=getContext();
        if(this.dbHelper==null){
            this.dbHelper=new DataBaseSQLiteHelper(context, 15);
        }
        return this.dbHelper!=null;
    }

    /**
     * Any SQLiteException is logged to Crashlytics and turned into a null return, which every
     * caller treats as "do nothing": null cursor or URI, or a count of 0.
     */
    private synchronized SQLiteDatabase openDB(){
        SQLiteDatabase sqLiteDatabase = null;
        try {
            if(this.db==null){
                this.db=this.dbHelper.getWritableDatabase();
            }
            sqLiteDatabase=this.db;
        }catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return sqLiteDatabase;
    }

    /**
     * The table cases pass the caller's projection, selection, arguments and sort through and
     * register the cursor for change notifications on the request URI. The raw SQL cases ignore
     * most arguments and their cursors are not registered.
     */
    public synchronized Cursor query(Uri uri, String[] projections, String selection,
                                     String[] selectionArgs, String sortOrder){

        Cursor c=null;

        SQLiteQueryBuilder sqLiteQueryBuilder= new SQLiteQueryBuilder();

        // Affects only the builder-based cases; the raw SQL strings carry their own DISTINCT.
        sqLiteQueryBuilder.setDistinct(true);
        SQLiteDatabase dbb=openDB();
        if(dbb==null)
            return null;
        switch (sUriMatcher.match(uri)){

            case EVENT:
                sqLiteQueryBuilder.setTables("EventsTable");
                c=sqLiteQueryBuilder.query(dbb, projections, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Path segments are EventsTable, refresh and the time, so index 2 is the caller's
            // current time in milliseconds.
            case SELECT_EVENTS_TO_REFRESH:
                // ids of events due for a refresh at the given time in milliseconds
                String now=uri.getPathSegments().get(2);
                // Minimum age in milliseconds of LAST_UPDATE before an event counts as stale;
                // far-off games use this plus 3600000.
                int refreshRate=14900;
                // START_TIMESTAMP is in seconds and is multiplied by 1000 to compare with now.
                // Example: now 1000000000 and START_TIMESTAMP 1000300 give 300000 < 600000, and
                // LAST_UPDATE 999980000 gives 20000 > 14900, so the id is returned. A start
                // exactly 600000 ms away fits neither notstarted branch.
                String refreshSql="SELECT DISTINCT EventsTable._id"+
                        " FROM EventsTable"+
                        " WHERE (("+
                        "( STATUS_TYPE LIKE 'notstarted') AND ("+
                        "((START_TIMESTAMP*1000 ) - "+now+" ) < 600000 )"+
                        " AND (("+now+" - LAST_UPDATE) > "+refreshRate+" ))"+
                        " OR "+
                        "(( STATUS_TYPE LIKE 'notstarted') AND ("+
                        "((START_TIMESTAMP*1000) - "+now+") > 600000)"+
                        " AND (("+now+" - LAST_UPDATE) > ("+refreshRate+"+3600000)))"+
                        " OR "+
                        "(( STATUS_TYPE LIKE 'inprogress') AND ("+
                        "("+now+" - LAST_UPDATE) > "+refreshRate+" ))"+
                        ") ";

                // Projection, selection and sort order are not used; the result always has the
                // single _id column.
                c=dbb.rawQuery(refreshSql, null);
                break;
            case VOTE:
                sqLiteQueryBuilder.setTables("VoteTable");
                c=sqLiteQueryBuilder.query(dbb, projections, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case MY_TEAM:
                sqLiteQueryBuilder.setTables("MyTeamTable");
                c=sqLiteQueryBuilder.query(dbb, projections, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case NOTIFICATIONS_SETTINGS:
                sqLiteQueryBuilder.setTables("NotificationSettings");
                c=sqLiteQueryBuilder.query(dbb, projections, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case LEAGUES_FILTER:
                sqLiteQueryBuilder.setTables("LeaguesFilter");
                c=sqLiteQueryBuilder.query(dbb, projections, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case PENDING_NOTIFICATIONS:
                sqLiteQueryBuilder.setTables("PendingNotifications");
                c=sqLiteQueryBuilder.query(dbb, projections, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case SELECT_ALL_MY_GAMES_INT:
                // The LEFT JOIN with IS NULL keeps only events where neither HOME_ID nor AWAY_ID
                // is a saved team; all caller arguments are ignored and rows come earliest start
                // first.
                String s="SELECT DISTINCT EventsTable.* FROM EventsTable"+
                        " LEFT JOIN MyTeamTable ON "+
                        "HOME_ID = MyTeamTable._id OR "+
                        "AWAY_ID = MyTeamTable._id"+
                        " WHERE "+
                        "MyTeamTable._id IS NULL "+
                        "ORDER BY EventsTable.START_TIMESTAMP ASC";
                c=dbb.rawQuery(s, null);
                break;
            // Here selection is not a WHERE clause but the team id bound to the ? placeholder; a
            // null selection becomes the string "null" and matches nothing.
            case SELECT_GAMES_OF_TEAM_FOR_DELETE_INT:
                // Returns every event in which the given team plays at home or away, ordered by
                // start time.
                s="SELECT DISTINCT EventsTable.* FROM EventsTable"+
                        " LEFT JOIN MyTeamTable ON ("+
                        "HOME_ID = MyTeamTable._id) OR ("+
                        "AWAY_ID = MyTeamTable._id)"+
                        " WHERE "+
                        "MyTeamTable._id IS NOT NULL AND "+
                        "MyTeamTable._id = ? "+
                        "ORDER BY EventsTable.START_TIMESTAMP ASC";
                c=dbb.rawQuery(s, new String[]{String.valueOf(selection)});
              break;
            case SELECT_ALL_MY_GAMES_ONGOING_INT:
                // Same set as the all-games case, minus events whose STATUS_TYPE contains
                // finished, canceled or suspended. SQLite LIKE ignores ASCII case, so "Finished"
                // is excluded too.
                s="SELECT DISTINCT EventsTable.* FROM EventsTable"+
                        " LEFT JOIN MyTeamTable ON "+
                        "HOME_ID = MyTeamTable._id OR "+
                        "AWAY_ID = MyTeamTable._id"+
                        " WHERE "+
                        "(MyTeamTable._id IS NULL AND ( "+
                        "STATUS_TYPE NOT LIKE '%finished%' AND "+
                        "STATUS_TYPE NOT LIKE '%canceled%' AND "+
                        "STATUS_TYPE NOT LIKE '%suspended%' ) ) "+
                        "ORDER BY EventsTable.START_TIMESTAMP ASC";
                c=dbb.rawQuery(s, null);
                break;

            case SELECT_ALL_MY_TEAMS_INT:
                // An event with two saved teams joins twice, but both rows carry the same
                // EventsTable columns, so DISTINCT returns it once.
                s="SELECT DISTINCT EventsTable.* FROM EventsTable"+
                        " LEFT JOIN MyTeamTable ON "+
                        "HOME_ID = MyTeamTable._id OR "+
                        "AWAY_ID = MyTeamTable._id"+
                        " WHERE MyTeamTable._id IS NOT NULL "+
                        "ORDER BY EventsTable.START_TIMESTAMP ASC";
                c=dbb.rawQuery(s, null);
                break;
            // As with team games, selection carries the id value bound to ?, not a clause.
            case SELECT_MY_TEAM_BY_ID:
                s="SELECT DISTINCT "+
                        "MyTeamTable.* FROM "
                        +"MyTeamTable "+
                        "WHERE "+
                        "_id = ?";
                c=dbb.rawQuery(s, new String[]{String.valueOf(selection)});
                break;
            // Unmatched codes leave c null, which the caller receives as the result.
            default:
                break;

        }
        return c;
    }

    /**
     * Returns null for every URI, including the registered ones.
     */
    public synchronized String getType(Uri uri){
        return null;
    }

    /**
     * Returns the table's content URI with the new row id appended when that id is above 0.
     * Otherwise, on a failed or skipped insert, an unmatched URI or no database, it returns null.
     */
    public synchronized Uri insert(Uri uri, ContentValues contentValues){
        long rowID=0;
        Uri _uri=null;
        SQLiteDatabase dbb=openDB();
        if(dbb == null)
            return null;
        switch (sUriMatcher.match(uri)){
            case EVENT:
                // CONFLICT_REPLACE lets a re-downloaded event with an existing key overwrite the
                // stored row instead of failing.
                rowID=dbb.insertWithOnConflict("EventsTable", "0", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if(rowID>0)
                    _uri= ContentUris.withAppendedId(EVENT_URI, rowID);
                break;

            case VOTE:
                // Votes use CONFLICT_IGNORE, so a conflicting vote leaves the stored row as it is.
                rowID=dbb.insertWithOnConflict("VoteTable", "0", contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                if(rowID>0)
                    _uri= ContentUris.withAppendedId(VOTE_URI, rowID);
                break;
            case MY_TEAM:
                rowID=dbb.insertWithOnConflict("MyTeamTable", "0", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if(rowID>0)
                    _uri=ContentUris.withAppendedId(MY_TEAM_URI, rowID);
                break;
            case NOTIFICATIONS_SETTINGS:
                if(dbb!=null){rowID=dbb.insertWithOnConflict("NotificationSettings", "0", contentValues, SQLiteDatabase.CONFLICT_REPLACE);}
                if(rowID>0)
                    _uri=ContentUris.withAppendedId(NOTIFICATION_SETTINGS_URI, rowID);
                break;
            case LEAGUES_FILTER:
                // Any exception from this insert is logged to Crashlytics and swallowed, leaving
                // _uri null for the caller.
                try {
                    rowID = dbb.insertWithOnConflict("LeaguesFilter", "0", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    if(rowID>0)
                        _uri=ContentUris.withAppendedId(LEAGUES_FILTER_URI, rowID);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
            case PENDING_NOTIFICATIONS:
                // Plain insert with no conflict strategy, so a constraint failure simply yields no
                // URI.
                rowID=dbb.insert("PendingNotifications",
                        null, contentValues);
                if(rowID>0)
                    _uri=ContentUris.withAppendedId(PENDING_NOTIFICATIONS_URI, rowID);
                break;

        }

        return _uri;
    }

    /**
     * What the count means depends on the URI: rows removed for table deletes, a 0/1 success flag
     * for a single event, team rows only for MY_TEAM, and always 0 for the two bulk event
     * cleanups.
     */
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs){
        int count=0;
        SQLiteDatabase dbb=openDB();
        if (dbb==null)
            return 0;
        switch(sUriMatcher.match(uri)){

            case EVENT:
                // Selection holds the event id itself. The row is removed only if neither side of
                // the game is a saved team, so games of saved teams survive.
                String deleteQuery="DELETE FROM EventsTable"+
                        " WHERE ( "+
                        "_id = ?"+
                        " AND "+
                        "AWAY_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable ) "+
                        "AND "+
                        " HOME_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable ))";
                // execSQL reports no row count, so the result is worked out by looking the id up
                // again below.
                dbb.execSQL(deleteQuery, new Object[]{selection});

                String where="_id=?";
                // This re-enters the synchronized query method on the same thread, which Java
                // monitors allow. A count of 1 means the id is now absent, including when it never
                // existed, and 0 means a saved-team guard kept it.
                Cursor temp=query(EVENT_URI, null, where, new String[]{String.valueOf(selection)}, null);
                if(temp.getCount()==0)
                    count=1;
                else
                    count=0;
                temp.close();
                break;

            case OLD_MY_TEAM_EVENT:
                // Deletes with the caller's selection exactly as given; a null selection removes
                // every event.
                count=dbb.delete("EventsTable", selection, selectionArgs);
                break;

            case VOTE:
                count=dbb.delete("VoteTable", selection, selectionArgs);
                break;

            case MY_TEAM:
                // Selection is the team id. This deletes that team's games unless the opponent is
                // also a saved team. It runs while the team is still in MyTeamTable.
                String deleteGames="DELETE FROM EventsTable"+
                        " WHERE ("+
                        " HOME_ID = ?"+
                        " AND "+
                        "AWAY_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable )) "+
                        "OR ("+
                        " AWAY_ID = ?"+
                        " AND "+
                        "HOME_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable))";
                dbb.execSQL(deleteGames, new Object[]{selection, selection});
                // The returned count covers only the MyTeamTable rows removed, not the games
                // deleted just before.
                count=dbb.delete("MyTeamTable",
                        "_id = ?",
                        new String[]{selection});
                break;

            case LEAGUES_FILTER:
                count=dbb.delete("LeaguesFilter",
                        selection,
                        selectionArgs);
                break;

            case PENDING_NOTIFICATIONS:
                count=dbb.delete("PendingNotifications",
                        selection,
                        selectionArgs);
                break;
            case DELETE_ALL_MY_GAMES:
                // Removes every event not involving any saved team; count stays 0 because execSQL
                // returns nothing.
                String deleteQueryy="DELETE FROM EventsTable"+
                        " WHERE ( "+
                        "AWAY_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable ) "+
                        "AND "+
                        " HOME_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable ))";
                dbb.execSQL(deleteQueryy);
                break;
            case DELETE_SELECTED_MY_GAMES:
                // Same guard as the delete-all case, limited to statuses containing finished;
                // count is left at 0.
                String deleteQueryS="DELETE FROM EventsTable"+
                        " WHERE ( "+
                        "STATUS_TYPE LIKE '%finished%' "+
                        "AND "+
                        "AWAY_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable ) "+
                        "AND "+
                        " HOME_ID"+
                        " NOT IN (" +
                        "SELECT _id"+
                        " FROM MyTeamTable ))";
                dbb.execSQL(deleteQueryS);
                break;
        }
        return count;
    }

    /**
     * Each registered table is updated directly with the caller's values, selection and arguments.
     * The joined and special URIs fall through, and 0 is returned for them and when the database
     * cannot be opened.
     */
    public synchronized int update(Uri uri, ContentValues contentValues, String selection,String[] selectionArgs){
        int count=0;
        SQLiteDatabase dbb=openDB();
        if(dbb==null)
            return 0;

        switch (sUriMatcher.match(uri)){
            case EVENT:
                count=dbb.update("EventsTable", contentValues, selection, selectionArgs);
                break;

            case VOTE:
                count=dbb.update("VoteTable", contentValues, selection, selectionArgs);
                break;

            case MY_TEAM:
                count=dbb.update("MyTeamTable", contentValues, selection, selectionArgs);
                break;

            case NOTIFICATIONS_SETTINGS:
                count=dbb.update("NotificationSettings", contentValues, selection, selectionArgs);
                break;

            case LEAGUES_FILTER:
                count=dbb.update("LeaguesFilter",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            case PENDING_NOTIFICATIONS:
                count=dbb.update("PendingNotifications",
                        contentValues,
                        selection,
                        selectionArgs);
                break;

        }
        return count;
    }
}
