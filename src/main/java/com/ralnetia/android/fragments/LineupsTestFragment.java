/*
 * Loads the lineups of the current event and places both teams' starters on a football-field
 * layout. onCreateView inflates the field, takes the event from the application singleton, builds
 * a request tag from the event id and calls refreshView. refreshView requests the lineups URL. The
 * response arrives in onLoadFinish, which calls populateViews once for "home" and once for "away".
 * populateViews finds each position view by building a resource id name from the team prefix and
 * row/column indices, fills it from the starters list, and attaches a listener that opens the
 * player details screen for the tapped player.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.PlayerDetailsActivity;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.LineupsData;
import com.ralnetia.android.data.LineupsPlayerData;
import com.ralnetia.android.network.URLBuilder;

import java.util.ArrayList;

public class LineupsTestFragment extends AbstractServerFragment {

	private View view;
	private Context context;
	private Event event;
	private LayoutInflater inflater;
	private String REQUEST_TAG;
	private LineupsData lineupsData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = inflater;
		
		view = inflater.inflate(R.layout.football_field, container, false);
		event = ApplicationSingleton.INSTANCE.getEvent();
		// The event id is part of the tag, so lineup requests for different events carry different
		// tags.
		REQUEST_TAG = "LINEUPS_REQUEST_TAG_2" + event.getId();
		
		refreshView();
		
		return view;
	}

	/**
	 * Precondition: playerDatas holds the goalkeeper at index 0, then the outfield players row by
	 * row, so it needs 1 + sum(formation) entries. For example, formation [4,4,2] shows rows
	 * home_0..home_2 and cells home_0_0..home_2_1, and reads indices 1..10, which is 11 players.
	 * The layout must define every id name this builds, because a missing name makes getIdentifier
	 * return 0 and the view lookup fail.
	 */
	private void populateViews(String team, ArrayList<Integer> formation, ArrayList<LineupsPlayerData> playerDatas) {
		// Starts at 1 because index 0 is used for the goalkeeper.
		int playerCounter = 1;
		
		//Goal keeper
		int identifier = context.getResources().getIdentifier(team + "_goalkeeper", "id", "com.ralnetia.android");
		LinearLayout positionGK = (LinearLayout) view.findViewById(identifier);
		
		positionGK.setOnClickListener(new PlayerClickListener());
		
		TextView tvGoalKeeperId = (TextView) positionGK.findViewById(R.id.tvPlayerId);
		// The empty-string concatenation passes text to setText; a plain int would be read as a
		// string resource id.
		tvGoalKeeperId.setText("" + playerDatas.get(0).getPlayerId());
		
		TextView tvGoalKeeperName = (TextView) positionGK.findViewById(R.id.tvPlayerName);
		tvGoalKeeperName.setText(playerDatas.get(0).getPlayerName());
		
		TextView tvGoalKeeperShirt = (TextView) positionGK.findViewById(R.id.tvPlayerShirt);
		tvGoalKeeperShirt.setText("" + playerDatas.get(0).getShirtNumber());
		
		for (int i = 0; i < formation.size(); i++) {
			
			//Position
			identifier = context.getResources().getIdentifier(team + "_" + i, "id", "com.ralnetia.android");
			LinearLayout llHomeTeamDefense = (LinearLayout) view.findViewById(identifier);
			// Only rows listed in the formation are made visible; other rows keep the visibility
			// set in the layout.
			llHomeTeamDefense.setVisibility(View.VISIBLE);
			
			for (int j = 0; j < formation.get(i); j++) {
				
				//Player
				identifier = context.getResources().getIdentifier(team + "_" + i + "_" + j, "id", "com.ralnetia.android");
				LinearLayout position = (LinearLayout) view.findViewById(identifier);
				position.setVisibility(View.VISIBLE);
				position.setOnClickListener(new PlayerClickListener());
				
				TextView tvPlayerId = (TextView) position.findViewById(R.id.tvPlayerId);
				tvPlayerId.setText("" + playerDatas.get(playerCounter).getPlayerId());
				
				TextView tvPlayerName = (TextView) position.findViewById(R.id.tvPlayerName);
				tvPlayerName.setText(playerDatas.get(playerCounter).getPlayerName());
				
				TextView tvPlayerShirt = (TextView) position.findViewById(R.id.tvPlayerShirt);
				tvPlayerShirt.setText("" + playerDatas.get(playerCounter).getShirtNumber());
				
				playerCounter++;
				
			}		
		}
	}
	
	@Override
	protected void onLoadFinish(Object response) {
		
		// The same response supplies both teams, so the home and away sides are filled from one
		// request.
		lineupsData = (LineupsData) response;
		
		//first arg - team identifier, second arg - formation, third arg - starters
		populateViews("home", lineupsData.getHomeFormation(), lineupsData.getHomeTeamStarters());
		populateViews("away", lineupsData.getAwayFormation(), lineupsData.getAwayTeamStarters());
		
	}

	@Override
	public void refreshView() {
		event = ApplicationSingleton.INSTANCE.getEvent();
		String url = URLBuilder.INSTANCE.buildURL(
				URLBuilder.URLs.LINEUPS, "id", event.getId() + "") + "?formation";
		getDataFromServer(url, REQUEST_TAG);
	}
	
	public class PlayerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			
			// Reads the id that populateViews wrote into the tapped position's tvPlayerId child
			// and passes it on as text in the intent extra.
			TextView playerId = (TextView) view.findViewById(R.id.tvPlayerId);
			
			Intent openPlayerDetails = new Intent(context, PlayerDetailsActivity.class);
			openPlayerDetails.putExtra(PlayerDetailsActivity.PLAYER_ID, playerId.getText());
			
			context.startActivity(openPlayerDetails);
		}
		
	}

}
