/*
 * Builds absolute API URLs from per-endpoint path templates with <name> placeholders. The single
 * INSTANCE fills its template map lazily on the first buildURL call. buildURL substitutes the
 * caller's key/value pairs, drops unfilled placeholder segments, collapses double slashes and
 * prepends the base URL, which a system property can override.
 */
package com.ralnetia.android.network;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public enum URLBuilder {
	INSTANCE;
	/**
	 * System property that points the app at another server; URL is its default.
	 */
	public final static String BASE_URL_PROPERTY = "com.ralnetia.android.api";
	private final static String URL = "https://mobile.api.example/mobile/v4";
	public enum URLs{
		LIVE,SCHEDULED,COUNTRYS,EVENTDATES,HEAD2HEAD,INCIDENTS,LINEUPS,LINEUPS_IMAGE,
		STATISTICS,TEAMS,TEAMLOGO,VOTE,DETAILS,STANDINGS,LEAGUES_EVENTS,TEAM_EVENTS,INFO,
		REGISTRATION,LASTNEXT,HIGHLIGHTS,FEEDBACK,SEASONS,DEFAULT_LEAGUE,GOAL_SCORERS,
		LEAGUES_COUNTRIES,LEAGUES_TOURNAMENTS,PROFILE,SYNC,TEAM_DETAILS,SOFA_SIGN_UP,
		SOFA_LOGIN,SHARE,PLAYER_DETAILS,PLAYER_IMAGE,POPULAR
	}
	/**
	 * Stays null until setup runs, which buildURL triggers on first use.
	 */
	HashMap<URLs, String> map;
	Pattern pattern;
	public void setup()
	{
		map = new HashMap<URLs, String>();
		map.put(URLs.DETAILS,"/event/<id>/details");
		map.put(URLs.EVENTDATES,"/list/eventdates/<sport>/<date>/<countryID>/<offset>");
		map.put(URLs.HEAD2HEAD,"/event/<id>/head2head");
		map.put(URLs.INCIDENTS,"/event/<id>/incidents");
		map.put(URLs.STANDINGS,"/tournament/<id>/season/<seasonid>/standings");
		map.put(URLs.LINEUPS,"/event/<id>/lineups");
		map.put(URLs.LINEUPS_IMAGE,"/event/<id>/lineups/image");
		map.put(URLs.SCHEDULED,"/list/scheduled/<sport>/<id>/<date>");
		map.put(URLs.LIVE,"/list/live/<sport>");
		map.put(URLs.COUNTRYS,"/list/categories/<sport>/<date>/<offset>");
		map.put(URLs.STATISTICS,"/event/<id>/statistics");
		map.put(URLs.TEAMS,"/sport/<sport>/teams");
		map.put(URLs.VOTE,"/event/<id>/vote");
		map.put(URLs.LEAGUES_EVENTS,"/tournament/<id>/season/<seasonid>/events");
		map.put(URLs.TEAM_EVENTS,"/team/<id>/events");
		map.put(URLs.TEAMLOGO,"/team/<id>/logo");
		map.put(URLs.INFO,"/app/info/<device>/<version>/<android_version>");
		map.put(URLs.REGISTRATION,"/app/register");
		map.put(URLs.LASTNEXT,"/team/<id>/lastnext");
		map.put(URLs.HIGHLIGHTS,"/event/<id>/highlights");
		map.put(URLs.FEEDBACK,"/app/feedback");
		map.put(URLs.SEASONS,"/tournament/<id>/seasons");
		map.put(URLs.DEFAULT_LEAGUE,"/list/default-tournaments/<mcc>");
		map.put(URLs.GOAL_SCORERS,"/unique-tournament/<id>/season/<seasonid>/goal-scorers");
		map.put(URLs.LEAGUES_COUNTRIES,"/sport/<sport>/categories");
		map.put(URLs.LEAGUES_TOURNAMENTS,"/category/<id>/tournaments");
		map.put(URLs.PROFILE,"/user/<id>/profile");
		map.put(URLs.SYNC,"/user/<uuid>/sync");
		map.put(URLs.SHARE,"/user/<uuid>/share");
		map.put(URLs.TEAM_DETAILS,"/team/<id>/details");
		map.put(URLs.SOFA_SIGN_UP,"/auth/v1/register");
		map.put(URLs.SOFA_LOGIN,"/auth/v1/login");
		map.put(URLs.PLAYER_DETAILS,"/player/<id>/details");
		map.put(URLs.PLAYER_IMAGE,"/player/<id>/image");
		map.put(URLs.POPULAR, "/list/popular/<sport>");
		// strips placeholders that were not filled in
		pattern = Pattern.compile("<\\w+>/");
	}

	/**
	 * Returns null when a key or value is null, or when pairs are given for an endpoint with no
	 * template, and names must hold an even number of entries. Being synchronized, the lazy setup
	 * and lookups run under the instance lock.
	 */
	public synchronized String buildURL(URLs urlType,String ...names)
	{
        if(map==null)
        {
            setup();
        }
		String url = map.get(urlType);
		// names holds key/value pairs
		for (int i=0; i<names.length; i+=2) {
			if (url==null || names[i] == null || names[i+1] == null)
				return null;
			// Both key and value are normalized, so the pair ("sport", "Ice Hockey") fills <sport>
			// with "ice-hockey", and every occurrence of the placeholder is replaced.
			url = url.replace("<"+normalize(names[i])+">", normalize(names[i+1]));
		}
		if (pattern != null) {
			// Only placeholders followed by a slash are removed, so
			// "/list/eventdates/football/<date>/7/<offset>" becomes
			// "/list/eventdates/football/7/<offset>" and a trailing placeholder stays.
			url = pattern.matcher(url).replaceAll("");
		}
		// Double slashes are collapsed before the base URL is prepended, which keeps the scheme's
		// "//" intact.
		url=getBaseURL()+url.replace("//","/");
		return url;
	}

	public static String getBaseURL() {
		return System.getProperty(BASE_URL_PROPERTY, URL);
	}
	private String normalize(String string) {
		// Lowercases with Locale.US, trims, turns spaces into hyphens and deletes dots, so " Serie
		// A. " becomes "serie-a".
		return string.toLowerCase(Locale.US).trim().replace(" ", "-").replace(".", "");
	}
}
