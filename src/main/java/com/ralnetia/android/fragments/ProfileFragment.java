/*
 * Shows counts of the user's synced items: followed teams, games and pinned leagues, each read
 * through the content resolver. onCreateView sets up preferences, the shared request queue and the
 * resolver, links the info text to SyncInfoActivity, then getSync fills the three counters once.
 * onResume takes the profile from the ProfileActivity host and asks the host to update user data.
 * onStop cancels requests with the fixed POINTS_REQUEST_TAG on the shared queue.
 */
package com.ralnetia.android.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.RequestQueue;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.ProfileActivity;
import com.ralnetia.android.activity.SyncInfoActivity;
import com.ralnetia.android.data.ProfileData;
import com.ralnetia.android.database.DataBaseAPI;

import java.util.ArrayList;

/**
 * Fragment which displays syncronized data.
 */
public class ProfileFragment extends SherlockFragment {

	private ProfileData profile;
	private SharedPreferences preferences;
	private RequestQueue requestQueue;
	private String REQUEST_TAG;
	private ContentResolver cr;
	private TextView usage;
	private TextView install;
	private TextView share;
	private TextView vote;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_fragment_layout,
				container, false);
		REQUEST_TAG = "POINTS_REQUEST_TAG";
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		requestQueue = ApplicationSingleton.INSTANCE
				.getRequestQueue(getActivity());
		// cr must be set before getSync runs, because the counting helpers query through it.
		cr = getActivity().getContentResolver();

		TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		tvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						SyncInfoActivity.class);
				getActivity().startActivity(intent);
			}
		});
		getSync(view);
		return view;
	}

	/**
	 * Reads the profile from the activity and refreshes the user data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The host must be a ProfileActivity, or this cast fails.
		profile = ((ProfileActivity) getActivity()).getProfile();
		((ProfileActivity) getActivity()).updateUserData();

	}

	/**
	 * Resigns from request calls.
	 */
	@Override
	public void onStop() {
		requestQueue.cancelAll(REQUEST_TAG);
		super.onStop();
	}

	/**
	 * The counts are read only when the view is created, not again on resume. A count above zero
	 * is shown in color sg_b and zero in k_80. For example, 2 teams gives "2" in sg_b.
	 */
	public void getSync(View view) {
		TextView myTeams = (TextView) view.findViewById(R.id.my_teams);
		TextView myGames = (TextView) view.findViewById(R.id.my_games);
		TextView pinned = (TextView) view.findViewById(R.id.pinned);
		int teams = getEvents(DataBaseAPI.MY_TEAM_URI);
		int games = getEvents(DataBaseAPI.SELECT_ALL_MY_GAMES);
		int pinnedLeagues = getPinnedLeagues();
		myTeams.setText(teams + "");
		myGames.setText(games + "");
		pinned.setText(pinnedLeagues + "");
		if (teams > 0)
			myTeams.setTextColor(getResources().getColor(R.color.sg_b));
		else
			myTeams.setTextColor(getResources().getColor(R.color.k_80));
		if (games > 0)
			myGames.setTextColor(getResources().getColor(R.color.sg_b));
		else
			myGames.setTextColor(getResources().getColor(R.color.k_80));
		if (pinnedLeagues > 0)
			pinned.setTextColor(getResources().getColor(R.color.sg_b));
		else
			pinned.setTextColor(getResources().getColor(R.color.k_80));
	}

	/**
	 * Returns the number of rows by collecting the first column of each row, so 3 rows give 3. A
	 * null or empty cursor gives 0, and the cursor is closed after reading.
	 */
	private int getEvents(Uri uri) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result.size();
	}

	/**
	 * Counts the rows from LEAGUES_FILTER_URI the same way getEvents does, giving 0 for a null or
	 * empty cursor.
	 */
	private int getPinnedLeagues() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor cursor = cr.query(DataBaseAPI.LEAGUES_FILTER_URI, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result.size();
	}
}
