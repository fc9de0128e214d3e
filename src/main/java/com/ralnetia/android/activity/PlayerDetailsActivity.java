/*
 * Shows one player's details screen. onCreate reads the player id, team id and team name from the
 * intent, starts with the progress container visible and the details hidden, and loads the
 * player's photo from a URL built from the id. Other code holding this activity reads the ids
 * through the getters, then fills in the name and switches to the details view. While resumed it
 * listens for the app's error broadcast and closes itself when one arrives.
 */
package com.ralnetia.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.network.URLBuilder;

public class PlayerDetailsActivity extends SherlockFragmentActivity {

	public static String PLAYER_ID = "PLAYER_ID";
	public static String TEAM_NAME = "TEAM_NAME";
	public static String TEAM_ID = "TEAM_ID";

	private Context context;
	private String playerId;
	private int teamId;
	private String teamName;

	private LinearLayout llPlayerDetailsContainer;
	private LinearLayout llProgressBarContainer;

	private TextView tvName;
	private NetworkImageView imgPlayerImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playerId = getIntent().getStringExtra(PLAYER_ID);
		// A missing team id comes back as 0.
		teamId = getIntent().getIntExtra(TEAM_ID, 0);
		teamName = getIntent().getStringExtra(TEAM_NAME);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_details_layout);
		llProgressBarContainer = (LinearLayout) findViewById(R.id.llProgressBarContainer);
		llProgressBarContainer.setVisibility(View.VISIBLE);
		llPlayerDetailsContainer = (LinearLayout) findViewById(R.id.llPlayerDetailsContainer);
		llPlayerDetailsContainer.setVisibility(View.GONE);
		tvName = (TextView) findViewById(R.id.tvPlayerName);
		imgPlayerImage = (NetworkImageView) findViewById(R.id.imgPlayerImage);
		imgPlayerImage.setDefaultImageResId(R.drawable.ico_profile_default);
		// The empty-string concatenation turns a null player id into the text "null" in the URL.
		String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.PLAYER_IMAGE, "id", "" + playerId);
		context = this;
		// context is set just above because the image loader is fetched with it; until the
		// download finishes the default profile image is shown.
		imgPlayerImage.setImageUrl(url, ApplicationSingleton.INSTANCE.getImageLoader(context));
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setPlayerName(String playerName) {
		tvName.setText(playerName);
	}

	/**
	 * True hides the progress bar and shows the details; false goes back to the loading state.
	 */
	public void setDataVisibility(boolean visibility) {
		if (visibility) {
			llProgressBarContainer.setVisibility(View.GONE);
			llPlayerDetailsContainer.setVisibility(View.VISIBLE);
		} else {
			llPlayerDetailsContainer.setVisibility(View.GONE);
			llProgressBarContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground and each registration is paired with one removal.
		context.registerReceiver(errorReceiver, filter);
	}

	@Override
	protected void onPause() {
		context.unregisterReceiver(errorReceiver);
		super.onPause();
	}

	private BroadcastReceiver errorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already admits only this action; the check also guards against a
			// broadcast without an action.
			if (intent.getAction() != null && intent.getAction().equals("com.ralnetia.android.RALNETIA_ERROR_BROADCAST"))
				finish();
		}
	};
}
