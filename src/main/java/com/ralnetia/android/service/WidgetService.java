/*
 * Supplies the rows for two kinds of home-screen list widget, picking a team adapter or a game
 * adapter from the list type in the binding intent. Both adapters query the content provider in
 * getData and flatten the results into one list of header objects, each followed by its events.
 * They then build a RemoteViews per position, choosing a bottom-row layout when the next item is
 * not an event. The team adapter also shows a logo per team: getData caches the sport's drawable
 * first, then a background task fetches real logos into the shared LruCache and broadcasts a
 * refresh to SofaWidgetProvider.
 */
package com.ralnetia.android.service;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.activity.LeaguesDetailsActivity;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.ParseFromCursor;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.widget.SofaWidgetProvider;
import com.ralnetia.android.widget.WidgetRemoteViewCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetService extends RemoteViewsService{

	private HashMap<String,Bitmap> logos = new HashMap<String, Bitmap>();
	/**
	 * Maps each team logo URL to whether a network fetch has been tried for it; getData sets false
	 * when it caches the fallback drawable and DownloadLogos sets true after its attempt.
	 */
	private HashMap<String, Boolean> logosFromNet = new HashMap<String, Boolean>();
	/**
	 * Shared by every team adapter this service creates, keyed by logo URL and bounded by total
	 * size rather than entry count.
	 */
	private LruCache<String,Bitmap> mMemoryCache;

	public WidgetService(){
	    // maxMemory is in bytes, so it is converted to kilobytes to match sizeOf; the cache gets
	    // one eighth, e.g. a 64 MB heap gives 65536 KB and a cache of 8192 KB.
	    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
		};
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// An intent without the list-type extra reads -1, matches neither type and gets null.
		if(intent.getIntExtra(SofaWidgetProvider.LIST_TYPE, -1) == SofaWidgetProvider.TEAM_LIST)
			return new MyTeamListAdapter(this.getApplication().getApplicationContext(), intent);
		else if(intent.getIntExtra(SofaWidgetProvider.LIST_TYPE, -1) == SofaWidgetProvider.GAME_LIST){
			return new MyGameListAdapter(this.getApplication().getApplicationContext(), intent);
		}
		return null;
	}

	/**
	 * Builds a list where each followed team, in its stored KEY_ORDER, is a header row followed by
	 * the events in which it is home or away team.
	 */
	public class MyTeamListAdapter implements RemoteViewsFactory
	{

		private List<MyTeamData> teamsList;
		private Context mContext;
		private int mAppWidgetId;
		private SofaArrayList teamList;
		private ArrayList<Object> teamFinalList;
		private DownloadLogos downloadLogos;

		public MyTeamListAdapter(Context context, Intent intent) {
			mContext = context;
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			teamList = new SofaArrayList();
			teamFinalList = new ArrayList<Object>();
			// Iterated under its own lock in getData.
			teamsList = Collections.synchronizedList(new ArrayList<MyTeamData>());
		}

		@Override
		public void onCreate() {
			getData();
		}

		/**
		 * Keeps the first bitmap stored under a key; a later call for a URL already cached is
		 * ignored.
		 */
		public void addBitmapToMemoryCache(String key,Bitmap bitmap){
			if(getBitmapFromMemCache(key) == null)
				mMemoryCache.put(key,bitmap);
		}

		public Bitmap getBitmapFromMemCache(String key){
			return mMemoryCache.get(key);
		}

		@Override
		public void onDataSetChanged() {
			// Reloads only when the logo task has finished; while a download runs, the current
			// list is kept until a later call finds the task done.
			if(downloadLogos != null)
				if(downloadLogos.getStatus().equals(AsyncTask.Status.FINISHED)){
					// Clears the widget host's calling identity so the provider queries in getData
					// run with this app's own identity, then restores it.
					final long identityToken = Binder.clearCallingIdentity();
					getData();
					Binder.restoreCallingIdentity(identityToken);
				}			
		}

		@Override
		public void onDestroy() {
			downloadLogos.cancel(true);
			teamList = null;
			teamFinalList = null;
			teamsList = null;
			downloadLogos = null;

		}

		@Override
		public int getCount() {
			return teamFinalList.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			final int layout;
			RemoteViews row = null;

			final Object object = teamFinalList.get(position);

			if(object instanceof MyTeamData){
				row = new RemoteViews(mContext.getPackageName(),R.layout.widget_team_item);
				row.setTextViewText(R.id.tvSportName, ((MyTeamData)object).getSportName().toUpperCase());
				row.setTextViewText(R.id.tvTeamName,((MyTeamData)object).getName());

				final String url = LeagueHelper.getTeamLogoURL(((MyTeamData) object).getId());
				// Normally the sport drawable cached by getData or, once downloaded, the real
				// logo.
				row.setImageViewBitmap(R.id.team_logo, getBitmapFromMemCache(url));

				// The no_data_ll view shows when no event follows this team, i.e. it is last or
				// the next item is a team; e.g. [teamA, teamB, event] shows it for teamA but not
				// teamB, and the size check keeps get(position + 1) in range.
				if(teamFinalList.size() == position + 1 || teamFinalList.get(position + 1) instanceof MyTeamData)
					row.setViewVisibility(R.id.no_data_ll, View.VISIBLE);
				else
					row.setViewVisibility(R.id.no_data_ll, View.GONE);

			}
			else if(object instanceof Event){
				// Events ending a team's block use the _bot variants, and tennis events use their
				// own layouts, giving four event layouts.
				if(isBackgroundBot(position)){
					if(((Event)object).getTournament().getSport().getName().equals("tennis")){
						layout = R.layout.widget_event_tennis_item_bot;
					}else
						layout = R.layout.widget_event_item_bot;
				}
				else{
					if(((Event)object).getTournament().getSport().getName().equals("tennis")){
						layout = R.layout.widget_event_tennis_item;
					}else
						layout = R.layout.widget_event_item;
				}
				row = WidgetRemoteViewCreator.getEventRemoteView(mContext, (Event)object, layout);
			}
			return row;

		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the five layouts getViewAt can return: the team row plus the four event
			// layouts.
			return 5;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are reported unstable because a reload can shift
			// items.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}	

		private boolean isBackgroundBot(int position) {        
			// Checks the list end first so get(position + 1) stays in range; e.g. in [team,
			// event1, event2, team2] event2 is bottom because a team follows, event1 is not.
			return  position == (teamFinalList.size() - 1) ||  !isEvent(teamFinalList.get(position + 1));
		}

		private boolean isEvent(Object obj){            
			return obj instanceof Event;
		}

		/**
		 * Reads all stored my-team events into teamList, then the followed teams, and merges them
		 * so each team is followed by its matching events; an event involving two followed teams
		 * appears under both.
		 */
		private void getData(){
			Uri uri = DataBaseAPI.SELECT_ALL_MY_TEAMS;
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(uri, null, null, null, null);          

			teamList.clear();            
			ParseFromCursor.parseFromCursor(c, teamList, Event.Type.MY_TEAMS);            
			teamFinalList.clear();

			String sortOrder = "KEY_ORDER ASC";
			// The cursor variable is reused; columns are read by position, 0 as the id and 1 and 2
			// as the other MyTeamData arguments.
			c = cr.query(DataBaseAPI.MY_TEAM_URI, null, null, null, sortOrder);

			teamsList.clear();
			// A null cursor or an empty result leaves teamsList empty, so teamFinalList ends up
			// empty and getCount returns 0.
			if (c != null && c.moveToFirst()) {
				while(!c.isAfterLast()){
					teamsList.add(new MyTeamData(c.getInt(0), c.getString(1), c.getString(2)));
					c.moveToNext();
				}  
			}                          
			if (c != null) c.close();

			teamFinalList.clear();

			synchronized (teamsList) {
				for(MyTeamData team : teamsList){
					teamFinalList.add(team);
					// sizeWithoutSport bounds the index passed to getEvent; entries that are not
					// Event objects are skipped.
					for(int j = 0; j < teamList.sizeWithoutSport(); j++){
						Object obj = teamList.getEvent(j);
						if(obj instanceof Event){
							if(((Event) obj).getHomeTeam().getId() == team.getId() || ((Event) obj).getAwayTeam().getId() == team.getId())
								teamFinalList.add(obj);
						}
					}

				}
			}

			// Use the sport's default drawable until the real logo is downloaded
			for(int i = 0; i < teamFinalList.size(); i++){
				Object obj = teamFinalList.get(i);
				if(obj instanceof MyTeamData){

					String url = LeagueHelper.getTeamLogoURL(((MyTeamData) obj).getId());
					// Only URLs missing from the cache get the fallback and a false flag, so a
					// downloaded logo is neither overwritten nor fetched again.
					if(getBitmapFromMemCache(url) == null){
						// The drawable is looked up by name, built from the sport name through
						// StringHelper.setForSystemFolders.
						int id = mContext.getResources().getIdentifier(
								StringHelper.setForSystemFolders(((MyTeamData) obj).getSportName()), "drawable",
								"com.ralnetia.android");

						Bitmap bmp = BitmapFactory.decodeResource(getResources(),id);
						mMemoryCache.put(url, bmp);
						logosFromNet.put(url, false);
					}
				}
			}
			onLoadFinished();
		}

		private void onLoadFinished(){
			// A running task is left alone; an AsyncTask instance can execute only once, so a new
			// one is created for each pass.
			if(downloadLogos == null || downloadLogos.getStatus().equals(AsyncTask.Status.FINISHED)){
				downloadLogos = new DownloadLogos();
				downloadLogos.execute();
			}
		}   

		/**
		 * Runs on the worker thread at the end of doInBackground, sending REFRESH for TEAM_LIST
		 * with this widget's id.
		 */
		private void onDownloadFinished(){
			Intent updateIntent = new Intent(mContext,SofaWidgetProvider.class);
			updateIntent.setAction(SofaWidgetProvider.REFRESH);
			updateIntent.putExtra(SofaWidgetProvider.LIST_TYPE, SofaWidgetProvider.TEAM_LIST);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			mContext.sendBroadcast(updateIntent);
		}


		public class DownloadLogos extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
				// The loop stops at the next item once onDestroy cancels the task.
				for(int i = 0; !isCancelled() && i < teamFinalList.size(); i++){
					if(isCancelled())
						return null;
					try {
						Object obj = teamFinalList.get(i);
						if(obj instanceof MyTeamData){

							String url = LeagueHelper.getTeamLogoURL(((MyTeamData) obj).getId());
							Boolean isFromNet = logosFromNet.get(url);
							// Only URLs flagged false by getData are fetched; ones already tried
							// are skipped.
							if(!isFromNet){
								URL aURL = new URL(url);
								URLConnection conn = aURL.openConnection();
								InputStream is = conn.getInputStream();
								Bitmap bm = BitmapFactory.decodeStream(is);
								is.close();

								// Data that is no image keeps the sport's drawable.
								if(bm != null){
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									// The bitmap is re-encoded as PNG so its SHA-1 can be compared
									// with a fixed digest in the upper-case hex that toSHA1
									// produces.
									bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
									byte[] byteArray = stream.toByteArray();
									// Skip caching the server's placeholder image
									if(!toSHA1(byteArray).equals("4878558CB9DB8998F76CEE1F8C31743537FE5FC2")){
										mMemoryCache.put(url, bm);
									}
								}
								// Set even when decoding failed or the digest matched, so such
								// URLs keep the fallback drawable on later passes.
								logosFromNet.put(url, true);
							}
						}
					}catch(NullPointerException e)
					{
						// A NullPointerException ends the task at once, skipping the remaining
						// logos and the refresh broadcast.
						e.printStackTrace();
						return null;
					} catch (IOException e) {
						// A failed connection leaves the flag false, so the next download pass
						// tries this URL again.
						e.printStackTrace();
					}
				}
				// Broadcasts after every completed pass, even if no logo changed.
				onDownloadFinished();
				try {
					// While it sleeps the task status is still RUNNING, so an onDataSetChanged
					// during these 300 ms skips getData.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

			/**
			 * Hex-encodes the digest two upper-case characters per byte, high nibble first; the
			 * 0xF0 mask stops sign extension, so byte 0x4F gives "4F" and byte -1 gives "FF".
			 */
			private String toSHA1(byte[] convertme) {
				final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
				MessageDigest md = null;
				try {
					md = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				byte[] buf = md.digest(convertme);
				char[] chars = new char[2 * buf.length];
				for (int i = 0; i < buf.length; ++i) {
					chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
					chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
				}
				return new String(chars);
			}
		}
	}

	/**
	 * Lists the user's saved games: each tournament of each sport becomes a header row followed by
	 * its events, and sports themselves get no row.
	 */
	public class MyGameListAdapter implements RemoteViewsFactory
	{

		private String assetFolder;
		private Context mContext;
		private int mAppWidgetId;

		private SofaArrayList gameList;
		private ArrayList<Object> gameFinalList;

		public MyGameListAdapter(Context context, Intent intent) {
			mContext = context;
			// Passed to getFlagBitmap for every tournament row.
			assetFolder = mContext.getString(R.string.flag_size);
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			gameFinalList = new ArrayList<Object>();
			gameList = new SofaArrayList();
		}

		@Override
		public void onCreate() {
			getData();
		}

		@Override
		public void onDataSetChanged() {
			// Unlike the team adapter, reloads on every call because it has no background task to
			// wait for.
			final long identityToken = Binder.clearCallingIdentity();
			getData();
			Binder.restoreCallingIdentity(identityToken);
		}

		@Override
		public void onDestroy() {

			gameFinalList = null;		
			gameList = null;
		}

		@Override
		public int getCount() {
			return gameFinalList.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			final int layout;
			RemoteViews row = null;

			final Object object = gameFinalList.get(position);

			if(object instanceof Tournament){
				row = new RemoteViews(mContext.getPackageName(),R.layout.widget_tournament_item);
				row.setTextViewText(R.id.tvCountryName, ((Tournament)object).getCategoryName());
				row.setTextViewText(R.id.tvStageName, ((Tournament)object).getTournamentName());
				row.setImageViewBitmap(R.id.ivFlag, ApplicationSingleton.INSTANCE.getFlagBitmap(mContext,assetFolder,((Tournament)object).getFlag()));
				Tournament tournament = (Tournament)object;
				// The extras carry the tournament's name, ids and sport; RemoteViews merges this
				// fill-in intent into the list's pending intent template when the row container is
				// tapped.
				final Intent fillInHandler = new Intent();
				fillInHandler.putExtra(LeaguesDetailsActivity.ACTION_WIDGET_TOURNAMENT, true );
				fillInHandler.putExtra(LeaguesDetailsActivity.TOURNAMENT_NAME, tournament.getTournamentName() );
				fillInHandler.putExtra(LeaguesDetailsActivity.TOURNAMENT_ID, tournament.getTournamentId() );
				fillInHandler.putExtra(LeaguesDetailsActivity.TOURNAMENT_UNQ_ID, tournament.getTournamentUniqueId() );
				fillInHandler.putExtra(LeaguesDetailsActivity.SPORT_NAME, tournament.getSport().getName() );
				row.setOnClickFillInIntent(R.id.rlTournamentContainer, fillInHandler);
			}
			else if(object instanceof Event){

				if(isBackgroundBot(position)){
					if(((Event)object).getTournament().getSport().getName().equals("tennis")){
						layout = R.layout.widget_event_tennis_item_bot;
					}else
						layout = R.layout.widget_event_item_bot;
				}
				else{
					if(((Event)object).getTournament().getSport().getName().equals("tennis")){
						layout = R.layout.widget_event_tennis_item;
					}else
						layout = R.layout.widget_event_item;
				}
				row = WidgetRemoteViewCreator.getEventRemoteView(mContext, (Event)object, layout);
			}
			return row;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the tournament row plus the four event layouts chosen in getViewAt.
			return 5;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}	

		private void getData(){
			Uri uri = DataBaseAPI.SELECT_ALL_MY_GAMES;
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(uri, null, null, null, null);  

			gameList.clear();            
			ParseFromCursor.parseFromCursor(c, gameList, Event.Type.MY_GAMES);              
			gameFinalList.clear();

			// sizeOnlySport bounds the index passed to get, which yields Sport objects here.
			for(int i = 0; i < gameList.sizeOnlySport(); i++){
				Sport sport = gameList.get(i);
				for(Tournament tournament : sport.getTournamentsList()){                    
					gameFinalList.add(tournament);
					for(Event event : tournament.getEventsList()){
						gameFinalList.add(event);
					}
				}

			}
			// Closed only after parseFromCursor has read the rows into gameList.
			if(c != null)
				c.close();
		}

		private boolean isBackgroundBot(int position) {        
			// Same rule as the team adapter; e.g. in [tournament, event1, event2, tournament2,
			// event3], event2 and event3 get bottom layouts.
			return  position == (gameFinalList.size() - 1) ||  !isEvent(gameFinalList.get(position + 1));
		}

		private boolean isEvent(Object obj){            
			return obj instanceof Event;
		}

	}

}
