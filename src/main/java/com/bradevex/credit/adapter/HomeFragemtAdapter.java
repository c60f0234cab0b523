/*
 * Binds MIndexInfo news items into home_news_item_view rows for BGARecyclerViewAdapter. For each
 * row, fillData shows the header block only on the first row and sets the title. It hides the
 * source and date fields and shows up to three thumbnails from the comma-separated image field.
 * setItemChildListener registers item_context, so taps on it are dispatched through the base
 * adapter's child-click mechanism.
 */
package com.bradevex.credit.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bradevex.base.utils.ImageLoadUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.entity.MIndexInfo;

import java.util.Arrays;
import java.util.List;

public class HomeFragemtAdapter extends BGARecyclerViewAdapter<MIndexInfo> {
    /**
     * Caches in memory and on disk, stretches to the view's exact size, and decodes as RGB_565 (2
     * bytes per pixel instead of 4). It resets the view before loading so a recycled row never
     * shows the previous item's picture. The fade-in has a duration of 0.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(0)).build();
    /**
     * Uses the base class's mContext; field initializers run after the super constructor returns.
     */
    ImageLoadUtil imageLoadUtil = ImageLoadUtil.init(mContext);
    public HomeFragemtAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.home_news_item_view);
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper viewHolderHelper, int viewType) {
        viewHolderHelper.setItemChildClickListener(R.id.item_context);
    }

    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, int position, MIndexInfo  model) {
        // The header block appears only above the first item and must be hidden explicitly on
        // recycled rows.
        if (position == 0){
            viewHolderHelper.getView(R.id.rl_head).setVisibility(View.VISIBLE);
        }else {
            viewHolderHelper.getView(R.id.rl_head).setVisibility(View.GONE);
        }

        viewHolderHelper.setText(R.id.title, model.getTitle());
        viewHolderHelper.getView(R.id.tv_from).setVisibility(View.GONE);
        viewHolderHelper.getView(R.id.tv_date).setVisibility(View.GONE);
        ImageView iv1  = viewHolderHelper.getImageView(R.id.iv_1);
        ImageView iv2  = viewHolderHelper.getImageView(R.id.iv_2);
        ImageView iv3  = viewHolderHelper.getImageView(R.id.iv_3);
        // All three thumbnails start hidden because rows are recycled, and each branch below
        // re-shows only what it fills.
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        // An empty image string hides the whole image container.
        if (!model.getImage().equals("")){
            viewHolderHelper.getView(R.id.ll_news_img).setVisibility(View.VISIBLE);
            // Each name is turned into a URL by BaseConstant.getPicUrl. "a.jpg,b.jpg" yields 2
            // names and fills iv1 and iv2. Four or more names still show only the first three.
            // split drops trailing empty pieces, so "a.jpg," yields 1 name.
            List<String> images = Arrays.asList(model.getImage().split(","));
            if (images.size()==1){
                iv1.setVisibility(View.VISIBLE);
                imageLoadUtil.DisplayImage(BaseConstant.getPicUrl(images.get(0)),iv1,options);
            }else if (images.size()==2){
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                imageLoadUtil.DisplayImage(BaseConstant.getPicUrl(images.get(0)),iv1,options);
                imageLoadUtil.DisplayImage(BaseConstant.getPicUrl(images.get(1)),iv2,options);
            }else {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);

                imageLoadUtil.DisplayImage(BaseConstant.getPicUrl(images.get(0)),iv1,options);
                imageLoadUtil.DisplayImage(BaseConstant.getPicUrl(images.get(1)),iv2,options);
                imageLoadUtil.DisplayImage(BaseConstant.getPicUrl(images.get(2)),iv3,options);
            }
        }else {
            viewHolderHelper.getView(R.id.ll_news_img).setVisibility(View.GONE);
        }

    }


}
