/*
 * Opens match 1002 through DetailsActivity and votes for a draw. It then checks the vote counts
 * next to the odds and that the chosen share is readable, using native graphics so colours can be
 * measured.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aVoteForADrawBeforeKickOffIsCountedBesideTheOdds() throws Exception {
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("notification_event_id", 1002)).setup().get();
        // Waits for four tabs and for the draw odds to read 4.00, so the odds have loaded before
        // the vote is cast.
        StandInServer.waitFor(() -> details.getSupportActionBar().getTabCount() == 4
                && "4.00".equals(((TextView) details.findViewById(R.id.odds_x)).getText().toString()));

        View draw = details.findViewById(R.id.percentage_X_relative_layout);
        // The draw button shows only X before voting.
        assertEquals("X\n", StandInServer.allText(draw));
        StandInServer.tap(draw);
        final View column = details.findViewById(R.id.votes_x_count_container);
        // The draw column must end with a count of 1 followed by "+ you".
        StandInServer.waitFor(() -> StandInServer.allText(column).endsWith("\n1\n+ you\n"));
        // The home column keeps a count of 0.
        assertEquals("0\n", StandInServer.allText(details.findViewById(R.id.votes_1_count)));
        // the chosen share stands out in white on its own colour
        TextView share = (TextView) details.findViewById(R.id.percentageXTextView);
        assertTrue(StandInServer.allText(share), StandInServer.allText(share).startsWith("100"));
        // A contrast ratio of at least 3 between the share's text and its background.
        assertTrue(StandInServer.contrast(share) >= 3);
    }
}
