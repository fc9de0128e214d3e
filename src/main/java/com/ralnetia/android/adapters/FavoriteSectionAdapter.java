/*
 * Always presents two groups: index 0 holds favourite teams and index 1 holds favourite games, and
 * each group's rows are drawn by its own SportAdapter, whose change events are forwarded to this
 * adapter. Group headers choose a card background, show an empty-section placeholder when expanded
 * and the section data reports isShow, and on API levels above 10 offer a popup action: a
 * sort/search screen for teams and a delete menu for games. A delete removes rows through the
 * content resolver, starts RegistrationService with the "sync" action, clears the stored game id
 * and broadcasts a refresh intent. Child views give the last row of each block a bottom card
 * background.
 */
package com.ralnetia.android.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.SortMyTeamsActivity;
import com.ralnetia.android.data.FavoriteSectionData;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.service.RegistrationService;

import java.util.ArrayList;

public class FavoriteSectionAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Index 0 renders the team rows and index 1 the game rows; getChildView picks the adapter by
	 * groupPosition.
	 */
	private ArrayList<SportAdapter> adaptersList;
	private View view;
	private FavoriteSectionData groupTeams;
	private FavoriteSectionData groupGames;
	private ArrayList<Object> childTeams;
	private SofaArrayList childGames;
	private ContentResolver cr;

	public FavoriteSectionAdapter(Context context,
			FavoriteSectionData groupTeams, FavoriteSectionData groupGames,
			ArrayList<Object> childTeams, SofaArrayList childGames) {
		this.context = context;
		this.groupTeams = groupTeams;
		this.groupGames = groupGames;
		this.childTeams = childTeams;
		this.childGames = childGames;
		adaptersList = new ArrayList<SportAdapter>();
		setAdapters();

	}

	/**
	 * Each call appends a teams adapter and a games adapter, in that order; getChildView reads
	 * only indices 0 and 1.
	 */
	public void setAdapters() {
		SportAdapter adapterTeams = new SportAdapter(context, childTeams);
		SportAdapter adapterGames = new SportAdapter(context, childGames);

		// Each adapter gets its own forwarding observer, so a change in either list redraws the
		// whole expandable list.
		adapterTeams.registerDataSetObserver(new CascadeDataSetObserver());
		adapterGames.registerDataSetObserver(new CascadeDataSetObserver());

		adaptersList.add(adapterTeams);
		adaptersList.add(adapterGames);
	}

	private View inflateView() {
		// The inflater is fetched on first use and then kept.
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		view = inflater.inflate(R.layout.favorite_sectio_layout, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.header = (LinearLayout) view
				.findViewById(R.id.team_header_rr);
		viewHolder.logo = (ImageView) view.findViewById(R.id.team_logo);
		viewHolder.countryName = (TextView) view.findViewById(R.id.team_name);
		viewHolder.icon = (ImageView) view.findViewById(R.id.info_icon);
		viewHolder.noGames = (LinearLayout) view.findViewById(R.id.no_games);
		viewHolder.noTeams = (LinearLayout) view.findViewById(R.id.no_teams);
		viewHolder.popUp = (LinearLayout) view.findViewById(R.id.popup);
		viewHolder.popUpIcon = (ImageView) view
				.findViewById(R.id.popup_icon);
		viewHolder.divider = (ImageView) view
				.findViewById(R.id.vertical_divider_popup);

		view.setTag(viewHolder);
		return view;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			return childTeams.size();
		} else if (groupPosition == 1) {
			// The games count and getChild both go through the SofaArrayList's own methods
			// (sizeWithoutSport and getEvent), so these two must agree on indexing.
			return childGames.sizeWithoutSport();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groupPosition == 0) {
			return groupTeams.getType();
		} else if (groupPosition == 1) {
			return groupGames.getType();
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return childTeams.get(childPosition);
		} else if (groupPosition == 1) {
			return childGames.getEvent(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is just the position, so row n of both groups shares the same id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View converView, ViewGroup parent) {
		View retView = converView;
		// A convertView is reused only when its tag is this adapter's ViewHolder; any other view
		// is replaced by a freshly inflated one.
		if (retView == null || !(retView.getTag() instanceof ViewHolder)) {
			retView = inflateView();
		}
		final ViewHolder viewHolder = (ViewHolder) retView.getTag();

		if (groupPosition == 0) {
			if (isExpanded) {
				viewHolder.icon
						.setImageResource(R.drawable.ic_action_navigation_d_collapse);
				// When expanded and the section reports isShow, the header takes the top card
				// shape and the placeholder sits below it as the card's body. Otherwise the header
				// is a whole card and the placeholder is hidden.
				if (groupTeams.isShow()) {
					viewHolder.header
							.setBackgroundResource(R.drawable.card_top_bc);
					viewHolder.noTeams.setVisibility(View.VISIBLE);
					viewHolder.noTeams.setOnClickListener(null);
				} else {
					viewHolder.header
							.setBackgroundResource(R.drawable.card_whole_bc);
					viewHolder.noTeams.setVisibility(View.GONE);
				}
				viewHolder.countryName.setText(context
						.getString(R.string.my_teams));
			} else {
				viewHolder.icon
						.setImageResource(R.drawable.ic_action_navigation_d_expand);
				viewHolder.noTeams.setVisibility(View.GONE);
				viewHolder.header
						.setBackgroundResource(R.drawable.card_whole_bc);
			}
			viewHolder.logo.setImageResource(R.drawable.man_team_white);

			// PopupMenu and the popup action are used only on API 11 and higher; older versions
			// hide the action and its divider.
			if (Build.VERSION.SDK_INT > 10) {
				viewHolder.divider.setVisibility(View.VISIBLE);
				viewHolder.popUpIcon
						.setImageResource(R.drawable.ic_action_action_search);
				viewHolder.popUp
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View clickedView) {
								// Opens SortMyTeamsActivity with the "sort_search" extra.
								Intent sortIntent = new Intent(context,
										SortMyTeamsActivity.class);
								sortIntent.putExtra("sort_search", "sort_search");
								context.startActivity(sortIntent);
							}
						});
			} else {
				viewHolder.divider.setVisibility(View.GONE);
				viewHolder.popUp.setVisibility(View.GONE);
			}
			// Set here as well, so the collapsed header also gets its label.
			viewHolder.countryName.setText(context.getString(R.string.my_teams));
			// Hides the games placeholder, because a recycled header may have last shown group 1.
			viewHolder.noGames.setVisibility(View.GONE);
		} else if (groupPosition == 1) {
			if (isExpanded) {
				viewHolder.icon
						.setImageResource(R.drawable.ic_action_navigation_d_collapse);
				if (groupGames.isShow()) {
					viewHolder.header
							.setBackgroundResource(R.drawable.card_top_gc);
					viewHolder.noGames.setVisibility(View.VISIBLE);
					viewHolder.noGames.setOnClickListener(null);
				} else {
					viewHolder.header
							.setBackgroundResource(R.drawable.card_whole_gc);
					viewHolder.noGames.setVisibility(View.GONE);
				}
			} else {
				viewHolder.icon
						.setImageResource(R.drawable.ic_action_navigation_d_expand);
				viewHolder.noGames.setVisibility(View.GONE);
				viewHolder.header
						.setBackgroundResource(R.drawable.card_whole_gc);
			}
			viewHolder.logo.setImageResource(R.drawable.man_two_vs_white);
			if (Build.VERSION.SDK_INT > 10) {
				viewHolder.divider.setVisibility(View.VISIBLE);
				viewHolder.popUpIcon.setImageResource(R.drawable.ic_delete);
				viewHolder.popUp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						// Builds the delete menu from R.menu.games_popup, anchored to the tapped
						// action view.
						PopupMenu popup = new PopupMenu(context.getApplicationContext(),
								clickedView);
						popup.getMenuInflater().inflate(R.menu.games_popup, popup.getMenu());
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The two menu items choose between the selected-games URI and the
								// all-games URI; an id that matches neither skips the delete but
								// still runs the sync and broadcast below.
								switch(item.getItemId()){
								case R.id.menu_delete_finished:
									getMyContentResolver().delete(DataBaseAPI.DELETE_SELECTED_MY_GAMES_URI, null, null);
									break;
								case R.id.menu_delete_all:
									getMyContentResolver().delete(DataBaseAPI.DELETE_ALL_MY_GAMES_URI, null, null);
									break;
								}
								// After any menu choice, a sync is started through
								// RegistrationService, the cached game id is set to null, and the
								// FavoriteFragment receiver action is broadcast so the screen
								// reloads.
								Intent intent = new Intent(
										context,
										RegistrationService.class);
								intent.setAction("sync");
								context.startService(intent);
								ApplicationSingleton.INSTANCE.setMyGamesID(null);
								
								Intent intent2 = new Intent();
								intent2
										.setAction("com.ralnetia.android.fragments.FavoriteFragment.receiver");
								context.sendBroadcast(intent2);
								// Returning true marks the menu click as handled.
								return true;
							}
						});
						popup.show();
					}
				});
			} else {
				viewHolder.divider.setVisibility(View.GONE);
				viewHolder.popUp.setVisibility(View.GONE);
			}
			viewHolder.countryName.setText(context.getString(R.string.my_games));
			viewHolder.noTeams.setVisibility(View.GONE);
		}

		return retView;
	}

	/**
	 * Fetches the content resolver on first use and reuses it for later deletes.
	 */
	private ContentResolver getMyContentResolver(){
		if (cr == null)
			cr = context.getContentResolver();
		return cr;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View converView, ViewGroup parent) {
		View retView;
			// Delegates to the SportAdapter for this group; the returned view must contain
			// R.id.event_view, which is read just below.
			retView = adaptersList.get(groupPosition).getView(
					childPosition, converView, parent);
			
			// We are setting background depending if last child or not
			LinearLayout background = (LinearLayout) retView.findViewById(R.id.event_view);
			if (groupPosition == 0) {
				// A team row gets the bottom card when it is last, or when the next row is a
				// MyTeamData. childPosition+1 is always in range here because the row is not the
				// last one.
				if (isLastChild)
					background.setBackgroundResource(R.drawable.card_bot);
				else if (childTeams.get(childPosition+1) instanceof MyTeamData)
					background.setBackgroundResource(R.drawable.card_bot);
			} else if (groupPosition == 1) {
				// For games, the end of a block is the last row or a row followed by a Tournament;
				// for example, if getEvent(3) is a Tournament, row 2 gets card_bot.
				if (isLastChild)
					background.setBackgroundResource(R.drawable.card_bot);
				else if (childGames.getEvent(childPosition + 1) instanceof Tournament)
					background.setBackgroundResource(R.drawable.card_bot);
				
				// Game rows show the checkbox and its divider, which the shared row layout may
				// otherwise leave hidden.
				CheckBox star = (CheckBox) background.findViewById(R.id.game_checkbox);
				star.setVisibility(View.VISIBLE);
				ImageView divider = (ImageView) background.findViewById(R.id.vertical_divider_2);
				divider.setVisibility(View.VISIBLE);
			}

		return retView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every game row is selectable; a team row is selectable only when it is not a MyTeamData.
		if (groupPosition != 0)
			return true;
		else {

			return !(childTeams.get(childPosition) instanceof MyTeamData);
		}
	}

	@Override
	public String toString() {
		return "FavoriteSectionAdapter";
	}

	private class CascadeDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	class ViewHolder {
		LinearLayout header;
		ImageView logo;
		TextView countryName;
		ImageView icon;
		LinearLayout noGames;
		LinearLayout noTeams;
		LinearLayout popUp;
		ImageView popUpIcon;
		ImageView divider;
	}
}
