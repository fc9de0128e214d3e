/*
 * Checks that MainParserSingleton.selectParser picks the right parser for each URLBuilder URL, and
 * that the parsers turn JSON into Sport, Tournament, Event, LastNextMatches and MainListCountry
 * objects. The JSON is built from the EVENT template wrapped by sport. The resetBase step after
 * each test keeps a changed base URL from reaching later tests.
 */
package com.ralnetia.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.LastNextMatches;
import com.ralnetia.android.data.MainListCountry;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.network.URLBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * The five slots are the event id, the home team's id and name, and the away team's id and
     * name. With cardsCode "01", the first test expects the away side to get one red card.
     */
    private static final String EVENT = "{\"id\":%d,\"status\":{\"type\":\"inprogress\"},\"statusDescription\":\"34\","
            + "\"startTimestamp\":1700000000,\"cardsCode\":\"01\",\"winnerCode\":0,"
            + "\"homeTeam\":{\"id\":%d,\"name\":\"%s\"},\"awayTeam\":{\"id\":%d,\"name\":\"%s\"},"
            + "\"homeScore\":{\"current\":2,\"period1\":1},\"awayScore\":{\"current\":1,\"period1\":0}}";

    /**
     * Wraps the given events in a football sport with two tournaments of category 5. The first
     * tournament, with season 900, holds the events. The second, Cup, has no events and no season,
     * so the tests can check that empty tournaments are dropped.
     */
    private static String sport(String events) {
        return "{\"sport\":{\"id\":1,\"slug\":\"football\"},\"rows\":1,\"tournaments\":["
                + "{\"tournament\":{\"id\":17,\"uniqueId\":170,\"name\":\"Premier League\"},"
                + "\"category\":{\"id\":5,\"name\":\"England\",\"flag\":\"england\"},\"season\":{\"id\":900},"
                + "\"events\":[" + events + "]},"
                + "{\"tournament\":{\"id\":18,\"uniqueId\":180,\"name\":\"Cup\"},"
                + "\"category\":{\"id\":5,\"name\":\"England\",\"flag\":\"england\"},\"events\":[]}]}";
    }

    @After
    public void resetBase() {
        // URLBuilder.INSTANCE is shared across tests, so a base set through this property in one
        // test would otherwise change the URLs built in later ones.
        System.clearProperty(URLBuilder.BASE_URL_PROPERTY);
    }

    @Test
    public void liveListParsesIntoSportTournamentsAndEvents() throws Exception {
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LIVE, "sport", "football");
        AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(url);
        assertTrue(parser instanceof EventsParser);

        SofaArrayList list = new SofaArrayList();
        // For the live list, parse returns the category id of the tournaments, which is 5 here,
        // and fills the given list with the Sport.
        Object categoryId = parser.parse(new JSONObject(sport(String.format(EVENT, 11, 1, "Arsenal", 2, "Chelsea"))),
                list, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

        // The expected 5 is boxed to an Integer, so this assertion passes only if parse returns an
        // Integer and not, for example, a Long.
        assertEquals(5, categoryId);
        assertEquals(1, list.size());
        Sport football = list.get(0);
        assertEquals("football", football.getName());
        // the tournament without events is dropped
        assertEquals(1, football.getTournamentsList().size());
        Tournament league = football.getTournamentsList().get(0);
        assertEquals("Premier League", league.getTournamentName());
        assertEquals(900, league.getSeasonId());
        Event event = league.getEventsList().get(0);
        assertEquals(11, event.getId());
        assertEquals("Arsenal", event.getHomeTeam().getName());
        assertEquals("inprogress", event.getStatusType());
        assertEquals(1, event.getAwayTeamRedCard());
        // getEvent counts the tournament header and its events as one flat run: index 0 is the
        // tournament and index 1 is its first event.
        assertEquals(league, list.getEvent(0));
        assertEquals(event, list.getEvent(1));
    }

    @Test
    public void everyUrlOfAnotherBaseFindsItsParser() {
        // A base with its own host, port and path, so parser selection must match on what follows
        // the base rather than on a fixed address.
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:8080/mobile/v4");
        URLBuilder b = URLBuilder.INSTANCE;
        assertTrue(MainParserSingleton.INSTANCE.selectParser(b.buildURL(URLBuilder.URLs.DETAILS, "id", "3")) instanceof DetailsParser);
        assertTrue(MainParserSingleton.INSTANCE.selectParser(b.buildURL(URLBuilder.URLs.SCHEDULED, "sport", "Ice Hockey", "id", "0", "date", "2026-12-14")) instanceof EventsParser);
        assertTrue(MainParserSingleton.INSTANCE.selectParser(b.buildURL(URLBuilder.URLs.STANDINGS, "id", "17", "seasonid", "900")) instanceof StandingsParser);
        assertTrue(MainParserSingleton.INSTANCE.selectParser(b.buildURL(URLBuilder.URLs.SOFA_LOGIN)) instanceof SofaLoginParser);
        // URLBuilder.URLs has no map/team entry in this test, so that URL is put together by hand
        // from getBaseURL.
        assertTrue(MainParserSingleton.INSTANCE.selectParser(URLBuilder.getBaseURL() + "/map/team/4") instanceof MapTeamParser);
        // images have no parser
        assertEquals(null, MainParserSingleton.INSTANCE.selectParser(b.buildURL(URLBuilder.URLs.TEAMLOGO, "id", "4")));
    }

    @Test
    public void lastNextTakesTheTeamIdFromTheUrl() throws Exception {
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LASTNEXT, "id", "42");
        AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(url);
        assertTrue(parser instanceof LastNextParser);

        // Team 42 is the home side in last (event 21) and the away side in next (event 22).
        JSONObject payload = new JSONObject("{\"last\":" + sport(String.format(EVENT, 21, 42, "Arsenal", 2, "Chelsea"))
                + ",\"next\":" + sport(String.format(EVENT, 22, 3, "Everton", 42, "Arsenal")) + "}");
        // The URL is passed in place of a list, and the parser takes the team id 42 from it, as
        // getID then shows.
        LastNextMatches matches = (LastNextMatches) parser.parse(payload, url, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

        assertEquals(42, matches.getID());
        ArrayList<?> last = (ArrayList<?>) matches.getLastMatches();
        ArrayList<?> next = (ArrayList<?>) matches.getNextMatches();
        assertNotNull(last);
        assertEquals(21, ((Sport) last.get(0)).getTournamentsList().get(0).getEventsList().get(0).getId());
        assertEquals(22, ((Sport) next.get(0)).getTournamentsList().get(0).getEventsList().get(0).getId());
    }

    @Test
    public void aRefreshedCountryListKeepsEachCountryInItsRow() throws Exception {
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.COUNTRYS, "sport", "football", "date", "2026-12-14", "offset", "0");
        AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(url);
        assertTrue(parser instanceof CountryParser);
        String countries = "[{\"id\":5,\"name\":\"England\",\"flag\":\"england\",\"liveEvents\":%d,\"totalEvents\":4,\"tournamentIds\":[17]},"
                + "{\"id\":6,\"name\":\"Spain\",\"flag\":\"spain\",\"liveEvents\":0,\"totalEvents\":2,\"tournamentIds\":[8]}]";

        ArrayList<Object> list = new ArrayList<>();
        // The first parse uses the date filter and the second does not, and both fill the same
        // list. After the second parse, England is still at index 0 with its live count raised
        // from 1 to 3, and Spain is still at index 1. The refresh therefore updates the rows in
        // place rather than appending new ones or reordering them.
        parser.parse(new JSONArray(String.format(countries, 1)), list, AbstractParser.DATE_FILTER.USE_DATE_FILTER);
        parser.parse(new JSONArray(String.format(countries, 3)), list, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

        assertEquals("England", ((MainListCountry) list.get(0)).getName());
        assertEquals(3, ((MainListCountry) list.get(0)).getLiveGames());
        assertEquals("Spain", ((MainListCountry) list.get(1)).getName());
    }
}
