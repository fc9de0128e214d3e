/*
 * Shows one player's profile inside PlayerDetailsActivity. onCreateView reads the player id from
 * the host activity to build a request tag, caches the view references in init, then getData
 * requests the player-details URL. onLoadFinish casts the response and passes it to populateViews,
 * which reveals only the rows the details report data for. The team name and logo come from the
 * host activity rather than from the response. onStop cancels the pending request by its tag, and
 * refreshView does nothing, so data loads once per view creation.
 */
package com.ralnetia.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.PlayerDetailsActivity;
import com.ralnetia.android.data.PlayerDetails;
import com.ralnetia.android.network.URLBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlayerDetailsFragment extends AbstractServerFragment {

	private View view;
	private PlayerDetailsActivity activity;
	private String REQUEST_TAG;
	private ImageView imgFlag;
	private ImageView imgShirt;
	private NetworkImageView imgTeamLogo;
	
	private LinearLayout llNationality;
	private LinearLayout llPreferredFoot;
	private LinearLayout llPosition;
	private LinearLayout llHeight;
	private LinearLayout llWeight;
	private LinearLayout llBirthDate;
	private LinearLayout llTeam;
	
	private RelativeLayout rlShirtNumber;
	
	private TextView tvNationality;
	private TextView tvPreferredFoot;
	private TextView tvShirtNumber;
	private TextView tvPosition;
	private TextView tvBirthDate;
	private TextView tvHeight;
	private TextView tvWeight;
	private TextView tvTeamName;
	
	private String assetFolder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.player_details_fragment_layout, container, false);
		activity = (PlayerDetailsActivity) getActivity();
		REQUEST_TAG = "PLAYER_DETAILS_REQUEST_TAG_" + activity.getPlayerId();
		// The flag_size string is used as the asset folder when flag bitmaps are loaded.
		assetFolder = activity.getString(R.string.flag_size);
		
		// init must run before getData, because populateViews writes to the fields that init sets.
		init();
		
		getData();
		
		return view;
	}
	
	private void init() {
		llNationality = (LinearLayout) view.findViewById(R.id.llNationality);
		llPreferredFoot = (LinearLayout) view.findViewById(R.id.llPreferredFoot);
		llPosition = (LinearLayout) view.findViewById(R.id.llPosition);
		llHeight = (LinearLayout) view.findViewById(R.id.llHeight);
		llWeight = (LinearLayout) view.findViewById(R.id.llWeight);
		llBirthDate = (LinearLayout) view.findViewById(R.id.llBirthDate);
		llTeam = (LinearLayout) view.findViewById(R.id.llTeam);
		
		rlShirtNumber = (RelativeLayout) view.findViewById(R.id.rlShirtNumber);
		
		tvNationality = (TextView) view.findViewById(R.id.tvNationality);
		tvPreferredFoot = (TextView) view.findViewById(R.id.tvPreferredFoot);
		tvShirtNumber = (TextView) view.findViewById(R.id.tvShirtNumber);
		tvPosition = (TextView) view.findViewById(R.id.tvPosition);
		tvBirthDate = (TextView) view.findViewById(R.id.tvBirthDate);
		tvHeight = (TextView) view.findViewById(R.id.tvHeight);
		tvWeight = (TextView) view.findViewById(R.id.tvWeight);
		tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
		
		imgShirt = (ImageView) view.findViewById(R.id.imgShirt);
		imgTeamLogo = (NetworkImageView) view.findViewById(R.id.imgTeamLogo);
		imgFlag = (ImageView) view.findViewById(R.id.imgFlag);
		
	}
	
	@Override
	public void onStop() {
		
		// The guard skips cancelling when no player id or tag was ever set.
		if (activity.getPlayerId() != null && REQUEST_TAG != null) {
			getRequestQueue().cancelAll(REQUEST_TAG);
		}
		super.onStop();
	}

	private void populateViews(PlayerDetails details) {
		// The team row and logo are shown unconditionally; every other row below depends on a has*
		// check.
		activity.setDataVisibility(true);
		activity.setPlayerName(details.getName());
		llTeam.setVisibility(View.VISIBLE);
				tvTeamName.setText(activity.getTeamName());
				String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.TEAMLOGO, "id", 
						 activity.getTeamId() + "");
				imgTeamLogo.setImageUrl(url, ApplicationSingleton.INSTANCE.getImageLoader(activity));
		
		if (details.hasNationality()) {
			imgFlag.setVisibility(View.VISIBLE);
			imgFlag.setImageBitmap(ApplicationSingleton.INSTANCE.getFlagBitmap(activity, assetFolder, details.getFlag()));
			
			llNationality.setVisibility(View.VISIBLE);
			tvNationality.setText(details.getNationality());
		}
		
		if (details.hasPosition()) {
			// A shirt number is shown only when a position is present as well.
			if (details.hasShirtNumber()) {
				rlShirtNumber.setVisibility(View.VISIBLE);
				tvShirtNumber.setText(details.getShirtNumber() + "");
			}
			
			llPosition.setVisibility(View.VISIBLE);
			tvPosition.setText(details.getPosition());
		}
		
		if (details.hasPreferredFoot()) {
			llPreferredFoot.setVisibility(View.VISIBLE);
			tvPreferredFoot.setText(details.getPreferredFoot());
		}
		
		if (details.hasDateOfBirth()) {
			llBirthDate.setVisibility(View.VISIBLE);
			// "MMM d" in the device locale gives the month and day. The year is added separately
			// from the first dash-separated part of the birth date, and the age and the
			// years_short string follow in parentheses.
			SimpleDateFormat df = new SimpleDateFormat("MMM d", activity.getResources().getConfiguration().locale);
			long dateInMiliseconds = dateToMiliseconds(details.getDateOfBirth());
			String year = details.getDateOfBirth().split("-")[0];
			tvBirthDate.setText(df.format(dateInMiliseconds) + ", " + year + 
					" (" + getYears(details.getDateOfBirth()) + " " + activity.getResources().getString(R.string.years_short) + ")");
		}
		
		if (details.hasWeight()) {
			llWeight.setVisibility(View.VISIBLE);
			tvWeight.setText(details.getWeight() + " " + activity.getResources().getString(R.string.kilogram));
		}
		
		if (details.hasHeight()) {
			llHeight.setVisibility(View.VISIBLE);
			tvHeight.setText(details.getHeight() + " " + activity.getResources().getString(R.string.centimeter));
		}
	}

	@Override
	protected void onLoadFinish(Object response) {
		Log.d("DDDDDDD", "onLoadFinish");
		PlayerDetails playerDetails = (PlayerDetails) response;
		populateViews(playerDetails);
		
	}

	@Override
	public void refreshView() {}
	
	/**
	 * The request is sent only when buildURL returns a non-null URL.
	 */
	private void getData() {
		
		String url = URLBuilder.INSTANCE.buildURL(
				URLBuilder.URLs.PLAYER_DETAILS, "id", activity.getPlayerId());
		if (url != null) {
			getDataFromServer(url, REQUEST_TAG);
		}
	}
	
	/**
	 * Age is elapsed time divided into 365-day years, truncated. For example, 31,536,000 seconds
	 * is 365 days, which gives 1. Leap days are ignored, so the value can be one lower than the
	 * true age in the days around a birthday.
	 */
	private long getYears(String birthDate) {
		long birthDateMiliseconds = dateToMiliseconds(birthDate);
		return secondsToYears((System.currentTimeMillis() - birthDateMiliseconds) / 1000);
	}
	
	/**
	 * Expects a year-month-day string separated by dashes. A part that is not numeric throws
	 * NumberFormatException, and fewer than three parts throws an index exception. The month in
	 * the string is 1-based and Calendar months are 0-based, hence month - 1. The time is set to
	 * midnight in the default time zone.
	 */
	private long dateToMiliseconds(String birthDate) {
		int year = Integer.parseInt(birthDate.split("-")[0]);
		int month = Integer.parseInt(birthDate.split("-")[1]);
		int day = Integer.parseInt(birthDate.split("-")[2]);
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, 0, 0, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Each step uses integer division, so partial minutes, hours and days are dropped before the
	 * division by 365.
	 */
	private long secondsToYears(long seconds) {
		 long minutes = seconds / 60;
		 long hours = minutes / 60;
		 long days = hours / 24;
		 long years = days / 365;
		 return years;
	}

}
