/*
 * Defines the SQLite schema as constants: the database file name and version, and for six tables a
 * table name, column-name strings, zero-based column index constants and a CREATE TABLE IF NOT
 * EXISTS statement built by joining those names. In every table the index constants follow the
 * order in which the create statement lists its columns, so a cursor that returns all columns in
 * table order, as SELECT * does, can be read by position. Changing a column therefore means
 * updating the name constant, the create statement and every later index together.
 */
package com.ralnetia.android.database;

import android.provider.BaseColumns;

/**
 * Constant holder only; its nested classes group the names and indexes for one table each.
 */
public class DataBaseContract {

    /**
     * Schema version number; a change to any create statement below does not reach an already
     * created table unless something acts on a changed version.
     */
    public static final int DATABASE_VERSION = 15;

    public static final String DATABASE_NAME = "ralnetia.db";

    /**
     * Table with a single id column, so each row records just one id value.
     */
    public abstract static class LeaguesFilter implements BaseColumns {

        /**
         * Private constructor, with the class abstract, keeps this constant holder from being
         * instantiated.
         */
        private LeaguesFilter() {}

        public static final String TABLE_NAME = "LeaguesFilter";
        /**
         * Resolves to the BaseColumns _ID name, "_id", the id column name Android cursor adapters
         * look for.
         */
        public static final String KEY_ID = _ID;

        /**
         * Position of _id in a cursor over all columns; as the only column it is always 0.
         */
        public static final int ID_COLUMN = 0;

        /**
         * INTEGER PRIMARY KEY makes _id the SQLite rowid, so inserting an id that is already
         * present fails under the default conflict rule instead of adding a second row.
         */
        public static final String LeaguesFilterTableSQLCreateStatement = "CREATE TABLE IF NOT EXISTS " +
                LeaguesFilter.TABLE_NAME + " (" +
                LeaguesFilter.KEY_ID + " INTEGER PRIMARY KEY" +
                ");";
    }

    /**
     * Queued notifications: a local row id plus the notification's own number, title, message and
     * status text.
     */
    public abstract static class PendingNotifications implements BaseColumns {

        public static final String TABLE_NAME = "PendingNotifications";
        public static final String KEY_ID = _ID;
        /**
         * Separate from _id, which SQLite assigns; this column holds whatever notification number
         * the caller stores, and the schema places no uniqueness rule on it.
         */
        public static final String KEY_NOTIFICATION_ID = "NotificationID";
        public static final String KEY_TITLE = "NotificationTitle";
        public static final String KEY_MESSAGE = "Message";
        public static final String KEY_STATUS = "Status";

        //Kolone
        public static final int COLUMN_ID = 0;
        /**
         * Indexes 1 to 4 match the create statement order: NotificationID, NotificationTitle,
         * Message, Status.
         */
        public static final int COLUMN_NOTIFICATION_ID = 1;
        public static final int COLUMN_TITLE = 2;
        public static final int COLUMN_MESSAGE = 3;
        public static final int COLUMN_STATUS = 4;


        /**
         * AUTOINCREMENT makes SQLite hand out ids above every id used so far, so an id freed by a
         * deleted row is not given again.
         */
        public static final String PendingNotificationsTableSQLCreateStatement = "CREATE TABLE IF NOT EXISTS " +
                PendingNotifications.TABLE_NAME + " ( " +
                PendingNotifications.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PendingNotifications.KEY_NOTIFICATION_ID + " INTEGER, " +
                PendingNotifications.KEY_TITLE + " TEXT, " +
                PendingNotifications.KEY_MESSAGE + " TEXT, " +
                PendingNotifications.KEY_STATUS + " TEXT" +
                ");";
    }

    /**
     * One row per event, holding names, ids, scores, period data, timestamps and flags for that
     * event, with _id as its key.
     */
    public abstract static class EventsTable implements BaseColumns {

        private EventsTable() {
        }

        public static final String TABLE_NAME = "EventsTable";
        public static final String KEY_ID = _ID;
        /**
         * The stored column name is "ROWS"; although declared here right after KEY_ID, it sits at
         * position 3 in the create statement, after the two sport columns.
         */
        public static final String KEY_ROWS = "ROWS";
        public static final String KEY_SPORT_NAME = "SPORT_NAME";
        public static final String KEY_SPORT_ID = "SPORT_ID";
        public static final String KEY_CATEGORY_NAME = "CATEGORY_NAME";
        /**
         * The stored column name is "CATEGORY_NAME_ID", so raw SQL and projections must use that
         * string rather than one built from the constant's name.
         */
        public static final String KEY_CATEGORY_ID = "CATEGORY_NAME_ID";
        public static final String KEY_TOURNAMENT_NAME = "TOURNAMENT_NAME";
        public static final String KEY_TOURNAMENT_ID = "TOURNAMENT_ID";
        public static final String KEY_STATUS_DESCRIPTION = "STATUS_DESCRIPTION";
        public static final String KEY_STATUS_TYPE = "STATUS_TYPE";
        public static final String KEY_VISIBLE = "VISIBLE";
        public static final String KEY_WINNER_CODE = "WINNER_CODE";
        public static final String KEY_HOME_TEAM = "HOME_TEAM";
        public static final String KEY_AWAY_TEAM = "AWAY_TEAM";
        public static final String KEY_HOME_ID = "HOME_ID";
        public static final String KEY_AWAY_ID = "AWAY_ID";
        public static final String KEY_HOME_SCORE = "HOME_SCORE";
        public static final String KEY_AWAY_SCORE = "AWAY_SCORE";
        /**
         * The stored names for the home and away point columns are "P1GS" and "P2GS", different
         * from the P1 and P2 columns declared just below.
         */
        public static final String KEY_HOME_POINT = "P1GS";
        public static final String KEY_AWAY_POINT = "P2GS";
        public static final String KEY_P1 = "P1";
        public static final String KEY_P2 = "P2";
        public static final String KEY_P1_TIE_BREAK = "P1_TIE_BREAK";
        public static final String KEY_P2_TIE_BREAK = "P2_TIE_BREAK";
        public static final String KEY_CURRENT_PERIOD = "CURRENT_PERIOD";
        public static final String KEY_START_TIMESTAMP = "START_TIMESTAMP";
        public static final String KEY_SERVE = "SERVE";
        public static final String KEY_RED_CARD = "RED_CARD";
        public static final String KEY_LAST_UPDATE = "LAST_UPDATE";
        public static final String KEY_GAME_FINISHED = "GAME_FINISHED";
        public static final String KEY_FLAG_NAME = "FLAG_NAME";
        public static final String KEY_HIGHLIGHTS = "HIGHLIGHTS";
        public static final String KEY_LAST_PERIOD = "LAST_PERIOD";
        public static final String KEY_SEASON_ID = "SEASON_ID";
        public static final String KEY_TOURNAMENT_UNIQUE_ID = "TOURNAMENT_UNIQUE_ID";
        public static final String KEY_HOME_1_ID = "HOME_1_ID";
        public static final String KEY_HOME_2_ID = "HOME_2_ID";
        public static final String KEY_AWAY_1_ID = "AWAY_1_ID";
        public static final String KEY_AWAY_2_ID = "AWAY_2_ID";
        public static final String KEY_HOME_1_NAME = "HOME_1_NAME";
        public static final String KEY_HOME_2_NAME = "HOME_2_NAME";
        public static final String KEY_AWAY_1_NAME = "AWAY_1_NAME";
        public static final String KEY_AWAY_2_NAME = "AWAY_2_NAME";
        public static final String KEY_HOME_OVERTIME = "HOME_OVERTIME";
        public static final String KEY_HOME_PENALTIES = "HOME_PENALTIES";
        public static final String KEY_HOME_AGGREGATED = "HOME_AGGREGATED";
        public static final String KEY_AWAY_OVERTIME = "AWAY_OVERTIME";
        public static final String KEY_AWAY_PENALTIES = "AWAY_PENALTIES";
        public static final String KEY_AWAY_AGGREGATED = "AWAY_AGGREGATED";
        public static final String KEY_AGGREGATED_WINNER_CODE = "AGGREGATED_WINNER_CODE";


        /**
         * Cursor positions when all 50 columns come back in table order. Example: HOME_SCORE is
         * the seventeenth column in the create statement, so it is read at index 16.
         */
        public static final int ID_COLUMN = 0;
        public static final int SPORT_NAME_COLUMN = 1;
        public static final int SPORT_ID_COLUMN = 2;
        public static final int ROWS_COLUMN = 3;
        public static final int CATEGORY_NAME_COLUMN = 4;
        public static final int CATEGORY_ID_COLUMN = 5;
        public static final int TOURNAMENT_NAME_COLUMN = 6;
        public static final int TOURNAMENT_ID_COLUMN = 7;
        public static final int STATUS_DESCRIPTION_COLUMN = 8;
        public static final int STATUS_TYPE_COLUMN = 9;
        public static final int VISIBLE_COLUMN = 10;
        public static final int WINNER_CODE_COLUMN = 11;
        public static final int HOME_TEAM_COLUMN = 12;
        public static final int AWAY_TEAM_COLUMN = 13;
        public static final int HOME_ID_COLUMN = 14;
        public static final int AWAY_ID_COLUMN = 15;
        public static final int HOME_SCORE_COLUMN = 16;
        public static final int AWAY_SCORE_COLUMN = 17;
        public static final int HOME_POINT_COLUMN = 18;
        public static final int AWAY_POINT_COLUMN = 19;
        public static final int P1_COLUMN = 20;
        public static final int P2_COLUMN = 21;
        public static final int P1_TIE_BREAK_COLUMN = 22;
        public static final int P2_TIE_BREAK_COLUMN = 23;
        public static final int CURRENT_PERIOD_COLUMN = 24;
        public static final int START_TIMESTAMP_COLUMN = 25;
        public static final int SERVE_COLUMN = 26;
        public static final int RED_CARD_COLUMN = 27;
        public static final int LAST_UPDATE_COLUMN = 28;
        public static final int GAME_FINISHED_COLUMN = 29;
        public static final int FLAG_NAME_COLUMN = 30;
        public static final int HIGHLIHTS_COLUMN = 31;
        public static final int LAST_PERIOD_COLUMN = 32;
        public static final int SEASON_ID_COLUMN = 33;
        public static final int TOURNAMENT_UNIQUE_ID_COLUMN = 34;
        public static final int HOME_1_ID_COLUMN = 35;
        public static final int HOME_2_ID_COLUMN = 36;
        public static final int AWAY_1_ID_COLUMN = 37;
        public static final int AWAY_2_ID_COLUMN = 38;
        public static final int HOME_1_NAME_COLUMN = 39;
        public static final int HOME_2_NAME_COLUMN = 40;
        public static final int AWAY_1_NAME_COLUMN = 41;
        public static final int AWAY_2_NAME_COLUMN = 42;
        public static final int HOME_OVERTIME_COLUMN = 43;
        public static final int HOME_PENALTIES_COLUMN = 44;
        public static final int HOME_AGGREGATED_COLUMN = 45;
        public static final int AWAY_OVERTIME_COLUMN = 46;
        public static final int AWAY_PENALTIES_COLUMN = 47;
        public static final int AWAY_AGGREGATED_COLUMN = 48;
        /**
         * Last position, 49, for the aggregated winner code column, which is the final column in
         * the create statement.
         */
        public static final int AGGREGATED_WINNER_CODE = 49;


        /**
         * Equals the highest index, 49, plus one; it must move with any column that is added or
         * removed.
         */
        public static final int TOTAL_NUMBER_OF_COLUMNS = 50;

        /**
         * Column order here fixes every index above. SQLite gives the declared types LONG and
         * BOOLEAN numeric affinity, so timestamps and flags are kept as numbers; booleans put
         * through ContentValues arrive as 1 or 0. Point, tie-break and period values are TEXT, so
         * they come back as strings.
         */
        public static final String EventsTableSQLCreateStatement =
                "CREATE TABLE IF NOT EXISTS " +
                        EventsTable.TABLE_NAME + " ( " +
                        EventsTable.KEY_ID + " INTEGER PRIMARY KEY, " +
                        EventsTable.KEY_SPORT_NAME + " TEXT, " +
                        EventsTable.KEY_SPORT_ID + " INTEGER, " +
                        EventsTable.KEY_ROWS + " INTEGER, " +
                        EventsTable.KEY_CATEGORY_NAME + " TEXT, " +
                        EventsTable.KEY_CATEGORY_ID + " INTEGER, " +
                        EventsTable.KEY_TOURNAMENT_NAME + " INTEGER, " +
                        EventsTable.KEY_TOURNAMENT_ID + " INTEGER, " +
                        EventsTable.KEY_STATUS_DESCRIPTION + " TEXT, " +
                        EventsTable.KEY_STATUS_TYPE + " TEXT, " +
                        EventsTable.KEY_VISIBLE + " BOOLEAN, " +
                        EventsTable.KEY_WINNER_CODE + " INTEGER, " +
                        EventsTable.KEY_HOME_TEAM + " TEXT, " +
                        EventsTable.KEY_AWAY_TEAM + " TEXT, " +
                        EventsTable.KEY_HOME_ID + " INTEGER, " +
                        EventsTable.KEY_AWAY_ID + " INTEGER, " +
                        EventsTable.KEY_HOME_SCORE + " INTEGER, " +
                        EventsTable.KEY_AWAY_SCORE + " INTEGER, " +
                        EventsTable.KEY_HOME_POINT + " TEXT, " +
                        EventsTable.KEY_AWAY_POINT + " TEXT, " +
                        EventsTable.KEY_P1 + " TEXT, " +
                        EventsTable.KEY_P2 + " TEXT, " +
                        EventsTable.KEY_P1_TIE_BREAK + " TEXT, " +
                        EventsTable.KEY_P2_TIE_BREAK + " TEXT, " +
                        EventsTable.KEY_CURRENT_PERIOD + " INTEGER, " +
                        EventsTable.KEY_START_TIMESTAMP + " LONG, " +
                        EventsTable.KEY_SERVE + " INTEGER, " +
                        EventsTable.KEY_RED_CARD + " TEXT, " +
                        EventsTable.KEY_LAST_UPDATE + " LONG, " +
                        EventsTable.KEY_GAME_FINISHED + " LONG, " +
                        EventsTable.KEY_FLAG_NAME + " TEXT, " +
                        EventsTable.KEY_HIGHLIGHTS + " BOOLEAN, " +
                        EventsTable.KEY_LAST_PERIOD + " TEXT, " +
                        EventsTable.KEY_SEASON_ID + " INTEGER, " +
                        EventsTable.KEY_TOURNAMENT_UNIQUE_ID + " INTEGER, " +
                        EventsTable.KEY_HOME_1_ID + " INTEGER, " +
                        EventsTable.KEY_HOME_2_ID + " INTEGER, " +
                        EventsTable.KEY_AWAY_1_ID + " INTEGER, " +
                        EventsTable.KEY_AWAY_2_ID + " INTEGER, " +
                        EventsTable.KEY_HOME_1_NAME + " TEXT, " +
                        EventsTable.KEY_HOME_2_NAME + " TEXT, " +
                        EventsTable.KEY_AWAY_1_NAME + " TEXT, " +
                        EventsTable.KEY_AWAY_2_NAME + " TEXT, " +
                        EventsTable.KEY_HOME_OVERTIME + " INTEGER, " +
                        EventsTable.KEY_HOME_PENALTIES + " INTEGER, " +
                        EventsTable.KEY_HOME_AGGREGATED + " INTEGER, " +
                        EventsTable.KEY_AWAY_OVERTIME + " INTEGER, " +
                        EventsTable.KEY_AWAY_PENALTIES + " INTEGER, " +
                        EventsTable.KEY_AWAY_AGGREGATED + " INTEGER, " +
                        EventsTable.KEY_AGGREGATED_WINNER_CODE + " INTEGER" +
                        ");";

    }

    /**
     * Stores one choice string per _id, so each id can hold only one vote.
     */
    public abstract static class VoteTable implements BaseColumns {

        private VoteTable() {}

        public static final String TABLE_NAME = "VoteTable";
        public static final String KEY_ID = _ID;
        /**
         * The stored column name is "CHOICE".
         */
        public static final String KEY_USER_CHOICE = "CHOICE";

        public static final int ID_COLUMN = 0;
        public static final int USER_CHOICE_COLUMN = 1;


        /**
         * With _id as INTEGER PRIMARY KEY, writing a second vote for the same id needs an update
         * or a replace-style insert; a plain insert fails on the duplicate key.
         */
        public static final String VoteTableSQLCreateStatement = "CREATE TABLE IF NOT EXISTS " +
                VoteTable.TABLE_NAME + " ( " +
                VoteTable.KEY_ID + " INTEGER PRIMARY KEY, " +
                VoteTable.KEY_USER_CHOICE + " TEXT" +
                ");";
    }

    // tabela koja brine o timovima koje je korisnik odabrao
    public abstract static class MyTeamTable implements BaseColumns {

        /**
         * Private constructor keeps this constant holder from being instantiated.
         */
        private MyTeamTable() {}

        // naziv tabele
        public static final String TABLE_NAME = "MyTeamTable";
        // naziv id kolone
        public static final String KEY_ID = _ID;
        // naziv kolone za ime tima
        public static final String KEY_TEAM_NAME = "TEAM_NAME";
        // naziv kolone za sport kome tim pripada
        public static final String KEY_TEAM_SPORT = "TEAM_SPORT";
        /**
         * The stored column name is literally "KEY_ORDER"; it holds an integer position for each
         * selected team.
         */
        public static final String KEY_ORDER = "KEY_ORDER";

        public static final int ID_COLUMN = 0;
        public static final int TEAM_NAME_COLUMN = 1; // kolona za ime tima
        public static final int TEAM_SPORT_COLUMN = 2; // sport kojem pripada
        /**
         * Index 3, last in the create statement, after name and sport.
         */
        public static final int ORDER_COLUMN = 3;


        /**
         * The team name and sport are plain TEXT with no uniqueness rule, so the same team can be
         * stored more than once under different ids.
         */
        public static final String MyTeamTableSQLCreateStatement = "CREATE TABLE IF NOT EXISTS " +
                MyTeamTable.TABLE_NAME + " ( " +
                MyTeamTable.KEY_ID + " INTEGER PRIMARY KEY, " +
                MyTeamTable.KEY_TEAM_NAME + " TEXT, " +
                MyTeamTable.KEY_TEAM_SPORT + " TEXT, " +
                MyTeamTable.KEY_ORDER + " INTEGER " +
                ");";

    }

    //tabela koja se brine o notifikacijama,tj. o tome koja notifikacija je enabled
    public abstract static class NotificationSettings implements BaseColumns {

        /**
         * Private constructor keeps this constant holder from being instantiated.
         */
        private NotificationSettings() {
        }

        public static final String TABLE_NAME = "NotificationSettings";
        public static final String KEY_ID = _ID;

        public static final String KEY_SPORT_NAME = "SportName";
        public static final String KEY_NOTIFICATION_NAME = "NotificationName";
        /**
         * Holds whether a named notification type is enabled for a sport; declared BOOLEAN, so the
         * value is kept as a number.
         */
        public static final String KEY_NOTIFICATION_VALUE = "NotificationValue";


        public static final int ID_COLUMN = 0;
        public static final int SPORT_NAME_COLUMN = 1;
        public static final int NOTIFICATION_NAME_COLUMN = 2;
        public static final int NOTIFICATION_VALUE_COLUMN = 3;

        /**
         * Rows are keyed only by _id; nothing in the schema stops two rows with the same sport and
         * notification name, so a lookup by those two columns may match several rows.
         */
        public static final String NotificationSettingsTableSQLCreateStatement = "CREATE TABLE IF NOT EXISTS " +
                NotificationSettings.TABLE_NAME + " ( " +
                NotificationSettings.KEY_ID + " INTEGER PRIMARY KEY, " +
                NotificationSettings.KEY_SPORT_NAME + " TEXT, " +
                NotificationSettings.KEY_NOTIFICATION_NAME + " TEXT, " +
                NotificationSettings.KEY_NOTIFICATION_VALUE + " BOOLEAN" +
                ");";

    }

}
