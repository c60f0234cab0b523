package com.bradevex.credit.entity;

import java.util.ArrayList;

/**
 * data of MIndexDivMenuList: the home notices. Only each item's title is read.
 */
public class MarqueeList {
    private ArrayList<MIndexInfo> mIndexMenuDiv;

    public ArrayList<MIndexInfo> getmIndexMenuDiv() {
        return mIndexMenuDiv;
    }
}
