package com.bradevex.credit.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bradevex.credit.R;

import java.util.ArrayList;

/**
 * The pictures chosen for an upload, then an add cell at position geturlLists().size() (until
 * the picker's maximum is reached), which the screen opens the picker on.
 */
public class PicAdapter extends CommonAdapter<String> {
    public static final int MAX_PICS = 8;
    private final ArrayList<String> mImagePaths;

    /**
     * urlList: the compressed local copies to show and upload; imagePaths: the picker's
     * selection, handed back to it next time (may be null).
     */
    public PicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> imagePaths) {
        super(context, urlList, R.layout.add_images);
        mImagePaths = imagePaths;
    }

    public ArrayList<String> geturlLists() {
        return (ArrayList<String>) mDatas;
    }

    public ArrayList<String> getimagePaths() {
        return mImagePaths;
    }

    @Override
    public int getCount() {
        return Math.min(mDatas.size() + 1, MAX_PICS);
    }

    /**
     * null for the add cell.
     */
    @Override
    public String getItem(int position) {
        return position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public void convert(ViewHolder helper, String item) {
        ImageView image = helper.getView(R.id.image_iv);
        helper.getView(R.id.image_add_iv).setVisibility(item == null ? View.VISIBLE : View.GONE);
        helper.getView(R.id.image_delete_iv).setVisibility(View.GONE);
        image.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item != null) {
            showPicture(image, item);
        }
    }

    protected void showPicture(ImageView image, String path) {
        image.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
