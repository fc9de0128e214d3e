/*
 * Calls onHandleIntent directly on the app's background services and uses StandInServer.waitFor to
 * wait either for stored rows or for a count of broadcasts. Broadcast counts are the test's only
 * sign that a refresh or a sync has ended, so each test expects an exact count. Neither a missing
 * broadcast nor an extra one may pass.
 */
package com.ralnetia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.SyncCounterReciver;
import com.ralnetia.android.database.DataBaseAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

/** The background services that My games, My teams, sync and spoken messages rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The action of the broadcast that FavoriteFragment's receiver listens for. Each refresh test
     * expects exactly one broadcast with it.
     */
    private static final String MY_GAMES_REFRESHED = "com.ralnetia.android.fragments.FavoriteFragment.receiver";

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stars game as a forced refresh does, then makes it due for the next refresh. */
    private RefreshMyGames starred(int game) throws Exception {
        RefreshMyGames refresh = Robolectric.buildService(RefreshMyGames.class).create().get();
        // FORCE_UPDATE together with FORCE_UPDATE_ID makes the refresh fetch this one game and
        // store it.
        refresh.onHandleIntent(new Intent().putExtra(RefreshMyGames.FORCE_UPDATE, true)
                .putExtra(RefreshMyGames.FORCE_UPDATE_ID, game).putExtra("UPDATE", true));
        StandInServer.waitFor(() -> { StandInServer.runStartedServices(); return StandInServer.stored(game); });
        // LAST_UPDATE is set to 0 with no selection, so every stored game looks out of date to the
        // next plain refresh.
        ContentValues due = new ContentValues();
        due.put("LAST_UPDATE", 0);
        app.getContentResolver().update(DataBaseAPI.EVENT_URI, due, null, null);
        return refresh;
    }

    @Test
    public void aStarredGameIsRefreshedAfterAForcedRefreshEvenWhenATeamHasOneSubTeam() throws Exception {
        JSONObject data = StandInServer.data();
        // Team 1 is given a subTeams array holding only 111 before the data is served.
        StandInServer.find(data, "teams", 1).put("subTeams", new JSONArray().put(111));
        server.serve(data);
        RefreshMyGames refresh = starred(1001);

        // An intent with no extras is the ordinary refresh, and it must still end with exactly one
        // broadcast.
        refresh.onHandleIntent(new Intent());
        StandInServer.waitFor(() -> StandInServer.broadcasts(MY_GAMES_REFRESHED) == 1);
    }

    @Test
    public void aRefreshWhoseGameCannotBeFetchedStillEnds() throws Exception {
        starred(1001);
        // The server goes away after the game is stored, so the refresh's fetch fails. The
        // broadcast is still expected exactly once.
        StandInServer.noServer();

        Robolectric.buildService(RefreshMyGames.class).create().get().onHandleIntent(new Intent());
        StandInServer.waitFor(() -> StandInServer.broadcasts(MY_GAMES_REFRESHED) == 1);
    }

    @Test
    public void aSyncsTeamAndGameEndTheSyncThoughOtherIntentsComeBeforeTheirAnswers() throws Exception {
        InsertMyTeamService teams = Robolectric.buildService(InsertMyTeamService.class).create().get();
        // Only the first intent of each pair carries SYNC_FLAG, and the second intent is handled
        // before the server answers the first. Exactly two SYNC_END broadcasts, one for the team
        // and one for the game, must come out of these four intents.
        teams.onHandleIntent(new Intent().putExtra(InsertMyTeamService.TEAM_ID_STRING, "1").putExtra(SyncService.SYNC_FLAG, true));
        teams.onHandleIntent(new Intent().putExtra(InsertMyTeamService.TEAM_ID_STRING, "2"));
        DatabaseService games = Robolectric.buildService(DatabaseService.class).create().get();
        games.onHandleIntent(new Intent().putExtra("ADD_MY_GAMES", 200).putExtra("BACKGROUND_SERVICE_EVENT", 1001)
                .putExtra(SyncService.SYNC_FLAG, true));
        games.onHandleIntent(new Intent().putExtra("ADD_MY_GAMES", 200).putExtra("BACKGROUND_SERVICE_EVENT", 1002));

        StandInServer.waitFor(() -> StandInServer.broadcasts(SyncCounterReciver.SYNC_END) == 2);
    }

    @Test
    public void messagesThatComeWhileTheSpeechStartsAreAllSpokenToTheirEnd() {
        TextToSpeechService speech = Robolectric.buildService(TextToSpeechService.class).create().get();
        // Both messages are handed over before the engine reports it is ready, so the service has
        // to hold them until onInit.
        speech.onHandleIntent(new Intent().putExtra("TALK_STRING", "Goal for Arsenal"));
        speech.onHandleIntent(new Intent().putExtra("TALK_STRING", "Red card for Chelsea"));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow's init listener is called by hand with SUCCESS, because nothing in the test
        // starts a real engine.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the service ends as soon as it has handled its intents
        speech.onDestroy();

        // Both messages must be spoken in order even though onDestroy ran first, and the engine
        // must not have been stopped. Shutdown is expected only after the main looper runs, so it
        // has to be posted rather than done at once.
        assertEquals(Arrays.asList("Goal for Arsenal", "Red card for Chelsea"), engine.getSpokenTextList());
        assertFalse(engine.isStopped());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isShutdown());
    }
}
