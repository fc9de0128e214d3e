package com.ralnetia.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralnetia.android.R;
import com.ralnetia.android.fragments.PopularGamesFragment;
import com.ralnetia.android.helper.SofaPullToRefresh;

/**
 * Today's popular games of the chosen sport.
 */
public class PopularGamesActivity extends SherlockFragmentActivity {

    private SofaPullToRefresh mPullToRefreshAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.popular_games);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PopularGamesFragment()).commit();
        }
    }

    public SofaPullToRefresh getPullToRefresh() {
        if (mPullToRefreshAttacher == null) {
            mPullToRefreshAttacher = new SofaPullToRefresh(this);
        }
        return mPullToRefreshAttacher;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
