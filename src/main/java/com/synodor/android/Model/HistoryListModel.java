/*
 * Mutable row for a past call holding a buddy id, a date and an hour, each filled through its
 * setter; a new instance starts with all three null.
 */
package com.synodor.android.Model;

public class HistoryListModel {
    private String idBuddy;
    private String date;
    private String hour;

    public String getIdBuddy() {
        return idBuddy;
    }

    public void setIdBuddy(String idBuddy) {
        this.idBuddy = idBuddy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
