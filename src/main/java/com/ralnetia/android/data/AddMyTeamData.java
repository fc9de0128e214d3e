/*
 * Holds one team offered for adding to the user's teams, together with its category's id, name and
 * flag and a priority. It also lazily keeps a lowercase copy of the name. It is Serializable, so
 * the cached copy is serialized with the rest.
 */
package com.ralnetia.android.data;

import java.io.Serializable;

public class AddMyTeamData implements Serializable {

    private int id, categoryId, priority;
    private String name, categoryName, categoryFlag;
    /**
     * Cache for getNamesequence. It is null until first requested.
     */
    private CharSequence sequence;

    public AddMyTeamData(int id, String name, int categoryId, String categoryName, String categoryFlag, int priority) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryFlag = categoryFlag;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Lowercases name on the first call and returns the same cached value afterwards. A null name
     * throws NullPointerException here.
     */
    public CharSequence getNamesequence() {
        if (sequence == null) {
            sequence = name.toLowerCase().subSequence(0, name.length());
        }
        return sequence;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryFlag() {
        return categoryFlag;
    }

    public int getPriority() {
        return priority;
    }

}
