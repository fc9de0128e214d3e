/*
 * Runs as a JUnit test so the app can be started from the build. Native graphics and a fixed
 * 411x731 dp xhdpi screen give the saved picture real pixels at phone size. The live list is
 * printed once it has loaded, and only after that is the window drawn into a bitmap.
 */
package com.ralnetia.android.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralnetia.android.StandInServer;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.fragments.EventListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the app as a launcher does on a first run,
 * against the API stand-in, prints what the main screen lists and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class RunApp {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void start() throws Exception {
        MainActivity main = MainActivityTest.launch();
        final EventListFragment live = MainActivityTest.liveList(main);
        // Nothing is printed until the live list holds rows.
        StandInServer.waitFor(() -> !live.list.isEmpty());

        System.out.println("== " + main.getSupportActionBar().getTitle() + ", live");
        // getEvent returns null past the last row, which ends the loop. Each row is either a
        // Tournament heading or an Event game.
        for (int i = 0; live.list.getEvent(i) != null; i++) {
            Object row = live.list.getEvent(i);
            if (row instanceof Tournament) {
                System.out.println(((Tournament) row).getCategoryName() + " - " + ((Tournament) row).getTournamentName());
            } else {
                Event event = (Event) row;
                // A game prints indented, for example home name, home score, " : ", away score,
                // away name, then the status in brackets.
                System.out.println("    " + event.getHomeTeam().getName() + " " + event.getHomeScore().getCurrentToScreen() + " : "
                        + event.getAwayScore().getCurrentToScreen() + " " + event.getAwayTeam().getName() + "  (" + event.getStatusDescription() + ")");
            }
        }

        View screen = main.getWindow().getDecorView();
        // Sized to the laid-out decor view, so this has to come after setup has measured the
        // window. ARGB_8888 keeps full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/main-screen.png");
    }
}
