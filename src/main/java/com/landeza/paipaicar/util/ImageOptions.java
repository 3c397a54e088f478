/*
 * Sets up the shared Universal Image Loader and builds the DisplayImageOptions presets used for
 * showing images. initImageLoader has to run, once, before the shared ImageLoader loads images. It
 * sizes an LRU memory cache from the heap limit and puts disk-cache files under
 * FileUploader.imageDir, named by MD5 hash. Every preset caches in memory and on disk, decodes as
 * RGB_565, scales EXACTLY and resets the view before loading. The presets differ only in whether
 * the corners are rounded and by how much.
 */
package com.landeza.paipaicar.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class ImageOptions {

    public static void initImageLoader(Context context) {

        // Uses one eighth of the heap limit. For example, a 256 MB limit gives 268435456 / 8 =
        // 33554432 bytes, a 32 MB cache. A zero result falls back to a fixed 2 MB.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory();
        if (memoryCacheSize == 0) {
            memoryCacheSize = 2 * 1024 * 1024;
        } else {
            memoryCacheSize /= 8;
        }
        // Decoded images kept in memory are capped at 960x1600, and only one size per URI is kept.
        // Loader threads run at priority NORM_PRIORITY - 2 = 3. With LIFO, the most recently
        // requested image is loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheExtraOptions(960, 1600)
                .threadPriority(Thread.NORM_PRIORITY - 2)

                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiskCache(new File(FileUploader.imageDir)))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * img is the drawable shown while loading and for an empty URI. 0 means no placeholder.
     */
    public static DisplayImageOptions getImageOptions(int img) {
        return buildOptions(img, false, true);
    }

    /**
     * Rounds corners with a fixed radius of 150 pixels.
     */
    public static DisplayImageOptions getRoundedImageOptions(int img) {
        return buildOptions(img, true, true);
    }

    private static DisplayImageOptions buildOptions(int img, boolean rounded, boolean resetBeforeLoading) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // 0 skips the placeholder setup, so the view shows nothing while loading.
        if (img != 0){
            builder.showImageOnLoading(img);
            builder.showImageForEmptyUri(img);
            builder.showImageForEmptyUri(img);
        }
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        if(rounded) {
            // RoundedBitmapDisplayer takes the corner radius in pixels.
            builder.displayer(new RoundedBitmapDisplayer(150));
        }
        // Both public callers pass true, so the target view is cleared before each new load.
        builder.resetViewBeforeLoading(resetBeforeLoading);

        return builder.build();
    }

    /**
     * Same settings as getRoundedImageOptions, except that the caller chooses the corner radius.
     */
    public static DisplayImageOptions getRoundedImageOptionsWithRadius(int img, int radius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (img != 0){
            builder.showImageOnLoading(img);
            builder.showImageForEmptyUri(img);
            builder.showImageForEmptyUri(img);
        }
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new RoundedBitmapDisplayer(radius));
        builder.resetViewBeforeLoading(true);

        return builder.build();
    }

    /**
     * Builds the same options as getRoundedImageOptionsWithRadius, step for step.
     */
    public static DisplayImageOptions getRoundedImageOptionsWithRadiusAlt(int img, int radius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (img != 0){
            builder.showImageOnLoading(img);
            builder.showImageForEmptyUri(img);
            builder.showImageForEmptyUri(img);
        }
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new RoundedBitmapDisplayer(radius));
        builder.resetViewBeforeLoading(true);

        return builder.build();
    }
}
