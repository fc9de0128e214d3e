/*
 * Stand-in for ActionBar-PullToRefresh's attacher: the registry serves only release 0.5, whose API
 * lacks get(Activity) and addRefreshableView. A downward pull on a registered view that is
 * scrolled to its top calls that view's listener; setRefreshing and setRefreshComplete show and
 * hide an indeterminate progress bar along the top of the window.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Unlike the library, which slides a header view over the action bar as the user pulls and keeps
 * it there while refreshing, this stub shows nothing during the pull and only an indeterminate
 * progress bar across the top of the window while refreshing.
 */
public class PullToRefreshAttacher {
    /** Part of the view's height a pull must cover to start a refresh. */
    private static final float PULL_FRACTION = 0.3f;

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private final Activity activity;
    private ProgressBar indicator;
    private boolean refreshing;

    protected PullToRefreshAttacher(Activity activity) {
        this.activity = activity;
    }

    public void addRefreshableView(final View view, final OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = v.canScrollVertically(-1) ? -1 : event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (startY >= 0 && !refreshing
                                && event.getY() - startY > v.getHeight() * PULL_FRACTION) {
                            startY = -1;
                            setRefreshing(true);
                            listener.onRefreshStarted(view);
                        }
                        break;
                    default:
                        startY = -1;
                }
                return false;
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        showIndicator(refreshing);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    private void showIndicator(final boolean show) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (indicator == null) {
                    if (!show) {
                        return;
                    }
                    indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    indicator.setIndeterminate(true);
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(indicator,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                }
                indicator.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
