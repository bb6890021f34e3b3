/*
 * Holds a user name and an hour label for one list row, both fixed at construction and read
 * through getters.
 */
package com.synodor.android.Model;

public class BookingListModel {
    private String userName;
    private String hour;

    public BookingListModel(String userName, String hour) {
        this.userName = userName;
        this.hour = hour;
    }

    public String getUserName() {
        return userName;
    }

    public String getHour() {
        return hour;
    }
}
