// Stand-in for the BGA refresh layout's stickiness view holder, which no registry serves: its header
// is a strip in the stickiness colour with the rotate image centred on it.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The header is static and only restyled by the setters, with a 4dp bar along its bottom and a
 * 28dp image hidden while no drawable is set; it does not change with the pull distance, unlike
 * the library's holder, which stretches its sticky shape as the user drags.
 */
public class BGAStickinessRefreshViewHolder extends BGARefreshViewHolder {
    private static final int DEFAULT_COLOR = 0xFF9E9E9E;
    private int mStickinessColorRes;
    private int mRotateImageRes;
    private View mBar;
    private ImageView mImage;

    public BGAStickinessRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    public void setStickinessColor(@ColorRes int colorRes) {
        mStickinessColorRes = colorRes;
        applyStyle();
    }

    public void setRotateImage(@DrawableRes int drawableRes) {
        mRotateImageRes = drawableRes;
        applyStyle();
    }

    @Override
    protected View createRefreshHeaderView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        FrameLayout header = new FrameLayout(mContext);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        mBar = new View(mContext);
        header.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (4 * density), Gravity.BOTTOM));
        mImage = new ImageView(mContext);
        int size = (int) (28 * density);
        header.addView(mImage, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        applyStyle();
        return header;
    }

    private void applyStyle() {
        if (mBar == null) return;
        mBar.setBackgroundColor(mStickinessColorRes != 0
                ? ContextCompat.getColor(mContext, mStickinessColorRes) : DEFAULT_COLOR);
        if (mRotateImageRes != 0) {
            mImage.setImageResource(mRotateImageRes);
            mImage.setVisibility(View.VISIBLE);
        } else {
            mImage.setVisibility(View.GONE);
        }
    }
}
