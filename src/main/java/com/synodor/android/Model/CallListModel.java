/*
 * Holds one call entry: the buddy's id and name, an image Uri, and the call's date and hour kept
 * as plain strings. The fields have no access modifier, so classes in the same package can read or
 * change them without going through the getters and setters.
 */
package com.synodor.android.Model;

import android.net.Uri;

public class CallListModel {
    String buddyID;
    Uri uri;
    String buddyName;
    String date;
    String hour;

    public CallListModel(String buddyID, Uri uri, String buddyName, String date, String hour) {
        this.buddyID = buddyID;
        this.uri = uri;
        this.buddyName = buddyName;
        this.date = date;
        this.hour = hour;
    }

    public String getBuddyID() {
        return buddyID;
    }

    public void setBuddyID(String buddyID) {
        this.buddyID = buddyID;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getBuddyName() {
        return buddyName;
    }

    public void setBuddyName(String buddyName) {
        this.buddyName = buddyName;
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
