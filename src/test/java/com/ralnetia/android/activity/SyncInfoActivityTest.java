/*
 * Opens SyncInfoActivity and checks that its action bar title and its content text come from the
 * sync_info and sync_info_text strings.
 */
package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnetia.android.R;
import com.ralnetia.android.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncInfoActivityTest {

    @Test
    public void showsTheSyncExplanationUnderItsTitle() {
        SyncInfoActivity activity = Robolectric.buildActivity(SyncInfoActivity.class).setup().get();

        assertEquals(activity.getString(R.string.sync_info), activity.getSupportActionBar().getTitle());
        // All text under the content view, so a change in layout nesting does not matter.
        String shown = StandInServer.allText(activity.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(activity.getString(R.string.sync_info_text)));
    }
}
