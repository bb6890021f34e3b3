/*
 * Carries the seven string fields of one buddy, all set once through the constructor; being
 * Serializable lets it travel in an intent extra. Only id, name and detail can be read back.
 */
package com.synodor.android.Database;

import java.io.Serializable;

/**
 * A buddy as read from register/buddy/<id>, passed between screens in the "BUDDY_DATA" extra.
 */
public class Buddy implements Serializable {
    private String id;
    private String name;
    private String gender;
    private String birthdate;
    private String education;
    private String detail;
    private String rate;

    /**
     * Argument order matters because every field is a String; rate may be a number text such as
     * "4.5" or an empty string.
     */
    public Buddy(String id, String name, String gender, String birthdate, String education, String detail, String rate) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.birthdate = birthdate;
        this.education = education;
        this.detail = detail;
        this.rate = rate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
