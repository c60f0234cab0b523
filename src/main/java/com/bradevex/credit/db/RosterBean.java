/*
 * Holds one roster row in plain fields with no checks or defaults beyond Java's (0 for ints, null
 * for Strings). id can be set but has no getter here, and userId has a getter but no setter here,
 * so userId stays null unless it is filled some other way.
 */
package com.bradevex.credit.db;

/**
 * A row of the roster table: a contact and whether they use the app.
 */
public class RosterBean {
    private int id;
    private String nick;
    private String initialLetter;
    private String avatar;
    private String userId;
    private String phoneNo;
    /**
     * 0 not a platform user; any other value is a partner.
     */
    private int isPartner;
    private String lastUpdatedStamp;

    public void setId(int id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getIsPartner() {
        return isPartner;
    }

    /**
     * Any non-zero value counts as a partner, so 2 is a partner just like 1; test for != 0, not ==
     * 1.
     */
    public void setIsPartner(int isPartner) {
        this.isPartner = isPartner;
    }

    /**
     * The stamp is kept as text exactly as set; nothing here parses it or orders rows by it.
     */
    public String getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }

    public void setLastUpdatedStamp(String lastUpdatedStamp) {
        this.lastUpdatedStamp = lastUpdatedStamp;
    }
}
