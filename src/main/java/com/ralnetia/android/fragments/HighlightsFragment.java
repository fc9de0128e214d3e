/*
 * Shows video highlights for the event held by the hosting DetailsActivity, as a pull-to-refresh
 * list. refreshView requests the HIGHLIGHTS URL for the event id into highlightsArrayList, then
 * onLoadFinish redraws the list and stops the refresh indicator. Tapping an item that has a URL
 * opens a disclaimer pop-up for it and sends an "Open video" analytics event.
 */
package com.ralnetia.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.R;
import com.ralnetia.android.SofaPopUp;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.adapters.HighlightsAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Highlights;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;

import java.util.ArrayList;

public class HighlightsFragment extends AbstractServerFragment {

    private HighlightsAdapter highlightsAdapter;
    private ArrayList<Highlights> highlightsArrayList;
    private ListView highlightsList;
    private Event event;
    /**
     * Built per event so that onStop cancels only this fragment's requests, e.g.
     * "HIGHLIGHTS_REQUEST_TAG_42".
     */
    private String REQUEST_TAG;
    private TextView highlightsEvent;
    private SharedPreferences preferences;
    private View headerView;
    private SofaPullToRefresh mPullToRefreshAttacher;
    private Context context;

    /**
     * Leaves the refresh attacher null, so onCreateView takes the one owned by DetailsActivity.
     */
    public HighlightsFragment(){

    }

    public HighlightsFragment(SofaPullToRefresh mPullToRefreshAttacher){
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sofa_list_view,container,false);
        // The event is read first because the request tag and the adapter both depend on it; the
        // host must be a DetailsActivity.
        event = ((DetailsActivity) getActivity()).getEvent();
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        REQUEST_TAG = "HIGHLIGHTS_REQUEST_TAG_"+event.getId();
        highlightsArrayList = new ArrayList<Highlights>();
        //Creates the HighlightsAdapter which controls creating items from the list
        highlightsAdapter = new HighlightsAdapter(getActivity(),highlightsArrayList,event,
                ((DetailsActivity) getActivity()).getShareActionProvider());
        highlightsList = (ListView) view.findViewById(android.R.id.list);

        if (mPullToRefreshAttacher == null){
            mPullToRefreshAttacher = ((DetailsActivity) getActivity()).getPullToRefresh();
        }
        // Registers the list so that a pull gesture calls refreshView on this fragment.
        mPullToRefreshAttacher.addRefreshView(highlightsList,this);

        //Sets the on click items
        highlightsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index is used directly as the adapter index, since this list has no
                // header row.
                Highlights high = (Highlights) highlightsAdapter.getItem(i);
                String url = high.getURL();
                try {
                    // Items without a URL are ignored.
                    if(url == null) {
                    } else {
                        // Showing the dialog is inside the try block so that a BadTokenException
                        // is logged to Crashlytics instead of propagating.
                        new SofaPopUp(getActivity()).disclaimerDialog(url,event.toString());
                        EasyTracker easyTracker = EasyTracker.getInstance(context);
                        easyTracker.send(MapBuilder
                                .createEvent("Open video",
                                        event == null ? "null" : event.toString(),
                                        "null",
                                        null)
                                .build());
                    }
                } catch (WindowManager.BadTokenException e){
                    Crashlytics.logException(e);
                }
            }
        });

        headerView = inflater.inflate(R.layout.highlights_share, null, true);
        highlightsList.setAdapter(highlightsAdapter);

        return view;
    }

    @Override
    protected void onLoadFinish(Object response) {
        if (highlightsAdapter != null)
            highlightsAdapter.notifyDataSetChanged();
           // Stops the indicator that refreshView started.
           mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }

    @Override
    public void refreshView() {
        mPullToRefreshAttacher.startRefresh();
        String url = URLBuilder.INSTANCE.buildURL(
                URLBuilder.URLs.HIGHLIGHTS, "id",
                String.valueOf(event.getId()));
        // The response fills highlightsArrayList in place, which is the list the adapter already
        // holds.
        getListFromServer(url, highlightsArrayList, REQUEST_TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
