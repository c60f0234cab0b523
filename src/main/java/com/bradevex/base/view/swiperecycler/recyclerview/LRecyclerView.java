package com.bradevex.base.view.swiperecycler.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list under an LRecyclerViewAdapter. It has no pull-to-refresh of its own yet: the one
 * screen that uses it turns it off.
 */
public class LRecyclerView extends RecyclerView {
    private boolean pullRefreshEnabled = true;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }
}
