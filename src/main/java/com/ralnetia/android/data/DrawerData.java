/*
 * Describes one drawer row: a name, an icon resource id and a Type. Its expandable content is
 * either a list of sport names or a list of DrawerChild options. The constructor chosen decides
 * which shape the row has. Afterwards the name, options, expandability, downloading flag and
 * profile image can still be changed through setters.
 */
package com.ralnetia.android.data;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DrawerData {

    private String name;
    /**
     * section starts false in every constructor and has no setter. downloading also starts false
     * and is toggled through setDownloading.
     */
    private boolean section, expandable, downloading;
    private ArrayList<String> sports;
    private ArrayList<DrawerChild> options;
    private int resId;
    /**
     * Null until setProfileLogo is called; no constructor sets it.
     */
    private Drawable profileLogo;
    private Type type;

    public enum Type {
        LOGIN, SECTION, SPORT_LIST, LEAGUES, POPULAR, WORLD, SETTINGS
    }

    /**
     * Plain row: not expandable, with both the sports and options lists left null.
     */
    public DrawerData(String name, int resId, Type type) {
        this.name = name;
        expandable = false;
        this.resId = resId;
        this.type = type;
        downloading = false;
    }

    /**
     * Expandable row whose children are the given sport names; options stays null.
     */
    public DrawerData(String name, ArrayList<String> sports, int resId, Type type) {
        this.name = name;
        section = false;
        this.sports = sports;
        this.resId = resId;
        expandable = true;
        this.type = type;
        downloading = false;
    }

    /**
     * Expandable row whose children are DrawerChild options; sports stays null. Its parameters
     * come in a different order from the sports constructor. ArrayList<String> and
     * ArrayList<DrawerChild> erase to the same type, so two constructors with the same order could
     * not both be declared.
     */
    public DrawerData(String name, ArrayList<DrawerChild> options, Type type, int resId) {
        this.name = name;
        section = false;
        this.options = options;
        this.resId = resId;
        expandable = true;
        this.type = type;
        downloading = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSection() {
        return section;
    }

    public ArrayList<String> getSports() {
        return sports;
    }

    public int getResId() {
        return resId;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public Type getType() {
        return type;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public ArrayList<DrawerChild> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<DrawerChild> options) {
        this.options = options;
    }

    public Drawable getProfileLogo() {
        return profileLogo;
    }

    public void setProfileLogo(Drawable profileLogo) {
        this.profileLogo = profileLogo;
    }
}
