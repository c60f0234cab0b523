package com.bradevex.credit.activity;

import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.adapter.MyGoodBadAdapter;

/**
 * The praise and complaints that I received (extra "type" good or bad picks the first tab):
 * GoodBadActivity's screen over MyGoodFragment and MyBadFragment.
 */
public class MyGoodBadActivity extends GoodBadActivity {

    @Override
    protected FragmentStatePagerAdapter createAdapter(int businessType) {
        return new MyGoodBadAdapter(getSupportFragmentManager(), businessType);
    }
}
