/*
 * Row data for the buddy list: id, name, detail and a rate string, plus the full Buddy that the
 * profile screen receives. BuddyFragment builds one per database child, setting rate to the
 * average rating as a decimal string, or to an empty string when no ratings exist.
 */
package com.synodor.android.Model;

import com.synodor.android.Database.Buddy;

public class BuddyListModel {
    private String idBuddy;
    private String buddyName;
    private String buddyDetail;
    /**
     * Public, unlike the other fields, so it can be read directly as well as through getRate.
     */
    public String rate;
    private Buddy buddy;

    public BuddyListModel(String idBuddy, String buddyName, String buddyDetail, String rate, Buddy buddy) {
        this.idBuddy = idBuddy;
        this.buddyName = buddyName;
        this.buddyDetail = buddyDetail;
        this.rate = rate;
        this.buddy = buddy;
    }

    public String getIdBuddy() {
        return idBuddy;
    }

    public void setIdBuddy(String idBuddy) {
        this.idBuddy = idBuddy;
    }

    public String getBuddyName() {
        return buddyName;
    }

    public void setBuddyName(String buddyName) {
        this.buddyName = buddyName;
    }

    public String getBuddyDetail() {
        return buddyDetail;
    }

    public void setBuddyDetail(String buddyDetail) {
        this.buddyDetail = buddyDetail;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public Buddy getBuddy() {
        return buddy;
    }

    public void setBuddy(Buddy buddy) {
        this.buddy = buddy;
    }
}
