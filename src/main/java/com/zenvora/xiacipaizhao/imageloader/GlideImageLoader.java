/*
 * Lets the image picker draw a local file into an ImageView through Glide, tied to the activity's
 * lifecycle; the width and height hints are not used.
 */
package com.zenvora.xiacipaizhao.imageloader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvora.imagepicker.loader.ImageLoader;

import java.io.File;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).into(imageView);
    }
}
