package com.bradevex.credit.entity;

/**
 * An item of the home lists: a news item of MIndexInfoList, a banner picture of MIndexMenuList
 * (image only) or a notice of MIndexDivMenuList (title only).
 */
public class MIndexInfo {
    private String title;
    /**
     * Comma-separated picture paths, "" for none.
     */
    private String image;
    /**
     * Absolute address opened in WebActivity.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
