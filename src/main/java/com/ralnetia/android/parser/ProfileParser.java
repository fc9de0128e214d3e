/*
 * Maps a user profile or redeem response to a ProfileData, including the string entries of
 * devicesToSync.
 */
package com.ralnetia.android.parser;

import com.ralnetia.android.data.ProfileData;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileParser extends AbstractParser {

    public ProfileParser() {
        Pattern urlPattern = Pattern.compile("https?://[^/]+/mobile/v[0-9]+/" + "(user/.+/profile)" + "|" + "(user/.+/redeem)");
        setPattern(urlPattern);
    }

    @Override
    protected Object payloadParser(Object obj, Object list, DATE_FILTER date) {
        JSONObject object = (JSONObject) obj;

        ProfileData profileData = new ProfileData();

        JSONArray sync;

        ArrayList<String> syncList = new ArrayList<String>();

        profileData.setId(object.optString("id"));
        profileData.setPoints(object.optInt("points"));
        profileData.setAds(object.optBoolean("hasAds"));
        profileData.setShareLink(object.optString("shareLink"));
        // Stored as the raw long from the response, or 0 when absent; no time unit conversion is
        // done.
        profileData.setTimestamp(object.optLong("adsRemovedUntilTimestamp"));
        profileData.setFriendCount(object.optInt("shareInstallCount"));


        sync = object.optJSONArray("devicesToSync");
        // Without devicesToSync the sync list stays empty rather than null. Each element must be a
        // string, or the cast throws ClassCastException.
        if (sync != null) {
            for (int i = 0; i < sync.length(); i++) {
                syncList.add((String) sync.opt(i));
            }
        }

        profileData.setSync(syncList);
        return profileData;
    }
}
