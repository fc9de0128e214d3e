/*
 * Holds the single registry of URL parsers and picks, for a given URL, the first one whose
 * knowToParse accepts it. setup builds the registry lazily on the first selectParser call, and the
 * registry is reused after that. Because selectParser is synchronized, setup never runs
 * concurrently through it. The same parser instances are returned on every call, so any state a
 * parser keeps is shared by all its callers.
 */
package com.ralnetia.android.parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public enum MainParserSingleton {
    INSTANCE;

    List<AbstractParser> parserList = new ArrayList<AbstractParser>();

    private void  setup(){

        try {

            // The emptiness check makes setup run once. If a constructor throws midway, the
            // parsers added before it remain, and because the list is then non-empty it is not
            // rebuilt later.
            if( parserList.isEmpty() ){
                parserList.add(new EventsParser());
                parserList.add(new CountryParser());
                parserList.add(new DatesParser());
                parserList.add(new H2HParser());
                parserList.add(new IncidentsParser());
                // Asked with "?formation", the lineups come as the pitch view's LineupsData.
                parserList.add(new LineupsParser2());
                parserList.add(new LineupsParser());
                parserList.add(new StatisticsParser());
                parserList.add(new DetailsParser());
                parserList.add(new StandingsParser());
                parserList.add(new EventsFavoritesParser());
                parserList.add(new InfoParser());
                parserList.add(new RegistrationParser());
                parserList.add(new VoteParser());
                parserList.add(new LastNextParser());
                parserList.add(new LeagueEventParser());
                parserList.add(new HighlightParser());
                parserList.add(new SeasonsParser());
                parserList.add(new MapTeamParser());
                parserList.add(new MapEventParser());
                parserList.add(new DefaultLeaguesParser());
                parserList.add(new GoalScorersParser());
                parserList.add(new TeamParser());
                parserList.add(new ProfileParser());
                parserList.add(new SyncParser());
                parserList.add(new TeamInfoParser());
                parserList.add(new SofaSignUpParser());
                parserList.add(new PlayerDetailsParser());
                parserList.add(new SofaLoginParser());
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.d("MatchCenter", "MainParserSingleton.setup() - error");
        }
    }

    public synchronized AbstractParser selectParser(String url){
        setup();
        // The search runs in list order and stops at the first match, so where two patterns accept
        // the same URL the earlier entry wins.
        for(AbstractParser p : parserList ){
            if( p.knowToParse(url) ){
                Log.d("MatchCenter", "-----------------parser: "+p.toString());
                return p;
            }
        }

        Log.d("MatchCenter", "-----------------Unknown URL: "+url);
        // null means no parser accepts the URL, and callers must check for it.
        return null;
    }

}
