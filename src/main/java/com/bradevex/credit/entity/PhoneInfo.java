package com.bradevex.credit.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact of the phone's address book, built by the client and passed between screens as a
 * Serializable extra ("listphone"), hence the ArrayList.
 */
public class PhoneInfo implements Serializable {
    private String id;
    private String name;
    /**
     * The contact's phone numbers.
     */
    private ArrayList<String> phoneunm = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPhoneunm() {
        return phoneunm;
    }

    public void setPhoneunm(ArrayList<String> phoneunm) {
        this.phoneunm = phoneunm;
    }
}
