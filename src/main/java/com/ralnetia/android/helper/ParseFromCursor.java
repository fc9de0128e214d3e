/*
 * Rebuilds a Sport → Tournament → Event tree from a cursor of event rows and gives every event the
 * requested type. The rows are walked once. A new Sport starts when the name in column 1 changes,
 * and a new Tournament starts when the id in column 7 changes, so rows must arrive grouped by
 * sport and then by tournament. Each finished Sport is appended to the list, and the cursor is
 * closed here, not by the caller.
 */
package com.ralnetia.android.helper;

import android.database.Cursor;

import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventFromCursor;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;

import java.util.ArrayList;

public class ParseFromCursor {

    public static void parseFromCursor(Cursor cursor, SofaArrayList list, Event.Type type) {

        Sport nextSport = null;
        Tournament nextTournament = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                //populate with data from cursor until all rows are read
                while (!cursor.isAfterLast()) {
                    //check if the next row in cursor has the same sport as the previous
                    if (nextSport == null || !cursor.getString(1).equals(nextSport.getName())) {
                        // Column 1 is the sport name, column 2 its id and column 3 its row. If a
                        // name reappears after another sport, a second Sport object is created for
                        // it.
                        nextSport = new Sport();
                        nextSport.setName(cursor.getString(1));
                        nextSport.setRow(cursor.getInt(3));
                        nextSport.setId(cursor.getInt(2));
                        ArrayList<Tournament> tournamentsList = new ArrayList<Tournament>();
                        nextSport.setTournamentsList(tournamentsList);
                    }
                    if (nextTournament == null || cursor.getInt(7) != nextTournament.getTournamentId()) {
                        nextTournament = new Tournament(nextSport);
                        // Tournament fields come from columns 7, 6, 5 and 4, plus 30 for the flag,
                        // 33 for the season and 34 for the unique tournament id.
                        nextTournament.setTournamentId(cursor.getInt(7));
                        nextTournament.setTournamentName(cursor.getString(6));
                        nextTournament.setCategoryId(cursor.getInt(5));
                        nextTournament.setCategoryName(cursor.getString(4));
                        nextTournament.setFlag(cursor.getString(30));
                        nextTournament.setSeasonId(cursor.getInt(33));
                        nextTournament.setTournamentUniqueId(cursor.getInt(34));
                        ArrayList<Event> eventsList = new ArrayList<Event>();
                        nextTournament.setEventsList(eventsList);
                        nextSport.getTournamentsList().add(nextTournament);
                    }
                    // EventFromCursor reads the current row, so it has to run before moveToNext.
                    Event event = new EventFromCursor(nextTournament, cursor, type);
                    nextTournament.getEventsList().add(event);
                    cursor.moveToNext();
                    // Looks ahead one row, so a sport is added only when the next row names a
                    // different one. For example, rows football, football, tennis add football
                    // after the second row and tennis after the loop.
                    if (!cursor.isAfterLast()) {
                        //the next row starts another sport, so the current one is complete
                        if (!(cursor.getString(1)).equals(nextSport.getName())) {
                            list.add(nextSport);
                        }
                    }
                }
            }
            cursor.close();
        }
        // Adds the last sport, which the look-ahead never adds. For a null or empty cursor,
        // nextSport is still null and null is added.
        list.add(nextSport);
    }

}
