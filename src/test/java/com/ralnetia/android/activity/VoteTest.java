package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aVoteForADrawBeforeKickOffIsCountedBesideTheOdds() throws Exception {
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("notification_event_id", 1002)).setup().get();
        StandInServer.waitFor(() -> details.getSupportActionBar().getTabCount() == 4
                && "4.00".equals(((TextView) details.findViewById(R.id.odds_x)).getText().toString()));

        details.findViewById(R.id.percentage_X_relative_layout).performClick();
        StandInServer.waitFor(() -> "1".equals(((TextView) details.findViewById(R.id.votes_x_count)).getText().toString()));
        assertEquals("0", ((TextView) details.findViewById(R.id.votes_1_count)).getText().toString());
    }
}
