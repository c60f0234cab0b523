/*
 * Provides a two-page pager. Position 0 creates a RePlyFragment and position 1 a
 * SendReplyFragment, each as a fresh instance with no arguments, and getCount limits the pager to
 * those two positions.
 */
package com.bradevex.credit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.RePlyFragment;
import com.bradevex.credit.fragment.SendReplyFragment;

public class ReplyAdapter extends FragmentStatePagerAdapter {

    public ReplyAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mFragment = null;
        switch (position) {
            case 0:
                mFragment = new RePlyFragment();

                break;
            case 1:
                mFragment = new SendReplyFragment();
                break;
            default:
                break;
        }
        return mFragment;
    }

    @Override
    public int getCount() {
        // This count must match the two cases in getItem.
        return 2;
    }
}
