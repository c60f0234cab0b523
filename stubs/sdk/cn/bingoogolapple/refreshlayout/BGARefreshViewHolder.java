// Stand-in for the BGA refresh layout's view holder base, which no registry serves: says whether
// loading more is enabled and makes the small header view shown while refreshing.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.View;

public abstract class BGARefreshViewHolder {
    protected final Context mContext;
    protected final boolean mIsLoadingMoreEnabled;
    private View mHeaderView;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** Makes the header view; called once, when the holder is given to a BGARefreshLayout. */
    protected abstract View createRefreshHeaderView();

    View getRefreshHeaderView() {
        if (mHeaderView == null) mHeaderView = createRefreshHeaderView();
        return mHeaderView;
    }
}
