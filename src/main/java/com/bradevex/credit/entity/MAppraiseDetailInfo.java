package com.bradevex.credit.entity;

/**
 * data of MAppraiseDetail: one praise or complaint.
 */
public class MAppraiseDetailInfo {
    /**
     * "1" once the complaint has been appealed.
     */
    private String ctype;
    /**
     * phone, idCard and orgId: the one that is not "" names the target.
     */
    private String phone;
    private String idCard;
    private String orgId;
    private String content;
    private String title;
    /**
     * Comma-separated picture paths; may be null or "".
     */
    private String images;

    public String getCtype() {
        return ctype;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getImages() {
        return images;
    }
}
