/*
 * Sets up process-wide services when the app starts: analytics, crash reporting, NoHttp, the share
 * platforms, Volley, push and the Universal Image Loader. onCreate runs once per process before
 * any activity, and it stores the instance in a static field that getInstance returns afterwards.
 * Cached images go to a directory under external storage whose path is fixed when the class loads.
 */
package com.bradevex.credit.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.socializeshare.ShareUitl;
import com.bradevex.base.utils.NoHttpManager;
import com.xsj.crasheye.Crasheye;

import java.io.File;

public class CreditApplication extends Application {
    /**
     * A single instance application
     */
    private static CreditApplication mCreditApplication;

    static String Save_RootFile = "credit";
    /**
     * The path is computed once at class load from the external storage root, giving a folder of
     * the form <root>/credit/cache/temp/.
     */
    public static final String CACHE_IMG_TEMP_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + Save_RootFile + "/cache/temp/";

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before mCreditApplication is set, so nothing it calls may rely on getInstance.
        initUMEngAnalsys();
        mCreditApplication = this;
        Crasheye.init(this, "CRASHEYE_APP_KEY");//接入Crasheye的AppKey请查官网
        // init NoHttp
        NoHttpManager.initialize(this);

        ShareUitl.configPlatforms();//对分享平台进行配置
        VolleyUtil.initialize(this);
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);

        // The application context is passed so that the image loader holds no context that could
        // be shorter-lived.
        initImageLoader(getApplicationContext());
    }

    /**
     * Obtain the reference of the only application
     */
    public static synchronized CreditApplication getInstance() {
        return mCreditApplication;
    }

    /**
     * This method only sets analytics flags, and it needs no context.
     */
    private void initUMEngAnalsys() {
        // 开启统计服务功能
        MobclickAgent.setDebugMode(false);
        MobclickAgent.enableEncrypt(true);// 所有数据加密
    }

    /**
     * This method is public and static so it can be called with any context, but ImageLoader keeps
     * the first configuration it was given and ignores later init calls.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = new File(CACHE_IMG_TEMP_PATH);
        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent folders, so the whole credit/cache/temp chain
            // exists before the disk cache is built on it.
            cacheDir.mkdirs();
        }
        // These are the default options for each display: cache in memory and on disk, scale to
        // the exact target size, and decode as RGB_565, which uses 2 bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
        // Images cached in memory are capped at 720 by 1280 pixels. Two worker threads run at
        // priority 5 - 2 = 3 and take the newest request first. The memory size is 50 * 1024 *
        // 1024 = 52,428,800 bytes, and the disk size is 80 * 1024 * 1024 = 83,886,080 bytes.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(720, 1280)
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(null)
                .memoryCacheSize(50 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(80 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .writeDebugLogs();

        // This is done inside onCreate so the loader is ready before any activity or adapter
        // displays an image.
        ImageLoader.getInstance().init(config.build());
    }
}
