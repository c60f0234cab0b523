/*
 * Backs a grid of up to six image slots built from two File lists. getimgs entries come first and
 * load their URL through ImageLoadUtil. addImgs entries follow and are decoded from local paths
 * after FileUtils.compressImg. While deletion is enabled, a trailing add slot follows them. Taps
 * on the add, delete and image views go to OnItemClickLitener with the position and a type
 * constant; the listener is left to change the lists.
 */
package com.bradevex.credit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradevex.base.utils.ImageLoadUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.entity.File;
import com.bradevex.credit.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共自定义的adapter，用于显示图片
 */
public class AddImgsAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    public static final int ADD = 0;
    public static final int DELETE = 1;
    public static final int SHOW_BIG_IMG = 2;
    public static final String ADD_STRING = "add";
    /**
     * Entries shown first; the one-list constructor leaves this as an empty list, so the position
     * arithmetic in getView still holds when there are no such images.
     */
    private List<File> getimgs = new ArrayList<File>();

    private List<File> addImgs = new ArrayList<File>();
    private static final int MAX_COUNT = 6;
    /**
     * Besides hiding the delete badges, this flag decides whether a trailing add slot is counted
     * and whether the six-cell cap applies.
     */
    private boolean isCanDelete = true;
    ImageLoadUtil imageLoadUtil;

    public AddImgsAdapter(Context ctx, List<File> add) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        // Stores the caller's list itself, so later changes the caller makes to it appear after
        // the next notifyDataSetChanged.
        addImgs=add;
        imageLoadUtil = ImageLoadUtil.init(mContext);
    }
    public AddImgsAdapter(Context ctx, List<File> add,List<File> get) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        addImgs=add;
        getimgs=get;
        imageLoadUtil = ImageLoadUtil.init(mContext);
    }
    
    public void setData(List<File> add, List<File> get_path) {
        addImgs = add;
        getimgs = get_path;
        notifyDataSetChanged();
    }
    public List<File> getGetimgs() {
        return getimgs;
    }

    public void setGetimgs( List<File> getimgs) {
        this.getimgs = getimgs;
        notifyDataSetChanged();
    }

    public List<File> getAddImgs() {
        return addImgs;
    }

    /**
     * Unlike the other setters this does not call notifyDataSetChanged, so the caller must refresh
     * the view after it.
     */
    public void setAddImgs(List<File> addImgs) {
        this.addImgs = addImgs;
    }
    
    /**
     * 返回所有的图片路径
     * @return
     */
    public List<File> getAllImgs() {
    	// The order is getimgs then addImgs, the same order getView uses to map positions.
    	List<File> allImg = new ArrayList<File>();
    	allImg.addAll(getimgs);
    	allImg.addAll(addImgs);
        return allImg;
    }

    public boolean isCanDelete() {
        return isCanDelete;
    }

    public void setCanDelete(boolean isCanDelete) {
        this.isCanDelete = isCanDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With deletion on, the add slot is counted only while images plus one stays under six: 3
        // images give 4 cells, 5 images give 6 cells with the add slot last, 7 images give 6 cells
        // showing only the first six. With deletion off, every image is counted and no cap
        // applies.
        int count = MAX_COUNT;
        if (isCanDelete) {
        	if (getimgs.size()+addImgs.size() + 1 < (MAX_COUNT )) {
        		count = getimgs.size()+addImgs.size() + 1;
            }
        } else {
            count = getimgs.size()+addImgs.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a File entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_images, null);
            holder = new ViewHolder();
            holder.addiv = (ImageView) convertView.findViewById(R.id.image_add_iv);
            holder.iv = (ImageView) convertView.findViewById(R.id.image_iv);
            holder.deleteiv = (ImageView) convertView.findViewById(R.id.image_delete_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch sets all three visibilities because a reused convertView may still carry the
        // state of a different slot.
        if(position<getimgs.size()){
        	holder.deleteiv.setVisibility(View.VISIBLE);
            holder.addiv.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            imageLoadUtil.DisplayImage(getimgs.get(position).getFileUrl(),
                  holder.iv);
        }else if(position>=getimgs.size()&&position<addImgs.size()+getimgs.size()){//当为添加的图片时
        	// Offsets into addImgs by the getimgs count: with 2 getimgs, position 3 reads addImgs
        	// index 1.
        	String path=addImgs.get(position-getimgs.size()).getFileUrl();
        	java.io.File file = null;
			// Compression runs on every bind of this slot; on IOException file stays null, the
			// bitmap is null and the image view is cleared.
			try {
				file = FileUtils.compressImg(new java.io.File(path),
						3*100*1024L);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        	Bitmap bitmap=file==null?null:BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.iv.setImageBitmap(bitmap);
        	holder.addiv.setVisibility(View.GONE);
            holder.deleteiv.setVisibility(View.VISIBLE);
            holder.iv.setVisibility(View.VISIBLE);
        }else if(position==getimgs.size()+addImgs.size()){
        	// INVISIBLE rather than GONE keeps the image view's space in the layout while the add
        	// icon shows.
        	holder.iv.setVisibility(View.INVISIBLE);
            holder.deleteiv.setVisibility(View.GONE);
            holder.addiv.setVisibility(View.VISIBLE);
        }
        // Runs after the branches so it overrides their VISIBLE setting on the delete icon.
        if (!isCanDelete) {
            holder.deleteiv.setVisibility(View.GONE);
        }
        // Listeners are reattached on every bind so a recycled view reports the position it now
        // shows; if no listener is set before binding, no click handlers are attached here.
        if(mOnItemClickLitener != null){

            holder.addiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int type = AddImgsAdapter.ADD;
                    mOnItemClickLitener.onItemClick(view,position,type);
                }
            });
            holder.deleteiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int type = AddImgsAdapter.DELETE;
                    mOnItemClickLitener.onItemClick(view,position,type);
                }
            });

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int type = AddImgsAdapter.SHOW_BIG_IMG;
                    mOnItemClickLitener.onItemClick(view, position, type);
                }
            });

        }
        return convertView;
    }

    protected OnItemClickLitener mOnItemClickLitener;

    /**
     * tag carries ADD, DELETE or SHOW_BIG_IMG, boxed as an Integer.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position,Object tag);
    }

    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        this.mOnItemClickLitener = OnItemClickLitener;
    }

    public static class ViewHolder {
        ImageView addiv, iv,deleteiv;
    }

    /**
     * Callback contract for reporting an upload outcome as a success flag plus the file list.
     */
    public interface OnUploadResultListener{
        /**
         * 页面上传状态回调
         * @param flag
         */
        public void onUploadResult(boolean flag, List<File> listPath);
    }
   
}
