/*
 * Reads a user sync response into a ProfileData object. Scalar profile fields are copied directly,
 * and four JSON arrays of device ids, event ids, team ids and pinned league ids become lists. The
 * URL pattern accepts any user segment before /sync, including one that contains slashes.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.ProfileData;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncParser extends AbstractParser {

    public SyncParser() {
        setPattern(Pattern.compile("https?://[^/]+/mobile/v[0-9]+/user/.*/sync"));
    }

    @Override
    protected Object payloadParser(Object payload, Object list, DATE_FILTER type) {
        JSONObject object = (JSONObject) payload;
        ProfileData data = new ProfileData();
        ArrayList<Integer> eventIds= new ArrayList<>();
        ArrayList<Integer> teamIds = new ArrayList<>();
        ArrayList<String> syncIds = new ArrayList<>();
        ArrayList<Integer> pinnedLeagues = new ArrayList<>();

        // An absent scalar field falls back to the org.json opt default: an empty string, 0, false
        // or 0L.
        data.setId(object.optString("id"));
        data.setPoints(object.optInt("points"));
        data.setAds(object.optBoolean("hasAds"));
        data.setShareLink(object.optString("shareLink"));
        data.setTimestamp(object.optLong("adsRemovedUntilTimestamp"));
        data.setFriendCount(object.optInt("shareInstallCount"));

        JSONArray sync = object.optJSONArray("devicesToSync");
        if(sync!=null) {
            for (int i = 0; i < sync.length(); i++)
                syncIds.add((String) sync.opt(i));
        }
        // Each list is set even when its array is absent, so ProfileData receives an empty list
        // rather than null.
        data.setSync(syncIds);

        JSONArray events = object.optJSONArray("events");
        if(events!=null) {
            // Elements are cast directly, so an element of another type throws ClassCastException,
            // and nothing here catches it.
            for (int i = 0; i < events.length(); i++)
                eventIds.add((Integer) events.opt(i));
        }
        data.setEventsIds(eventIds);

        JSONArray teams = object.optJSONArray("teams");
        if(teams!=null){
            for(int i = 0;i<teams.length();i++)
                teamIds.add((Integer) teams.opt(i));
        }
        data.setTeamIds(teamIds);

        JSONArray pinned = object.optJSONArray("pinnedLeagues");
        if(pinned!=null){
            for(int i = 0;i<pinned.length();i++)
                pinnedLeagues.add((Integer)pinned.opt(i));
        }
        data.setPinnedLeagues(pinnedLeagues);
        return data;
    }
}
