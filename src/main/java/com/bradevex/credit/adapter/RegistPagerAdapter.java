/*
 * Backs a two-page registration pager. Position 0 shows the person registration fragment and
 * position 1 the company one; these positions equal Constant.REGIST_PERSON and REGIST_COMPANY. The
 * pages get no arguments, and FragmentStatePagerAdapter may destroy and recreate them as the user
 * swipes.
 */
package com.bradevex.credit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.RegistCompanyFragment;
import com.bradevex.credit.fragment.RegistPersonFragment;

public class RegistPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = RegistPagerAdapter.class.getSimpleName();
    public static final boolean ISDEBUG = true;

    public RegistPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment = null;
        switch (position) {
            case 0:
                mFragment = new RegistPersonFragment();

                break;
            case 1:
                mFragment = new RegistCompanyFragment();

                break;
            default:
                break;
        }

        return mFragment;
    }

    @Override
    public int getCount() {
        // This count is kept at two to match the cases handled in getItem.
        return 2;
    }
}
