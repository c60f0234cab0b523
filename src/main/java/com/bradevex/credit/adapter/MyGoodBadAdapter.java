/*
 * Supplies a two-page pager with MyGoodFragment at position 0 and MyBadFragment at position 1.
 * Both receive the constructor's businessType as an int argument under the key "businessType".
 */
package com.bradevex.credit.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.MyBadFragment;
import com.bradevex.credit.fragment.MyGoodFragment;

/**
 * 功能：我的好评/差评界面Adapter
 */
public class MyGoodBadAdapter extends FragmentStatePagerAdapter {
    private int mBusinessType = 0;
    /**
     * One Bundle filled in the constructor and shared as the arguments of both pages.
     */
    Bundle bundle = new Bundle();

    public MyGoodBadAdapter(FragmentManager fragmentManager, int businessType) {
        super(fragmentManager);
        mBusinessType = businessType;
        bundle.putInt("businessType",mBusinessType );
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment = null;
        switch (position) {
            case 0:
                mFragment = new MyGoodFragment();
                break;
            case 1:
                mFragment = new MyBadFragment();
                break;
			default:
				break;
        }
        // Executes for both cases, so any new position must assign a fragment before this line.
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
