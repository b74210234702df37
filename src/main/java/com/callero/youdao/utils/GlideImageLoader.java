package com.callero.youdao.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: loads each banner entry (a URL string, a resource id, a Uri or a File)
 * with Glide.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path == null) {
            // Glide 3 finds the loader by the model's class, so a null model would throw.
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(path).into(imageView);
    }
}
