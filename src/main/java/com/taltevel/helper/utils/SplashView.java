/*
 * An ImageView that centre-crops its image, passing the translucent fullscreen theme id as its
 * style argument.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 闪屏界面view
 */
public class SplashView extends ImageView {

    public SplashView(Context context) {
        super(context, null, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}
