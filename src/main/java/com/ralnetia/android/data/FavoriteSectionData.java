/*
 * Holds a section's type code, fixed at construction, and a show flag. Only show can change later,
 * through setShow, as the section empties or fills.
 */
package com.ralnetia.android.data;

/**
 * A section of the favourites list: type 111 my teams, 222 my games. show is true while the
 * section is empty and its "no teams" / "no games" row is to be shown.
 */
public class FavoriteSectionData {

    private int type;
    private boolean show;

    public FavoriteSectionData(int type, boolean show) {
        this.type = type;
        this.show = show;
    }

    public int getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
