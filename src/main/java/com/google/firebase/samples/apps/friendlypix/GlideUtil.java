package com.google.firebase.samples.apps.friendlypix;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvato.trace.android.R;

/**
 * Loads post pictures and author icons; an author without an icon gets the placeholder.
 */
public class GlideUtil {

    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadProfileIcon(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.ic_person).dontAnimate().into(imageView);
    }
}
