/*
 * Holds a single integer credit count behind a plain getter and setter.
 */
package com.bradevex.credit.entity;

public class CreditNuminfo {
    private int creditNum;

    public int getCreditNum() {
        return creditNum;
    }

    public void setCreditNum(int creditNum) {
        this.creditNum = creditNum;
    }
}
