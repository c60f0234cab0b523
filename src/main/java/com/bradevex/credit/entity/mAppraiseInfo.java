package com.bradevex.credit.entity;

/**
 * A praise or complaint in a list: items of mAppraise and mComment.
 */
public class mAppraiseInfo {
    private String id;
    private String title;
    /**
     * Used whole as one thumbnail path.
     */
    private String images;
    /**
     * The thumbnail in the mComment list of MUserMsgListBad.
     */
    private String headImage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImages() {
        return images;
    }

    public String getHeadImage() {
        return headImage;
    }
}
