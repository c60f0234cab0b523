package com.bradevex.credit.entity;

import java.util.ArrayList;

/**
 * data of MCheckUserMsg and MCheckMyMRLog: someone else's report and the appraisals aimed at them.
 */
public class ReportDetailInfo {
    /**
     * "1" when the target is a platform user; only then are the report fields shown.
     */
    private String userIsExist;
    /**
     * "1" person, otherwise company.
     */
    private String userState;
    private String name;
    private String idCard;
    private String phone;
    private String address;
    private String evaluate;
    /**
     * Comma-separated picture paths; may be null or "".
     */
    private String images;
    /**
     * A company's organisation code.
     */
    private String inputNum;
    private String companyEmail;
    /**
     * Same bands as MyReportInfo's creditLevel.
     */
    private int creditGrade;
    /**
     * Praises and complaints received; either may be null.
     */
    private mCommentList mCommentGoodsList;
    private mCommentList mCommentBadsList;

    public String getUserIsExist() {
        return userIsExist;
    }

    public String getUserState() {
        return userState;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public String getImages() {
        return images;
    }

    public String getInputNum() {
        return inputNum;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public int getCreditGrade() {
        return creditGrade;
    }

    public mCommentList getmCommentGoodsList() {
        return mCommentGoodsList;
    }

    public mCommentList getmCommentBadsList() {
        return mCommentBadsList;
    }

    /**
     * {"mComment": [...]}; the list may be null.
     */
    public static class mCommentList {
        private ArrayList<mCommentInfo> mComment;

        public ArrayList<mCommentInfo> getmComment() {
            return mComment;
        }
    }

    public static class mCommentInfo {
        private String headImage;
        private String title;

        public String getHeadImage() {
            return headImage;
        }

        public String getTitle() {
            return title;
        }
    }
}
