package com.taltevel.helper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /** The launcher reads its permission list from ok_config.cfg; an absent key means no check at all. */
    @Test
    public void readsConfigKeysFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", Helper.getAssetsDataByKey(context, "permissions"));
        assertNull(Helper.getAssetsDataByKey(context, "no.such.key"));
    }
}
