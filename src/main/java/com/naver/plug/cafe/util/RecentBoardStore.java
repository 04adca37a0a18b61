package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * What the community keeps between runs on this device: the floating widget's side and height,
 * the notice check time, the member id and the recently opened boards.
 */
public class RecentBoardStore {
    /**
     * All keys live in one private preferences file of the application.
     */
    private static final String PREFERENCES = "com.naver.plug.recent";
    private static final String WIDGET_SIDE = "pref_widget_side";
    private static final String WIDGET_Y = "pref_widget_y";
    private static final String FIRST_IS_LEFT = "pref_widget_first_position_isleft";
    private static final String FIRST_PERCENT = "pref_widget_first_position_percent";
    private static final String OPACITY_ENABLED = "pref_opacity_enabled";
    private static final String NOTICE_CHECKED_TIME = "pref_notice_checked_time";
    private static final String MEMBER_ID = "pref_member_id";
    private static final String RECENT_BOARDS = "pref_recent_boards";
    private static final int MAX_RECENT_BOARDS = 5;

    /**
     * The application context is used so no activity is held by the preferences.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** side: the widget's screen side; y: its height on the screen. */
    public static void savePosition(Context context, int side, int y) {
        // apply() writes in the background; a read right after still sees the new values.
        preferences(context).edit().putInt(WIDGET_SIDE, side).putInt(WIDGET_Y, y).apply();
    }

    /** The saved side (x, -1 before one is saved) and height (y). */
    public static Point loadPosition(Context context) {
        // Side comes back in x, height in y.
        SharedPreferences preferences = preferences(context);
        // Side -1 means no position has been saved yet; height then defaults to 0.
        return new Point(preferences.getInt(WIDGET_SIDE, -1), preferences.getInt(WIDGET_Y, 0));
    }

    /** Where the widget first appears: left side, halfway down, unless set otherwise. */
    public static Bundle loadFirstPosition(Context context) {
        // Nothing here writes these keys, so true and 50 apply unless they are stored elsewhere.
        SharedPreferences preferences = preferences(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean(FIRST_IS_LEFT, preferences.getBoolean(FIRST_IS_LEFT, true));
        bundle.putInt(FIRST_PERCENT, preferences.getInt(FIRST_PERCENT, 50));
        return bundle;
    }

    /** The window's opacity control is offered. */
    public static boolean isEnabled(Context context) {
        // True until a false value is stored under the key.
        return preferences(context).getBoolean(OPACITY_ENABLED, true);
    }

    public static long getNoticeCheckedTime(Context context) {
        // 0 until a time is first saved.
        return preferences(context).getLong(NOTICE_CHECKED_TIME, 0L);
    }

    public static void setNoticeCheckedTime(Context context, long time) {
        preferences(context).edit().putLong(NOTICE_CHECKED_TIME, time).apply();
    }

    public static void saveMemberId(Context context, String memberId) {
        preferences(context).edit().putString(MEMBER_ID, memberId).apply();
    }

    /** Puts the board first in the recent list (at most five are kept). */
    public static void addRecentBoardNo(Context context, int boardNo) {
        // Boards are stored as "7,3,12", newest first.
        List<Integer> boards = getRecentBoardNos(context);
        // Removing first keeps each board once: adding 7 to [3, 7, 12] gives [7, 3, 12].
        boards.remove(Integer.valueOf(boardNo));
        boards.add(0, boardNo);
        // Drops the oldest boards until five remain.
        while (boards.size() > MAX_RECENT_BOARDS) {
            boards.remove(boards.size() - 1);
        }
        saveRecentBoardNos(context, boards);
    }

    public static List<Integer> getRecentBoardNos(Context context) {
        List<Integer> boards = new ArrayList<>();
        // Nothing stored gives "", whose one empty piece is skipped, so the list is empty.
        for (String no : preferences(context).getString(RECENT_BOARDS, "").split(",")) {
            if (!no.isEmpty()) {
                boards.add(Integer.parseInt(no));
            }
        }
        return boards;
    }

    /**
     * Boards not in the list are ignored; the order of the rest is kept.
     */
    public static void removeRecentBoardNos(Context context, List<Integer> boardNos) {
        List<Integer> boards = getRecentBoardNos(context);
        boards.removeAll(boardNos);
        saveRecentBoardNos(context, boards);
    }

    /**
     * An empty list is saved as "", which reads back as empty.
     */
    private static void saveRecentBoardNos(Context context, List<Integer> boards) {
        StringBuilder joined = new StringBuilder();
        for (Integer board : boards) {
            if (joined.length() > 0) joined.append(',');
            joined.append(board);
        }
        preferences(context).edit().putString(RECENT_BOARDS, joined.toString()).apply();
    }
}
