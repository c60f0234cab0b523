/*
 * Supplies a two-page pager with GoodFragment at position 0 and BadFragment at position 1. Both
 * receive the "inputNum" and "state" strings passed to the constructor as their arguments.
 */
package com.bradevex.credit.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.BadFragment;
import com.bradevex.credit.fragment.GoodFragment;

/**
 * 功能：好评/差评界面Adapter
 */
public class GoodBadAdapter extends FragmentStatePagerAdapter {
    private int mBusinessType = 0;
    /**
     * A single Bundle, filled once in the constructor and given to every fragment this adapter
     * creates, so both pages read identical arguments.
     */
    Bundle bundle = new Bundle();

    public GoodBadAdapter(FragmentManager fragmentManager, int businessType,String inputNum,String state) {
        super(fragmentManager);
        mBusinessType = businessType;
        bundle.putString("inputNum",inputNum);
        bundle.putString("state",state);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment = null;
        switch (position) {
            case 0:
                mFragment = new GoodFragment();
                break;
            case 1:
                mFragment = new BadFragment();
                break;
			default:
				break;
        }
        // Runs for both cases, so each position outside 0 and 1 needs a case that assigns a
        // fragment.
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
