/*
 * Lists the popular games for the current sport, with pull-to-refresh. onCreateView creates an
 * empty list shared with the SportAdapter, registers the ListView with the host activity's
 * pull-to-refresh helper, and either starts a load or shows the no-connection view. refreshView
 * asks getListFromServer to load into that same list. onLoadFinish then chooses between the
 * no-games view and the list depending on whether the list is empty, marks favorites, notifies the
 * adapter and stops the refresh indicator. Tapping an event or a tournament stores it on the
 * application singleton and then opens the matching details screen.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.activity.PopularGamesActivity;
import com.ralnetia.android.adapters.SportAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.FavoritesHelper;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

/**
 * Shows popular games.
 */
public class PopularGamesFragment extends AbstractServerFragment {

	private Context context;
	private String url;
	private SofaArrayList list;
	private SportAdapter adapter;
	private String REQUEST_TAG;
	private ListView listView;
	private View noGamesView;
	private View noConnectionView;
	private SofaPullToRefresh mPullToRefreshAttacher;

	/**
	 * Sets up the view, and custom ListView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.list_fragment_layout, container,
				false);
		noGamesView = view.findViewById(R.id.no_popular);
		// Both empty-state views start hidden; later calls show at most one of them.
		noGamesView.setVisibility(View.GONE);
		noConnectionView = view.findViewById(R.id.no_connection);
		noConnectionView.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setDrawSelectorOnTop(true);

		// The helper is fetched only when the field is still null, so a recreated view reuses it.
		// The host must be a PopularGamesActivity, or the cast fails.
		if (mPullToRefreshAttacher == null)
			mPullToRefreshAttacher = ((PopularGamesActivity) context)
					.getPullToRefresh();
		mPullToRefreshAttacher.addRefreshView(listView, this);

		// The tag includes the sport name, so onStop cancels only this sport's popular-games
		// requests.
		REQUEST_TAG = "POPULAR_REQUEST_TAG_"
				+ ApplicationSingleton.INSTANCE.getSportName(context);
		// The adapter and getListFromServer share this list instance. onLoadFinish checks this
		// list, not its response argument.
		list = new SofaArrayList();
		adapter = new SportAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener());
		if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context))
			refreshView();
		else {
			noGamesView.setVisibility(View.GONE);
			noConnectionView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// With no network no load starts, so the refresh indicator is stopped here.
			mPullToRefreshAttacher.resetCounter();
			mPullToRefreshAttacher.finishRefresh();
		}

		return view;
	}

	/**
	 * Stops the refresh indicator.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mPullToRefreshAttacher.finishRefresh();
	}

	/**
	 * Resigns from request calls.
	 */
	@Override
	public void onStop() {
		super.onStop();
		getRequestQueue().cancelAll(REQUEST_TAG);
	}

	/**
	 * Notify data change.
	 */
	@Override
	public void onResume() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onLoadFinish(Object response) {
		// An empty list after loading shows the no-games view instead of the list.
		if (list.isEmpty()) {
			noConnectionView.setVisibility(View.GONE);
			noGamesView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			// Favorites are marked only when there are items to mark.
			FavoritesHelper.favoriteParser(context, list);
			noGamesView.setVisibility(View.GONE);
			noConnectionView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		mPullToRefreshAttacher.finishRefresh();
	}

	/**
	 * Gets data from server.
	 */
	@Override
	public void refreshView() {
		if (ApplicationSingleton.INSTANCE.isNetworkAvailable(context)) {
			// When earlier results exist, the list stays visible during the reload instead of an
			// empty-state view.
			if (!list.isEmpty()) {
				noGamesView.setVisibility(View.GONE);
				noConnectionView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.POPULAR, "sport",
					ApplicationSingleton.INSTANCE.getSportName(context));
			mPullToRefreshAttacher.startRefresh();
			getListFromServer(url, list, REQUEST_TAG, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
		} else {
			noGamesView.setVisibility(View.GONE);
			noConnectionView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens event details or league details if we click on item.
	 */
	public class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// The item may be an Event, a Tournament or a Sport; a Sport tap does nothing.
			Object data = list.getEvent(position);

			if (data instanceof Event) {
				// The intent carries no extras; the chosen event is handed over through the
				// singleton.
				ApplicationSingleton.INSTANCE.setEvent((Event) data);
				startActivity(new Intent(context, DetailsActivity.class));
			} else if (data instanceof Tournament
					&& LeagueHelper.myLeagueVisibility(context,
							((Tournament) data).getSport().getName())) {
				// A tournament opens only when LeagueHelper.myLeagueVisibility returns true for
				// its sport name; otherwise the tap is ignored.
				ApplicationSingleton.INSTANCE.setTournament((Tournament) data);

				Intent intent = new Intent(context,
						LeaguesDetailsActivity.class);
				startActivity(intent);
			} else if (data instanceof Sport) {
			}
		}
	}
}
