package com.bradevex.credit.entity;

/**
 * An insurer of MGetInsuranceCompanyList: title is shown, code is sent as insuranceCompany.
 */
public class BxCompanyInfo {
    private String title;
    private String code;

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }
}
