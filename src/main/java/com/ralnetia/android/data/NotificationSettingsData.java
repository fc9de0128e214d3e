/*
 * Pairs a fixed switch name with an on/off value. setValue changes the value in place, so every
 * holder of the object sees the new state.
 */
package com.ralnetia.android.data;

/**
 * One notification switch of a sport.
 */
public class NotificationSettingsData {

    private String name;
    private boolean value;

    public NotificationSettingsData(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
