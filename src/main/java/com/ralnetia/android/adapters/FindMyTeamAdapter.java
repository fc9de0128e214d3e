/*
 * Lists teams for a search box: getView binds each team's name, category name, flag bitmap and
 * network logo. TeamFilter treats the typed characters as an in-order subsequence to find in each
 * team's name sequence, keeps at most ten matches, puts names containing the typed text as one
 * contiguous piece first, and publishes by replacing data. orig captures the full list on the
 * first filter run, so later searches scan the whole list rather than the previous results.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.AddMyTeamData;
import com.ralnetia.android.helper.LeagueHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FindMyTeamAdapter extends BaseAdapter implements Filterable{

	private static class ViewHolder {
		TextView teamName;
		TextView countryName;
		ImageView countryFlag;
		NetworkImageView teamLogo;
		NetworkImageView sportLogo;
		LinearLayout llCountyNameContainer;
	}

	private Context context;
    private ArrayList<AddMyTeamData> data;
	private LayoutInflater inflater;
	private String assetFolder;

	public FindMyTeamAdapter(Context context,
			ArrayList<AddMyTeamData> data) {
        this.data = data;
		// Passed to getFlagBitmap with each team's category flag when a row is bound.
		assetFolder = context.getString(R.string.flag_size);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filter = new TeamFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with parent and false applies the parent's layout params without attaching
			// the row.
			convertView = inflater.inflate(
					R.layout.find_my_team_item, parent, false);
			final ViewHolder viewHolder = new ViewHolder();
			// Get all the views
			viewHolder.teamName = (TextView) convertView
					.findViewById(R.id.find_team_name);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.add_country_name);
			viewHolder.countryFlag = (ImageView) convertView
					.findViewById(R.id.add_country_flag);
			viewHolder.teamLogo = (NetworkImageView) convertView
					.findViewById(R.id.add_team_logo);
			viewHolder.sportLogo = (NetworkImageView) convertView
					.findViewById(R.id.sport_logo);
			viewHolder.llCountyNameContainer = (LinearLayout) convertView.findViewById(R.id.llCountyNameContainer);
			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final AddMyTeamData team = data.get(position);

		// Visibility is set on every bind because a recycled row may carry another state.
		viewHolder.sportLogo.setVisibility(View.GONE);
		viewHolder.teamLogo.setVisibility(View.VISIBLE);
		viewHolder.llCountyNameContainer.setVisibility(View.VISIBLE);
		viewHolder.teamName.setText(team.getName());
		viewHolder.countryName.setText(team.getCategoryName());

		viewHolder.countryFlag
				.setImageBitmap(ApplicationSingleton.INSTANCE.getFlagBitmap(context, assetFolder,
						team.getCategoryFlag()));

		viewHolder.teamLogo.setImageUrl(LeagueHelper.getTeamLogoURL(team.getId()),
				ApplicationSingleton.INSTANCE.getImageLoader(context));
		return convertView;
	}

    /**
     * Full unfiltered list, captured on the first filter run while data still points at it.
     */
    ArrayList<AddMyTeamData> orig;
	private TeamFilter filter;

	private class TeamFilter extends Filter {
		public TeamFilter() {
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
            ArrayList<AddMyTeamData> results = new ArrayList<AddMyTeamData>();
			if (orig == null)
				orig = data;
			// With a null constraint, values stays null; publishResults then sets data to null and
			// getCount returns 0.
			if (constraint != null) {
				// Typed characters must appear in order, with anything between them
				String regex = "";
				for(int i = 0; i < constraint.length(); i++) {
					regex += Pattern.quote(String.valueOf(constraint.charAt(i)).toLowerCase()) + ".*";
				}
				// Typing "ab" builds \Qa\E.*\Qb\E.* and the substring drops the trailing ".*",
				// leaving \Qa\E.*\Qb\E. Pattern.quote keeps characters like "." literal. An empty
				// constraint matches every team.
				Pattern pattern = Pattern.compile(regex.isEmpty() ? regex : regex.substring(0, regex.length() - 2));
				// Let's check the list is not empty
				if (orig != null && orig.size() > 0) {
					// Counts matches found so far; when a match arrives after ten have been kept,
					// the loop stops, so results keeps the first ten in orig order.
					int size = 0;
					for (final AddMyTeamData g : orig) {
						// find() matches anywhere in the sequence, and only the constraint is
						// lowercased, so case must agree with getNamesequence. For example, "ars"
						// becomes a.*r.*s, which matches both "arsenal" and "barnsley".
						if (pattern.matcher(g.getNamesequence()).find()) {
							if (size < 10)
								results.add(g);
							else
								break;
							size++;
						}
					}
				}
				// Ranking uses getName, lowercased, rather than the name sequence: with "ars",
				// "arsenal" contains it and moves ahead of "barnsley", which does not. Each part
				// keeps its original order.
				if (results.size() > 1)
					results = sortResult(results, constraint.toString().toLowerCase());
				oReturn.values = results;
			}
			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Only data is replaced; orig still holds the full list for the next search.
			data = (ArrayList<AddMyTeamData>) results.values;
			notifyDataSetChanged();
		}
		
		// Names containing the constraint come first
		private ArrayList<AddMyTeamData> sortResult(ArrayList<AddMyTeamData> results, String constraint) {
			ArrayList<AddMyTeamData> hasPattern = new ArrayList<AddMyTeamData>();
			ArrayList<AddMyTeamData> hasNotPattern = new ArrayList<AddMyTeamData>();
			
			for (AddMyTeamData data : results) {
				if (data.getName().toLowerCase().contains(constraint))
					hasPattern.add(data);
				else 
					hasNotPattern.add(data);
			}
			
			hasPattern.addAll(hasNotPattern);
			return hasPattern;
		}
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the team's name rather than the AddMyTeamData, while getItemId returns the team
		// id.
		return data.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getId();
	}

}
