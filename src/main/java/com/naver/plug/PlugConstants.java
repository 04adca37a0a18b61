package com.naver.plug;

import com.naver.glink.android.sdk.R;

/**
 * Constants of the community library.
 */
public class PlugConstants {
    /** The copyright logo shown on the cafe info and profile screens. */
    public static final int COPYRIGHT_IMAGE_RES_ID = R.drawable.pl_copyright;
}
