package com.bradevex.credit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bradevex.credit.R;
import com.bradevex.credit.application.BaseConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The report's pictures while they are edited: those already on the server (full http URLs)
 * and new local ones, each with a delete mark, then the add cell.
 */
public class UpdatePicAdapter extends PicAdapter {
    private final ArrayList<String> mImageUrl;

    /**
     * imageurl: the server's relative paths of the remote pictures still kept.
     */
    public UpdatePicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> imageurl,
                            ArrayList<String> imagePaths) {
        super(context, urlList, imagePaths);
        mImageUrl = imageurl;
    }

    public ArrayList<String> getimageUrl() {
        return mImageUrl;
    }

    @Override
    public void convert(ViewHolder helper, final String item) {
        super.convert(helper, item);
        View delete = helper.getView(R.id.image_delete_iv);
        delete.setVisibility(item == null ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.remove(item);
                String remote = BaseConstant.getPicUrl("");
                if (item.startsWith(remote)) {
                    mImageUrl.remove(item.substring(remote.length()));
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void showPicture(ImageView image, String path) {
        if (path.startsWith("http")) {
            ImageLoader.getInstance().displayImage(path, image);
        } else {
            super.showPicture(image, path);
        }
    }
}
