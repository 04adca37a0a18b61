/*
 * Picks camera preview sizes by area. chooseOptimalSize keeps only sizes within the max bounds
 * whose aspect ratio matches the given size. From those it returns the smallest that covers the
 * surface, else the largest that doesn't, else the first choice.
 */
package com.naver.plug.cafe.ui.streaming.camera;

import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PreviewSizes {

    private static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return compareArea(lhs, rhs);
        }

        public int compareArea(Size lhs, Size rhs) {
            // Areas are multiplied as long, so large sizes can't overflow int before signum is
            // taken.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    static Size getLargest(List<Size> candidates) {
        return Collections.max(candidates, new SizeAreaComparator());
    }

    static Size getSmallest(List<Size> candidates) {
        return Collections.min(candidates, new SizeAreaComparator());
    }

    static Size chooseOptimalSize(Size[] choices, int surfaceWidth, int surfaceHeight,
                                         int maxWidth, int maxHeight, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight
                    && option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= surfaceWidth && option.getHeight() >= surfaceHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            return getSmallest(bigEnough);
        } else if (notBigEnough.size() > 0) {
            return getLargest(notBigEnough);
        } else {
            Log.e("live", "Couldn't find any suitable preview size");
            // With no match the first choice is used as is, ignoring the bounds and ratio.
            return choices[0];
        }
    }
}
