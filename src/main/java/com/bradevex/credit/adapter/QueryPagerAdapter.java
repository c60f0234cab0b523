/*
 * Supplies a three-page pager whose pages are editing fragments for a phone number, an ID card
 * number and a company ID, in that order. Every page it creates gets the same Bundle as its
 * arguments, and that Bundle holds the business type given at construction.
 */
package com.bradevex.credit.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.EditCompanyIdFragment;
import com.bradevex.credit.fragment.EditIdCardNoFragment;
import com.bradevex.credit.fragment.EditPhoneNoFragment;

public class QueryPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = QueryPagerAdapter.class.getSimpleName();
    public static final boolean ISDEBUG = true;
    private int mBusinessType = 0;

    /**
     * One Bundle instance is shared by every fragment created, so all pages read the same
     * businessType value.
     */
    Bundle bundle = new Bundle();

    public QueryPagerAdapter(FragmentManager fm, int businessType) {
        super(fm);
        mBusinessType = businessType;
        bundle.putInt("businessType", mBusinessType);

    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment = null;
        // Positions 0, 1 and 2 equal Constant.EDIT_PHONE, EDIT_IDCARD and EDIT_COMPANYID.
        switch (position) {
            case 0:
                mFragment = new EditPhoneNoFragment();

                break;
            case 1:
                mFragment = new EditIdCardNoFragment();

                break;
            case 2:
                mFragment = new EditCompanyIdFragment();
                break;
            default:
                break;
        }
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        // This count must agree with the cases in getItem, because the pager only asks for
        // positions below it.
        return 3;
    }


}
