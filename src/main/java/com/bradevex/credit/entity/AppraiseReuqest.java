package com.bradevex.credit.entity;

import java.io.Serializable;

/**
 * The target of a praise or complaint, handed to AppraiseActivity in a Bundle under
 * "AppraiseReuqest".
 */
public class AppraiseReuqest implements Serializable {
    /**
     * The phone number, ID card number or organisation code, as typed.
     */
    private String querStr;
    /**
     * What querStr holds: 1 phone number, 2 ID card number, 3 organisation code.
     */
    private int type;

    public String getQuerStr() {
        return querStr;
    }

    public void setQuerStr(String querStr) {
        this.querStr = querStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
