package com.bradevex.credit.entity;

/**
 * A reply or notice: items of mUserMsg (MMyMsgList, MUserMsgList) and mUserNotify
 * (MUserNotifyList).
 */
public class RePlyInfo {
    /**
     * The praise or complaint the reply belongs to.
     */
    private String appraiseId;
    /**
     * "1" when the user sent that praise or complaint.
     */
    private String type;
    /**
     * "1" praise, otherwise complaint.
     */
    private String state;
    private String headImage;
    private String content;

    public String getAppraiseId() {
        return appraiseId;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getContent() {
        return content;
    }
}
