/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarSherlock extra (see the library attacher):
 * one attacher per activity.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

import java.util.WeakHashMap;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {
    private static final WeakHashMap<Activity, PullToRefreshAttacher> ATTACHERS =
            new WeakHashMap<Activity, PullToRefreshAttacher>();

    private PullToRefreshAttacher(Activity activity) {
        super(activity);
    }

    public static synchronized PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = ATTACHERS.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity);
            ATTACHERS.put(activity, attacher);
        }
        return attacher;
    }
}
