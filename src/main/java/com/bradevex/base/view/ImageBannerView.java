/*
 * The ViewPager built in the constructor is the only child, and its adapter reads mList and
 * mItemLayoutId directly, so pages built later follow the latest values. A Runnable that reposts
 * itself drives the auto-advance on this view's message queue. setList and attaching to a window
 * start it, and detaching stops it.
 */
package com.bradevex.base.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradevex.base.entity.ImageBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures that turns a page every few seconds. Each page is the item layout, an
 * ImageView, showing one ImageBanner's picture; a tap reports the page's position.
 */
public class ImageBannerView extends FrameLayout {
    private static final long INTERVAL_MS = 4000;
    private final ViewPager mViewPager;
    private int mItemLayoutId;
    /**
     * Starts empty, so getCount is 0 before setList; setList then replaces it with the caller's
     * own list, which must not be null.
     */
    private List<ImageBanner> mList = new ArrayList<>();
    private OnBannerItemClickListener mListener;

    public interface OnBannerItemClickListener {
        void onClick(int position);
    }

    /**
     * Reposts itself on every run, even with one page or none, so the cycle goes on until
     * removeCallbacks; for example, with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
     */
    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            if (mList.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mList.size());
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public ImageBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The item layout's root must be an ImageView or the cast fails, and mItemLayoutId
                // must be set before the first page is built.
                ImageView image = (ImageView) LayoutInflater.from(getContext()).inflate(mItemLayoutId, container, false);
                ImageLoader.getInstance().displayImage(mList.get(position).getImageUrl(), image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the page is built, so a tap reports that
                        // index.
                        if (mListener != null) {
                            mListener.onClick(position);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setItemLayoutId(@LayoutRes int itemLayoutId) {
        mItemLayoutId = itemLayoutId;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<ImageBanner> list) {
        mList = list;
        mViewPager.getAdapter().notifyDataSetChanged();
        // Removes any pending turn first, so repeated calls don't stack several loops.
        removeCallbacks(mTurnPage);
        postDelayed(mTurnPage, INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mTurnPage);
        // Unlike setList, this starts the loop only when there is more than one page.
        if (mList.size() > 1) {
            postDelayed(mTurnPage, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the posted Runnable stops page turns while the view is off the window.
        removeCallbacks(mTurnPage);
        super.onDetachedFromWindow();
    }
}
