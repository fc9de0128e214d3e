/*
 * Shows every match of the tournament groups supplied by the hosting WorldCupActivity as one list
 * ordered by start time, and opens a details screen on tap. onCreateView sets up the list and
 * adapter, creates one empty SofaArrayList per group, then calls refreshView. refreshView calls
 * getListFromServer once per group, each into that group's slot, and sets counter to the group
 * count. Each onLoadFinish lowers counter; at zero, the Event entries from all slots are gathered
 * into eventsFinal, sorted, passed to FavoritesHelper.worldCupParser, and the adapter redraws.
 * REQUEST_TAG lets refreshView and onStop cancel pending requests.
 */
package com.ralnetia.android.fragments;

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
import com.ralnetia.android.activity.WorldCupActivity;
import com.ralnetia.android.adapters.SportAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.FavoritesHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorldMatchesFragment extends AbstractServerFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * One SofaArrayList per entry of groups, at the same index, so the gathered events follow the
     * order of groups before sorting.
     */
    private ArrayList<SofaArrayList> matches;
    private ArrayList<Tournament> groups;
    /**
     * The list the adapter was built on; it is cleared and refilled in place, never replaced, so
     * the adapter keeps reading current data.
     */
    private ArrayList<Event> eventsFinal;
    private SportAdapter adapter;
    private String REQUEST_TAG;
    /**
     * Number of per-group responses still awaited in the current round; set in refreshView,
     * lowered in onLoadFinish.
     */
    private int counter = 0;
    //stuff for pull to refresh
    private SofaPullToRefresh mPullToRefreshAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and the fields stay unset.
        if (container == null) {
            return null;
        }

        eventsFinal = new ArrayList<>();
        adapter = new SportAdapter(eventsFinal, getActivity());

        REQUEST_TAG = "WORLD_CUP_MATCHES";

        View view = inflater.inflate(R.layout.world_cup_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The cast means the host must be a WorldCupActivity; the attacher is fetched once and
        // kept if the view is re-created.
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((WorldCupActivity) getActivity()).getPullToRefresh();

        // matches gets exactly one slot per group here, because refreshView and onLoadFinish index
        // it with the same i as groups.
        groups = ((WorldCupActivity) getActivity()).getList();
        matches = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++)
            matches.add(new SofaArrayList());

        mPullToRefreshAttacher.addRefreshView(listView, this);

        refreshView();
        return view;
    }

    @Override
    public void refreshView() {
        // Pending requests from an earlier round are cancelled before counter is set for this
        // round.
        getRequestQueue().cancelAll(REQUEST_TAG);
        mPullToRefreshAttacher.resetCounter();
        mPullToRefreshAttacher.startRefresh();

        // One request per group; onLoadFinish rebuilds only after all of them report. With no
        // groups nothing is requested, the list stays as it was and the refresh ends here.
        counter = groups.size();
        for (int i = 0; i < groups.size(); i++) {
            // Group i is fetched by its tournament id with the fixed WorldCupActivity.SEASON_ID,
            // and the date filter is switched off for the parser.
            String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LEAGUES_EVENTS,
                    "id", groups.get(i).getTournamentId() + "", "seasonid", String.valueOf(WorldCupActivity.SEASON_ID));
            getListFromServer(url, matches.get(i), REQUEST_TAG, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
        }
        if (groups.size() == 0) {
            mPullToRefreshAttacher.finishRefresh();
        }
    }

    @Override
    protected void onLoadFinish(Object object) {
        counter--;
        if (counter == 0) {
            eventsFinal.clear();
            for (int i = 0; i < matches.size(); i++) {
                // Only the first sizeWithoutSport() entries are read, and anything that is not an
                // Event is skipped.
                for (int j = 0; j < matches.get(i).sizeWithoutSport(); j++) {
                    if (matches.get(i).getEvent(j) instanceof Event)
                        eventsFinal.add((Event) matches.get(i).getEvent(j));
                }
            }
            // Ascending by start timestamp, compared with < and == instead of subtraction; e.g.
            // 1000 vs 2000 gives -1, and equal stamps give 0, which keeps them in gathered order
            // because Collections.sort is stable.
            Comparator<Event> test = new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    int result = lhs.getStartTimestamp() < rhs.getStartTimestamp() ? -1
                            : lhs.getStartTimestamp() == rhs.getStartTimestamp() ? 0 : 1;
                    return result;
                }
            };
            Collections.sort(eventsFinal, test);
            FavoritesHelper.worldCupParser(getActivity(), eventsFinal);
            mPullToRefreshAttacher.finishRefresh();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // counter is left as is; the next refreshView sets it again before any new request.
        getRequestQueue().cancelAll(REQUEST_TAG);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //open match details
        Object data = eventsFinal.get(position);
        ApplicationSingleton.INSTANCE.setEvent((Event) data);
        startActivity(new Intent(getActivity(), DetailsActivity.class));
    }
}
