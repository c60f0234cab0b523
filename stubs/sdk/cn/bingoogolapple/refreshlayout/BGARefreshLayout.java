// Stand-in for the BGA refresh layout, which no registry serves: a vertical LinearLayout around one
// content child (ListView, RecyclerView, ScrollView...). A drag down while the content is at its top
// starts refreshing, a drag up while it is at its bottom starts loading more; other touches go to
// the children untouched.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Returns true when loading started; endLoadingMore must then follow. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private static final int IDLE = 0, PASSED = 1, PULL_DOWN = 2, PULL_UP = 3;
    private final int mTouchSlop;
    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mViewHolder;
    private View mHeaderView;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private int mGesture = IDLE;
    private float mDownX, mDownY;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder viewHolder) {
        if (mHeaderView != null) removeView(mHeaderView);
        mViewHolder = viewHolder;
        mHeaderView = viewHolder == null ? null : viewHolder.getRefreshHeaderView();
        if (mHeaderView != null) {
            if (mHeaderView.getParent() != null) ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            mHeaderView.setVisibility(mRefreshing ? VISIBLE : GONE);
            addView(mHeaderView, 0);
        }
    }

    public void endRefreshing() {
        mRefreshing = false;
        if (mHeaderView != null) mHeaderView.setVisibility(GONE);
    }

    public void endLoadingMore() {
        mLoadingMore = false;
    }

    private void beginRefreshing() {
        if (mRefreshing) return;
        mRefreshing = true;
        if (mHeaderView != null) mHeaderView.setVisibility(VISIBLE);
        if (mDelegate != null) mDelegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    private void beginLoadingMore() {
        if (mLoadingMore) return;
        mLoadingMore = true;
        boolean started = mDelegate != null && mDelegate.onBGARefreshLayoutBeginLoadingMore(this);
        if (!started) mLoadingMore = false;
    }

    private boolean canPullDown() {
        return !mRefreshing && !canContentScroll(-1);
    }

    private boolean canPullUp() {
        return !mLoadingMore && mViewHolder != null && mViewHolder.mIsLoadingMoreEnabled && !canContentScroll(1);
    }

    /** Whether the content child can still scroll that way (-1 up, 1 down). */
    private boolean canContentScroll(int direction) {
        View content = null;
        for (int i = 0; i < getChildCount() && content == null; i++) {
            if (getChildAt(i) != mHeaderView) content = getChildAt(i);
        }
        if (content == null) return false;
        if (content instanceof AbsListView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return ((AbsListView) content).canScrollList(direction);
        }
        return content.canScrollVertically(direction);
    }

    /**
     * Watches every gesture on its way to the children. Once a vertical drag passes the touch slop
     * towards an edge the content has reached, the children get a cancel and the rest of the
     * gesture is kept here; the release then starts refreshing or loading more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mGesture = IDLE;
                super.dispatchTouchEvent(ev);
                return true; // keep the gesture coming even when no child takes it
            case MotionEvent.ACTION_MOVE:
                if (mGesture == PULL_DOWN || mGesture == PULL_UP) return true;
                if (mGesture == IDLE) {
                    float dy = ev.getY() - mDownY;
                    float dx = ev.getX() - mDownX;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && canPullDown()) mGesture = PULL_DOWN;
                        else if (dy < 0 && canPullUp()) mGesture = PULL_UP;
                        else mGesture = PASSED;
                        if (mGesture != PASSED) {
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            return true;
                        }
                    } else if (Math.abs(dx) > mTouchSlop) {
                        mGesture = PASSED;
                    }
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int gesture = mGesture;
                mGesture = IDLE;
                if (gesture == PULL_DOWN || gesture == PULL_UP) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (gesture == PULL_DOWN) beginRefreshing();
                        else beginLoadingMore();
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                if (mGesture == PULL_DOWN || mGesture == PULL_UP) return true;
                return super.dispatchTouchEvent(ev);
        }
    }
}
