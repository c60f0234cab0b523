/*
 * Supplies a two-page pager: position 0 gets a new SearchDataFragment and position 1 a new
 * XyreportFragment. getCount fixes the page count at 2.
 */
package com.bradevex.credit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.SearchDataFragment;
import com.bradevex.credit.fragment.XyreportFragment;

/**
 * 功能：采种服务界面Adapter
 */
public class BmServiceAdapter extends FragmentStatePagerAdapter {
    public BmServiceAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment = null;
        switch (position) {
            case 0:
                mFragment = new SearchDataFragment();
                break;
            case 1:
                mFragment = new XyreportFragment();
                break;
            // Any other position returns null; getCount keeps requests to 0 and 1.
            default:
                break;
        }
        return mFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
