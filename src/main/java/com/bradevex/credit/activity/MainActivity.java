/*
 * Runs the bottom-tab main screen. A click on a tab view finds that view's index in tabIds and
 * calls showTab. In one transaction, showTab hides the current fragment, then adds the target
 * fragment on its first visit or shows it on later visits. Fragments are created lazily by newTab
 * and kept in an array parallel to tabIds. The selected tab's label turns blue, and the previous
 * one goes back to the light text color.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.fragment.InfoFragment;
import com.bradevex.credit.fragment.MainPagerFragment;
import com.bradevex.credit.fragment.QueryFragment;
import com.bradevex.credit.fragment.ReportFragment;
import com.bradevex.credit.fragment.RosterFragment;

/**
 * The main screen: five tabs (home, 秒人, report, friends, mine), each a fragment added on its
 * first visit and then shown or hidden.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final int[] tabIds = {R.id.tab_home, R.id.tab_query, R.id.tab_report, R.id.tab_roster, R.id.tab_info};
    private final Fragment[] fragments = new Fragment[tabIds.length];
    /**
     * Holds the index of the visible tab. It is -1 until the first showTab, so nothing is hidden
     * or recolored on that first call.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already visible builds no transaction and changes no colors.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            ((TextView) findViewById(tabIds[current])).setTextColor(getResources().getColor(R.color.light_text_color));
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        ((TextView) findViewById(tabIds[index])).setTextColor(getResources().getColor(R.color.blue));
        current = index;
    }

    /**
     * Maps a tab index to its fragment, in tabIds order. Any index past 3 falls to InfoFragment,
     * for example 4 for tab_info.
     */
    private static Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new MainPagerFragment();
            case 1:
                return new QueryFragment();
            case 2:
                return new ReportFragment();
            case 3:
                return new RosterFragment();
            default:
                return new InfoFragment();
        }
    }
}
