package com.ralnetia.android.helper;

import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/**
 * Class for adding Pull To Refresh object to any view.
 *
 *
 */
public class SofaPullToRefresh {
    private PullToRefreshAttacher mPullToRefreshAttacher;

    private int counter;

    public SofaPullToRefresh(SherlockFragmentActivity mActivity) {
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = PullToRefreshAttacher.get(mActivity);
    }

    public SofaPullToRefresh(SherlockActivity mActivity) {
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = PullToRefreshAttacher.get(mActivity);
    }

    public void addRefreshView(View view, uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener onRefreshListener){
        mPullToRefreshAttacher.addRefreshableView(view, onRefreshListener);
    }

    /**
     * Method that changes the counter used to keep the refreshing state in sync when 2 or more tasks
     * refresh the same Activity. Every startRefresh increases the counter and every finishRefresh decreases it,
     * refreshing is completed only when the counter drops back to 0.
     *
     * @param increase Should the counter be increased or decreased
     * @return Current counter value, never negative
     */
    private synchronized int change(boolean increase){
        if(increase){
            ++counter;
        }
        else{
            if(counter > 0)
                --counter;
        }
        return counter;
    }

    /**
     * Each startRefresh must be paired with one finishRefresh. The indicator stays on until the
     * last pending task finishes.
     */
    public synchronized void startRefresh(){
        change(true);
        mPullToRefreshAttacher.setRefreshing(true);
    }

    public synchronized void finishRefresh(){
        // The count is clamped at 0, so an extra finish call marks the refresh complete again
        // instead of going negative.
        int count = change(false);
        if(count == 0){
            mPullToRefreshAttacher.setRefreshComplete();
        }
    }

    /**
     * Only the count is reset. An indicator that is showing stays on until the next finishRefresh
     * brings the count to 0.
     */
    public synchronized void resetCounter() {
        counter = 0;
    }

}
