/*
 * Holds a followed team's id, name and sport text, fixed at construction, plus two flags that
 * screens toggle. selected and show start false because the constructor does not set them.
 */
package com.ralnetia.android.data;

/**
 * A followed team. sportName may also carry a subtitle shown under the name.
 */
public class MyTeamData {

    private int id;
    private String name;
    private String sportName;
    private boolean selected;
    /**
     * True when the team's "no games" row is to be shown.
     */
    private boolean show;

    public MyTeamData(int id, String name, String sportName) {
        this.id = id;
        this.name = name;
        this.sportName = sportName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSportName() {
        return sportName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
