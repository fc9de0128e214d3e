package com.ralnetia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.data.CalendarData;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.ProfileData;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.helper.BitmapLruCache;
import com.ralnetia.android.helper.StringHelper;
import com.ralnetia.android.interfaces.IServerReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Single process-wide instance holding shared app state. Only methods marked synchronized are
 * guarded against concurrent access.
 */
public enum ApplicationSingleton {

	INSTANCE;
	
	protected Tournament mTournament;
	protected RequestQueue mRequestQueue, mRequestQueueRegistration;
	protected ImageLoader imageLoader;
	protected ArrayList<IServerReceiver> notifyList;
	protected String sportName;
	protected Calendar calendar;
	protected String timeZoneOffset;
	private boolean callSync = false;
	protected Event mEvent;
	protected ProfileData profileData;
	private int eventId;

	private static final String INSTALLATION = "INSTALLATION";
	protected String uuid;
	private boolean forceUpdate;
	private ArrayList<Integer> myGamesID;
	private ArrayList<Integer> myTeamsID;
	private ArrayList<Integer> filterIDs;
	private ArrayList<Integer> pinnedLeaguesList;
	private Toast toast;
	private SparseArray<String> tournamentId;
	private SparseArray<String> tournamentUniqueId;
	private int serviceSyncCounter = 0;
	private int myTeamRefreshServiceCounter = 0;

	public final String TYPEFACE_FOLDER = "fonts";
	public final String TYPEFACE_EXTENSION = ".ttf";
	private Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(4);

    protected ArrayList<String> sportList;

    private boolean showRemovedAdsForever = false;

	public Tournament getTournament() {
		return mTournament;
	}

	public void setTournament(Tournament mTournament) {
		this.mTournament = mTournament;
	}

	/**Get the Typeface from the assets, keeping at most 4 of them cached
	 * @param context
	 * @param fileName, font file name without extension
	 * @return  Typeface
	 * */
	public Typeface getTypeFace(Context context,String fileName) {
		Typeface tempTypeface = sTypeFaces.get(fileName);

		if( tempTypeface != null)
			return tempTypeface;


		// Fonts are read from assets/fonts/<fileName>.ttf.
		String fontPath = TYPEFACE_FOLDER + "/" + fileName + TYPEFACE_EXTENSION;

		tempTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);


		if(sTypeFaces != null)
		{
			// Once four typefaces are held, one is dropped before adding. Hashtable iteration has
			// no defined order, so the dropped entry is not necessarily the oldest.
			if(sTypeFaces.size() >= 4)
			{
				sTypeFaces.remove(sTypeFaces.keySet().iterator().next());
			}
			sTypeFaces.put(fileName, tempTypeface);
		}
		return tempTypeface;
	}

	/**Initializes RequestQueue containers and ArrayList<IServerReceiver> container 
	 * @param context
	 * */
	public void onCreate(Context context) {
		// Every accessor calls this, so initialization is lazy and repeat calls are no-ops.
		// Callers can use any entry point first.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		if (mRequestQueueRegistration == null) {
			// The registration queue has its own disk cache under ralnetia_cache and a single
			// network thread, so registration requests run one at a time, apart from the main
			// queue.
			mRequestQueueRegistration = new RequestQueue(
					new DiskBasedCache(new File(context.getCacheDir(),DEFAULT_CACHE_DIR)), new BasicNetwork(new HurlStack()), 1);

			mRequestQueueRegistration.start();
		}
		if(notifyList == null){
			notifyList = new ArrayList<IServerReceiver>();
		}
	}

	/**Add to container. Also creates the refresh alarm when the container was empty 
	 * @param context
	 * @param serverRecevier, list of interface classes to be called */
	public void addToNotifyList(Context context, IServerReceiver serverRecevier) {
		onCreate(context);
		// The refresh alarm is created only when the list goes from empty to non-empty. Adding the
		// same receiver twice stores it twice.
		if(notifyList.isEmpty()){
			notifyList.add(serverRecevier);
			RefreshTrigger.INSTANCE.createAlarm(context);
		}else{
			notifyList.add(serverRecevier);
		}
	}

	/**Remove from container.
	 * @param context
	 * @param serverRecevier, list of interface classes to be called */
	public void removeFromNotifyList(Context context, IServerReceiver serverRecevier) {
		onCreate(context);
		// Removes a single occurrence of the receiver.
		notifyList.remove(serverRecevier);
	}

	/**Get the ImageLoader and creates another one if it is not instantiated
	 * @param context
	 * @return  ImageLoader
	 * */
	public ImageLoader getImageLoader(Context context) {
		if (imageLoader != null){
			return imageLoader;
		}else{
			// The loader shares the main request queue and uses a bitmap cache of the default LRU
			// size.
			imageLoader = new ImageLoader(getRequestQueue(context),
					new BitmapLruCache(BitmapLruCache.getDefaultLruCacheSize()));
			return imageLoader;
		}
	}

	private static final String DEFAULT_CACHE_DIR = "ralnetia_cache";

	/**Clear the cache
	 * @param context
	 * */
	public void invalidateCache(Context context) {
		if (cacheDir == null) {
			cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		}
		if (cacheDir != null) {
			// Only the main queue's cache is cleared; the registration queue's cache is left
			// untouched.
			getRequestQueue(context).getCache().clear();
		}
	}

	/**Get the RequestQueue instance and creates a new one if it is not instantiated
	 * @param context
	 * @return RequestQueue
	 * */
	public RequestQueue getRequestQueue(Context context) {
		onCreate(context);
		return mRequestQueue;
	}

	/**Get the RequestQueueRegistration instance and creates a new one if it is not instantiated
	 * @param context
	 * @return RequestQueue
	 * */
	public RequestQueue getRequestQueueRegistration(Context context) {
		onCreate(context);
		return mRequestQueueRegistration;
	}
	
	/**Cancel all request*/
	public void cancelAllRequest(Context context) {
		onCreate(context);
		// The filter accepts every request, so everything pending on the main queue is cancelled.
		// The registration queue is not affected.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/**Set the Calendar data.
	 * @param calendarData, calendar data*/
	public void setCalendarDate(CalendarData calendarData) {
		int year = calendarData.getYear();
		int month = calendarData.getMonth();
		int day = calendarData.getDayAsInt();
		calendar.set(year, month, day);
	}

	/**Set sport name
	 * @param sportName */
	public void setSportName(String sportName){
		this.sportName = sportName;
	}

	/**Get sport name
	 * @param context
	 * @return  Sport name, football by default
	 * */
	public String getSportName(Context context){
		// A value set in memory wins over the stored "PREF_HOME_SPORT" preference, which defaults
		// to "football".
		if(sportName != null){
			return sportName;
		}else{
			return PreferenceManager.getDefaultSharedPreferences(context)
					.getString("PREF_HOME_SPORT", "football");		
		}
	}
	
	/**Set sport list
	 * @param sportList, Sport list*/
	public void setSportList(ArrayList<String> sportList){
		this.sportList = sportList;
	}
	
	/**Get sport list
	 * @return  Sport list
	 * */
	public ArrayList<String> getSportList() {
		// Defaults are filled only while no list is set; setting null restores them on the next
		// call. The returned list is the stored instance, not a copy.
		if (sportList == null) {
			sportList = new ArrayList<String>();
			sportList.add("football");
			sportList.add("tennis");
			sportList.add("basketball");
			sportList.add("ice-hockey");
			sportList.add("rugby");
			sportList.add("baseball");
			sportList.add("american-football");
			sportList.add("volleyball");
			sportList.add("handball");
			sportList.add("futsal");
			sportList.add("aussie-rules");
			sportList.add("waterpolo");
			sportList.add("snooker");
			sportList.add("darts");
		}
		
		return sportList;
	}

	/**Get the ArrayList<IServerReceiver> container and creates a new one if it is not instantiated
	 * @param context
	 * @return ArrayList<IServerReceiver>, container
	 * */
	public ArrayList<IServerReceiver> getNotifyList(Context context) {
		onCreate(context);
		return notifyList;
	}

	/** Return true if the refreshAlarm calls the Sync service. */
	public boolean callSync() {
		return callSync;
	}

	/**Set call sync whether true or false
	 * @param temp, true or false
	 * */
	public void setCallSync(boolean temp){
		callSync = temp;
	}

	public Event getEvent() {
		return mEvent;
	}

	public void setEvent(Event mEvent) {
		this.mEvent = mEvent;
	}

	/**Get the calendar instance and creates a new one if it is not instantiated
	 * @return Calendar
	 * */
	public Calendar getCalendar() {
		if(calendar == null){
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	/**Set the calendar 
	 * @param calendar
	 * */
	public void setCalendar(Calendar calendar) {
		// Null is replaced with the current time, so getCalendar never returns null after this
		// call.
		this.calendar = calendar == null ? Calendar.getInstance() : calendar;
	}

	/**Get device's timezone offset
	 * @return timezone offset in seconds*/
	public String getTimeZoneOffset(){
		TimeZone tz = TimeZone.getDefault();
		Date now;
		// Measures the offset at the selected calendar date, so daylight saving on that day
		// applies.
		if(calendar == null){
			now = new Date();
		}else{
			now = calendar.getTime();
		}
		// Milliseconds to seconds. UTC+2 gives "7200" and UTC-5 gives "-18000". The result is also
		// cached in timeZoneOffset.
		timeZoneOffset = String.valueOf(tz.getOffset(now.getTime())/1000);
		return timeZoneOffset;
	}

	/**Set device's timezone offset
	 * @param timeZoneOffset, timezone offset in seconds*/
	public void setTimeZoneOffset(String timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	/**Generates UUID if cannot generate from Telephony Manager
	 * @param context*/
	private void generateUUID(Context context){
		// commit() writes synchronously, so the id is on disk before setUuid returns and later
		// launches read the same value.
		final String id = UUID.randomUUID().toString();		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(INSTALLATION, id);
		editor.commit();
		setUuid(id);
	}

	/**Set UUID
	 * @param uuid*/
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**Get UUID, or unique identifier. Try to generate if not available.<br/><br/>
	 * Combines tm.getDeviceId(), tm.getSimSerialNumber(), and Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)
	 * @return UUID or unique identifier*/
	public String getUuid(Context context){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice,tmSerial,androidId;

		// Any failure while reading the phone or secure ids, such as a missing permission, keeps
		// the id already known or stored, and generates and stores a random id only when there is
		// none.
		try {
			tmDevice = tm.getDeviceId();
			tmSerial = tm.getSimSerialNumber();
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			if(uuid == null || uuid.equals("")){
				setUuid(PreferenceManager.getDefaultSharedPreferences(context).getString(INSTALLATION, ""));
			}
			if(uuid.equals("")){
				generateUUID(context);
			}
			return uuid;
		}
		// Lookup order is the in-memory value, then the stored INSTALLATION preference, then an id
		// derived from the phone ids.
		if(uuid == null || uuid.equals("")){

			setUuid(PreferenceManager.getDefaultSharedPreferences(context).getString(INSTALLATION, ""));
			if(uuid.equals("")){
				// With neither device id nor SIM serial, a random id is generated and persisted
				// instead.
				if (tmDevice == null && tmSerial == null){
					generateUUID(context);
				}else if(androidId!=null){
					if(tmDevice!=null && tmSerial == null){
						// Derived id: the most significant half is androidId.hashCode() widened to
						// long, the least significant half is the device id hash shifted into the
						// upper 32 bits. For example, hashes 5 and 1 give
						// "00000000-0000-0005-0000-000100000000". The result is kept only in the
						// field and is not written to preferences.
						UUID uuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));
						this.uuid = uuid.toString();
					}else if(tmSerial!=null && tmDevice == null){
						// Only the SIM serial is known, so its hash fills the low 32 bits,
						// sign-extended to long.
						UUID uuid = new UUID(androidId.hashCode(), ((long)tmSerial.hashCode()));
						this.uuid =  uuid.toString();
					}else{
						UUID uuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
						this.uuid =  uuid.toString();
					}
				}else if(androidId == null){
					if(tmDevice!=null && tmSerial == null){
						UUID uuid = new UUID(0, ((long)tmDevice.hashCode() << 32));
						this.uuid = uuid.toString();
					}else if(tmSerial!=null  && tmDevice == null){
						UUID uuid = new UUID(0, ((long)tmSerial.hashCode()));
						this.uuid = uuid.toString();
					}else{
						UUID uuid = new UUID(0, ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
						this.uuid = uuid.toString();
					}
				}
			}
		}
		return uuid;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**Reset the calendar instance*/
	public void resetCalendar() {
		calendar = Calendar.getInstance();
	}

	/**Returns the stored list of My Games IDs.
	 * @return list of  IDs */
	public ArrayList<Integer> getMyGamesID() {
		return myGamesID;
	}

	/**Store My Games IDs in an arrayList
	 * @param myGamesID*/
	public synchronized void setMyGamesID(ArrayList<Integer> myGamesID) {
		this.myGamesID = myGamesID;
	}

	/**Returns the stored list of My Teams IDs.
	 * @return list of IDs */
	public ArrayList<Integer> getMyTeamsID() {
		return myTeamsID;
	}

	/**Store My Teams IDs in an arrayList
	 * @param myTeamsID*/
	public synchronized void setMyTeamsID(ArrayList<Integer> myTeamsID) {
		this.myTeamsID = myTeamsID;
	}

	/**Set filter IDs
	 * @param arrayList, filter IDs*/
	public synchronized void setFilterIDs(ArrayList<Integer> arrayList){
		this.filterIDs = arrayList;
	}
	
	/**Get filter IDs
	 * @return  list of filter IDs
	 * */
	public ArrayList<Integer> getFilterIDs(){
		return filterIDs;
	}

	/**Get the list of Pinned Leagues IDs.
	 * @return  list of Pinned Leagues IDs
	 * */
	public ArrayList<Integer> getPinnedLeaguesList() {
		return pinnedLeaguesList;
	}

	/**Set the Pinned Leagues IDs.
	 * @param pinnedLeaguesList, list of Pinned Leagues IDs
	 * */
	public void setPinnedLeaguesList(ArrayList<Integer> pinnedLeaguesList) {
		this.pinnedLeaguesList = pinnedLeaguesList;
	}

	/**Get the toast instance. If not instantiated, it creates a new instance.*/
	public Toast getToastInstance(Context context){
		if (toast == null) {            
			// The application context is used so the cached toast keeps no Activity alive. The
			// same instance is reused for later messages.
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);       
		}                                                                    
		return toast;
	}

	/**Returns the current time as a formatted string.*/
	public String print(){
		Date d = new Date();
		// hh is a 12-hour clock with no AM/PM marker, so morning and evening times look the same.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm:ss[SSS]");
		String s = sdf.format(d);

		return s;
	}
	
	private File cacheDir;
	
	/**Get the device's cache directory and delete all in it*/
	public void deleteCache(Context context){
		try {

			File dir = context.getCacheDir();
			if (dir!=null && dir.isDirectory()){
				deleteDir(dir);
			}

		}catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	/**Deletes all the file in the directory
	 * @param dir, directory*/
	private boolean deleteDir(File dir) {
		if (dir!=null && dir.isDirectory()){
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++){
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success){
					return false;
				}
			}
			return dir.delete();
		}
		return false;
	}
	
	public final String FLAGS_FOLDER = "flags";
	public final String FLAGS_EXTENSION = ".png";
	private AssetManager assetManager;
	private InputStream inputStream;
	private Bitmap flagBitmap;

	private final int CACHE_SIZE = 20;
	/**
	 * accessOrder is true, so get() moves an entry to the end. The first key in iteration is then
	 * the least recently used flag.
	 */
	private LinkedHashMap<String, Bitmap> flagsCache = new LinkedHashMap<String, Bitmap>(0,1f,true){
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > CACHE_SIZE){
				remove(eldest);
				return true;
			}
			return super.removeEldestEntry(eldest);
		};
	};
	
	public Bitmap getFlagBitmap(Context context,String folder,String fileName){
		String s = StringHelper.setForSystemFolders(fileName);
		flagBitmap = flagsCache.get(s);
		//if not in the cache, get it from the assets
		try {
			if(flagBitmap == null){
				if(assetManager == null){
					assetManager = context.getAssets();
				}
				// Both ITF names share the single "itf" asset, and "challenge_women" uses the
				// "wta" asset.
				if(s.equals("itf_men") || s.equals("itf_women")){
					s = "itf";
				}
				if(s.equals("challenge_women")){
					s="wta";
				}
				// Assets are read from flags/<folder>/<name>.png.
				String fontPath = FLAGS_FOLDER + "/" + folder+"/"+s + FLAGS_EXTENSION;
				inputStream = assetManager.open(fontPath);
				flagBitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				
				// Evicts the least recently used flag before inserting, keeping at most CACHE_SIZE
				// (20) bitmaps.
				if(flagsCache.size() >= CACHE_SIZE)
				{
					flagsCache.remove(flagsCache.keySet().iterator().next());
				}
				flagsCache.put(s, flagBitmap);
			}
		} catch (IOException e) {
			Crashlytics.logException(e);
		}
		
		return flagBitmap;
	}
	
	public Bitmap getSpecialTournamentFlagBitmap(Context context,String folder,int id){
		// The id table is built on first use only.
		if(tournamentUniqueId == null){
			fillTournamentUniqueIdMap();
		}
		String fileName = tournamentUniqueId.get(id);
		// Ids without a special flag return null rather than falling back to a default image.
		if(fileName == null){
			flagBitmap = null;
			return flagBitmap;
		}else{
			// Several ids map to the same file name (for example "caf"), so the cache is keyed by
			// file name and holds one bitmap per file.
			flagBitmap = flagsCache.get(fileName);
			//if not in the cache, get it from the assets
			try {
				if(flagBitmap == null){
					if(assetManager == null){
						assetManager = context.getAssets();
					}
					String fontPath = FLAGS_FOLDER + "/" + folder+"/"+fileName + FLAGS_EXTENSION;
					inputStream = assetManager.open(fontPath);
					flagBitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					
					if(flagsCache.size() >= CACHE_SIZE)
					{
						flagsCache.remove(flagsCache.keySet().iterator().next());
					}
					flagsCache.put(fileName, flagBitmap);
				}
			} catch (IOException e) {
				Crashlytics.logException(e);
			}
		}
		return flagBitmap;
	}
	
	private void fillTournamentUniqueIdMap() {
		// Keys are tournament unique ids, values are flag file names without extension. append()
		// is fastest when keys arrive in ascending order; out-of-order keys still land in the
		// right place, and a repeated key keeps the later value.
		tournamentUniqueId = new SparseArray<String>(){{
			//UEFA_Champions_League
			append(7, "uefa_champions_league");
			//UEFA_Europa_League
			append(679, "uefa_europa_league");
			//Super_Cup
			append(465, "uefa_super_cup");
			//Copa_Libertadores
			append(384, "copa_libertadores");
			//Copa Sudamericana
			append(480, "copa_sudamericana");
			//AFC Champions League
			append(463, "afc_champions_league");
			//AFC_Cup
			append(668, "afc_cup");
			//CAF Caf_Champions_League
			append(1054, "caf");
			//CAF_Confederation_Cup
			append(1115,"caf");
			//CAF_Super_Cup
			append(1250,"caf");
			//CONCACAF Champions League
			append(498, "concacaf");
			//Premier League
			append(17, "premier_league");
			//FA Cup
			append(19, "fa_cup");
			//le_championnat
			append(34, "le_championnat");
			//Coupe_de_France
			append(335, "coupe_de_france");
			//Bundesliga
			append(35, "bundesliga");
			//DFB Pokal
			append(217, "dfb_pokal");
			//Serie A
			append(23, "serie_a");
			//Coppa Italia
			append(328, "coppa_italia");
			//Eredivisie
			append(37, "eredivisie");
			//Primeira Liga
			append(238, "primeira_liga");
			//Russian Premier Liga
			append(203, "premier_league_rus");
			//Primera Division
			append(8, "primera_division");
			//Copa_del_Rey
			append(329, "copa_del_rey");
			//Super Lig
			append(52, "super_lig");
			//Super League
			append(185, "super_league");
			//NBA
			append(132, "nba");
			//Euroleague
			append(138, "euroleague");
			//NHL
			append(234, "nhl");
			append(957, "nhl");
			//Champions League
			append(30, "ehf_cl");
			//1. Liga
			append(218, "premier_league_ua");
			//Pro League
			append(38, "pro_league_be");
			//Swiss Nati Leag Sup.League
			append(215, "super_eague_ch");
			//Bundesliga (Austria)
			append(45, "bundesliga_at");
			//Liga 1
			append(152, "liga_i_ro");
			//Czech First League
			append(172, "i_liga_cz");
			//Ligat HaAl Premier League
			append(266, "premier_league_il");
			//I. Division
			append(171, "i_division_cy");
			//Superliga
			append(39, "superligaen_dk");
			//1st Division
			append(170, "i_hnl_hr");
			//World Championship
			append(16, "world_championship");
			//Argentinian Professional League
			append(155, "primera_division_argentina");
			//A_League
			append(136, "a_league");
			//OFB Cup
			append(445, "ofb_cup");
			//Brasileiro Serie A
			append(325, "brasilero_serie_a");
			//Primera Division Professional
			append(244, "primera_division_chile");
			//Chinese Super League
			append(649, "chinese_super_league");
			//Professional Football League
			append(241, "liga_postobon");
			//Championship
			append(18, "the_football_league");
			//League One
			append(24, "the_football_league");
			//League Two
			append(25, "the_football_league");
			//League Trophy CC/Johnstone League cup
			append(334, "the_football_league");
			//Community Shield
			append(346, "community_shield");
			//Conference National
			append(173, "conference_national");
			//ligue_deux
			append(182, "ligue_deux");
			//Coupe de la ligue
			append(333, "coupe_de_la_ligue");
			//2.Bundesliga
			append(44, "bundesliga");
			//DRITTE_LIGA
			append(491, "dritte_liga");
			//DFL_SuperCup
			append(799, "dfl_supercup");
			//Serie B
			append(53, "serie_b");
			//Supercoppa
			append(341, "supercoppa");
			//Primavera Cup
			append(1554, "primavera_cup");
			//J-League
			append(196, "j_league");
			//LigaMx
			append(352, "liga_mx");
			//Erste Division
			append(131, "erste_divise");
			//KNVB Beker
			append(330, "knvb_beker");
			append(849, "knvb_beker");
			//Tippeligaen
			append(20, "tippeligaen");
			//Ekstraklasa
			append(202, "ekstraklasa");
			//Puchar polski
			append(281, "puchar_polski");
			//Taca De Portugal
			append(336, "taca_de_portugal");
			//Romania Cup
			append(355, "romania_cup");
			//Russia Pro League
			append(91, "russia_football_federation");
			//Saudi Professional League
			append(955, "saudi_pro_league");
			//Premiership league
			append(36, "scottish_premiership");
			append(206, "scottish_premiership");
			append(207, "scottish_premiership");
			append(209, "scottish_premiership");
			//Scottish FA Cup
			append(347, "scottish_fa");
			//Primera Division
			append(54, "primera_division");
			//Supercopa de Espana - Spanish Super Cup
			append(213, "supercopa_de_espania");
			//Allsvenskan
			append(40, "allsvenskan");
			//Swiss Cup
			append(399, "schweizer_cup");
			//Turkish Cup
			append(96, "turkiye_kupasi");
			//Primera_divisionUruguay
			append(278, "primera_division_uruguay");
			//Major_League_Soccer
			append(242, "major_league_soccer");
			//FIFA_Club_World_Cup
			append(357, "club_world_cup");
			//FIFA_ConfederatIons_Cup
			append(460, "confederations_cup");
			
		}};
	}
	
	private void fillTournamentIdMap() {
		tournamentId = new SparseArray<String>(){{	
			//UEFA Champions League
			append(1339, "uefa_champions_league");
			append(1462, "uefa_champions_league");
			append(1463, "uefa_champions_league");
			append(1464, "uefa_champions_league");
			append(1465, "uefa_champions_league");
			append(1466, "uefa_champions_league");
			append(1467, "uefa_champions_league");
			append(1468, "uefa_champions_league");
			append(1469, "uefa_champions_league");
			append(23, "uefa_champions_league");
			//UEFA_CL-WOMEN
			append(11109, "uefa_champions_league_women");
			append(11110, "uefa_champions_league_women");
			append(11111, "uefa_champions_league_women");
			append(11112, "uefa_champions_league_women");
			append(11113, "uefa_champions_league_women");
			append(11114, "uefa_champions_league_women");
			append(11115, "uefa_champions_league_women");
			append(16484, "uefa_champions_league_women");
			//UEFA Europa League
			append(10908, "uefa_europa_league");
			append(10909, "uefa_europa_league");
			append(10910, "uefa_europa_league");
			append(10911, "uefa_europa_league");
			append(10912, "uefa_europa_league");
			append(10913, "uefa_europa_league");
			append(10914, "uefa_europa_league");
			append(10915, "uefa_europa_league");
			append(10916, "uefa_europa_league");
			append(10917, "uefa_europa_league");
			append(10918, "uefa_europa_league");
			append(10919, "uefa_europa_league");
			append(10920, "uefa_europa_league");
			append(10921, "uefa_europa_league");
			//FIFA_Club_World_Cup
			append(3888, "fifa_club_world_cup");
			//Copa_Libertadores
			append(309, "copa_libertadores");			
			append(2928, "copa_libertadores");
			append(2929, "copa_libertadores");
			append(2930, "copa_libertadores");
			append(2931, "copa_libertadores");
			append(2932, "copa_libertadores");
			append(2933, "copa_libertadores");
			append(2934, "copa_libertadores");
			append(2935, "copa_libertadores");
			//Copa Sudamericana
			append(689, "copa_sudamericana");
			//AFC Champions League
			append(1085, "afc_champions_league");
			append(5693, "afc_champions_league");
			append(5694, "afc_champions_league");
			append(5695, "afc_champions_league");
			append(5696, "afc_champions_league");
			append(5697, "afc_champions_league");
			append(5698, "afc_champions_league");
			append(5699, "afc_champions_league");
			append(10172, "afc_champions_league");
			append(10195, "afc_champions_league");
			//AFC_Cup
			append(14732, "afc_cup");
			append(14733, "afc_cup");
			append(14734, "afc_cup");
			append(14735, "afc_cup");
			append(14736, "afc_cup");
			append(14737, "afc_cup");
			append(14738, "afc_cup");
			append(14739, "afc_cup");
			append(14740, "afc_cup");
			append(15969, "afc_cup");
			append(19500, "afc_cup");
			//SetantaSports Cup
			append(11315, "setanta_sports_cup");
			//CAF Caf_Champions_League
			append(3870, "caf");
			append(7247, "caf");
			append(7249, "caf");
			append(7250, "caf");
			append(7251, "caf");
			append(7252, "caf");
			append(7705, "caf");
			append(20554, "caf");
			append(20555, "caf");
			append(21762, "caf");
			append(21763, "caf");
			//CONCACAF_Champions_League
			append(3328, "concacaf");
			append(3329, "concacaf");
			append(3330, "concacaf");
			append(6289, "concacaf");
			append(8477, "concacaf");
			append(8478, "concacaf");
			append(8479, "concacaf");
			append(8480, "concacaf");
			append(9895, "concacaf");
			append(21398, "concacaf");
			append(21399, "concacaf");
			append(21400, "concacaf");
			append(21401, "concacaf");
		}};
	}

	/**Check if there is network connection
	 * @param context
	 * @return  true or false*/
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm;
		try {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			// If the connectivity service cannot be obtained, the device is assumed to be online
			// so requests are still attempted.
			return true;
		}

		// test for wifi network
		NetworkInfo wNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wNet != null && wNet.isConnected()) {
			return true;
		}

		// test for mobile network
		NetworkInfo mNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mNet != null && mNet.isConnected()) {
			return true;
		}

		// this is the last try to see if we are online
		// it will cover any type of connection
		NetworkInfo aNet = cm.getActiveNetworkInfo();
		if (aNet != null && aNet.isConnected()) {
			return true;
		}
		return false;
	}
	
	public void unbindDrawables(View view){
		if(view != null){
		try{
			  // Detaches the background drawable's callback so the drawable no longer references
			  // this view.
			  if(view.getBackground() != null){
			    view.getBackground().setCallback(null);
			  }

			  if(view instanceof ViewGroup){
			    // Children are unbound before removeAllViews runs, so nested backgrounds are
			    // detached too.
			    for(int i=0;i< ((ViewGroup) view).getChildCount();i++){
			      unbindDrawables(((ViewGroup) view).getChildAt(i));
			    }
			    try{
			    	((ViewGroup) view).removeAllViews();
			    }catch(UnsupportedOperationException e){
			       //removeAllViews throws an Unsupported Operation Exception for Adapter Views
			    }
			  }
		}
		catch(NullPointerException e){
			Crashlytics.logException(e);
		}
		}
	}

	private ArrayList<Event> browsedEvents = new ArrayList<Event>();
	
	/**
	 * Pushes the current event, which may be null, so setLastEvent can return to it.
	 */
	public void addCurrentEventToStack(){
		browsedEvents.add(mEvent);
	}
	
	public void setLastEvent(){
		// Pops the most recent event into mEvent; does nothing when the stack is empty.
		if (browsedEvents.size()>0){
			mEvent = browsedEvents.remove(browsedEvents.size()-1);
		}
	}
	
	public boolean hasBackEvent(){
		return browsedEvents.size()>0;
	}
	
	/**Remove all the browsedEvents*/
	public void clearStack(){
		// Replaces the list rather than clearing it, so a list obtained earlier is not emptied.
		browsedEvents = new ArrayList<Event>();
	}
		
	private boolean browsing = false;
	
	public boolean isBrowsing() {
		return browsing;
	}

	public void setBrowsing(boolean browsing) {
		this.browsing = browsing;
	}
	
	public ProfileData getProfileData() {
		return profileData;
	}

	public void setProfileData(ProfileData profileData) {
		this.profileData = profileData;
	}
	
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	
	public int getEventId() {
		return eventId;
	}
	
	/**
	 * The counter methods share the instance lock, so increments and decrements from different
	 * threads are not lost. Nothing keeps the counter from going below zero.
	 */
	public synchronized int getServiceSyncCounter(){
		return serviceSyncCounter;
	}
	
	public synchronized void setServiceSyncCounter(int n){
		serviceSyncCounter = n;
	}
	
	public synchronized void subtractServiceSyncCounter(int n){
		serviceSyncCounter-=n;
	}
	
	public synchronized void increaseServiceSyncCounter(int n){
		serviceSyncCounter+=n;
	}
	
	/**
	 * Same locking rule as the sync counter; this value can also go negative.
	 */
	public synchronized int getMyTeamRefreshServiceCounter(){
		return myTeamRefreshServiceCounter;
	}
	
	public synchronized void setMyTeamRefreshServiceCounter(int n){
		myTeamRefreshServiceCounter = n;
	}
	
	public synchronized void subtractMyTeamRefreshServiceCounter(int n){
		myTeamRefreshServiceCounter-=n;
	}
	
	public synchronized void increaseMyTeamRefreshServiceCounter(int n){
		myTeamRefreshServiceCounter+=n;
	}

	public boolean isShowRemovedAdsForever() {
		return showRemovedAdsForever;
	}

	public void setShowRemovedAdsForever(boolean showRemovedAdsForever) {
		this.showRemovedAdsForever = showRemovedAdsForever;
	}


}
