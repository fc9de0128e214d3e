/*
 * Fills a highlights list in which every position but the last shows a highlight's title,
 * formatted time and subtitle. The last position becomes a share row naming the event's two teams.
 * Tapping the share row sets a share intent on the action provider, opens a system chooser with it
 * and logs an analytics event. The caller supplies the event and the share provider; a provider is
 * created on the first share if none was given.
 */
package com.ralnetia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Highlights;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.ShareHelper;

import java.util.ArrayList;

public class HighlightsAdapter extends ArrayAdapter {

    private ArrayList<Highlights> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by the share row for the team names and share link, so it must be set whenever the list
     * has rows.
     */
    private Event event;
    private ShareActionProvider mShareActionProvider;

    public HighlightsAdapter(Context context, ArrayList<Highlights> data, Event event, ShareActionProvider actionProvider) {
        super(context, R.layout.row_highlights, data);
        mShareActionProvider = actionProvider;
        this.event = event;
        this.context = context;
        this.data = data;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View view, ViewGroup parent) {

        // Only a null view is inflated; views handed back here come from this adapter and already
        // carry a ViewHolder tag.
        if (view == null) {
            view = inflater.inflate(R.layout.highlights_row_layouts, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.highlightsTitle = (TextView) view.findViewById(R.id.highlights_title);
            holder.highlightsTime = (TextView) view.findViewById(R.id.highlights_time);
            holder.highlightsSubttile = (TextView) view.findViewById(R.id.highlights_subtitle);
            holder.highlightsShareEvent = (TextView) view.findViewById(R.id.highlights_share_event);
            holder.llRow = (LinearLayout) view.findViewById(R.id.highlights_id);
            holder.llShare = (LinearLayout) view.findViewById(R.id.highlights_share_container);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        Highlights elementData = data.get(position);

        // The last element's fields are never shown; its slot becomes the share row. With four
        // elements, positions 0 to 2 show highlights and position 3 shows the share row.
        if (position == data.size() - 1) {

            holder.llRow.setVisibility(View.GONE);
            holder.llShare.setVisibility(View.VISIBLE);
            // Reads home name, the lower-cased vs string, then away name, each separated by one
            // space.
            holder.highlightsShareEvent.setText(event.getHomeTeam().getName() + " " + context.getResources().getString(R.string.vs).toLowerCase() + " " + event.getAwayTeam().getName());


            // The context is cast to Activity when building the share link, so the adapter must be
            // built with an Activity context.
            holder.llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creating the provider here makes setShareIntent's null check pass, so the
                    // chooser opens on the first tap too.
                    if (mShareActionProvider == null) {
                        mShareActionProvider = new ShareActionProvider(context);
                    }
                    // Set the right intent to be fired
                    setShareIntent(ShareHelper.setShareLink(((Activity) context), event));

                    // Logs the share with the event's string form as the action, or the text null
                    // when there is no event.
                    EasyTracker easyTracker = EasyTracker.getInstance(context);
                    easyTracker.send(MapBuilder
                            .createEvent("Details Activity - Share Highlights",     // Event category (required)
                                    event == null ? "null" : event.toString(),  // Event action (required)
                                    "details - share",             // Event label
                                    null)            // Event value
                            .build()
                    );
                }
            });

        } else {

            holder.llShare.setVisibility(View.GONE);
            // Both containers are toggled in each branch, because a recycled view may come from
            // the other kind of row.
            holder.llRow.setVisibility(View.VISIBLE);
            holder.highlightsTitle.setText(elementData.getTitle());
            holder.highlightsTime.setText(CalculateDate.INSTANCE.HighlightTime(elementData.getTimestamp().longValue(), context));
            holder.highlightsSubttile.setText(elementData.getSubTitle());


        }


        return view;
    }


    /**
     * Does nothing when no provider is set. Otherwise it hands the intent to the provider and also
     * launches it through a chooser titled Share ralnetia.
     */
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
            context.startActivity(Intent.createChooser(shareIntent, "Share ralnetia"));

        }
    }


    private static class ViewHolder {
        TextView highlightsTitle;
        TextView highlightsTime;
        TextView highlightsSubttile;
        LinearLayout llRow;
        LinearLayout llShare;
        TextView highlightsShareEvent;

    }

    @Override
    public int getCount() {
        return data.size();
    }
}
