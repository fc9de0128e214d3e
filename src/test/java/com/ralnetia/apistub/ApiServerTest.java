/*
 * Fetches JSON from the StandInServer over real HTTP at URLs built by URLBuilder and feeds it to
 * the parsers that MainParserSingleton picks. The test checks the live football list and then the
 * details of the first live game, whose id comes from that list.
 */
package com.ralnetia.apistub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.EventDetails;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Fails unless the response is 200, then reads the whole body and decodes it as UTF-8 JSON.
     */
    private static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read with a non-empty buffer blocks until it has at least one byte, so it never
            // returns 0 mid-stream. The loop therefore stops only at the end of the stream, when
            // read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void liveFootballAndAMatchsDetailsComeThroughTheAppsParsers() throws Exception {
        String live = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LIVE, "sport", "football");
        SofaArrayList list = new SofaArrayList();
        MainParserSingleton.INSTANCE.selectParser(live).parse(get(live), list, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

        Sport football = list.get(0);
        assertEquals("football", football.getName());
        assertEquals(2, football.getTournamentsList().size());
        // Index 0 is the first tournament's header, so index 1 is its first game.
        Event arsenalChelsea = (Event) list.getEvent(1);
        assertEquals("Arsenal", arsenalChelsea.getHomeTeam().getName());
        assertEquals("inprogress", arsenalChelsea.getStatusType());

        String details = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.DETAILS, "id", String.valueOf(arsenalChelsea.getId()));
        EventDetails eventDetails = (EventDetails) MainParserSingleton.INSTANCE.selectParser(details)
                .parse(get(details), null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
        assertEquals(1001, eventDetails.getEvent().getId());
        assertEquals(2, eventDetails.getEvent().getHomeScore().getCurrent());
        assertTrue(eventDetails.getHasStatistics());
        assertTrue(eventDetails.getHasLineups());
    }
}
