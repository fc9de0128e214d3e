/*
 * Static helpers that change the user's saved games, saved teams, pinned leagues and default
 * notification settings. Game and team adds and removes are not written here. Each one sends an
 * Intent to DatabaseService carrying an integer operation code under "ADD_MY_GAMES" (200 add game,
 * 201 remove game, 202 add team, 203 remove team) plus IDs, then broadcasts a widget update.
 * Before each such change, the matching cached ID list in ApplicationSingleton is set to null so
 * it gets rebuilt. Event rows, notification settings and pinned leagues are written directly
 * through the ContentResolver.
 */
package com.ralnetia.android.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.widget.Toast;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.PinnedLeaguesHelper;
import com.ralnetia.android.service.DatabaseService;
import com.ralnetia.android.service.MyTeamService;
import com.ralnetia.android.service.RegistrationService;
import com.ralnetia.android.service.SyncService;
import com.ralnetia.android.widget.SofaWidgetProvider;

//Help Class to Implement more Data Base Logic
public class DataBaseHelper {

    //Add / Remove From My Games

    synchronized public static boolean addToMyGames(Context context, Event event, boolean sendToServer, boolean sync, boolean isRefresh) {
        // The cached my-games IDs are dropped first. Because the method is synchronized on the
        // class, it runs one at a time with the other synchronized helpers here.
        ApplicationSingleton.INSTANCE.setMyGamesID(null);
        ContentResolver cr = context.getContentResolver();
        // Every saved game is counted. If the cursor is null, nothing is queued, the event is left
        // unchanged and the method still returns true.
        Cursor c = cr.query(DataBaseAPI.SELECT_ALL_MY_GAMES, null, null, null, null);
        if (c != null) {
            // The cap is 200 rows. With 199 saved the add goes ahead; with 200 the toast is shown,
            // the cursor is closed and false is returned before anything is queued.
            if ((c.getCount() >= 200)) {
                Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
                toast.setText(context.getString(R.string.max_my_games));
                toast.show();
                c.close();
                return false;
            }
            Intent backGroundServiceIntent = new Intent(context, DatabaseService.class);
            // Code 200 selects the add-game operation in DatabaseService. The other methods reuse
            // this same key for 201, 202 and 203.
            backGroundServiceIntent.putExtra("ADD_MY_GAMES", 200);
            backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_SEND_TO_SERVER", sendToServer);
            backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_EVENT", event.getId());
            // The sync and refresh flags are passed through under the keys that SyncService and
            // MyTeamService define.
            backGroundServiceIntent.putExtra(SyncService.SYNC_FLAG, sync);
            backGroundServiceIntent.putExtra(MyTeamService.REFRESH_FLAG, isRefresh);
            context.startService(backGroundServiceIntent);
            // The in-memory event is marked MY_GAMES as soon as the request is queued, before the
            // service has done its work.
            event.setType(Event.Type.MY_GAMES);
            updateWidget(context);
            c.close();
        }
        return true;
    }

    /**
     * There is no count check and no lookup. Code 201 is always queued, the event is set to EMPTY,
     * and the method returns 1 whether or not the game was saved.
     */
    synchronized public static int removeFromMyGames(Context context, Event event, boolean sendToServer) {
        ApplicationSingleton.INSTANCE.setMyGamesID(null);
        Intent backGroundServiceIntent = new Intent(context, DatabaseService.class);
        backGroundServiceIntent.putExtra("ADD_MY_GAMES", 201);
        backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_SEND_TO_SERVER", sendToServer);
        backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_EVENT", event.getId());
        context.startService(backGroundServiceIntent);
        event.setType(Event.Type.EMPTY);
        updateWidget(context);
        return 1;
    }

    //Add / Remove From My Teams

    synchronized public static boolean addMyTeams(Context context, String sport, String name, int id) {
        // This mirrors addToMyGames for teams. The cache is cleared, the team rows are counted,
        // and a null cursor skips everything while still returning true.
        ApplicationSingleton.INSTANCE.setMyTeamsID(null);
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);
        if (c != null) {

            // The team cap is 50. Reaching it shows the limit toast and returns false, and nothing
            // is sent to the service.
            if (c.getCount() >= 50) {
                Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
                toast.setText(context.getString(R.string.max_my_teams));
                toast.show();
                c.close();
                return false;
            }

            Intent backGroundServiceIntent = new Intent(context, DatabaseService.class);
            // Code 202 carries the team ID under the same event key, plus the sport and team name
            // as separate extras.
            backGroundServiceIntent.putExtra("ADD_MY_GAMES", 202);
            backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_EVENT", id);
            backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_EVENT_SPORT", sport);
            backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_EVENT_TEAM_NAME", name);
            context.startService(backGroundServiceIntent);

            // The success toast appears once the request is queued, not after the service
            // finishes.
            Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
            toast.setText(context.getString(R.string.add_my_team));
            toast.show();
            updateWidget(context);
            c.close();
        }

        return true;
    }

    /**
     * Code 203 is queued with only the team ID. The removal toast is then shown and 1 is returned
     * unconditionally.
     */
    public static int removeFromMyTeams(Context context, int id) {
        ApplicationSingleton.INSTANCE.setMyTeamsID(null);
        Intent backGroundServiceIntent = new Intent(context, DatabaseService.class);
        backGroundServiceIntent.putExtra("ADD_MY_GAMES", 203);
        backGroundServiceIntent.putExtra("BACKGROUND_SERVICE_EVENT", id);
        context.startService(backGroundServiceIntent);

        Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
        toast.setText(context.getString(R.string.remove_my_teams));
        toast.show();
        updateWidget(context);
        return 1;
    }


    /**
     * The full row is rebuilt from newEvent and updates the event row whose _ID matches. The
     * return value is the provider's count of updated rows, which is 0 if the event was never
     * stored.
     */
    synchronized public static int updateMyGames(Context context, Event newEvent, Event oldEvent) {

        ContentValues val = fillValues(newEvent);
        // The selection is built by joining the numeric ID into the string, with no selection
        // arguments.
        String where = BaseColumns._ID + " = " + newEvent.getId();
        ContentResolver rs = context.getContentResolver();

        // Record the finish time once, the first time the old event is seen past "inprogress"
        boolean isFinished = !oldEvent.getStatusType().equals("notstarted") && !oldEvent.getStatusType().equals("inprogress");
        // fillValues has already put newEvent's GAME_FINISHED value, and this put replaces it. For
        // example, if the old status is "finished" and its gameEnded is 0, the current time is
        // stored. If it is already nonzero, newEvent's value is kept.
        if (isFinished && oldEvent.getGameEnded() == 0) {
            val.put("GAME_FINISHED", System.currentTimeMillis());
        }

        return rs.update(DataBaseAPI.EVENT_URI, val, where, null);
    }

    /**
     * Each Event field is mapped to its column name. The tournament, sport, both teams and both
     * score objects must be non-null, or a NullPointerException is thrown.
     */
    private static ContentValues fillValues(Event event) {

        ContentValues val = new ContentValues();
        val.put(BaseColumns._ID, event.getId());
        val.put("SPORT_ID", event.getTournament().getSport().getId());
        val.put("SPORT_NAME", event.getTournament().getSport().getName());
        val.put("ROWS", event.getTournament().getSport().getRow());
        val.put("VISIBLE", event.isVisible());
        val.put("CATEGORY_NAME", event.getTournament().getCategoryName());
        val.put("CATEGORY_NAME_ID", event.getTournament().getCategoryId());
        val.put("TOURNAMENT_NAME", event.getTournament().getTournamentName());
        val.put("TOURNAMENT_ID", event.getTournament().getTournamentId());
        val.put("STATUS_TYPE", event.getStatusType());
        val.put("WINNER_CODE", event.getWinnerCode());
        val.put("STATUS_DESCRIPTION", event.getStatusDescription());
        val.put("HOME_TEAM", event.getHomeTeam().getName());
        val.put("AWAY_TEAM", event.getAwayTeam().getName());
        val.put("HOME_ID", event.getHomeTeam().getId());
        val.put("AWAY_ID", event.getAwayTeam().getId());
        val.put("HOME_SCORE", event.getHomeScore().getCurrent());
        val.put("AWAY_SCORE", event.getAwayScore().getCurrent());
        val.put("P1GS", event.getHomeScore().getPoint());
        val.put("P2GS", event.getAwayScore().getPoint());
        val.put("START_TIMESTAMP", event.getStartTimestamp());
        val.put("CURRENT_PERIOD", event.getCurrentPeriod());
        val.put("SERVE", event.getServe());
        val.put("RED_CARD", event.getRedCard());

        // Period and tie-break scores are stored as the strings that the score objects build, not
        // as separate columns.
        val.put("P1", event.getHomeScore().getPeriodString());
        val.put("P2", event.getAwayScore().getPeriodString());
        val.put("P1_TIE_BREAK", event.getHomeScore().getTieBreakString());
        val.put("P2_TIE_BREAK", event.getAwayScore().getTieBreakString());
        // LAST_UPDATE is stamped with the current time on every fill, not copied from the event.
        val.put("LAST_UPDATE", System.currentTimeMillis());
        val.put("HIGHLIGHTS", event.isHighlights());
        // This is overridden in updateMyGames when the old event first shows as finished.
        val.put("GAME_FINISHED", event.getGameEnded());
        val.put("FLAG_NAME", event.getTournament().getFlag());
        val.put("LAST_PERIOD", event.getLastPeriod());
        val.put("SEASON_ID", event.getTournament().getSeasonId());
        val.put("TOURNAMENT_UNIQUE_ID", event.getTournament().getTournamentUniqueId());

        // Sub-team columns are put only when both sub-teams are present. An update leaves columns
        // missing from the values unchanged, so earlier stored sub-team IDs and names stay in
        // place.
        if (event.getHomeTeam().getSubTeams() != null && event.getHomeTeam().getSubTeams().size() >= 2) {
            val.put("HOME_1_ID", event.getHomeTeam().getSubTeams().get(0).getId());
            val.put("HOME_2_ID", event.getHomeTeam().getSubTeams().get(1).getId());

            val.put("HOME_1_NAME", event.getHomeTeam().getSubTeams().get(0).getName());
            val.put("HOME_2_NAME", event.getHomeTeam().getSubTeams().get(1).getName());
        }
        if (event.getAwayTeam().getSubTeams() != null && event.getAwayTeam().getSubTeams().size() >= 2) {
            val.put("AWAY_1_ID", event.getAwayTeam().getSubTeams().get(0).getId());
            val.put("AWAY_2_ID", event.getAwayTeam().getSubTeams().get(1).getId());

            val.put("AWAY_1_NAME", event.getAwayTeam().getSubTeams().get(0).getName());
            val.put("AWAY_2_NAME", event.getAwayTeam().getSubTeams().get(1).getName());
        }

        // Overtime, penalties and aggregated scores are stored for both sides, along with the
        // aggregate winner code below.
        val.put("HOME_OVERTIME", event.getHomeScore().getOvertime());
        val.put("HOME_PENALTIES", event.getHomeScore().getPenalties());
        val.put("HOME_AGGREGATED", event.getHomeScore().getAggregated());

        val.put("AWAY_OVERTIME", event.getAwayScore().getOvertime());
        val.put("AWAY_PENALTIES", event.getAwayScore().getPenalties());
        val.put("AWAY_AGGREGATED", event.getAwayScore().getAggregated());

        val.put("AGGREGATED_WINNER_CODE", event.getAggregateWinnerCode());

        return val;
    }

    /**
     * Default notification rows are seeded from resources. The resource name for each sport is
     * built from its value: "ice-hockey" becomes "ice_hockey_notification_alias" and
     * "ice_hockey_notification_value". These are looked up as arrays in the "com.ralnetia.android"
     * package.
     */
    public static void populateDefaultSettings(Context context) {

        String[] sportValues = context.getResources().getStringArray(R.array.notification_sports_value);

        for (String sportString : sportValues) {
            // getIdentifier returns 0 when no such resource exists, and getStringArray(0) then
            // throws Resources.NotFoundException.
            int id = context.getResources().getIdentifier(sportString.replace("-", "_") + "_notification_alias", "array", "com.ralnetia.android");
            String[] nameValues = context.getResources().getStringArray(id);

            id = context.getResources().getIdentifier(sportString.replace("-", "_") + "_notification_value", "array", "com.ralnetia.android");
            String[] valuesValues = context.getResources().getStringArray(id);

            // The alias and value arrays are paired by index. The value array must be at least as
            // long as the alias array, or an ArrayIndexOutOfBoundsException is thrown.
            for (int j = 0; j < nameValues.length; j++) {
                ContentValues val = new ContentValues();

                val.put("SportName", sportString);
                val.put("NotificationName", nameValues[j]);
                // Only the exact string "true" gives true. Any other text, including "TRUE", is
                // stored as false.
                val.put("NotificationValue", valuesValues[j].equals("true"));
                ContentResolver cr = context.getContentResolver();
                // One insert is made per notification, so calling the method again issues the same
                // inserts again.
                cr.insert(DataBaseAPI.NOTIFICATION_SETTINGS_URI, val);
            }
        }

    }

    /**
     * The inserted row holds only _ID, set to the tournament ID. The toast is shown regardless of
     * what the insert returns.
     */
    public static void addPinnedLeague(Context context, int id) {
        ContentValues val = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        val.put(BaseColumns._ID, id);
        cr.insert(DataBaseAPI.LEAGUES_FILTER_URI, val);

        Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
        toast.setText(context.getString(R.string.add_pinned));
        toast.show();

    }

    /**
     * The row is deleted by _ID, and the toast is shown even if no row matched.
     */
    public static void removePinnedLeague(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        String where = BaseColumns._ID + " = " + id;
        cr.delete(DataBaseAPI.LEAGUES_FILTER_URI, where, null);

        Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);
        toast.setText(context.getString(R.string.remove_pinned));
        toast.show();
    }

    /**
     * Toggles a tournament's pinned state based on whether its ID is already in the leagues filter
     * table.
     */
    public static void pinnedLeagueLogic(Context context, Tournament tournament) {

        // The cached pinned list is cleared before the change. loadPinnedList at the end then
        // repopulates it.
        ApplicationSingleton.INSTANCE.setPinnedLeaguesList(null);
        ContentResolver cr = context.getContentResolver();
        String where = BaseColumns._ID + " = " + tournament.getTournamentId();
        Cursor cursor = cr.query(DataBaseAPI.LEAGUES_FILTER_URI, null, where, null, null);

        if (cursor != null) {
            // Zero matching rows means the tournament is not pinned, so it gets added. Otherwise
            // it is removed, and the Tournament object's flag is updated to match.
            if (cursor.getCount() == 0) {
                addPinnedLeague(context, tournament.getTournamentId());
                tournament.setPinned(true);
            } else {
                removePinnedLeague(context, tournament.getTournamentId());
                tournament.setPinned(false);
            }

            // After either change, RegistrationService is started with the action "sync". This is
            // skipped when the cursor is null.
            Intent syncIntent = new Intent(context, RegistrationService.class);
            syncIntent.setAction("sync");
            context.startService(syncIntent);
            cursor.close();
        }

        // The pinned list is reloaded even when the query returned null and nothing changed.
        PinnedLeaguesHelper.loadPinnedList(context);
    }

    /**
     * Sends an explicit broadcast to SofaWidgetProvider with the standard app-widget update action
     * string. It adds a flag marking this class as the sender but includes no widget IDs.
     */
    private static void updateWidget(Context context) {
        Intent myWidgetIntent = new Intent(context, SofaWidgetProvider.class);
        myWidgetIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        myWidgetIntent.putExtra(SofaWidgetProvider.FROM_DATABASE_HELPER, true);
        context.sendBroadcast(myWidgetIntent);
    }

}
