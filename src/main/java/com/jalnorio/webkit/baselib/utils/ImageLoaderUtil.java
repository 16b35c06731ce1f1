/*
 * Static Glide shortcuts; each request is bound to the ImageView's context, so Glide follows that
 * context's lifecycle.
 */
package com.jalnorio.webkit.baselib.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Class: ImageLoaderUtil</br>
 * Description: 图片加载（Glide）
 */
public class ImageLoaderUtil {

    /**
     * 加载网络或本地图片，加载中和失败时显示placeholder
     */
    public static void showImage(ImageView imageView, String url, int placeholder) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * 播放资源中的GIF动画
     */
    public static void shwGifImage(ImageView imageView, int gifRes) {
        // Loads a resource id and decodes it as an animated GIF.
        Glide.with(imageView.getContext()).load(gifRes).asGif().into(imageView);
    }
}
