/*
 * Tags parsed events with the user's favourite status and keeps stored my games in step with fresh
 * data. favoriteParser and worldCupParser both load the my-games and my-teams id lists from the
 * content provider into ApplicationSingleton the first time they are needed. Each event then gets
 * one type: MY_TEAMS when a team or sub-team id is followed, else MY_GAMES when the event id is
 * stored, else EMPTY. favoriteParser also walks a Sport/Tournament tree and flags pinned
 * tournaments. It ends by calling updateDatabase, which rereads stored events and passes each
 * matching refreshed event to DataBaseHelper.updateMyGames.
 */
package com.ralnetia.android.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;

import java.util.ArrayList;

public class FavoritesHelper {

    /**
     * Marks pinned tournaments and sets each event's type from the stored
     * my games and my teams, then updates the stored my games.
     */
    public static void favoriteParser(Context context, SofaArrayList list) {
        // A null list in the singleton means the ids are not loaded yet, so only then is the
        // provider queried. If the query returns a null cursor, the empty local list is used for
        // this call but is not cached, so the next call queries again.
        ArrayList<Integer> idList = ApplicationSingleton.INSTANCE.getMyGamesID();
        if (idList == null) {
            idList = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.SELECT_ALL_MY_GAMES, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of each my-games row is the id compared with event.getId()
                        // below.
                        int id = cursor.getInt(0);
                        idList.add(id);
                    } while (cursor.moveToNext());
                }
                ApplicationSingleton.INSTANCE.setMyGamesID(idList);
                cursor.close();
            }
        }
        ArrayList<Integer> teamsList = ApplicationSingleton.INSTANCE.getMyTeamsID();
        if (teamsList == null) {
            teamsList = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of each my-team row is the id compared with team and sub-team
                        // ids below.
                        teamsList.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                ApplicationSingleton.INSTANCE.setMyTeamsID(teamsList);
                cursor.close();
            }
        }
        // This must run before getPinnedLeaguesList, because loadPinnedList always leaves a
        // non-null list in the singleton for pinnedList.contains to read.
        PinnedLeaguesHelper.loadPinnedList(context);
        ArrayList<Integer> pinnedList = ApplicationSingleton.INSTANCE.getPinnedLeaguesList();
        for (Sport sport : list) {
            for (Tournament tournament : sport.getTournamentsList()) {
                // The loop only sets pinned to true and never resets it to false.
                if (pinnedList.contains(tournament.getTournamentId())) {
                    tournament.setPinned(true);
                }
                for (Event event : tournament.getEventsList()) {
                    boolean homeTeam = false;
                    boolean awayTeam = false;
                    // Indices 0 and 1 are read, so any team that reports sub-teams must hold at
                    // least two; a match on either one marks that side.
                    if (event.getHomeTeam().hasSubTeams()) {
                        if (teamsList.contains(event.getHomeTeam().getSubTeams().get(0).getId()) ||
                                teamsList.contains(event.getHomeTeam().getSubTeams().get(1).getId())) {
                            homeTeam = true;
                        }
                    }
                    if (event.getAwayTeam().hasSubTeams()) {
                        if (teamsList.contains(event.getAwayTeam().getSubTeams().get(0).getId()) ||
                                teamsList.contains(event.getAwayTeam().getSubTeams().get(1).getId())) {
                            awayTeam = true;
                        }
                    }
                    // Team matches outrank my games. For example, an event whose id is stored in
                    // my games but whose home team id is in teamsList becomes MY_TEAMS. With no
                    // match the event is set to EMPTY, which replaces any earlier type.
                    if (teamsList.contains(event.getHomeTeam().getId()) ||
                            teamsList.contains(event.getAwayTeam().getId()) ||
                            homeTeam || awayTeam) {
                        event.setType(Event.Type.MY_TEAMS);
                    } else if (idList.contains(event.getId())) {
                        event.setType(Event.Type.MY_GAMES);
                    } else {
                        event.setType(Event.Type.EMPTY);
                    }
                }
            }
        }
        // Runs after tagging, with the same list passed in as the refreshed data.
        updateDatabase(context, list);
    }

    /**
     * Sets each event's type from the stored my games and my teams.
     */
    public static void worldCupParser(Context context, ArrayList<Event> list) {
        // Same loading and the same MY_TEAMS, MY_GAMES, EMPTY priority as favoriteParser, applied
        // to a flat event list with no pinned flags and no database update.
        ArrayList<Integer> idList = ApplicationSingleton.INSTANCE.getMyGamesID();
        if (idList == null) {
            idList = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.SELECT_ALL_MY_GAMES, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        idList.add(id);
                    } while (cursor.moveToNext());
                }
                ApplicationSingleton.INSTANCE.setMyGamesID(idList);
                cursor.close();
            }
        }
        ArrayList<Integer> teamsList = ApplicationSingleton.INSTANCE.getMyTeamsID();
        if (teamsList == null) {
            teamsList = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        teamsList.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                ApplicationSingleton.INSTANCE.setMyTeamsID(teamsList);
                cursor.close();
            }
        }
        for (Event event : list) {
            boolean homeTeam = false;
            boolean awayTeam = false;
            if (event.getHomeTeam().hasSubTeams()) {
                if (teamsList.contains(event.getHomeTeam().getSubTeams().get(0).getId()) ||
                        teamsList.contains(event.getHomeTeam().getSubTeams().get(1).getId())) {
                    homeTeam = true;
                }
            }
            if (event.getAwayTeam().hasSubTeams()) {
                if (teamsList.contains(event.getAwayTeam().getSubTeams().get(0).getId()) ||
                        teamsList.contains(event.getAwayTeam().getSubTeams().get(1).getId())) {
                    awayTeam = true;
                }
            }
            if (teamsList.contains(event.getHomeTeam().getId()) ||
                    teamsList.contains(event.getAwayTeam().getId()) ||
                    homeTeam || awayTeam) {
                event.setType(Event.Type.MY_TEAMS);
            } else if (idList.contains(event.getId())) {
                event.setType(Event.Type.MY_GAMES);
            } else {
                event.setType(Event.Type.EMPTY);
            }
        }
    }

    /**
     * Updates the stored my games with the matching events of the refreshed list.
     * @param params context and the refreshed SofaArrayList
     */
    protected static void updateDatabase(Object... params) {
        try {
            // params must be a Context followed by a SofaArrayList. A wrong type or count throws
            // inside the try, the catch below takes it, and the method returns without updating
            // anything.
            Context context = (Context) params[0];
            SofaArrayList refreshedList = (SofaArrayList) params[1];
            SofaArrayList oldList = new SofaArrayList();
            ContentResolver cr = context.getContentResolver();
            // All stored events are rebuilt as a tree typed MY_GAMES. parseFromCursor closes the
            // cursor itself.
            Cursor cursor = cr.query(DataBaseAPI.EVENT_URI, null, null, null, null);
            if (cursor != null) {
                ParseFromCursor.parseFromCursor(cursor, oldList, Event.Type.MY_GAMES);
                if (oldList.sizeWithoutSport() > 0) {
                    for (Sport sport : oldList) {
                        for (Tournament tournament : sport.getTournamentsList()) {
                            for (Event oldEvent : tournament.getEventsList()) {
                                if (refreshedList != null) {
                                    // Each stored event is found in the refreshed list through
                                    // indexOf, so matching depends on the equality Event and
                                    // SofaArrayList define. The database is updated only when
                                    // getEvent returns a non-null event for that position, and
                                    // nothing is updated when refreshedList is null.
                                    int position = refreshedList.indexOf(oldEvent);
                                    Event newEvent = (Event) refreshedList.getEvent(position);
                                    if (newEvent != null) {
                                        DataBaseHelper.updateMyGames(context, newEvent, oldEvent);
                                    }
                                }
                            }
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

}
