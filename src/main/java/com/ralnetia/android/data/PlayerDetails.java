/*
 * Player profile filled by a single constructor with no setters. The has* methods tell which
 * optional fields carry data, treating a null or "" string, or a zero number, as missing.
 */
package com.ralnetia.android.data;

public class PlayerDetails {

    private int id;
    private String name;
    private String position;
    private int weight;
    private int height;
    private int shirtNumber;
    private String dateOfBirth;
    private String preferredFoot;
    private String nationality;
    private String flag;

    public PlayerDetails(int id, String name, String position, int weight, int height, int shirtNumber, String dateOfBirth, String preferredFoot, String nationality, String flag) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.weight = weight;
        this.height = height;
        this.shirtNumber = shirtNumber;
        this.dateOfBirth = dateOfBirth;
        this.preferredFoot = preferredFoot;
        this.nationality = nationality;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public int getShirtNumber() {
        return shirtNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getPreferredFoot() {
        return preferredFoot;
    }

    public String getNationality() {
        return nationality;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * A text field counts as present only when it is non-null and non-empty.
     */
    public boolean hasName() {
        return name != null && !name.equals("");
    }
    public boolean hasPosition() {
        return position != null && !position.equals("");
    }

    public boolean hasDateOfBirth() {
        return dateOfBirth != null && !dateOfBirth.equals("");
    }

    public boolean hasPreferredFoot() {
        return preferredFoot != null && !preferredFoot.equals("");
    }

    public boolean hasNationality() {
        return nationality != null && !nationality.equals("");
    }

    /**
     * A weight of 0 means unknown, and height and shirt number below work the same way, so a real
     * shirt number of 0 reads as absent.
     */
    public boolean hasWeight() {
        return weight != 0;
    }

    public boolean hasHeight() {
        return height != 0;
    }

    public boolean hasShirtNumber() {
        return shirtNumber != 0;
    }
}
