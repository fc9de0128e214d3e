/*
 * Builds and shows the app's modal dialogs: each public method sets up a window with the launcher
 * icon and a white background, inflates one layout, applies the shared regular typeface, wires the
 * button listeners and ends by calling show(). Every method calls requestWindowFeature before
 * setContentView, as Android requires, so one instance should back one dialog; the title, radio
 * and button fields are overwritten by each method. Confirm buttons delete or query rows through a
 * lazily cached ContentResolver, write shared preferences, start RegistrationService, set
 * selection flags on the calling fragment or post feedback through the Volley queue. Private
 * helpers at the end turn database rows into JSON and broadcast a widget refresh.
 */
package com.ralnetia.android;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ralnetia.android.activity.LoginActivity;
import com.ralnetia.android.activity.MainActivity;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.fragments.DetailsFragment;
import com.ralnetia.android.fragments.Head2HeadFragment;
import com.ralnetia.android.fragments.StatisticsFragment;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;
import com.ralnetia.android.service.RegistrationService;
import com.ralnetia.android.widget.SofaWidgetProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog subclass whose public methods each configure and show one kind of dialog; the constructor
 * chosen decides whether activity-only actions work.
 */
public class SofaPopUp extends Dialog {

    /**
     * Used for strings, colors, typefaces, services and preferences; both constructors set it.
     */
    private Context context;
    /**
     * Stays null when the Context constructor is used. exitDialog, logout and newFeatures
     * dereference it, so those dialogs need the Activity constructor; disclaimerDialog checks it
     * before opening the link.
     */
    private Activity activity;

    private TextView title;
    /**
     * radio3 is only assigned and read in disableDialog; deleteDialog uses just radio1 and radio2.
     */
    private RadioButton radio1, radio2, radio3;
    private Button button1, button2;
    /**
     * Filled on first use by getMyContentResolver and reused by every later delete or query.
     */
    private ContentResolver cr;

    /**
     * Stores the same object as both activity and context, so every method, including those that
     * finish or start activities, can run.
     */
    public SofaPopUp(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Leaves activity null; use this constructor only for dialogs that rely on context alone.
     */
    public SofaPopUp(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Shows the clear-my-games dialog. show() throws BadTokenException when the owning window is
     * gone, for example after the activity has finished, so callers must be ready for it.
     */
    public void deleteDialog() throws WindowManager.BadTokenException {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_sofa_delete);
        this.setCancelable(true);
        // With cancelable true and touch-outside false, the back key closes the dialog but a tap
        // outside it does not.
        this.setCanceledOnTouchOutside(false);
        // Setting the left icon works only because FEATURE_LEFT_ICON was requested before the
        // content view was set.
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        // android.R.id.title is the platform's title view in the dialog window, so it is looked up
        // through getWindow() and not inside the inflated layout.
        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.delete_title));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1 = (Button) findViewById(R.id.positive_button_delete);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_delete);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        radio1 = (RadioButton) findViewById(R.id.radio_all_delete);
        radio1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        radio2 = (RadioButton) findViewById(R.id.radio_finished_delete);
        radio2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        // Deletes rows according to the chosen option, refreshes the widget, then starts a sync in
        // RegistrationService whether or not anything was deleted.
        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The two checks run one after the other: if radio1 is checked, radio2 is cleared
                // first, so the second branch is skipped and only one delete URI is used. If
                // neither is checked, nothing is deleted.
                if(radio1.isChecked()) {
                    radio2.setChecked(false);
                    getMyContentResolver().delete(DataBaseAPI.DELETE_ALL_MY_GAMES_URI, null, null);
                    // Sends the widget an update broadcast so it redraws from the table that was
                    // just changed.
                    updateWidget(context);
                }
                if(radio2.isChecked()){
                    radio1.setChecked(false);
                    getMyContentResolver().delete(DataBaseAPI.DELETE_SELECTED_MY_GAMES_URI, null, null);
                    updateWidget(context);
                }
                dismiss();
                // The "sync" action tells RegistrationService what work to do; the mute dialog
                // starts the same service without any action.
                Intent i = new Intent(context, RegistrationService.class);
                i.setAction("sync");
                context.startService(i);
                // Clears the games ID held in ApplicationSingleton after the delete and the sync
                // request.
                ApplicationSingleton.INSTANCE.setMyGamesID(null);
            }
        });

        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows the mute dialog, in which the user picks 2, 4 or 8 hours without notifications; the
     * chosen end time goes into default shared preferences.
     */
    public void disableDialog() throws WindowManager.BadTokenException {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_sofa_mute);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.mute_title));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        button1 = (Button) findViewById(R.id.positive_button_delete);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_delete);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        // The layout ids radio_2, radio_4 and radio_8 line up with the 2, 4 and 8 hours set in the
        // confirm handler.
        radio1 = (RadioButton) findViewById(R.id.radio_2);
        radio1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        radio2 = (RadioButton) findViewById(R.id.radio_4);
        radio2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        radio3 = (RadioButton) findViewById(R.id.radio_8);
        radio3.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Each branch unchecks the other two buttons; the chosen hours set the time until
                // which RegistrationService tells the server to send nothing.
                int hours = 0;
                // If no option is checked, hours stays 0 and the stored end time is just the
                // current time.
                if(radio1.isChecked()){
                    radio2.setChecked(false);
                    radio3.setChecked(false);
                    hours = 2;
                }
                if(radio2.isChecked()){
                    radio1.setChecked(false);
                    radio3.setChecked(false);
                    hours = 4;
                }
                if(radio3.isChecked()){
                    radio1.setChecked(false);
                    radio2.setChecked(false);
                    hours = 8;
                }
                // Example: 4 hours adds 4 * 3600000L = 14,400,000 ms to now. The long literal
                // makes the product a long. commit() writes synchronously, so the value is saved
                // before the service is started below.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong("PREF_DISABLE_NOTIFICATION_TIME", System.currentTimeMillis() + hours * 3600000L).commit();
                dismiss();
                // Unlike the delete dialog, this intent carries no action.
                Intent i = new Intent(context, RegistrationService.class);
                context.startService(i);
                ApplicationSingleton.INSTANCE.setMyGamesID(null);
            }
        });

        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows the exit dialog: confirm closes the dialog and finishes the activity, and a checkbox
     * writes PREF_DONT_SHOW_EXIT.
     */
    public void exitDialog() throws WindowManager.BadTokenException {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A single editor is made here and reused by every checkbox click; each click commits at
        // once.
        final SharedPreferences.Editor editor = mPrefs.edit();
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_sofa_exit);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.exit_title));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        CheckBox checkBox = (CheckBox) findViewById(R.id.dont_show_check_exit);
        checkBox.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));
        button1 = (Button) findViewById(R.id.positive_button_exit);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_exit);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        checkBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the box stores false and unchecking it stores true, and the value is
                // committed on every toggle rather than when the dialog closes.
                if(((CheckBox) view).isChecked()) {
                    editor.putBoolean("PREF_DONT_SHOW_EXIT", false);
                    editor.commit();
                } else {
                    editor.putBoolean("PREF_DONT_SHOW_EXIT", true);
                    editor.commit();

                }
            }
        });
        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing before finish() removes the dialog window before its activity
                // finishes. activity must be non-null, so this dialog needs the Activity
                // constructor.
                dismiss();
                activity.finish();
            }
        });

        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows a confirmation step before opening url. eventString labels the analytics hits sent
     * when the user confirms.
     */
    public void disclaimerDialog(final String url, final String eventString) throws WindowManager.BadTokenException {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mPrefs.edit();
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_sofa_disclaimer);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.disclaimer_title));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        button1 = (Button) findViewById(R.id.positive_button_disclaimer);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_disclaimer);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // Sends a screen view and then an event, both with the screen name "Highlights " +
                // eventString. For eventString "Final" the screen is "Highlights Final" and the
                // event has category "Highlights", action "Final" and label "play", with no value.
                Tracker t = EasyTracker.getInstance(context);

                t.set("&cd", "Highlights " + eventString);
                t.send(MapBuilder.createAppView().build());

                t.set("&cd", "Highlights " + eventString);
                t.send(MapBuilder.createEvent("Highlights", eventString, "play", null)
                        .build());
                // With the Context constructor activity is null: the analytics hits are still sent
                // but no viewer is opened.
                if (activity != null) {
                    Intent highlights = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(highlights);
                }
                dismiss();
            }
        });

        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Asks before removing one saved team; confirm deletes it by teamID through DataBaseHelper and
     * closes the dialog.
     */
    public void removeMyTeamDialog(final int teamID, final String teamName, final View outView) throws WindowManager.BadTokenException {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_remove_myteam);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.my_teams));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        TextView text = (TextView) findViewById(R.id.text);
        // String.format puts teamName into the format string from the remove_myteam resource.
        text.setText(String.format(context.getResources().getString(R.string.remove_myteam), teamName));
        button1 = (Button) findViewById(R.id.positive_button_remove);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_remove);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                DataBaseHelper.removeFromMyTeams(context, teamID);
                dismiss();
            }
        });
        button2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Asks before saving one team. side must be "home" or "away" and picks which flag on the
     * fragment is set. Flags change only when fragment is a DetailsFragment, Head2HeadFragment or
     * StatisticsFragment.
     */
    public void addMyTeamDialog(final int teamID, final String teamName, final String sport, final Fragment fragment, final String side) throws WindowManager.BadTokenException {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_add_myteam);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.my_teams));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        TextView text = (TextView) findViewById(R.id.text);
        text.setText(String.format(context.getResources().getString(R.string.add_myteam), teamName));
        button1 = (Button) findViewById(R.id.positive_button_add);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_add);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set and the selectors redrawn only when addMyTeams returns true; on
                // false the dialog simply closes.
                if(DataBaseHelper.addMyTeams(context, sport, teamName, teamID)){
                    // side is dereferenced here, so a null side throws when confirm is pressed;
                    // any value other than the two strings sets no flag.
                    if(side.equals("home")){
                        if(fragment instanceof DetailsFragment)
                            ((DetailsFragment) fragment).homeTeamSelected1 = true;
                        if(fragment instanceof Head2HeadFragment)
                            ((Head2HeadFragment) fragment).homeTeamSelected1 = true;
                        if(fragment instanceof StatisticsFragment)
                            ((StatisticsFragment) fragment).homeTeamSelected1 = true;
                    }
                    if(side.equals("away")){
                        if(fragment instanceof DetailsFragment)
                            ((DetailsFragment) fragment).awayTeamSelected1 = true;
                        if(fragment instanceof Head2HeadFragment)
                            ((Head2HeadFragment) fragment).awayTeamSelected1 = true;
                        if(fragment instanceof StatisticsFragment)
                            ((StatisticsFragment) fragment).awayTeamSelected1 = true;
                    }
                    // setMyTeamSelectors is called after the flag is set so the fragment redraws
                    // using the new value.
                    if(fragment instanceof DetailsFragment)
                        ((DetailsFragment) fragment).setMyTeamSelectors();
                    if(fragment instanceof Head2HeadFragment)
                        ((Head2HeadFragment) fragment).setMyTeamSelectors();
                    if(fragment instanceof StatisticsFragment)
                        ((StatisticsFragment) fragment).setMyTeamSelectors();
                }
                dismiss();
            }
        });
        button2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows a checkbox for each team of a match and saves checked teams or removes unchecked ones.
     * The first box maps to flags ending in 1 (home team) and the second to flags ending in 2
     * (away team); side picks the home or away group of flags on the fragment.
     */
    public void addOrRemoveMultipeTeams(final int homeTeamID, final String homeTeamName, final int awayTeamID, final String awayTeamName, final String sport, final Fragment fragment, final String side) throws WindowManager.BadTokenException {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_multiple_myteam);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.my_teams));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        // Both boxes are final so the confirm listener below can read their state when it is
        // clicked.
        final CheckBox check1 = (CheckBox) findViewById(R.id.team_one);
        check1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));
        check1.setText(homeTeamName);
        final CheckBox check2 = (CheckBox) findViewById(R.id.team_two);
        check2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));
        check2.setText(awayTeamName);

        // Boxes start from the fragment's current flags; if side or the fragment type matches none
        // of the cases, they keep their layout default.
        if(side.equals("home")){
            if(fragment instanceof DetailsFragment){
                if(((DetailsFragment) fragment).homeTeamSelected1)
                    check1.setChecked(true);
                else
                    check1.setChecked(false);
                if(((DetailsFragment) fragment).homeTeamSelected2)
                    check2.setChecked(true);
                else
                    check2.setChecked(false);
            }
            if(fragment instanceof Head2HeadFragment){
                if(((Head2HeadFragment) fragment).homeTeamSelected1)
                    check1.setChecked(true);
                else
                    check1.setChecked(false);
                if(((Head2HeadFragment) fragment).homeTeamSelected2)
                    check2.setChecked(true);
                else
                    check2.setChecked(false);
            }
            if(fragment instanceof StatisticsFragment){
                if(((StatisticsFragment) fragment).homeTeamSelected1)
                    check1.setChecked(true);
                else
                    check1.setChecked(false);
                if(((StatisticsFragment) fragment).homeTeamSelected2)
                    check2.setChecked(true);
                else
                    check2.setChecked(false);
            }

        }
        if(side.equals("away")) {
            if (fragment instanceof DetailsFragment){
                if(((DetailsFragment) fragment).awayTeamSelected1)
                    check1.setChecked(true);
                else
                    check1.setChecked(false);
                if(((DetailsFragment) fragment).awayTeamSelected2)
                    check2.setChecked(true);
                else
                    check2.setChecked(false);
            }
            if(fragment instanceof Head2HeadFragment){
                if(((Head2HeadFragment) fragment).awayTeamSelected1)
                    check1.setChecked(true);
                else
                    check1.setChecked(false);
                if(((Head2HeadFragment) fragment).awayTeamSelected2)
                    check2.setChecked(true);
                else
                    check2.setChecked(false);
            }
            if(fragment instanceof StatisticsFragment){
                if(((StatisticsFragment) fragment).awayTeamSelected1)
                    check1.setChecked(true);
                else
                    check1.setChecked(false);
                if(((StatisticsFragment) fragment).awayTeamSelected2)
                    check2.setChecked(true);
                else
                    check2.setChecked(false);
            }
        }

        button1 = (Button) findViewById(R.id.positive_button_add);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_add);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Each box is handled on its own: checked adds the team, unchecked removes it.
                // Example: side "away", first box checked and addMyTeams returns true sets
                // awayTeamSelected1 to true.
                if(check1.isChecked()){
                    if(DataBaseHelper.addMyTeams(context, sport, homeTeamName, homeTeamID)){
                        if(side.equals("home")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).homeTeamSelected1 = true;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).homeTeamSelected1 = true;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).homeTeamSelected1 = true;
                        }
                        if(side.equals("away")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).awayTeamSelected1 = true;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).awayTeamSelected1 = true;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).awayTeamSelected1 = true;
                        }
                    }
                } else {
                    // Pressing confirm with an unchecked box always tries the delete, even for a
                    // team that was never saved.
                    int removedRows = DataBaseHelper.removeFromMyTeams(context, homeTeamID);
                    // The flag is cleared only when exactly one row was removed; a count of 0, for
                    // a team that was not saved, leaves the flag as it was.
                    if(removedRows == 1){
                        if(side.equals("home")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).homeTeamSelected1 = false;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).homeTeamSelected1 = false;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).homeTeamSelected1 = false;
                        }
                        if(side.equals("away")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).awayTeamSelected1 = false;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).awayTeamSelected1 = false;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).awayTeamSelected1 = false;
                        }
                    }
                }
                // Same add-or-remove logic for the away team, writing the flags ending in 2.
                if(check2.isChecked()){
                    if(DataBaseHelper.addMyTeams(context, sport, awayTeamName, awayTeamID)){
                        if(side.equals("home")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).homeTeamSelected2 = true;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).homeTeamSelected2 = true;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).homeTeamSelected2 = true;
                        }
                        if(side.equals("away")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).awayTeamSelected2 = true;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).awayTeamSelected2 = true;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).awayTeamSelected2 = true;
                        }
                    }
                } else {
                    int removedRows = DataBaseHelper.removeFromMyTeams(context, awayTeamID);
                    if(removedRows == 1){
                        if(side.equals("home")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).homeTeamSelected2 = false;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).homeTeamSelected2 = false;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).homeTeamSelected2 = false;
                        }
                        if(side.equals("away")){
                            if(fragment instanceof DetailsFragment)
                                ((DetailsFragment) fragment).awayTeamSelected2 = false;
                            if(fragment instanceof Head2HeadFragment)
                                ((Head2HeadFragment) fragment).awayTeamSelected2 = false;
                            if(fragment instanceof StatisticsFragment)
                                ((StatisticsFragment) fragment).awayTeamSelected2 = false;
                        }
                    }
                }
                // The selectors are redrawn once, after both teams are processed, so they show
                // both changes together.
                if(fragment instanceof DetailsFragment)
                    ((DetailsFragment) fragment).setMyTeamSelectors();
                if(fragment instanceof Head2HeadFragment)
                    ((Head2HeadFragment) fragment).setMyTeamSelectors();
                if(fragment instanceof StatisticsFragment)
                    ((StatisticsFragment) fragment).setMyTeamSelectors();

                dismiss();
            }
        });
        button2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows the feedback form; on send, a text longer than five characters is posted with device,
     * app and saved-data details to the feedback URL.
     */
    public void feedback() {
        // Taken before the click so the listener can read the network operator when feedback is
        // sent.
        final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_feedback);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.feedback));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        final EditText editText = (EditText) findViewById(R.id.feedback_edit);
        editText.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));
        final EditText editTextEmail = (EditText) findViewById(R.id.feedback_email);
        editTextEmail.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));
        button1 = (Button) findViewById(R.id.positive_button_feedback);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.negative_button_feedback);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                final JsonObjectRequest req;
                int mcc = 0;
                String version = "0";
                String phoneModel = "";
                ContentResolver cr = getMyContentResolver();
                // The operator string begins with the three-digit country code followed by the
                // network code. For "310260", mcc becomes 310 and "260" is parsed only as a check.
                // A string shorter than three characters throws inside the try, mcc stays 0 and
                // the exception is logged.
                String networkOperator = tel.getNetworkOperator();
                if (networkOperator != null) {
                    try {
                        mcc = Integer.parseInt(networkOperator.substring(0, 3));
                        Integer.parseInt(networkOperator.substring(3));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                try {
                    // versionCode is sent as a string; if the package lookup fails, version stays
                    // "0".
                    version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException exception) {
                    Crashlytics.logException(exception);
                }
                // Appended to the empty string, giving for example "Maker - Model".
                phoneModel += Build.MANUFACTURER + " - " + Build.MODEL;
                final String feedback = editText.getText().toString();
                final String email = editTextEmail.getText().toString();
                // Five characters or fewer sends nothing: "Great" (5) is dropped and "Great!" (6)
                // is sent. The dialog still closes and the thank-you toast still shows either way.
                if (feedback.length() > 5) {
                    JSONObject postParams = new JSONObject();
                    // If one put throws, the later fields are skipped and the request is still
                    // sent with the fields added so far.
                    try {
                        postParams.put("uuid", ApplicationSingleton.INSTANCE.getUuid(context));
                        postParams.put("version", version);
                        // events and teams are JSON arrays of the integer first column of each row
                        // from the games and teams URIs.
                        postParams.put("events", getEvents(cr, DataBaseAPI.SELECT_ALL_MY_GAMES));
                        postParams.put("teams", getEvents(cr, DataBaseAPI.MY_TEAM_URI));
                        postParams.put("notifications", getNotification(cr));
                        postParams.put("email", email);
                        postParams.put("os", "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
                        postParams.put("phoneModel", phoneModel);
                        postParams.put("countryCode", String.valueOf(mcc));
                        postParams.put("feedback", feedback);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    final String feedbackUrl = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.FEEDBACK);
                    req = new JsonObjectRequest(Request.Method.POST, feedbackUrl, postParams,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The response is passed to the parser that
                                    // MainParserSingleton selects for the feedback URL; if none is
                                    // found, the response is ignored.
                                    AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(feedbackUrl));
                                    if (parser != null) {
                                        parser.parse(response, null, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);
                                    }
                                }
                            }, createMyReqErrorListener());
                    // There is no need to cache the feedback requests.
                    req.setShouldCache(false);
                    // 10000 ms timeout, one retry and a backoff multiplier of 1.0, so at most two
                    // attempts with the same timeout each.
                    req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                    // Add the request to the RequestQueue.
                    ApplicationSingleton.INSTANCE.getRequestQueue(context).add(req);
                }
                // Runs for every confirm, whether or not a request was queued.
                dismiss();
                Toast.makeText(context, context.getString(R.string.thank_you), Toast.LENGTH_LONG).show();
            }
        });
        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows the logout confirmation; groupExpandableList is passed unchanged to
     * MainActivity.logout when the user confirms.
     */
    public void logout(final ExpandableListView groupExpandableList) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor editor = mPrefs.edit();
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_logout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.logout));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(context.getResources().getString(R.string.logout_text));
        CheckBox checkBox = (CheckBox) findViewById(R.id.dont_show_check_exit);
        checkBox.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        // Here button1 is the cancel button and button2 the confirm button, the reverse of the
        // other dialogs.
        button1 = (Button) findViewById(R.id.btnCancel);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));
        button2 = (Button) findViewById(R.id.btnConfirm);
        button2.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        checkBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same inverted mapping as the exit dialog: checked stores false for
                // PREF_DONT_SHOW_LOGOUT, unchecked stores true, committed on each toggle.
                if(((CheckBox) view).isChecked()) {
                    editor.putBoolean("PREF_DONT_SHOW_LOGOUT", false);
                    editor.commit();
                } else {
                    editor.putBoolean("PREF_DONT_SHOW_LOGOUT", true);
                    editor.commit();
                }
            }
        });
        button1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Confirm casts activity to MainActivity, so this dialog must be built with the Activity
        // constructor from a MainActivity or the click fails.
        button2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)activity).logout(groupExpandableList);
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows an information message with a single button that only closes the dialog.
     */
    public void verifyMail() {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_sofa_verify);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
        getWindow().setBackgroundDrawableResource(R.color.k_ff);

        title = (TextView) getWindow().findViewById(android.R.id.title);
        title.setText(context.getString(R.string.conformation_title));
        title.setTextColor(context.getResources().getColor(R.color.sb_d));
        title.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context,"robotoregular"));

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(context.getResources().getString(R.string.verify_mail_text));
        // getDimension returns a size already converted to pixels, so the unit is COMPLEX_UNIT_PX
        // to keep it from being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14_sp));

        button1 = (Button) findViewById(R.id.btnCancel);
        button1.setTypeface(ApplicationSingleton.INSTANCE.getTypeFace(context, "robotoregular"));

        button1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows the new-features screen with no title bar. The positive action opens LoginActivity
     * only once a registration id is stored; it uses activity, so the Activity constructor is
     * needed.
     */
    public void newFeatures() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_features);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // These local views hide the button fields, which this dialog leaves unchanged.
        TextView button1 = (TextView) findViewById(R.id.negative);
        TextView button2 = (TextView) findViewById(R.id.positive);
        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // A missing preference reads as "", which is taken to mean no registration yet, so
                // a toast is shown instead of the login screen.
                String regId = preferences.getString("registration_id", "");
                if(regId.equals("")) {
                    // The toast comes from ApplicationSingleton and its text is replaced before it
                    // is shown.
                    Toast mToast = ApplicationSingleton.INSTANCE.getToastInstance(activity);
                    mToast.setText(context.getString(R.string.no_reg_id));
                    mToast.show();
                } else {
                    Intent i = new Intent(activity, LoginActivity.class);
                    context.startActivity(i);
                }
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Shows a title-less message whose single button only closes it.
     */
    public void addsRemovedMsg() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adds_rmeoved_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        TextView button = (TextView) findViewById(R.id.positive);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.show();
    }

    /**
     * Fetches the resolver from context on the first call and returns the cached one after that.
     */
    private ContentResolver getMyContentResolver() {
        if (cr == null) {
            cr = context.getContentResolver();
        }
        return cr;
    }

    /**
     * Volley requires an error listener; this one does nothing, so a failed feedback post changes
     * nothing on screen.
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Reads the first column of every row as an int, in cursor order; an empty result gives an
     * empty array. The cursor is closed before returning.
     */
    private JSONArray getEvents(ContentResolver cr, Uri uri) {
        JSONArray result = new JSONArray();
        Cursor cur = cr.query(uri, null, null, null, null);
        if (cur.moveToFirst()) {
            do {
                result.put(cur.getInt(0));
            } while (cur.moveToNext());
        }
        cur.close();
        return result;
    }

    /**
     * Builds one entry per sport in the notification_sports_value array, holding the column-2
     * names of the settings whose column 3 equals 1. Example: rows ("goal", 1) and ("card", 0) for
     * a sport give that sport ["goal"]. A sport with no enabled rows still gets an empty array.
     */
    private JSONObject getNotification(ContentResolver cr) {

        JSONObject result = new JSONObject();
        String[] sportArray = context.getResources().getStringArray(R.array.notification_sports_value);
        for (String sport : sportArray) {
            JSONArray notArray = new JSONArray();
            // The sport value is joined directly into the selection, and LIKE with no wildcards
            // matches the whole SportName.
            String where = "SportName LIKE '" + sport + "'";
            Cursor cur = cr.query(DataBaseAPI.NOTIFICATION_SETTINGS_URI, null, where, null, null);
            if (cur.moveToFirst()) {
                do {
                    if (cur.getInt(3) == 1) {
                        notArray.put(cur.getString(2));
                    }
                } while (cur.moveToNext());
            }
            try {
                result.put(sport, notArray);
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
            // Closed after the put so every cursor opened in the loop is released, even when the
            // put throws and is logged.
            cur.close();
        }
        return result;
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to SofaWidgetProvider with
     * FROM_DATABASE_HELPER set to true and no widget ids attached.
     */
    private void updateWidget(Context context) {
        Intent intent = new Intent(context, SofaWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(SofaWidgetProvider.FROM_DATABASE_HELPER, true);
        context.sendBroadcast(intent);

    }
}
