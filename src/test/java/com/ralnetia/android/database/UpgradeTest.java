/*
 * Checks three database upgrade paths against the StandInServer rule. The first turns the old
 * app's preference flags into NotificationSettings rows through UpdateHelper.checkForUpdate. The
 * second runs the version 15 onUpgrade step on the aussie-rules settings. The third cuts
 * EventsTable back to its version 13 shape and checks that a starred game is still stored once the
 * database is opened again. Every assertion reads settings through the content resolver by way of
 * value, so they check what the provider serves rather than the raw tables.
 */
package com.ralnetia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.UpdateHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up one setting with LIKE on sport and notification name and returns the int in the
     * fourth column of the first row. It returns -1 when no row matches, so -1 means the row is
     * absent, not that the notification is off.
     */
    private int value(String sport, String name) {
        Cursor cursor = app.getContentResolver().query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null,
                "SportName LIKE ? AND NotificationName LIKE ?", new String[]{sport, name}, null);
        int value = cursor.moveToFirst() ? cursor.getInt(3) : -1;
        cursor.close();
        return value;
    }

    @Test
    public void theOldAppsNotificationFlagsComeIntoTheDatabase() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the old app kept "<sport><index>" flags; index 1 of football is "halftime"
        prefs.edit().putString("PREF_FIRST_RUN", "yes").putBoolean("football1", false).commit();

        // The test expects this call to turn the false football1 flag into a 0 for halftime and
        // leave start at its default of 1. It also expects the call to delete both old keys and to
        // set PREF_FIRST_RUN_V3 to false.
        UpdateHelper.checkForUpdate(app);

        assertEquals(0, value("football", "halftime"));
        assertEquals(1, value("football", "start"));
        assertFalse(prefs.contains("PREF_FIRST_RUN"));
        assertFalse(prefs.contains("football1"));
        assertFalse(prefs.getBoolean("PREF_FIRST_RUN_V3", true));
    }

    @Test
    public void version15DropsAussieRulesPeriodStartsAndMutesItsScores() {
        // Defaults are written first so that current_score rows exist for the upgrade to change.
        // Football's row staying at 1 shows that only aussie-rules is muted.
        DataBaseHelper.populateDefaultSettings(app);
        SQLiteDatabase db = new DataBaseSQLiteHelper(app, 15).getWritableDatabase();
        db.execSQL("INSERT INTO NotificationSettings (SportName, NotificationName, NotificationValue) VALUES ('aussie-rules', 'period_start', 1)");

        // onUpgrade is called directly with 14 and 15, so only that one step runs on the already
        // open database.
        new DataBaseSQLiteHelper(app, 15).onUpgrade(db, 14, 15);

        assertEquals(-1, value("aussie-rules", "period_start"));
        assertEquals(0, value("aussie-rules", "current_score"));
        assertEquals(1, value("football", "current_score"));
    }

    @Test
    public void aVersion13EventsTableGetsTheColumnsThatStarringAGameWrites() throws Exception {
        // the events table as version 13 left it, without the seven columns of version 14
        SQLiteDatabase db = new DataBaseSQLiteHelper(app, 15).getWritableDatabase();
        List<String> columns = new ArrayList<>();
        Cursor events = db.rawQuery("SELECT * FROM EventsTable", null);
        columns.addAll(Arrays.asList(events.getColumnNames()));
        events.close();
        columns.removeAll(Arrays.asList("HOME_OVERTIME", "HOME_PENALTIES", "HOME_AGGREGATED", "AWAY_OVERTIME",
                "AWAY_PENALTIES", "AWAY_AGGREGATED", "AGGREGATED_WINNER_CODE"));
        // The current table has 50 columns, and dropping the seven version-14 columns leaves 43.
        // This count must change whenever EventsTable gains or loses a column.
        assertEquals(43, columns.size());
        // The table is rebuilt by copying the kept columns, dropping the old table and renaming
        // the copy, because this is how the seven columns are removed while the rows are kept.
        db.execSQL("CREATE TABLE OldEvents AS SELECT " + String.join(", ", columns) + " FROM EventsTable");
        db.execSQL("DROP TABLE EventsTable");
        db.execSQL("ALTER TABLE OldEvents RENAME TO EventsTable");
        // The database is stamped with version 13 and closed, so the next SQLiteOpenHelper that
        // opens it sees an older version and upgrades from 13.
        db.setVersion(13);
        db.close();

        // starring Arsenal - Chelsea writes the game with those columns
        Event game = new Event(new Tournament(new Sport())) { };
        game.setId(1001);
        DataBaseHelper.addToMyGames(app, game, false, false, false);
        // addToMyGames finishes through a started service. Each poll therefore runs the pending
        // started services and then checks whether the first row of EVENT_URI has id 1001.
        StandInServer.waitFor(() -> {
            StandInServer.runStartedServices();
            Cursor stored = app.getContentResolver().query(DataBaseAPI.EVENT_URI, null, null, null, null);
            boolean saved = stored.moveToFirst() && stored.getInt(0) == 1001;
            stored.close();
            return saved;
        });
    }
}
