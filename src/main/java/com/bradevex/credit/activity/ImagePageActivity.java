/*
 * Shows a full-screen pager of pictures. The URL list from the "picurlList" extra backs a
 * PagerAdapter that creates one ImageView for each page it instantiates and loads the picture
 * through the shared image loader. A page-change listener and the setup code keep a
 * "current/total" counter in step, and tapping any picture finishes the activity.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

import java.util.ArrayList;

/**
 * Pictures full screen (extra "picurlList", full URLs), swiped one by one, opened at
 * "selectPos"; a tap closes it.
 */
public class ImagePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepage);
        @SuppressWarnings("unchecked")
        final ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("picurlList");
        final TextView tvIndex = getViewById(R.id.tv_index);
        ViewPager viewPager = getViewById(R.id.vp_image);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Each page is a new ImageView that is added to the container and returned as the page
            // key. That is why isViewFromObject can compare by identity and destroyItem can remove
            // the key directly.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePageActivity.this);
                getImageLoader().displayImage(urls.get(position), image, getImageLoaderOptions());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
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
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + urls.size());
            }
        });
        // The counter is also written here because moving a new pager to page 0 raises no
        // onPageSelected. For example, selectPos 2 with 5 URLs shows "3/5".
        int selectPos = getIntent().getIntExtra("selectPos", 0);
        viewPager.setCurrentItem(selectPos);
        tvIndex.setText((selectPos + 1) + "/" + urls.size());
    }
}
