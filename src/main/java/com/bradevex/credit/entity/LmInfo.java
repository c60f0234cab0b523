package com.bradevex.credit.entity;

/**
 * A query record of getLmInfo.
 */
public class LmInfo {
    /**
     * jd, education, shixin, mobile, autoinsurance or mobileReport.
     */
    private String type;
    private String create_time;

    public String getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }
}
