package com.bradevex.credit.entity;

/**
 * data of MGetMyReport: the user's own report, a person's or a company's.
 */
public class MyReportInfo {
    private String name;
    private String idCard;
    /**
     * The login id: a person's phone number, a company's e-mail.
     */
    private String account;
    private String address;
    private String info;
    /**
     * Comma-separated picture paths; may be null or "".
     */
    private String perImages;
    private String orgId;
    /**
     * A company's contact phone.
     */
    private String phone;
    /**
     * Below 50 very poor, below 80 fair, below 90 good, otherwise excellent.
     */
    private int creditLevel;

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public String getInfo() {
        return info;
    }

    public String getPerImages() {
        return perImages;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getPhone() {
        return phone;
    }

    public int getCreditLevel() {
        return creditLevel;
    }
}
