/*
 * Routes every image load through one switch on GlideEnum, so each kind of image keeps a single
 * set of Glide options.
 */
package com.dortefen.xinche.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /**
     * What an image is for; it picks the load options.
     */
    public enum GlideEnum {
        LaunchImg
    }

    public static void loadImage(Context context, String url, ImageView imageView, GlideEnum type) {
        // A null type throws NullPointerException here, as a Java switch on an enum does.
        switch (type) {
            case LaunchImg:
                // A splash ad fills the screen.
                Glide.with(context).load(url).centerCrop().into(imageView);
                break;
        }
    }
}
