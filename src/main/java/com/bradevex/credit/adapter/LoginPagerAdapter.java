/*
 * Supplies the two-page login pager: LoginPersonFragment at position 0 and LoginCompanyFragment at
 * position 1, with getCount fixed at 2.
 */
package com.bradevex.credit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevex.credit.fragment.LoginCompanyFragment;
import com.bradevex.credit.fragment.LoginPersonFragment;

/**
 * @describe:登录ViewPager存放Fragment的适配器
 */

public class LoginPagerAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = LoginPagerAdapter.class.getSimpleName();
	public static final boolean ISDEBUG = true;

	public LoginPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment mFragment = null;
		// With no default case, a position other than 0 or 1 returns null; getCount keeps requests
		// to those two.
		switch (position) {
			case 0:
				mFragment = new LoginPersonFragment();
				break;
			case 1:
				mFragment = new LoginCompanyFragment();
				break;
		}

		return mFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
}
