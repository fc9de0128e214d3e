/*
 * Builds and posts status-bar notifications for incoming RalneTiaNotification objects, and stores
 * their text in a pending-notifications table through a ContentResolver. showNotificationOnScreen
 * first loads the user's sound, LED, text-to-speech and vibration settings into static fields. It
 * then queries every stored row that shares the incoming notification ID and shows either a single
 * message or, from API 16, an InboxStyle listing all those rows. The inbox only includes the
 * current message if saveNotificationInDataBase inserted it before showNotificationOnScreen is
 * called. Posting uses the notification ID, so a later call with the same ID replaces the earlier
 * notification.
 */
package com.ralnetia.android.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ralnetia.android.R;
import com.ralnetia.android.activity.StartActivity;
import com.ralnetia.android.data.NotificationData;
import com.ralnetia.android.data.RalneTiaNotification;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.service.DeleteNotifications;
import com.ralnetia.android.service.TextToSpeechService;

import java.util.ArrayList;

public class RalneTiaNotificationHelper {
    /**
     * Holds the last notification built; it is reassigned on each showNotificationOnScreen call
     * and shared by all callers because it is static.
     */
    private static Notification notification;
    private static NotificationManager notificationManager;
    private static SharedPreferences preferences;

    private static Bitmap picture;

    /**
     * These flags and the three sound strings below are overwritten by getNotificationPreferences
     * at the start of every showNotificationOnScreen call, so they reflect the preferences at that
     * moment.
     */
    private static boolean notificationSound;
    private static boolean notificationLED;
    private static boolean notificationTTS;
    private static boolean notificationVibration;

    private static String soundGoal;
    private static String soundInfo;
    private static String soundHighlights;

    /**
     * Method that will show notification on screen.
     * Depending on pending notifications it could show: single message or InboxStyle
     *
     */
    public static void showNotificationOnScreen(final Context context, final RalneTiaNotification notificationToShow) {
        NotificationData notificationData = notificationToShow.getNotificationData();

        // Must run before the sound, vibration, speech and LED checks below, because those checks
        // read the static fields it fills.
        getNotificationPreferences(context);

        // Holds the stored rows for this ID, in the order the provider returns them. More than one
        // row selects the inbox layout; zero or one row selects the single-message layout.
        ArrayList<NotificationData> data = getPendingNotifications(context, notificationData.getNotificationID());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Set large picture
        builder.setLargeIcon(getPicture(notificationToShow, context));

        // Set small icon
        builder.setSmallIcon(R.drawable.ic_stat_ralnetia);

        // If notification come from same which we already have. We instead show InboxStyle notification
        if (data.size() > 1) {
            // Title of notification
            builder.setContentTitle(notificationData.getTitle());

            // Below Jelly Bean we show normal notification
            if (android.os.Build.VERSION.SDK_INT < 16) {
                // Message for showing in notification
                builder.setContentText(notificationData.getMessage());
            }
            // For Jelly Bean + we add Inbox Style to notification
            else {
                // Inbox Style for Jelly Bean + API
                NotificationCompat.InboxStyle notificationIS = new NotificationCompat.InboxStyle();

                notificationIS.setBigContentTitle(notificationData.getTitle());

                // Inbox Style notification message
                for (NotificationData tempData : data) {
                    // Each stored message becomes one inbox line; for example, three stored rows
                    // give three lines and a badge number of 3.
                    notificationIS.addLine(tempData.getMessage());
                }

                // Content text shows the latest message
                builder.setContentText(data.get(data.size() - 1).getMessage());

                // Normal icon
                builder.setSmallIcon(R.drawable.ic_stat_ralnetia);

                // Number in side of notification
                builder.setNumber(data.size());

                // Set inbox style
                builder.setStyle(notificationIS);
            }
        } else {
            // Title of notification
            builder.setContentTitle(notificationData.getTitle());

            // Message for notification
            builder.setContentText(notificationData.getMessage());
        }

        // Delete intent
        Intent deleteIntent = new Intent(context, DeleteNotifications.class);
        // The notification ID is passed to DeleteNotifications as an extra under the key
        // NotificationID.
        deleteIntent.putExtra("NotificationID", notificationData.getNotificationID());
        // Using the intent's own URI as its data makes intents with different extras unequal under
        // Intent.filterEquals. Without it, PendingIntents for different notification IDs would
        // match each other despite sharing request code 0.
        deleteIntent.setData(Uri.parse(deleteIntent.toURI()));
        // FLAG_CANCEL_CURRENT discards any existing matching PendingIntent so that this call's
        // extras take effect.
        PendingIntent deleteNotificationsIntentPI = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Intent that opens StartActivity
        Intent openDetailsIntent = new Intent(context, StartActivity.class);

        // The open type decides which extras StartActivity receives; DETAILS, HIGHLIGHTS and
        // LINEUPS differ only in the highlights and lineups flags. A type that matches none of the
        // six branches leaves the intent with no extras and no data URI.
        if (notificationToShow.getOpen() == RalneTiaNotification.Type.DETAILS) {
            openDetailsIntent.putExtra("open_details", true);
            openDetailsIntent.putExtra("notification_event_id", notificationToShow.getEventId());
            openDetailsIntent.putExtra("notification_id", notificationData.getNotificationID());
            openDetailsIntent.putExtra("notification_highlights_id", false);
            openDetailsIntent.putExtra("notification_lineups_id", false);
            openDetailsIntent.setData(Uri.parse(openDetailsIntent.toURI()));
        } else if (notificationToShow.getOpen() == RalneTiaNotification.Type.HIGHLIGHTS) {
            openDetailsIntent.putExtra("open_details", true);
            openDetailsIntent.putExtra("notification_event_id", notificationToShow.getEventId());
            openDetailsIntent.putExtra("notification_id", notificationData.getNotificationID());
            openDetailsIntent.putExtra("notification_highlights_id", true);
            openDetailsIntent.putExtra("notification_lineups_id", false);
            openDetailsIntent.setData(Uri.parse(openDetailsIntent.toURI()));
        } else if (notificationToShow.getOpen() == RalneTiaNotification.Type.LINEUPS) {
            openDetailsIntent.putExtra("open_details", true);
            openDetailsIntent.putExtra("notification_event_id", notificationToShow.getEventId());
            openDetailsIntent.putExtra("notification_id", notificationData.getNotificationID());
            openDetailsIntent.putExtra("notification_highlights_id", false);
            openDetailsIntent.putExtra("notification_lineups_id", true);
            openDetailsIntent.setData(Uri.parse(openDetailsIntent.toURI()));
        } else if (notificationToShow.getOpen() == RalneTiaNotification.Type.MAIN) {
            // MAIN, LOGIN and FRIEND carry no event ID, only their own open flag and the
            // notification ID.
            openDetailsIntent.putExtra("open_main", true);
            openDetailsIntent.putExtra("notification_id", notificationData.getNotificationID());
            openDetailsIntent.setData(Uri.parse(openDetailsIntent.toURI()));
        } else if (notificationToShow.getOpen() == RalneTiaNotification.Type.LOGIN) {
            openDetailsIntent.putExtra("open_login", true);
            openDetailsIntent.putExtra("notification_id", notificationData.getNotificationID());
            openDetailsIntent.setData(Uri.parse(openDetailsIntent.toURI()));
        } else if (notificationToShow.getOpen() == RalneTiaNotification.Type.FRIEND) {
            openDetailsIntent.putExtra("open_friend", true);
            openDetailsIntent.putExtra("notification_id", notificationData.getNotificationID());
            openDetailsIntent.setData(Uri.parse(openDetailsIntent.toURI()));
        }
        // This reuses request code 0 like the delete intent, but an activity PendingIntent and a
        // service PendingIntent are never the same. The data URI set above separates different
        // notifications.
        PendingIntent openDetailsPI = PendingIntent.getActivity(context, 0, openDetailsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Delete intent fired when the notification is dismissed
        builder.setDeleteIntent(deleteNotificationsIntentPI);

        // Content intent which launches StartActivity with the extras set above
        builder.setContentIntent(openDetailsPI);

        // Notification is cancelled when it is clicked
        builder.setAutoCancel(true);

        // If user have sound preference on, we add that sound to notification
        if (notificationSound) {
            // The sound depends on the notification type: highlights and redcard use the
            // PREF_SOUND_VIDEO value, current_score and period_score use the goal sound, and every
            // other type uses the info sound. A stored value of DEFAULT_SOUND or true selects a
            // bundled resource addressed by package name and fixed ID; any other value is parsed
            // as a sound URI.
            Uri uri = null;

            // If it is highlights or red card we choose specific sound
            if (notificationToShow.getNotificationType().equals("highlights") || notificationToShow.getNotificationType().equals("redcard")) {
                if (soundHighlights.equals("DEFAULT_SOUND") || soundHighlights.equals("true")){
                    uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099649");
                } else {
                    uri = Uri.parse(soundHighlights);
                }
            }
            else if (notificationToShow.getNotificationType().equals("current_score") || notificationToShow.getNotificationType().equals("period_score")) {
                if (soundGoal.equals("DEFAULT_SOUND") || soundGoal.equals("true")){
                    uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099648");
                } else {
                    uri = Uri.parse(soundGoal);
                }
            }
            else {
                if (soundInfo.equals("DEFAULT_SOUND") || soundInfo.equals("true")){
                    uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099650");
                } else {
                    uri = Uri.parse(soundInfo);
                }
            }

            if (uri == null){
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            builder.setSound(uri);
        }

        // If user has vibration on we add vibration to notification
        if (notificationVibration)
            builder.setVibrate(new long[]{0, 100, 200, 300});

        // Service for TextToSpeech
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Speech starts only when text-to-speech is enabled, no call is in progress and the ringer
        // is in normal mode, so silent or vibrate mode suppresses it. The text comes from getTalk
        // and is passed to TextToSpeechService under the key TALK_STRING.
        if (notificationTTS && !isCallActive(context) && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Intent speech = new Intent(context, TextToSpeechService.class);
            speech.putExtra("TALK_STRING", notificationToShow.getTalk());
            context.startService(speech);
        }

        // Build notification
        notification = builder.build();

        // LED for notification
        if (notificationLED) {
            // LED fields are set on the built Notification rather than through the builder: opaque
            // green, on for 300 ms and off for 1000 ms.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xFF00FF00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
        }

        // Get NotificationManager
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create notification in Notification bar
        notificationManager.notify(notificationData.getNotificationID(), notification);
    }

    /**
     * Method that will return true if some call is in progress
     *
     * @return boolean
     */
    private static boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only MODE_IN_CALL counts as a call; other audio modes such as ringtone or communication
        // mode return false.
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Method that loads data from notification database
     *
     * @return ArrayList of NotificationData (data from one notifications)
     *
     */
    private static ArrayList<NotificationData> getPendingNotifications(Context context, int notificationId) {
        ContentResolver cr = context.getContentResolver();
        // The ID is concatenated directly into the selection, for example NotificationID=42, with
        // no selection arguments.
        String selection = "NotificationID=" + String.valueOf(notificationId);
        Cursor cursor = cr.query(DataBaseAPI.PENDING_NOTIFICATIONS_URI, null, selection, null, null);

        ArrayList<NotificationData> resultArray = new ArrayList<NotificationData>();

        NotificationData data;

        // This will load data from database and add that data to ArrayList
        cursor.moveToFirst();
        // Reads column 1 as the ID and columns 2 and 3 as title and message, by index rather than
        // by name, so the table's column order matters. An empty cursor skips the loop and returns
        // an empty list.
        while (!cursor.isAfterLast()) {
            data = new NotificationData(cursor.getInt(1), cursor.getString(2), cursor.getString(3));
            resultArray.add(data);
            cursor.moveToNext();
        }

        // Closing cursor
        cursor.close();

        return resultArray;
    }

    /**
     * Method that saves notification in notifications database table
     *
     */
    public static void saveNotificationInDataBase(Context context, NotificationData notificationData) {
        ContentValues values = new ContentValues();
        // These keys are the table's column names; getPendingNotifications reads the same values
        // back by column index 1 to 3.
        values.put("NotificationID", notificationData.getNotificationID());
        values.put("NotificationTitle", notificationData.getTitle());
        values.put("Message", notificationData.getMessage());

        ContentResolver cr = context.getContentResolver();
        cr.insert(DataBaseAPI.PENDING_NOTIFICATIONS_URI, values);
    }

    /**
     * Method gets all notifications preferences from SharedPreferences so can be used in building notification
     *
     */
    private static void getNotificationPreferences(Context context) {
        // The defaults mean that preferences never set give no sound, LED, speech or vibration,
        // and the bundled sounds are used if sound is later enabled.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        notificationSound = preferences.getBoolean("PREF_NOTIFICATION_SOUND", false);
        notificationLED = preferences.getBoolean("PREF_NOTIFICATION_LED", false);
        notificationTTS = preferences.getBoolean("PREF_NOTIFICATION_TTS", false);
        notificationVibration = preferences.getBoolean("PREF_NOTIFICATION_VIBRA", false);

        soundGoal = preferences.getString("PREF_SOUND_GOAL", "DEFAULT_SOUND");
        soundInfo = preferences.getString("PREF_SOUND_INFO", "DEFAULT_SOUND");
        // The highlights sound is stored under the key PREF_SOUND_VIDEO.
        soundHighlights = preferences.getString("PREF_SOUND_VIDEO", "DEFAULT_SOUND");
    }

    /**
     * Method gets sport picture, notification type picture or default notification picture depending of notification type
     *
     * @return Bitmap picture from resources
     */
    public static Bitmap getPicture(RalneTiaNotification notification, Context context) {
        // Score notifications choose an icon by sport, and all other types choose one by
        // notification type; both look up drawables named with the ic_notification_ prefix.
        String icNotif = "ic_notification_";
        int resourceId;
        String sport = notification.getSport();

        if (notification.getNotificationType().equals("current_score") || notification.getNotificationType().equals("period_score")) {
            if (sport.equals("futsal")) {
                sport = "football";
            }
            if (sport.equals("american-football")) {
                sport = "rugby";
            }
            // Futsal is mapped to the football icon and american-football to the rugby icon before
            // hyphens become underscores, so ice-hockey looks up ic_notification_ice_hockey.
            sport = sport.replace("-", "_");
            // Lookups use the fixed package name com.ralnetia.android rather than
            // context.getPackageName().
            resourceId = context.getResources().getIdentifier(icNotif + sport, "drawable", "com.ralnetia.android");
        } else {
            resourceId = context.getResources().getIdentifier(icNotif + notification.getNotificationType(), "drawable", "com.ralnetia.android");
        }
        // getIdentifier returns 0 when no drawable has the requested name, so the app's status
        // icon is decoded instead.
        if (resourceId == 0) {
            resourceId = context.getResources().getIdentifier("ic_stat_ralnetia", "drawable", "com.ralnetia.android");
        }
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return bm;
    }
}
