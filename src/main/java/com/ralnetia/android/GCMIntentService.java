/*
 * Handles each GCM intent that GcmBroadcastReceiver passes on, running on the IntentService worker
 * thread and branching on the message type. Push messages are wrapped in RalneTiaNotification,
 * which can ask for a sync, a RegistrationService run and an on-screen notification. Any other
 * type is treated as a registration result: a registration_id is stored and reported, and a
 * missing one retries registration a limited number of times, counted under the "attempts"
 * preference. Every path ends by committing the editor and releasing the receiver's wake lock.
 */
package com.ralnetia.android;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnetia.android.data.RalneTiaNotification;
import com.ralnetia.android.helper.GCMHelper;
import com.ralnetia.android.helper.RalneTiaNotificationHelper;
import com.ralnetia.android.service.RegistrationService;
import com.ralnetia.android.service.SyncService;

import java.io.IOException;

public class GCMIntentService extends IntentService {
	String regid;
	boolean showNotification = false;
	GoogleCloudMessaging gcm;
	
	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent notificationIntent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
	
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		String messageType = gcm.getMessageType(notificationIntent);
	
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			// send errors are ignored
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			Log.d("RalneTia", "Deleted messages on server: "
								+ notificationIntent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {		
			Log.d("RalneTia", "PUSH message: " + notificationIntent.getExtras().keySet().toString());
			Log.d("RalneTia", "PUSH message: " + notificationIntent.getExtras().toString());
			RalneTiaNotification notification = new RalneTiaNotification(notificationIntent);
					
					if(notification.isSync()){
						// SyncService starts only when the singleton's notify list has at least
						// one receiver. With an empty list, the request is only recorded through
						// setCallSync(true).
						if(ApplicationSingleton.INSTANCE.getNotifyList(this).size()>0){
						Intent intent = new Intent(this, SyncService.class);
						startService(intent);
					}
					else{
						ApplicationSingleton.INSTANCE.setCallSync(true);
					}
					}
					// These checks are independent, so one message can trigger a sync, a
					// registration run and a notification together.
					if(notification.isPing()){
						Intent intent = new Intent(getApplicationContext(), RegistrationService.class);
						getApplicationContext().startService(intent);
					}
					if(notification.getNotificationData() != null){
						showNotification = prefs.getBoolean(Preference.PREF_NOTIFICATION, true);
						// The notification is shown only if PREF_NOTIFICATION is on (it defaults
						// to true when unset) and the message text is not empty.
						if(showNotification && !notification.getNotificationData().getMessage().equals("")){
						// The notification is saved to the database before it is displayed.
						RalneTiaNotificationHelper.saveNotificationInDataBase(getApplicationContext(), notification.getNotificationData());
						RalneTiaNotificationHelper.showNotificationOnScreen(getApplicationContext(), notification);
						}
					}
		} else {
			
			try {
				if(!notificationIntent.getExtras().containsKey("registration_id")){
					// The counter allows three retries. Values 0, 1 and 2 register again and store
					// 1, 2 and 3. On the next intent without an id, 3 resets the count to 0
					// without registering.
					int currentTry = prefs.getInt("attempts", 0);
					if(currentTry <= 2){
						newRegistation();
						editor.putInt("attempts", currentTry + 1);
					}
					else{
						editor.putInt("attempts", 0);
					}					
				}
				else {
					String regid =notificationIntent.getStringExtra("registration_id");
					// The id is stored before RegistrationService starts. Unlike newRegistation,
					// no extra carries the id here.
					GCMHelper.setRegistrationId(getApplicationContext(), regid);
					Intent intent = new Intent(getApplicationContext(), RegistrationService.class);
					getApplicationContext().startService(intent);	
				}			
			} catch (SecurityException e) {
				Crashlytics.logException(e);
			} 
			catch (Exception e) {
				// Errors rethrown by newRegistation's blocking get() land here and are only
				// logged, so the commit and wake-lock release below still run.
				Crashlytics.logException(e);
			}		
		}
		// Only the registration branch writes to the editor. In the message branches this commit
		// has nothing to save.
		editor.commit();
		// This must stay last, because it releases the wake lock that keeps the device awake while
		// the work above runs.
		GcmBroadcastReceiver.completeWakefulIntent(notificationIntent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * register() blocks on the network, so it runs on an AsyncTask, which this worker waits for so
     * that the wake lock is held until it ends. This uses the fields gcm and regid, not the locals
     * in onHandleIntent. Failures only produce the ignored return message.
     */
    private void newRegistation() throws Exception {
	new AsyncTask<Void, String, String>() {
		
			
		@Override
		protected String doInBackground(Void... params) {
					String msg = "";
					try {
					    if (gcm == null) {
					        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					    }
					    regid = gcm.register("YOUR_GCM_SENDER_ID");
		
					    msg = "Device registered, registration id=" + regid;
		
					    GCMHelper.setRegistrationId(getApplicationContext(), regid);
					    Intent intent = new Intent(getApplicationContext(), RegistrationService.class);
					    // The new id goes both into storage and into the service intent's
					    // REGISTRATION_ID extra.
					    intent.putExtra("REGISTRATION_ID", regid);
					    startService(intent);
					} catch (IOException ex) {
					    msg = "Error :" + ex.getMessage();
					}
					return msg;
			    }
			
		@Override
		protected void onPostExecute(String msg) {
    
		}
			    
		    
	}.execute(null, null, null).get();
}

}
