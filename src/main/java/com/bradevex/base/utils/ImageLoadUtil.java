/*
 * Wraps the global Universal Image Loader behind one lazily created instance. The first init call
 * builds the default display options, then a loader configuration that uses them, and initializes
 * the shared ImageLoader with that configuration. Later init calls return the same wrapper. Every
 * display, pause and resume method delegates to ImageLoader.getInstance(), so init must run before
 * any of them. Options stored through setImageOptions change only the two-argument DisplayImage.
 */
package com.bradevex.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoadUtil {

    private ImageLoadUtil(Context context){
        // Built first because the configuration below takes these as its defaults. RGB_565 stores
        // 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 bitmap needs about 2 MB
        // instead of 4 MB. A fade of 0 ms shows the image without a visible transition.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                // reset ImageView before loading
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
        // LIFO makes the most recently requested image load first. The thread priority works out
        // to 3, and the disk cache has no size limit.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .discCache(new UnlimitedDiscCache(new File(FileCacheUtil.getPicCacheDir())))
                .defaultDisplayImageOptions(options)
                .build();
        //singleton pattern.
        ImageLoader.getInstance().init(config);
    }

    public String cachePath(){
        return ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
    }


    private ImageLoaderConfiguration config = null;
    private DisplayImageOptions options = null;
    /**
     * Stays null until setImageOptions is called, and is kept apart from the configured defaults
     * in options.
     */
    private DisplayImageOptions mOptions = null;

    static private ImageLoadUtil imageLoadUtil = null;
    /**
     * Only the first call's context is used, and later contexts are ignored.
     */
    static public ImageLoadUtil init(Context context){
        if(imageLoadUtil == null){
            imageLoadUtil = new ImageLoadUtil(context);
        }
        return imageLoadUtil;
    }

    /**
     * With no custom options, ImageLoader falls back to the defaultDisplayImageOptions given in
     * the configuration.
     */
    public void DisplayImage(String imageURL, ImageView imageView){
        if(mOptions== null){
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }else{
            ImageLoader.getInstance().displayImage(imageURL, imageView, mOptions);
        }
    }

    /**
     * Uses the given options for this call only, without reading or changing mOptions.
     */
    public void DisplayImage(String imageURL, ImageView imageView, DisplayImageOptions options){
        ImageLoader.getInstance().displayImage(imageURL, imageView, options);
    }

    public void DisplayImage(String imageURL, ImageView imageView, DisplayImageOptions options, ImageLoadingListener imageLoadingListener){
        ImageLoader.getInstance().displayImage(imageURL, imageView, options, imageLoadingListener);
    }

    /**
     * Passing null restores the configured defaults for the two-argument DisplayImage.
     */
    public void setImageOptions(DisplayImageOptions options) {
        this.mOptions = options;
    }

    /**
     * Loading on the shared loader waits until resumeLoad is called.
     */
    public void pauseLoad(){
        ImageLoader.getInstance().pause();
    }

    public void resumeLoad(){
        ImageLoader.getInstance().resume();
    }
}
