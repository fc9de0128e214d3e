/*
 * Shows a tournament's goal scorers grouped by season in an expandable list. getSeasons loads the
 * seasons into groupList. Once they arrive, onLoadFinish builds one empty child list per season
 * and expands the first group. Each expansion fires onGroupExpand, which requests that season's
 * scorers into its child list. All requests carry REQUEST_TAG, so onStop can cancel them.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.adapters.ExpendableGoalScorersAdapter;
import com.ralnetia.android.data.GoalScorerData;
import com.ralnetia.android.data.SeasonData;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;
import java.util.Calendar;

public class GoalScorersFragment extends AbstractServerFragment implements ExpandableListView.OnGroupExpandListener {

	private ExpandableListView listView;
	private Context context;
	private ExpendableGoalScorersAdapter adapter;
	private ArrayList<SeasonData> groupList;
	private ArrayList<ArrayList<GoalScorerData>> childsList;
	private Tournament tournament;
	private View noGoalScorersView;
	private String url;
	private SofaPullToRefresh mPullToRefreshAttacher;
	/**
	 * Gets a millisecond suffix from 0 to 999, so instances usually differ and onStop cancels only
	 * this fragment's requests.
	 */
	private String REQUEST_TAG;

	public GoalScorersFragment() {
	}

	public GoalScorersFragment(SofaPullToRefresh refreshAttacher) {
		this.mPullToRefreshAttacher = refreshAttacher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		context = getActivity();
		// A tournament must already be set in ApplicationSingleton; its sport is read right below.
		tournament = ApplicationSingleton.INSTANCE.getTournament();
		groupList = new ArrayList<SeasonData>();
		childsList = new ArrayList<ArrayList<GoalScorerData>>();
		REQUEST_TAG = "GOAL_SCORERS_REQUEST_TAG" + Calendar.getInstance().get(Calendar.MILLISECOND);
		adapter = new ExpendableGoalScorersAdapter(getActivity(), groupList, childsList, tournament.getSport()
				.getName());
		// custom no live view
		View noLiveFix = inflater.inflate(R.layout.no_live_view, container, false);
		// inflate view
		View root = inflater.inflate(R.layout.expendable_list, container, false);

		noGoalScorersView = root.findViewById(R.id.no_goal_scorers);
		noGoalScorersView.setVisibility(View.GONE);

		listView = (ExpandableListView) root.findViewById(android.R.id.list);
		// While the adapter has no groups, the list shows the inflated no_live_view.
		listView.setEmptyView(noLiveFix);

		listView.setOnGroupExpandListener(this);
		listView.setAdapter(adapter);
		if (mPullToRefreshAttacher == null) {
			mPullToRefreshAttacher = ((LeaguesDetailsActivity) getActivity()).getPullToRefresh();
		}
		// Links pull gestures on the list to onRefreshStarted.
		mPullToRefreshAttacher.addRefreshView(listView, this);

		// get seasons
		getSeasons();
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		mPullToRefreshAttacher.finishRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		getRequestQueue().cancelAll(REQUEST_TAG);
		super.onStop();
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshView();
	}

	/**
	 * Runs on every expansion, including the ones refreshView forces, so each one starts a fresh
	 * request for that season, keyed by the tournament's unique id.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		mPullToRefreshAttacher.startRefresh();
		url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.GOAL_SCORERS, "id", tournament.getTournamentUniqueId() + "",
				"seasonid", groupList.get(groupPosition).getId() + "");
		getListFromServer(url, childsList.get(groupPosition), REQUEST_TAG, AbstractParser.DATE_FILTER.USE_DATE_FILTER);
	}

	@Override
	protected void onLoadFinish(Object response) {
		if (response == "seasons parser") {
			if (groupList.isEmpty()) {
				noGoalScorersView.setVisibility(View.VISIBLE);
			} else {
				noGoalScorersView.setVisibility(View.GONE);
				// childsList is rebuilt with one list per season before expandGroup(0), because
				// onGroupExpand indexes it by group position.
				childsList.clear();
				for (int i = 0; i < groupList.size(); i++) {
					childsList.add(new ArrayList<GoalScorerData>());
				}
				listView.expandGroup(0);
				adapter.clearAdapters();
				adapter.notifyDataSetChanged();
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Ends the indicator after every load, whether seasons or scorers.
		mPullToRefreshAttacher.finishRefresh();
	}

	@Override
	public void refreshView() {
		// Each open group goes through expandGroup again so onGroupExpand re-requests its scorers.
		// Collapsed groups are not refreshed. With no seasons the seasons are loaded again; with
		// none open the refresh ends here.
		boolean expanded = false;
		for (int i = 0; i < groupList.size(); i++) {
			if (listView.isGroupExpanded(i)) {
				listView.expandGroup(i);
				expanded = true;
			}
		}
		if (groupList.isEmpty()) {
			getSeasons();
		} else if (!expanded) {
			mPullToRefreshAttacher.finishRefresh();
		}
	}

	/**
	 * Clears the seasons first and queries by getTournamentId rather than the unique id used for
	 * scorers.
	 */
	public void getSeasons() {
		groupList.clear();
		url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SEASONS, "id", tournament.getTournamentId() + "");
		if (mPullToRefreshAttacher == null) {
			mPullToRefreshAttacher = ((LeaguesDetailsActivity) getActivity()).getPullToRefresh();
		}
		mPullToRefreshAttacher.startRefresh();
		getListFromServer(url, groupList, REQUEST_TAG, AbstractParser.DATE_FILTER.USE_DATE_FILTER);
	}
}
