/*
 * Merges several adapters into one list. getCount sums their counts, and every per-row call walks
 * the sections in order, subtracting each section's count until the position falls inside one,
 * then forwards the local position. View types are renumbered so each section gets a block after
 * the types of the sections before it. One shared observer re-fires every section's change events
 * on this adapter.
 */
package com.ralnetia.android.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows the rows of its sections one after another and adds none of its own, so a position here
 * is the position within the sections laid end to end. Each section keeps its own view types,
 * and a change in any section's data is passed on to the list.
 */
public class MainListAdapter extends BaseAdapter {

    private final ArrayList<BaseAdapter> sections = new ArrayList<BaseAdapter>();

    /**
     * A single observer registered on every section, so a change in any section makes the list
     * query counts and views again.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Sections show in the order they were added. Add them before the list is attached, because
     * ListView reads getViewTypeCount only when the adapter is set.
     */
    public void addAdapter(BaseAdapter adapter) {
        sections.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (BaseAdapter section : sections) {
            count += section.getCount();
        }
        return count;
    }

    /**
     * @return the section holding position, with position made local to it in offset[0]
     */
    private BaseAdapter sectionAt(int position, int[] offset) {
        // Example with sections of 3 and 5 rows: position 4 is not below 3, so it becomes 1; that
        // is below 5, so the second section gets local position 1.
        for (BaseAdapter section : sections) {
            int size = section.getCount();
            if (position < size) {
                offset[0] = position;
                return section;
            }
            position -= size;
        }
        // Reached when the position is at or past the total count, including when there are no
        // sections.
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        return sectionAt(position, local).getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        return sectionAt(position, local).getItemId(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        return sectionAt(position, local).getView(local[0], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (BaseAdapter section : sections) {
            count += section.getViewTypeCount();
        }
        // At least 1, since ListView needs a positive type count even with no sections.
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (BaseAdapter section : sections) {
            int size = section.getCount();
            if (position < size) {
                int type = section.getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unchanged, so the list
                // still skips recycling them. Example: with sections of 2 and 3 types, a
                // second-section row of type 1 becomes 3.
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += section.getViewTypeCount();
        }
        // A position past the end gets a non-recycled type here instead of the exception the other
        // lookups throw.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Sections may have disabled rows, so the list must ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        return sectionAt(position, local).isEnabled(local[0]);
    }
}
