/*
 * Size helpers for views. dp values become pixels through the system display density. The margin,
 * padding and size setters treat -1 for a side or dimension as "keep the view's current value".
 * Each setter reads the existing values, swaps in the given ones and writes them back, so a caller
 * can change one side alone.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

/**
 * Pixel sizes and margins of views; -1 for a side keeps what the view has.
 */
public class DisplayUtils {
    private static final DisplayUtils INSTANCE = new DisplayUtils();

    public static DisplayUtils getInstance() {
        return INSTANCE;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The landscape or the portrait size, in pixels, by the current orientation. */
    public static int orientationDp(float landscapeDp, float portraitDp) {
        // Reads the system configuration rather than an activity's, so the result follows the
        // device orientation at the moment of the call.
        boolean landscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return dpToPx(landscape ? landscapeDp : portraitDp);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose parent gives plain LayoutParams have no margins, and the call then does
        // nothing.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // For example, setMargins(v, -1, 8, -1, -1) changes only the top margin, to 8 px.
        params.setMargins(left == -1 ? params.leftMargin : left, top == -1 ? params.topMargin : top,
                right == -1 ? params.rightMargin : right, bottom == -1 ? params.bottomMargin : bottom);
        // Setting the params back makes the view request a new layout with the changed margins.
        view.setLayoutParams(params);
    }

    /** Padding from a list of left, top, right, bottom; sides the list leaves out keep theirs. */
    public static void setPadding(View view, List<Integer> padding) {
        // Every side starts at -1. A short list such as [4, 8] sets left to 4 and top to 8 and
        // keeps right and bottom; items past the fourth are ignored.
        int[] sides = {-1, -1, -1, -1};
        for (int i = 0; i < Math.min(sides.length, padding.size()); i++) {
            sides[i] = padding.get(i);
        }
        setPadding(view, sides[0], sides[1], sides[2], sides[3]);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left == -1 ? view.getPaddingLeft() : left, top == -1 ? view.getPaddingTop() : top,
                right == -1 ? view.getPaddingRight() : right, bottom == -1 ? view.getPaddingBottom() : bottom);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent may have no params. A new set is then built from the
        // arguments, so a -1 argument ends up as MATCH_PARENT, whose value is also -1.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        // On existing params, -1 keeps the current dimension; because MATCH_PARENT is also -1,
        // this method cannot set it.
        if (width != -1) params.width = width;
        if (height != -1) params.height = height;
        view.setLayoutParams(params);
    }

    /** An empty list row of that height and colour (list header or footer space). */
    public static View createSpacer(Context context, ListView listView, int height, int colorRes) {
        View spacer = new View(context);
        // AbsListView.LayoutParams are used because the spacer is added as a ListView header or
        // footer row.
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // colorRes is a colour resource id, resolved against the context's theme.
        spacer.setBackgroundColor(context.getResources().getColor(colorRes, context.getTheme()));
        return spacer;
    }
}
