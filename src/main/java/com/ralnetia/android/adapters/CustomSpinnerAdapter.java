/*
 * Adapts a list of sport slugs to a spinner using the platform's simple spinner layouts. The base
 * adapter builds both the closed view and each drop-down row, and named then relabels it with the
 * sport's display name from resources.
 */
package com.ralnetia.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetia.android.helper.StringHelper;

import java.util.ArrayList;

/**
 * The sport spinner: items are sport slugs, shown by their names.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, ArrayList<String> sports) {
        super(context, android.R.layout.simple_spinner_item, sports);
        // The drop-down layout's root is also a TextView, which the cast in named relies on.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Replaces the text the base adapter took from the slug. The item itself stays the slug, so
     * getItem and the selected value remain slugs.
     */
    private View named(View view, int position) {
        ((TextView) view).setText(StringHelper.getSportStringFromResource(getItem(position), getContext()));
        return view;
    }
}
