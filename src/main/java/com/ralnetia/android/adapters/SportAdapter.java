/*
 * SportAdapter feeds a ListView from one of three sources chosen by the constructor: a
 * SofaArrayList of mixed sports, tournaments, events and teams; a favorites list; or a list of
 * events. SPECIAL selects which source getCount, getItem and getItemId read, and also changes
 * rendering, such as dates instead of times, pin icons or a hidden checkbox. getView fetches the
 * item, classifies it with getDataType, then either reuses the recycled row or inflates a tennis
 * or regular layout through needInflate and inflateView. It then passes the cached ViewHolder to
 * populateEvent, populateTournament or populateTeam. Click listeners flip checkboxes and hand off
 * to checkBoxLogic or myTeamLogic, which write through DataBaseHelper. The size field is written
 * by getCount and read by getView and populateTeam, so it holds whatever the last getCount call
 * counted.
 */
package com.ralnetia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.MyTeamData;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;
import com.ralnetia.android.database.DataBaseHelper;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.helper.DisplayHelper;
import com.ralnetia.android.helper.LeagueHelper;
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * {@link android.widget.Adapter} implementation for rendering data in main
 * {@link android.widget.ListView} for all sports/tournaments and for favorite
 * games
 */
public class SportAdapter extends BaseAdapter {

    /** Type of list - my teams */
    public static final int FAVORITES_MY_TEAM = 100;
    /** Type of list - shows list of my favorite games */
    public static final int FAVORITES_MY_GAMES = 200;
    /** Type of list - details list, start times are shown as dates */
    public static final int DETAILS_LIST = 300;
    /** Type of list - tournaments can be pinned */
    public static final int SCHEDULED_PINNED = 400;
    /** Type of list - show the list of world cup games */
    public static final int WORLD_CUP = 500;

    // views cached per row
    static class ViewHolder {
        /**
         * The three sections below share one row layout, and each populate method makes one of
         * them visible and hides the other two.
         */
        LinearLayout rowEvent;
        LinearLayout rowTournament;
        LinearLayout rowTeam;
        LinearLayout teamHeaderLayout;
        TextView startTime;
        TextView countryName;
        TextView stageName;
        TextView currentTime;
        TextView homeTeam;
        TextView awayTeam;
        TextView homeScore;
        TextView awayScore;
        ImageView awayTeamRedCard;
        TextView awayTeamRedCardCount;
        ImageView homeTeamRedCard;
        TextView homeTeamRedCardCount;
        ImageView flagImage;
        NetworkImageView image;
        TextView sportName;
        TextView teamName;
        ImageView infoIcon;
        CheckBox checkBox;
        CheckBox selector;
        /**
         * Clickable wrapper around the game checkbox; getView hides it and clears its listener
         * before binding each row.
         */
        SofaLinearLayout checkHolder;
        /**
         * Clickable wrapper around the team checkbox; populateTeam gives it a listener that calls
         * myTeamLogic.
         */
        SofaLinearLayout checkHolderTeam;
        ImageView highlightsIcon;
        LinearLayout llHomeScoreContainer;
        LinearLayout llAwayScoreContainer;
        ImageView imgHomeAggregateWin;
        ImageView imgAwayAggregateWin;
        /**
         * Live tennis block; populateTennis shows it only for tennis events whose status is
         * "inprogress".
         */
        LinearLayout tenisLL;
        LinearLayout gamesLL;
        ImageView homeServ;
        ImageView awayServ;
        TextView homeGame;
        TextView awayGame;
        TextView homeSet;
        TextView awaySet;
        TextView homeTieBreak;
        TextView awayTieBreak;
        /**
         * Footer shown under team rows by populateTeam, for the last row or when the next row is
         * also a team.
         */
        LinearLayout noDataLayout;
        TextView noDataTitle;
        View timeLL;
        LinearLayout infoContainer;
        /**
         * Sport name the row was inflated for; needInflate compares it with the next item's sport
         * to decide whether the tennis or regular layout can be reused.
         */
        String sport;
        LinearLayout header;
    }

    /**
     * Member initializations
     */
    protected BaseAdapter parentAdapter;
    /**
     * Used for resources, the inflater, image loading, toasts and every DataBaseHelper call.
     */
    protected Context context;
    /**
     * Fetched lazily on the first inflate, then kept for later rows.
     */
    protected LayoutInflater inflater;
    /**
     * Mixed source for the default, DETAILS_LIST and SCHEDULED_PINNED modes; it is null when built
     * by the favorites or events constructors.
     */
    protected SofaArrayList list;
    /**
     * Read only when SPECIAL is FAVORITES_MY_GAMES.
     */
    protected ArrayList<Object> favoriteList;
    /**
     * Read only when SPECIAL is WORLD_CUP.
     */
    protected ArrayList<Event> events;
    /**
     * List mode. The two- and three-argument constructors leave it at 0, which matches no
     * constant, so every check falls through to the default source and rendering.
     */
    private int SPECIAL;
    /**
     * Row count cached by getCount. It is stale if the source changes and getCount is not called
     * again.
     */
    protected int size;
    /**
     * Flag size folder name, passed to getFlagBitmap for every tournament row.
     */
    protected String assetFolder;
    /**
     * Passed through to DataBaseHelper's add and remove calls for my games.
     */
    private boolean sendToServer = true;
    private Activity activity;

    /**
     * Default mode with no parent adapter; SPECIAL stays 0.
     */
    public SportAdapter(Context context, SofaArrayList list) {
        this(context, list, null);
    }

    public SportAdapter(Context context, SofaArrayList list,
                        BaseAdapter parent) {
        this.context = context;
        this.list = list;
        if (parent != null) {
            this.parentAdapter = parent;
        }
        // Resolved once here so that every tournament row loads flags from the same folder.
        assetFolder = context.getString(R.string.flag_size);
    }

    /**
     * Passes a null SofaArrayList, so the SPECIAL value set below is what keeps getCount and
     * getItem off the null list.
     */
    public SportAdapter(Context context, ArrayList<Object> list) {
        this(context, null, null);
        this.favoriteList = list;
        this.SPECIAL = FAVORITES_MY_GAMES;
    }

    /**
     * The arguments come in reverse order because ArrayList<Object> and ArrayList<Event> erase to
     * the same type, so a second (Context, ArrayList) constructor could not coexist with the
     * favorites one.
     */
    public SportAdapter(ArrayList<Event> list, Context context) {
        this(context, null, null);
        this.events = list;
        this.SPECIAL = WORLD_CUP;
    }

    /**
     * type is expected to be one of the constants above, for example DETAILS_LIST for date display
     * or SCHEDULED_PINNED for pin icons.
     */
    public SportAdapter(Context context, SofaArrayList list, int type) {
        this(context, list, null);
        this.SPECIAL = type;
    }

    @Override
    public String toString() {
        return "SportAdapter";
    }

    /**
     * Besides returning the count, this stores it in size, which getView uses to detect the last
     * row.
     */
    @Override
    public int getCount() {
        if (SPECIAL == FAVORITES_MY_GAMES) {
            size = favoriteList.size();
        } else if (SPECIAL == WORLD_CUP) {
            size = events.size();
        } else {
            // The default source counts with sizeWithoutSport, so the positions passed to getEvent
            // are in that count's range.
            size = list.sizeWithoutSport();
        }
        return size;
    }

    /**
     * This must choose the same source as getCount; if they differ, positions fall outside the
     * list that is actually read.
     */
    @Override
    public Object getItem(int position) {
        return SPECIAL == FAVORITES_MY_GAMES ? favoriteList.get(position)
                : SPECIAL == WORLD_CUP ? events.get(position) : list.getEvent(position);
    }

    /**
     * Events use their event id and tournaments their tournament id. Any other item falls back to
     * its position, so a team at position 5 gets id 5.
     */
    @Override
    public long getItemId(int position) {
        Object o;
        if (SPECIAL == FAVORITES_MY_GAMES) {
            o = favoriteList.get(position);
        } else if (SPECIAL == WORLD_CUP) {
            o = events.get(position);
        } else {
            o = list.getEvent(position);
        }

        return o instanceof Event
                ? ((Event) o).getId()
                : o instanceof Tournament
                ? ((Tournament) o).getTournamentId()
                : position;
    }

    // 100 - event, 101 - tournament, 102 - sport, 104 - team
    private int getDataType(int position, Object o) {
        if (o != null) {
            if (o instanceof Event) {
                return 100;
            } else if (o instanceof Tournament) {
                return 101;
            } else if (o instanceof Sport) {
                return 102;
            } else if (o instanceof MyTeamData) {
                return 104;
            }
        }
        return -1;
    }

    /**
     * Binds one row. It fetches the item and the type of the item after it, reuses or inflates a
     * row, resets the shared checkbox holder, fills the row by type, and installs a click
     * listener. Any exception yields a plain error TextView instead of a crash.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View row;
            final Object o = getItem(position);
            final int TYPE = getDataType(position, o);
            // Defaults to the event code when there is no next row, so populateTeam's "next is a
            // team" test is false on the last row.
            int TYPE_NEXT = 100;
            // Favorites mode refreshes size here; other modes rely on the value left by the list's
            // last getCount call.
            if (SPECIAL == FAVORITES_MY_GAMES) {
                size = getCount();
            }
            // Peeks at the next item only when one exists, to pick this row's card shape and the
            // team footer.
            if (position < size - 1) {
                Object oNext = getItem(position + 1);
                TYPE_NEXT = getDataType(position + 1, oNext);
            }

            ViewHolder holder;
            View rowView = convertView;
            // reuse views
            boolean needInflate = needInflate(rowView, o);
            if (needInflate) {
                rowView = inflateView(o);
            }
            // get holder
            holder = (ViewHolder) rowView.getTag();
            // reset the checkbox holder
            if (holder.checkHolder != null) {
                // Recycled rows may still hold the previous item's listener and visibility, so
                // both are cleared before any branch sets them again.
                holder.checkHolder.setOnClickListener(null);
                holder.checkHolder.setVisibility(View.INVISIBLE);
            }
            if (TYPE == 100) {
                // Card shape: the first World Cup row is a top card; otherwise a row is a middle
                // card when the next row is also an event, and a bottom card when it is not or
                // when it is the last row. For tournament, event, event, tournament, the rows at
                // positions 1 and 2 get mid and bot.
                if (SPECIAL == WORLD_CUP && position == 0) {
                    holder.rowEvent.setBackgroundResource(R.drawable.card_top);
                } else if (position != size - 1) {
                    if (TYPE_NEXT == TYPE) {
                        holder.rowEvent.setBackgroundResource(R.drawable.card_mid);
                    } else {
                        holder.rowEvent.setBackgroundResource(R.drawable.card_bot);
                    }
                } else {
                    holder.rowEvent.setBackgroundResource(R.drawable.card_bot);
                }
                Event event = (Event) o;
                populateEvent(event, holder);
                // Favorites rows hide the game checkbox and the divider beside it.
                if (SPECIAL == FAVORITES_MY_GAMES) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setVisibility(View.GONE);
                    }

                    ImageView divider = (ImageView) rowView.findViewById(R.id.vertical_divider_2);
                    divider.setVisibility(View.GONE);
                }
                // The listener installed after this type chain replaces this one on the same
                // holder, so any change to the click behaviour must also be made there.
                if (holder.checkHolder != null) {
                    holder.checkHolder.setVisibility(View.VISIBLE);
                    final Object finalO = o;
                    holder.checkHolder.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The click lands on the holder, not the box, so the box is flipped by
                            // hand before checkBoxLogic reads its new state.
                            CheckBox box = (CheckBox) v
                                    .findViewById(R.id.game_checkbox);
                            if (box.isChecked()) {
                                box.setChecked(false);
                            } else {
                                box.setChecked(true);
                            }
                            checkBoxLogic((Event) finalO, v);
                        }

                    });
                }
            } else if (TYPE == 101) {
                // In favorites mode tournament items get no background or content from this
                // branch.
                if (SPECIAL != FAVORITES_MY_GAMES) {
                    holder.rowTournament.setBackgroundResource(R.drawable.card_top);
                    Tournament tour = (Tournament) o;
                    populateTournament(tour, holder);
                }

            } else if (TYPE == 102) {
                // Sport rows use their own drawer layout, are built fresh every time and return
                // early. The row from inflateView above is discarded, and the shared checkbox code
                // below does not run for them.
                if (inflater == null) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                row = inflater.inflate(R.layout.drawer_list_item, null);
                String iconNameString;
                iconNameString = ((Sport) o).getName();
                ImageView sportImage = (ImageView) row
                        .findViewById(R.id.sport_image);
                // The name is adapted by setForSystemFolders and then resolved as a drawable in
                // this package; getIdentifier returns 0 when no drawable has that name.
                iconNameString = StringHelper
                        .setForSystemFolders(iconNameString);
                sportImage.setImageResource(
                        context.getResources().getIdentifier(
                                iconNameString, "drawable",
                                "com.ralnetia.android"));
                iconNameString = ((Sport) o).getName();
                TextView tv = (TextView) row.findViewById(R.id.text);
                tv.setText(StringHelper.capitalizeString(iconNameString));

                LinearLayout layout = (LinearLayout) row
                        .findViewById(R.id.drag_handle);
                // The drag handle in the drawer layout is not used in this list.
                layout.setVisibility(View.GONE);

                return row;
            } else if (TYPE == 104) {
                MyTeamData team = ((MyTeamData) o);
                // TYPE_NEXT is passed so that populateTeam can decide whether to show the footer.
                populateTeam(team, holder, position, TYPE_NEXT);
            }
            // Shared for every row type, but it acts only on events. Team rows toggle through
            // checkHolderTeam, which populateTeam wires up separately.
            if (holder.checkHolder != null) {
                holder.checkHolder.setVisibility(View.VISIBLE);
                final Object finalO1 = o;
                holder.checkHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox box = (CheckBox) v
                                .findViewById(R.id.game_checkbox);
                        if (finalO1 instanceof Event) {
                            if (box.isChecked()) {
                                box.setChecked(false);
                            } else {
                                box.setChecked(true);
                            }

                            checkBoxLogic((Event) finalO1, v);
                        }
                    }

                });


            }

            return rowView;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            TextView tv = new TextView(context);
            tv.setText(context.getString(R.string.error));
            return tv;
        }
    }

    /**
     * The row is reused only when it has a ViewHolder tag and the old and new items are either
     * both tennis or both not tennis. A football row recycled for basketball is kept, while a
     * football row recycled for tennis, or the reverse, is inflated anew.
     */
    private boolean needInflate(View rowView, Object o) {
        boolean needInflate;
        // no view to reuse
        if (rowView == null) {
            needInflate = true;
        } else {
            // we got the view but we don't know which layout it uses;
            // thus tennis or regular row
            if (rowView.getTag() instanceof ViewHolder) {
                ViewHolder oldHolder = (ViewHolder) rowView.getTag();
                String oldSport = oldHolder.sport;
                // Items outside the four known classes give "" from getSportName, so they count as
                // non-tennis.
                if (oldSport.equals("tennis") || getSportName(o).equals("tennis")) {
                    if (!oldSport.equals("tennis") && getSportName(o).equals("tennis")) {
                        needInflate = true;
                    } else if (oldSport.equals("tennis") && getSportName(o).equals("tennis")) {
                        needInflate = false;
                    } else if (oldSport.equals("tennis") && !getSportName(o).equals("tennis")) {
                        needInflate = true;
                    } else {
                        // This branch cannot be reached under the enclosing condition; it still
                        // returns true.
                        needInflate = true;
                    }
                } else {
                    needInflate = false;
                }
            } else {
                needInflate = true;
            }
        }
        return needInflate;
    }

    /**
     * Chooses row_tennis for tennis items and the regular row layout otherwise, then tags the new
     * view with its holder.
     */
    private View inflateView(final Object o) {
        final View row;
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (getSportName(o).equals("tennis")) {
            row = inflater.inflate(R.layout.row_tennis, null);
        } else {
            row = inflater.inflate(R.layout.row, null);
        }

        // getView reads this tag without checking, so every inflated row must carry it.
        row.setTag(getHolder(row, o));

        return row;
    }

    /**
     * Shows only the team section, loads the team logo through the shared image loader, sets the
     * sport label, name and checkbox, and wires the team checkbox holder to myTeamLogic.
     */
    private void populateTeam(MyTeamData data, ViewHolder holder, int position, int type) {
        holder.rowTournament.setVisibility(View.GONE);
        holder.rowEvent.setVisibility(View.GONE);
        holder.rowTeam.setVisibility(View.VISIBLE);
        String iconNameString;
        iconNameString =
                StringHelper.setForSystemFolders(data.getSportName());
        context.getResources().getIdentifier(
                iconNameString, "drawable",
                "com.ralnetia.android");

        // The logo URL is built from the team id, and the image is fetched by the ImageLoader from
        // ApplicationSingleton.
        holder.image.setImageUrl(
                LeagueHelper.getTeamLogoURL(
                        data.getId()),
                ApplicationSingleton.INSTANCE.getImageLoader(context));

        holder.sportName.setText(StringHelper.prettyStringOnScreen(data
                .getSportName()));
        holder.teamName.setText(data.getName());
        // Read from the data rather than the view, so a recycled row shows this team's state and
        // not the previous team's.
        holder.selector.setChecked(data.isSelected());

        // The box is flipped by hand because the click lands on the holder; myTeamLogic then reads
        // the new state.
        holder.checkHolderTeam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v.findViewById(R.id.team_checkbox);
                if (box.isChecked()) {
                    box.setChecked(false);
                } else {
                    box.setChecked(true);
                }
                myTeamLogic(data, v);
            }
        });

        // type is the next row's code. With teams at positions 3 and 4 followed by an event, row 3
        // sees 104 and shows the footer, and row 4 hides it unless it is the last row.
        if (size == position + 1 || type == 104) {
            holder.noDataTitle.setText(context.getString(R.string.no_my_team_game_2));
            holder.noDataLayout.setVisibility(View.VISIBLE);
            holder.noDataLayout
                    .setBackgroundResource(R.drawable.card_bot);
        } else {
            holder.noDataLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the event section, then fills names, scores, highlights, the my-games checkbox and
     * times. It colours the text by status, then handles red cards for football, aggregate icons
     * for non-tennis sports and live scores for tennis.
     */
    private void populateEvent(Event event, ViewHolder holder) {
        holder.rowTournament.setVisibility(View.GONE);
        holder.rowEvent.setVisibility(View.VISIBLE);
        holder.rowTeam.setVisibility(View.GONE);

        // Scores start as getCurrentToScreen; the status branches below may overwrite or blank
        // them.
        holder.homeTeam.setText(event.getHomeTeam().getName());
        holder.awayTeam.setText(event.getAwayTeam().getName());
        holder.homeScore.setText(String.valueOf(event.getHomeScore()
                .getCurrentToScreen()));
        holder.awayScore.setText(String.valueOf(event.getAwayScore()
                .getCurrentToScreen()));
        if (event.isHighlights()) {
            holder.highlightsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.highlightsIcon.setVisibility(View.GONE);
        }

        // MY_TEAMS events show the team icon and stay checked, and checkBoxLogic ignores them, so
        // they cannot be removed from this row.
        if (event.getType() == Event.Type.MY_TEAMS) {
            holder.checkBox
                    .setBackgroundResource(R.drawable.ico_favorite_team);
            holder.checkBox.setChecked(true);
        } else if (event.getType() == Event.Type.MY_GAMES) {
            holder.checkBox
                    .setBackgroundResource(R.drawable.checkbox_mygame_drawable);
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox
                    .setBackgroundResource(R.drawable.checkbox_mygame_drawable);
            holder.checkBox.setChecked(false);
        }

        // Details lists format the start timestamp as a date; other modes use the event's start
        // time text.
        if (SPECIAL == DETAILS_LIST) {
            holder.startTime
                    .setText(CalculateDate.INSTANCE.getDateDMY(event
                            .getStartTimestamp()));
        } else {
            holder.startTime.setText(event.getStartTime());
        }

        // For future-day events, canceled, suspended and postponed ones show getTime and all
        // others show startTimeDetails; events on other days always show getTime.
        if (event.isFutureDayEvent()) {
            if (event.getStatusType().equals("canceled")
                    || event.getStatusType().equals("suspended")
                    || event.getStatusType().equals("postponed")) {
                holder.currentTime.setText(event.getTime());
            } else {
                holder.currentTime.setText(event.startTimeDetails());
            }
        } else {
            holder.currentTime.setText(event.getTime());
        }

        // Each status branch sets text colours because recycled rows keep the previous event's
        // colours. For finished events, winner code 1 keeps home in k_00 and greys away to k_80,
        // code 2 does the reverse, and any other code keeps both sides in k_00.
        if (event.getStatusType().equals("finished")) {
            holder.startTime.setTextColor(context.getResources().getColor(
                    R.color.k_80));
            holder.currentTime.setTextColor(context.getResources().getColor(
                    R.color.k_80));
            if (event.getWinnerCode() == 1) {
                holder.homeTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.homeScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayTeam.setTextColor(context.getResources().getColor(
                        R.color.k_80));
                holder.awayScore.setTextColor(context.getResources().getColor(
                        R.color.k_80));
            } else if (event.getWinnerCode() == 2) {
                holder.homeTeam.setTextColor(context.getResources().getColor(
                        R.color.k_80));
                holder.homeScore.setTextColor(context.getResources().getColor(
                        R.color.k_80));
                holder.awayTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
            } else {
                holder.homeTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.homeScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
            }
        } else if (event.getStatusType().equals("inprogress")) {
            // Live non-tennis scores turn sofa_red; live tennis scores stay plain because the
            // tennis block shows point and set detail.
            if (!event.getTournament().getSport().getName().equals("tennis")) {
                holder.homeScore.setTextColor(context.getResources().getColor(
                        R.color.sofa_red));
                holder.awayScore.setTextColor(context.getResources().getColor(
                        R.color.sofa_red));
                holder.homeTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
            } else {
                holder.homeTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.homeScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayTeam.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
            }

            holder.startTime.setTextColor(context.getResources().getColor(
                    R.color.k_80));
            holder.currentTime.setTextColor(context.getResources().getColor(
                    R.color.sofa_red));
        } else if (event.getStatusType().equals("canceled") || event.getStatusType().equals("suspended")
                || event.getStatusType().equals("postponed")) {
            holder.homeTeam.setTextColor(context.getResources().getColor(
                    R.color.k_00));
            holder.awayTeam.setTextColor(context.getResources().getColor(
                    R.color.k_00));

            // A value of -1 here is treated as no score. Scores 2 and 1 show as "2" and "1", while
            // 2 and -1 blank both sides.
            if (event.getHomeScore().getCurrent() > -1 && event.getAwayScore().getCurrent() > -1) {
                holder.homeScore.setText(event.getHomeScore().getCurrent() + "");
                holder.awayScore.setText(event.getAwayScore().getCurrent() + "");
                holder.homeScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
                holder.awayScore.setTextColor(context.getResources().getColor(
                        R.color.k_00));
            } else {
                holder.homeScore.setText("");
                holder.awayScore.setText("");
            }

            holder.startTime.setTextColor(context.getResources().getColor(
                    R.color.k_80));
            holder.currentTime.setTextColor(context.getResources().getColor(
                    R.color.sofa_red));
        } else {
            holder.homeTeam.setTextColor(context.getResources().getColor(
                    R.color.k_00));
            holder.awayTeam.setTextColor(context.getResources().getColor(
                    R.color.k_00));
            // Any other status, including events not yet started, shows no score.
            holder.homeScore.setText("");
            holder.awayScore.setText("");

            holder.startTime.setTextColor(context.getResources().getColor(
                    R.color.k_80));
            holder.currentTime.setTextColor(context.getResources().getColor(
                    R.color.k_80));
        }

        // Only football shows red cards; every other sport hides all four red card views,
        // including ones left over from a recycled football row.
        if (event.getTournament().getSport().getName().equals("football")) {
            populateRedCards(holder, event);
        } else {
            holder.homeTeamRedCard.setVisibility(View.GONE);
            holder.homeTeamRedCardCount.setVisibility(View.GONE);
            holder.awayTeamRedCard.setVisibility(View.GONE);
            holder.awayTeamRedCardCount.setVisibility(View.GONE);
        }

        if (!event.getTournament().getSport().getName().equals("tennis")) {
            // 8 dp is converted to pixels for the current screen. The side showing the aggregate
            // win icon gets no right padding, while the other side keeps 8 dp, so with code 1 the
            // home padding is 0 and the away padding is 8 dp.
            int scorePadding = DisplayHelper.convertDpToPx(context, 8);
            if (event.getAggregateWinnerCode() == 1) {
                holder.imgHomeAggregateWin.setVisibility(View.VISIBLE);
                holder.imgAwayAggregateWin.setVisibility(View.GONE);
                holder.llHomeScoreContainer.setPadding(0, 0, 0, 0);
                holder.llAwayScoreContainer.setPadding(0, 0, scorePadding, 0);
            } else if (event.getAggregateWinnerCode() == 2) {
                holder.imgHomeAggregateWin.setVisibility(View.GONE);
                holder.imgAwayAggregateWin.setVisibility(View.VISIBLE);
                holder.llHomeScoreContainer.setPadding(0, 0, scorePadding, 0);
                holder.llAwayScoreContainer.setPadding(0, 0, 0, 0);
            } else {
                holder.imgHomeAggregateWin.setVisibility(View.GONE);
                holder.imgAwayAggregateWin.setVisibility(View.GONE);
                holder.llHomeScoreContainer.setPadding(0, 0, scorePadding, 0);
                holder.llAwayScoreContainer.setPadding(0, 0, scorePadding, 0);
            }
        }

        if (event.getTournament().getSport().getName().equals("tennis")) {
            populateTennis(event, holder);
        }
    }

    /**
     * The live block appears only while the event is in progress and is hidden for every other
     * status.
     */
    private void populateTennis(Event event, ViewHolder holder) {
        if (event.getStatusType().equals("inprogress")) {
            holder.tenisLL.setVisibility(View.VISIBLE);
            //serv
            if (event.getServe() == 1) {
                holder.homeServ.setVisibility(View.VISIBLE);
                holder.awayServ.setVisibility(View.INVISIBLE);
            } else if (event.getServe() == 2) {
                holder.homeServ.setVisibility(View.INVISIBLE);
                holder.awayServ.setVisibility(View.VISIBLE);
            } else {
                holder.homeServ.setVisibility(View.INVISIBLE);
                holder.awayServ.setVisibility(View.INVISIBLE);
            }

            if (event.getServe() == 0) {
                holder.homeServ.setVisibility(View.GONE);
                holder.awayServ.setVisibility(View.GONE);
            }

            // Shows the current game points, with the set values taken for the event's last
            // period.
            holder.homeGame.setText(String.valueOf(event.getHomeScore().getPoint()));
            holder.awayGame.setText(String.valueOf(event.getAwayScore().getPoint()));

            holder.homeSet.setText(event.getHomeScore().getCurrentPeriodToScreen(event.getLastPeriod()));
            holder.awaySet.setText(event.getAwayScore().getCurrentPeriodToScreen(event.getLastPeriod()));

        } else {
            holder.tenisLL.setVisibility(View.GONE);
        }
    }

    /**
     * A count above 0 shows the card icon, and a count above 1 also shows "×" with the number. So
     * 1 shows only the icon, 3 shows the icon and "×3", and 0 hides both.
     */
    private void populateRedCards(ViewHolder holder, Event event) {
        int homeRedCardCount = event.getHomeTeamRedCard();
        if (homeRedCardCount > 0) {
            holder.homeTeamRedCard.setVisibility(View.VISIBLE);
            holder.homeTeamRedCardCount.setVisibility(View.GONE);
            if (homeRedCardCount > 1) {
                holder.homeTeamRedCardCount.setVisibility(View.VISIBLE);
                holder.homeTeamRedCardCount.setText("\u00D7" + homeRedCardCount);
            }
        } else {
            holder.homeTeamRedCard.setVisibility(View.GONE);
            holder.homeTeamRedCardCount.setVisibility(View.GONE);
        }

        int awayRedCardCount = event.getAwayTeamRedCard();
        if (awayRedCardCount > 0) {
            holder.awayTeamRedCard.setVisibility(View.VISIBLE);
            holder.awayTeamRedCardCount.setVisibility(View.GONE);
            if (awayRedCardCount > 1) {
                holder.awayTeamRedCardCount.setVisibility(View.VISIBLE);
                holder.awayTeamRedCardCount.setText("\u00D7" + awayRedCardCount);
            }
        } else {
            holder.awayTeamRedCard.setVisibility(View.GONE);
            holder.awayTeamRedCardCount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tournament section with category, name and flag. In SCHEDULED_PINNED mode it also
     * shows the pin state and wires the info container to toggle pinning and send an analytics
     * event.
     */
    private void populateTournament(final Tournament tournament, ViewHolder holder) {
        holder.rowTournament.setVisibility(View.VISIBLE);
        holder.rowEvent.setVisibility(View.GONE);
        holder.rowTeam.setVisibility(View.GONE);

        // set title logo and title
        if (tournament.getCategoryName().toLowerCase(Locale.US).contains("international")) {
            holder.countryName.setVisibility(View.GONE);
        } else {
            holder.countryName.setVisibility(View.VISIBLE);
            holder.countryName.setText(tournament
                    .getCategoryName().toUpperCase(Locale.US));
        }

        holder.stageName.setText(tournament.getTournamentName());
        holder.infoIcon.setVisibility(View.VISIBLE);

        // The flag bitmap is fetched from ApplicationSingleton, using the folder chosen in the
        // constructor and the tournament's flag name.
        Bitmap bitmap = ApplicationSingleton.INSTANCE.getFlagBitmap(context, assetFolder,
                tournament.getFlag());
        holder.flagImage.setImageBitmap(bitmap);

        if (SPECIAL == SCHEDULED_PINNED) {
            if (tournament.isPinned()) {
                holder.infoIcon.setImageResource(R.drawable.pinned);
            } else {
                holder.infoIcon.setImageResource(R.drawable.pin);
            }

            holder.infoContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    ImageView infoIcon = (ImageView) v
                            .findViewById(R.id.info_icon);

                    // The icon and the analytics event below are chosen from isPinned as read
                    // after this call returns.
                    DataBaseHelper.pinnedLeagueLogic(context, tournament);

                    if (tournament.isPinned()) {
                        infoIcon.setImageResource(R.drawable.pinned);

                        // Analytics events record the tournament's text and id under "Add pin" or
                        // "Remove pin".
                        EasyTracker easyTracker = EasyTracker.getInstance(SportAdapter.this.context);
                        easyTracker.send(MapBuilder.createEvent(
                                "Add pin",
                                (tournament == null) ? "null" : tournament.toString(),
                                (tournament == null) ? "null" : tournament.getTournamentId() + "",
                                null).build()
                        );

                        Log.d("PINNNNNNNNNNNNNN", "pinano");

                    } else {
                        infoIcon.setImageResource(R.drawable.pin);
                        EasyTracker easyTracker = EasyTracker.getInstance(SportAdapter.this.context);
                        easyTracker.send(MapBuilder.createEvent(
                                "Remove pin",
                                (tournament == null) ? "null" : tournament.toString(),
                                (tournament == null) ? "null" : tournament.getTournamentId() + "",
                                null).build()
                        );

                        Log.d("PINNNNNNNNNNNNNN", "odpinano");
                    }
                }
            });
        }
    }

    /**
     * Sets a country flag as bitmap from the assets.
     */
    private void setFlag(ImageView v, String name) {
        Bitmap bitmap;
        try {
            // The asset is decoded directly into a bitmap; on IOException the trace is printed and
            // the view keeps its previous image.
            bitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open(name));
            v.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every id from both layouts on any row. findViewById returns null for ids the
     * inflated layout lacks, which is why fields such as checkHolder are null-checked before use.
     */
    private ViewHolder getHolder(View row, Object o) {
        ViewHolder holder = new ViewHolder();

        holder.header = (LinearLayout) row
                .findViewById(R.id.master);

        // Recorded so that needInflate can later compare layouts without inspecting the view tree.
        holder.sport = getSportName(o);

        holder.rowEvent = (LinearLayout) row
                .findViewById(R.id.event_view);
        holder.rowTournament = (LinearLayout) row
                .findViewById(R.id.tournament_view);
        holder.rowTeam = (LinearLayout) row
                .findViewById(R.id.team_view);

        holder.flagImage = (ImageView) row.findViewById(R.id.flag);
        holder.countryName = (TextView) row.findViewById(R.id.country_name);
        holder.stageName = (TextView) row.findViewById(R.id.stage_name);
        holder.infoIcon = (ImageView) row.findViewById(R.id.info_icon);
        holder.infoContainer = (LinearLayout) row.findViewById(R.id.info_icon_container);
        holder.timeLL = row.findViewById(R.id.timeLL);
        holder.homeTeam = (TextView) row.findViewById(R.id.home_team);
        holder.homeScore = (TextView) row.findViewById(R.id.home_score);
        // home team red card
        holder.homeTeamRedCard = (ImageView) row.findViewById(R.id.home_red_card_icon);
        holder.homeTeamRedCardCount = (TextView) row.findViewById(R.id.home_red_card_count);

        holder.awayTeam = (TextView) row.findViewById(R.id.away_team);
        holder.awayScore = (TextView) row.findViewById(R.id.away_score);
        // away team red card
        holder.awayTeamRedCard = (ImageView) row.findViewById(R.id.away_red_card_icon);
        holder.awayTeamRedCardCount = (TextView) row.findViewById(R.id.away_red_card_count);

        holder.startTime = (TextView) row.findViewById(R.id.start_time);
        holder.currentTime = (TextView) row.findViewById(R.id.current_time);
        holder.checkBox = (CheckBox) row.findViewById(R.id.game_checkbox);
        holder.checkHolder = (SofaLinearLayout) row
                .findViewById(R.id.checkbox_holder);
        holder.highlightsIcon = (ImageView) row.findViewById(R.id.high_icon);
        holder.llAwayScoreContainer = (LinearLayout) row.findViewById(R.id.llAwayScoreContainer);
        holder.llHomeScoreContainer = (LinearLayout) row.findViewById(R.id.llHomeScoreContainer);
        holder.imgAwayAggregateWin = (ImageView) row.findViewById(R.id.imgAwayAggregateWin);
        holder.imgHomeAggregateWin = (ImageView) row.findViewById(R.id.imgHomeAggregateWin);

        //Tennis
        holder.tenisLL = (LinearLayout) row.findViewById(R.id.tennis_live);
        holder.gamesLL = (LinearLayout) row.findViewById(R.id.gamesLL);
        holder.homeServ = (ImageView) row.findViewById(R.id.home_serv);
        holder.awayServ = (ImageView) row.findViewById(R.id.away_serv);

        holder.homeGame = (TextView) row.findViewById(R.id.home_game);
        holder.awayGame = (TextView) row.findViewById(R.id.away_game);

        holder.homeSet = (TextView) row.findViewById(R.id.home_set);
        holder.awaySet = (TextView) row.findViewById(R.id.away_set);

        holder.homeTieBreak = (TextView) row.findViewById(R.id.home_tie);
        holder.awayTieBreak = (TextView) row.findViewById(R.id.away_tie);

        // No Data layout
        holder.noDataLayout = (LinearLayout) row.findViewById(R.id.no_data_ll);
        holder.noDataTitle = (TextView) row.findViewById(R.id.no_data_text);

        /** - TEAM HEADER VIEWS - **/
        holder.teamHeaderLayout = (LinearLayout) row.findViewById(R.id.team_header_rr);
        holder.image = (NetworkImageView) row.findViewById(R.id.team_logo);
        holder.teamName = (TextView) row.findViewById(R.id.team_name);
        holder.sportName = (TextView) row
                .findViewById(R.id.sports_name);
        holder.selector = (CheckBox) row.findViewById(R.id.team_checkbox);
        holder.checkHolderTeam = (SofaLinearLayout) row
                .findViewById(R.id.right_layout);

        return holder;
    }

    /**
     * Acts on the box state already flipped by the caller. When the box is checked the event is
     * added to my games. If addToMyGames returns false, no toast is shown and the box and the
     * event's type are set back.
     */
    private void checkBoxLogic(Event event, View v) {
        // For MY_TEAMS events nothing is stored and no toast is shown, although the caller has
        // already flipped the box.
        if (event.getType() != Event.Type.MY_TEAMS) {
            CheckBox box = (CheckBox) v.findViewById(R.id.game_checkbox);
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The toast comes from ApplicationSingleton, and its text is set before each show.
            Toast toast = ApplicationSingleton.INSTANCE.getToastInstance(context);

            if (box.isChecked()) {
                // The prior type is kept so it can be restored if the add is rejected.
                Event.Type type = event.getType();
                event.setType(Event.Type.MY_GAMES);

                boolean addToMygames = DataBaseHelper.addToMyGames(context, event, sendToServer,
                        false, false);
                if (addToMygames) {
                    toast.setText(context.getString(R.string.add_mygames));
                    toast.show();
                } else {
                    box.setChecked(false);
                    event.setType(type);
                }

            } else {
                // The removal toast is shown without checking the result of removeFromMyGames.
                DataBaseHelper.removeFromMyGames(context, event, sendToServer);
                toast.setText(context.getString(R.string.remove_mygames));
                toast.show();
            }
        }
    }

    /**
     * Returns "" for null and for unknown classes, so every equals("tennis") check on the result
     * is simply false.
     */
    private String getSportName(Object object) {
        if (object instanceof Event) {
            return ((Event) object).getTournament().getSport().getName();
        } else if (object instanceof Tournament) {
            return ((Tournament) object).getSport().getName();
        } else if (object instanceof Sport) {
            return ((Sport) object).getName();
        } else if (object instanceof MyTeamData) {
            return ((MyTeamData) object).getSportName();
        }

        return "";
    }

    /**
     * Unchecking removes the team and clears its selected flag. Checking stores the team by sport,
     * name and id and sets the flag.
     */
    void myTeamLogic(MyTeamData data, View v) {
        // The caller has already flipped this box, so its state is the user's new choice.
        CheckBox box = (CheckBox) v.findViewById(R.id.team_checkbox);
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (box.isChecked()) {
            DataBaseHelper.addMyTeams(context, data.getSportName(),
                    data.getName(), data.getId());
            // Keeping selected in step lets populateTeam show the right box state when the row is
            // rebound.
            data.setSelected(true);
        } else {
            DataBaseHelper.removeFromMyTeams(context, data.getId());
            data.setSelected(false);
        }
    }
}
