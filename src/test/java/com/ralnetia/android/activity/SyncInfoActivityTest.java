package com.ralnetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncInfoActivityTest {

    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(allText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void showsTheSyncExplanationUnderItsTitle() {
        SyncInfoActivity activity = Robolectric.buildActivity(SyncInfoActivity.class).setup().get();

        assertEquals(activity.getString(R.string.sync_info), activity.getSupportActionBar().getTitle());
        String shown = allText(activity.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(activity.getString(R.string.sync_info_text)));
    }
}
