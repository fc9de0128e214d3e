/*
 * Builds the RemoteViews for one sports-event row of a widget. Only getEventRemoteView is public.
 * It fills team names, scores and times, then colours them in two passes: first by who leads, then
 * by event status. It then hands off to the tennis or football helper for sport-specific views and
 * attaches a click fill-in intent. Later calls on the same view id override earlier ones, so the
 * order of these passes decides what the row finally shows.
 */
package com.ralnetia.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;

/**
 * Stateless holder of static helpers; every call builds and returns its own RemoteViews.
 */
public class WidgetRemoteViewCreator {


    /**
     * The layout passed as mainItem must contain every view id used here and in the two helpers,
     * because RemoteViews only records actions and the ids are resolved when the views are
     * applied.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static RemoteViews getEventRemoteView(Context context, Event event, int mainItem) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), mainItem);

        remoteViews.setTextViewText(R.id.tvHomeTeam, event.getHomeTeam().getName());
        remoteViews.setTextViewText(R.id.tvAwayTeam, event.getAwayTeam().getName());

        // Score text comes from getCurrentToScreen, while the winner colouring below compares
        // getCurrent, so the two can rely on different values.
        remoteViews.setTextViewText(R.id.tvHomeScore, String.valueOf(event.getHomeScore().getCurrentToScreen()));
        remoteViews.setTextViewText(R.id.tvAwayScore, String.valueOf(event.getAwayScore().getCurrentToScreen()));
        remoteViews.setTextViewText(R.id.tvStartTime, String.valueOf(event.getStartTime()));
        // A future-day event shows startTimeDetails, unless it is canceled, suspended or
        // postponed; those fall back to getTime, as every other event does.
        if (event.isFutureDayEvent()) {
            if (event.getStatusType().equals("canceled") || event.getStatusType().equals("suspended") || event.getStatusType().equals("postponed")){
                remoteViews.setTextViewText(R.id.tvCurrentTime, String.valueOf(event.getTime()));
            } else {
                remoteViews.setTextViewText(R.id.tvCurrentTime, String.valueOf(event.startTimeDetails()));
            }
        } else {
            remoteViews.setTextViewText(R.id.tvCurrentTime, String.valueOf(event.getTime()));
        }

        // For tennis the highlight icon is not touched, so it keeps whatever visibility the layout
        // gives it.
        if (!event.getTournament().getSport().getName().equals("tennis")) {
            if (event.isHighlights()) {
                remoteViews.setViewVisibility(R.id.high_icon, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.high_icon, View.GONE);
            }
        }
        remoteViews.setTextColor(R.id.tvStartTime, context.getResources().getColor(R.color.k_80));
        remoteViews.setTextColor(R.id.tvCurrentTime, context.getResources().getColor(R.color.k_80));
        // The leader gets k_00 and the trailing side k_80, while a tie gives both sides k_00. For
        // example, home 2 and away 1 colours the home name and score k_00 and the away pair k_80.
        if (event.getHomeScore().getCurrent() > event.getAwayScore().getCurrent()) {
            remoteViews.setTextColor(R.id.tvHomeTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvHomeScore, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayTeam, context.getResources().getColor(R.color.k_80));
            remoteViews.setTextColor(R.id.tvAwayScore, context.getResources().getColor(R.color.k_80));
        } else if (event.getHomeScore().getCurrent() < event.getAwayScore().getCurrent()) {
            remoteViews.setTextColor(R.id.tvHomeTeam, context.getResources().getColor(R.color.k_80));
            remoteViews.setTextColor(R.id.tvHomeScore, context.getResources().getColor(R.color.k_80));
            remoteViews.setTextColor(R.id.tvAwayTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayScore, context.getResources().getColor(R.color.k_00));
        } else {
            remoteViews.setTextColor(R.id.tvHomeTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvHomeScore, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayScore, context.getResources().getColor(R.color.k_00));
        }
        // The status pass overrides the lead colouring. Live non-tennis scores turn sofa_red, live
        // tennis scores and start time turn k_00, and the current time is sofa_red for any live
        // event.
        if (event.getStatusType().equals("inprogress")) {
            if (!event.getTournament().getSport().getName().equals("tennis")) {
                remoteViews.setTextColor(R.id.tvHomeScore, context.getResources().getColor(R.color.sofa_red));
                remoteViews.setTextColor(R.id.tvAwayScore, context.getResources().getColor(R.color.sofa_red));
            } else {
                remoteViews.setTextColor(R.id.tvHomeScore, context.getResources().getColor(R.color.k_00));
                remoteViews.setTextColor(R.id.tvAwayScore, context.getResources().getColor(R.color.k_00));
                remoteViews.setTextColor(R.id.tvStartTime, context.getResources().getColor(R.color.k_00));
            }
            remoteViews.setTextColor(R.id.tvCurrentTime, context.getResources().getColor(R.color.sofa_red));
        } else if (event.getStatusType().equals("finished")) {
            // Finished events keep the score colours set above
        } else if (event.getStatusType().equals("canceled") || event.getStatusType().equals("suspended") || event.getStatusType().equals("postponed")) {
            // Canceled, suspended and postponed events drop the lead colouring and blank both
            // scores, and their current-time text turns sofa_red.
            remoteViews.setTextColor(R.id.tvHomeTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvHomeScore, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayScore, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextViewText(R.id.tvHomeScore, "");
            remoteViews.setTextViewText(R.id.tvAwayScore, "");
            remoteViews.setTextColor(R.id.tvStartTime, context.getResources().getColor(R.color.k_80));
            remoteViews.setTextColor(R.id.tvCurrentTime, context.getResources().getColor(R.color.sofa_red));
        } else {
            // Any other status, such as an event not yet started, blanks the scores and shows both
            // times in k_80. The score colours stay unchanged but have no text left to colour.
            remoteViews.setTextColor(R.id.tvHomeTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextColor(R.id.tvAwayTeam, context.getResources().getColor(R.color.k_00));
            remoteViews.setTextViewText(R.id.tvHomeScore, "");
            remoteViews.setTextViewText(R.id.tvAwayScore, "");
            remoteViews.setTextColor(R.id.tvStartTime, context.getResources().getColor(R.color.k_80));
            remoteViews.setTextColor(R.id.tvCurrentTime, context.getResources().getColor(R.color.k_80));
        }

        /**
         * Red cards in football
         */
        remoteViews.setViewVisibility(R.id.home_red_card_icon, View.GONE);
        // All four red-card views are hidden first, so every sport other than football ends with
        // them gone. populateRedCards may show them again afterwards.
        remoteViews.setViewVisibility(R.id.home_red_card_count, View.GONE);
        remoteViews.setViewVisibility(R.id.away_red_card_icon, View.GONE);
        remoteViews.setViewVisibility(R.id.away_red_card_count, View.GONE);

        if (!event.getTournament().getSport().getName().equals("tennis")) {
            // A code of 1 marks the home side and 2 the away side. Any other value hides both
            // icons with INVISIBLE, which still keeps their space in the layout. Tennis skips this
            // block.
            if (event.getAggregateWinnerCode() == 1) {
                remoteViews.setViewVisibility(R.id.imgHomeAggregateWin, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgAwayAggregateWin, View.INVISIBLE);
            } else if (event.getAggregateWinnerCode() == 2) {
                remoteViews.setViewVisibility(R.id.imgHomeAggregateWin, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.imgAwayAggregateWin, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.imgHomeAggregateWin, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.imgAwayAggregateWin, View.INVISIBLE);
            }
        }

        // The sport name picks at most one helper; sports other than tennis and football get
        // neither.
        if (event.getTournament().getSport().getName().equals("tennis")) {
            populateTennis(remoteViews, event);
        } else if (event.getTournament().getSport().getName().equals("football")) {
            populateRedCards(remoteViews, event);
        }

        // The fill-in intent is merged with the pending intent template of the widget's collection
        // when the row is tapped. It carries the open flag and the event id for whatever handles
        // that template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("open_details", true);
        fillInIntent.putExtra("notification_event_id", event.getId());
        remoteViews.setOnClickFillInIntent(R.id.eventLL, fillInIntent);

        return remoteViews;
    }

    /**
     * For each side, one card shows only the icon, and two or more also show a count, e.g. 3 cards
     * gives the icon plus "×3". Zero or a negative count hides both views.
     */
    private static void populateRedCards(RemoteViews rowView, Event event) {
        int redCards = event.getHomeTeamRedCard();
        if (redCards > 0) {
            rowView.setViewVisibility(R.id.home_red_card_icon, View.VISIBLE);
            // The count is hidden before the >1 check so that a single card never shows a count.
            rowView.setViewVisibility(R.id.home_red_card_count, View.GONE);
            if (redCards > 1) {
                rowView.setViewVisibility(R.id.home_red_card_count, View.VISIBLE);
                rowView.setTextViewText(R.id.home_red_card_count, "×" + redCards);
            }
        } else {
            rowView.setViewVisibility(R.id.home_red_card_icon, View.GONE);
            rowView.setViewVisibility(R.id.home_red_card_count, View.GONE);
        }

        redCards = event.getAwayTeamRedCard();
        if (redCards > 0) {
            rowView.setViewVisibility(R.id.away_red_card_icon, View.VISIBLE);
            rowView.setViewVisibility(R.id.away_red_card_count, View.GONE);
            if (redCards > 1) {
                rowView.setViewVisibility(R.id.away_red_card_count, View.VISIBLE);
                rowView.setTextViewText(R.id.away_red_card_count, "×" + redCards);
            }
        } else {
            rowView.setViewVisibility(R.id.away_red_card_icon, View.GONE);
            rowView.setViewVisibility(R.id.away_red_card_count, View.GONE);
        }
    }

    /**
     * Live tennis shows the tennis_live block and fills serve, game points and set details. Any
     * other status simply hides that block.
     */
    private static void populateTennis(RemoteViews rowView, Event event) {
        if (event.getStatusType().equals("inprogress")) {

            rowView.setViewVisibility(R.id.tennis_live, View.VISIBLE);

            // Serve 1 marks home and any other value marks away. The check for 0 below then hides
            // both markers, e.g. serve 0 first makes away visible and then makes both GONE.
            if (event.getServe() == 1) {
                rowView.setViewVisibility(R.id.home_serv, View.VISIBLE);
                rowView.setViewVisibility(R.id.away_serv, View.INVISIBLE);
            } else {
                rowView.setViewVisibility(R.id.home_serv, View.INVISIBLE);
                rowView.setViewVisibility(R.id.away_serv, View.VISIBLE);
            }

            if (event.getServe() == 0) {
                rowView.setViewVisibility(R.id.home_serv, View.GONE);
                rowView.setViewVisibility(R.id.away_serv, View.GONE);
            }

            // The games row is hidden only when both point values are empty. If even one side has
            // a point value, the row shows both.
            if (event.getHomeScore().getPoint().equals("")
             && event.getAwayScore().getPoint().equals("")) {
                rowView.setViewVisibility(R.id.gamesLL, View.GONE);
            } else {
                rowView.setViewVisibility(R.id.gamesLL, View.VISIBLE);
                rowView.setTextViewText(R.id.home_game, event.getHomeScore().getPoint());
                rowView.setTextViewText(R.id.away_game, event.getAwayScore().getPoint());
            }

            if (event.getStatusType().length() >= 1) {

                // Set and tie-break texts are keyed by the last period. If any of these calls
                // throws, the exception is logged to Crashlytics and printed, the rest of the
                // block is skipped, and the texts already recorded stay in place.
                try {
                    rowView.setTextViewText(R.id.home_set, String.valueOf(event.getHomeScore().getCurrentPeriodToScreen(event.getLastPeriod())));
                    rowView.setTextViewText(R.id.away_set, String.valueOf(event.getAwayScore().getCurrentPeriodToScreen(event.getLastPeriod())));
                    rowView.setTextViewText(R.id.home_tie, String.valueOf(event.getHomeScore().getTieBreakToString(String.valueOf(event.getLastPeriod()))));
                    rowView.setTextViewText(R.id.away_tie, String.valueOf(event.getAwayScore().getTieBreakToString(String.valueOf(event.getLastPeriod()))));
                }catch (Exception e){
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        } else {
            rowView.setViewVisibility(R.id.tennis_live, View.GONE);
        }
    }

}
