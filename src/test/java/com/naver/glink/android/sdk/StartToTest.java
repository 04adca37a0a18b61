package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.naver.plug.cafe.ui.tabs.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartToTest {

    /** The window's arguments carry StartTo; it must come back whole after the Bundle is parcelled. */
    @Test
    public void startToSurvivesTheWindowArguments() {
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_START_TO", StartTo.home());
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(StartTo.class.getClassLoader());
        parcel.recycle();

        StartTo startTo = read.getParcelable("com.naver.glink.ARG_START_TO");
        assertEquals(StartTo.Type.HOME, startTo.type);
        assertEquals(Tab.Type.BANNERS, startTo.tabType);
        assertEquals(-1, startTo.articleId);
    }
}
