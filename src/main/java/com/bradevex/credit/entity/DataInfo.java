package com.bradevex.credit.entity;

/**
 * data of MSendAppraiseCnts.
 */
public class DataInfo {
    /**
     * Praises or complaints left this month; 0 or less means used up.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
