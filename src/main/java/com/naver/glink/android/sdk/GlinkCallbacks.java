/*
 * Forwards the community's events to the single listener the host game registered. Each notify
 * method checks for null first, so events raised before setListener, or after it is given null,
 * are dropped.
 */
package com.naver.glink.android.sdk;

/**
 * Tells the host game what happened in the community; nothing happens until the host sets a
 * listener.
 */
public class GlinkCallbacks {
    public interface Listener {
        void onSdkStopped();

        void onJoined();

        void onPostedArticle(int menuId, int articleId, int attachmentCount);

        void onRecordSaved(String uri);
    }

    /**
     * Static, so one listener serves the whole process, and each setListener replaces the one
     * before.
     */
    private static Listener listener;

    public static void setListener(Listener hostListener) {
        listener = hostListener;
    }

    public static void notifySdkStopped() {
        if (listener != null) listener.onSdkStopped();
    }

    public static void notifyJoined() {
        if (listener != null) listener.onJoined();
    }

    public static void notifyPostedArticle(int menuId, int articleId, int attachmentCount) {
        if (listener != null) listener.onPostedArticle(menuId, articleId, attachmentCount);
    }

    public static void onRecordSaved(String uri) {
        if (listener != null) listener.onRecordSaved(uri);
    }
}
