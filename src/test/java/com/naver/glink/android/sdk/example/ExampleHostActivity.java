/*
 * Gives the community library a minimal activity to open over: a dark full-screen frame with a
 * centred label. The activity is registered as the GlinkCallbacks listener from onCreate until
 * onDestroy clears it. Each callback becomes a name(arguments) string via heard, which appends it
 * to the public callbacks list and prints it with a "< GlinkCallbacks." prefix.
 */
package com.naver.glink.android.sdk.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain host activity standing for the game screen the community opens over; as a game does, it
 * listens to the community's callbacks (it prints and keeps them).
 */
public class ExampleHostActivity extends Activity implements GlinkCallbacks.Listener {
    /** The callbacks heard, as name(arguments). */
    public final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0x20, 0x30, 0x48));
        TextView label = new TextView(this);
        label.setText("Host game");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        // MATCH_PARENT in both directions with CENTER gravity places the label in the middle of
        // the whole screen.
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        GlinkCallbacks.setListener(this);
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate before the activity goes away.
        GlinkCallbacks.setListener(null);
        super.onDestroy();
    }

    private void heard(String callback) {
        callbacks.add(callback);
        System.out.println("< GlinkCallbacks." + callback);
    }

    @Override
    public void onSdkStopped() {
        heard("onSdkStopped()");
    }

    @Override
    public void onJoined() {
        heard("onJoined()");
    }

    @Override
    public void onPostedArticle(int menuId, int articleId, int attachmentCount) {
        // Arguments keep their declared order; for example, menu 3, article 17 with 2 attachments
        // is recorded as onPostedArticle(3, 17, 2).
        heard("onPostedArticle(" + menuId + ", " + articleId + ", " + attachmentCount + ")");
    }

    @Override
    public void onRecordSaved(String uri) {
        heard("onRecordSaved(" + uri + ")");
    }
}
