/*
 * Holds a season's id, name, year and slug, set once in the constructor. Only id and name can be
 * read back.
 */
package com.ralnetia.android.data;

/**
 * One season of a tournament.
 */
public class SeasonData {

    private int id;
    private String name;
    private String year;
    private String slug;

    public SeasonData(int id, String name, String year, String slug) {
        this.id = id;
        this.name = name;
        this.year = year;
        this.slug = slug;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
