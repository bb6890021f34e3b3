/*
 * One hour slot with its database key, its display label and a status flag that SelectHourActivity
 * sets true when the slot is still free.
 */
package com.synodor.android.Model;

public class HourListModel {
    private String key;
    private String hour;
    private boolean status;

    public HourListModel(String key, String hour, boolean status) {
        this.key = key;
        this.hour = hour;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public String getHour() {
        return hour;
    }

    public boolean isStatus() {
        return status;
    }
}
