/*
 * Provides static wrappers around Glide for loading a URL into an ImageView. Every variant returns
 * without starting a request when the URL is empty. Variants differ only in what they add: a
 * placeholder, an error drawable, a fixed decode size, center-crop, and an optional success/fail
 * callback. preloadImage fetches into Glide's cache without a target view.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wa.sdk.common.utils.StringUtil;

public class ImageUtils {

    /**
     * Private constructor: only the static methods are meant to be used.
     */
    private ImageUtils() {

    }

    public static void loadImage(Context context, String url, ImageView target) {
        // Delegates with a null callback, so neither callback method runs.
        loadImage(context, url, target, null);
    }

    public static void loadImage(Context context, String url, int placeHolderId, ImageView target, ImageLoadCallback callback) {
        // On an empty URL nothing is loaded, the view keeps what it showed, and no callback fires.
        if (StringUtil.isEmpty(url)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (callback != null) {
                            callback.fail(e);
                        }
                        // Returning false lets Glide go on with its normal handling, so the target
                        // still receives the failure or the drawable after the callback runs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.success();
                        }
                        return false;
                    }
                }).placeholder(placeHolderId)
                .into(target);
    }

    public static void loadImage(Context context, String url, ImageView target, ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (callback != null) {
                            callback.fail(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.success();
                        }
                        return false;
                    }
                })
                .into(target);
    }

    public static void loadImage(Context context, String url, ImageView target, int placeHolderId) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .placeholder(placeHolderId)
                .into(target);
    }

    public static void loadImage( Context context, String url, ImageView target, int width, int height, int placeHolderId) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        // Width and height are passed to Glide's override, so the image is decoded at that size
        // instead of the view's measured size.
        options.override(width, height);
        Glide.with(context)
                .load(url)
                .placeholder(placeHolderId)
                .apply(options)
                .into(target);
    }

    public static void loadImage( Context context, String url, ImageView target, int width, int height,
            int placeHolderId, int errorHolderId) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.override(width, height);
        Glide.with(context)
                .load(url)
                .placeholder(placeHolderId)
                .error(errorHolderId)
                .apply(options)
                .into(target);
    }

    public static void loadImageCenterCrop(Context context, String url, ImageView target, int width, int height,
            ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.override(width, height);
        // centerCrop scales the image to fill the override box and crops the overflow.
        options.centerCrop();
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.fail(e);
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.success();
                        }
                        return false;
                    }
                }).into(target);
    }

    /**
     * success and fail report request outcomes. fail receives the exception Glide passed to
     * onLoadFailed.
     */
    public interface ImageLoadCallback {

        void success();

        void fail(Exception e);
    }

    public static void preloadImage(Context context, String url, ImageLoadCallback callback) {
        // This is the only variant that checks for a null context. The callback is called without
        // a null check, so it must be non-null here.
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }

        Glide.with(context).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.success();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        callback.fail(e);
                        return false;
                    }
                }).preload();
    }

}
