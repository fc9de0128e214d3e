/*
 * Supplies a widget list with a single fixed row whose text says the games list or the teams list
 * is empty, picked by the list type in the intent that binds the service. The factory holds no
 * data, so its data-change and lifecycle callbacks do nothing and every count and id is constant.
 */
package com.ralnetia.android.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralnetia.android.R;
import com.ralnetia.android.widget.SofaWidgetProvider;

/**
 * The widget's empty state: one row telling that my games or my teams is empty. A tap goes
 * through the provider's pending intent template and opens the app.
 */
public class WidgetEmptyStateService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing list type falls back to the games list, so only an explicit TEAM_LIST shows
        // the no-teams text.
        return new EmptyStateFactory(getApplicationContext(),
                intent.getIntExtra(SofaWidgetProvider.LIST_TYPE, SofaWidgetProvider.GAME_LIST));
    }

    private static class EmptyStateFactory implements RemoteViewsFactory {

        private final Context context;
        private final int listType;

        EmptyStateFactory(Context context, int listType) {
            this.context = context;
            this.listType = listType;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_empty_item);
            row.setTextViewText(R.id.text, context.getString(
                    listType == SofaWidgetProvider.TEAM_LIST ? R.string.widget_no_teams : R.string.widget_no_games));
            // The fill-in intent is empty, but a row needs one to be clickable at all, so that the
            // list's template intent can fire on a tap.
            row.setOnClickFillInIntent(R.id.text, new Intent());
            return row;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null makes the host use its default loading view.
            return null;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }
    }
}
