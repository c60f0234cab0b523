package com.bradevex.credit.entity;

import java.util.ArrayList;

/**
 * data of MIndexMenuList: the home banner's pictures. Only each item's image is read.
 */
public class BannerRespons {
    private ArrayList<MIndexInfo> mIndexMenu;

    public ArrayList<MIndexInfo> getmIndexMenu() {
        return mIndexMenu;
    }
}
