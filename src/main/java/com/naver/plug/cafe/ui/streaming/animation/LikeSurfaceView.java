/*
 * Hosts the like animation as a transparent surface drawn above other views. It owns the particle
 * list and like counter that LikeAnimationThread reads. A new draw thread starts each time the
 * surface is created. Surface size changes are stored in static fields that LikeParticle reads.
 * addLike adds a particle near the bottom-right corner and wakes the thread, and hide, which also
 * runs when the surface is destroyed, stops it.
 */
package com.naver.plug.cafe.ui.streaming.animation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.naver.plug.cafe.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so all instances and every LikeParticle share the last surface size reported.
     */
    static int width = 0;
    static int height = 0;
    /**
     * Counts other users' likes still in play, so their particles can be capped; the draw thread
     * lowers it.
     */
    int likeCount;
    /**
     * Guarded by its own monitor, both here and in the draw thread.
     */
    List<LikeParticle> likes = new ArrayList<>();
    private boolean small;

    public LikeSurfaceView(Context context) {
        super(context);
        init();
    }

    public LikeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LikeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // Puts the surface above the window and makes it transparent, so only the particles show
        // over the content below.
        setZOrderOnTop(true);
        getHolder().setFormat (PixelFormat.TRANSPARENT);
        small = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private LikeAnimationThread drawThread;
    private static final int MAX_LIKES = 30;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Each new surface gets its own thread; the one before it was stopped through hide
            // when its surface was destroyed.
            drawThread = new LikeAnimationThread(this);
            drawThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LikeSurfaceView.width = width;
        LikeSurfaceView.height = height;
        Log.d("yang", "yang surfaceChanged width " + width + " height " +  height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hide();
    }

    public void addLike(boolean own) {
        synchronized (likes) {
            // Other users' likes are dropped while more than MAX_LIKES are counted; the user's own
            // likes are always added.
            if (!own && likeCount > MAX_LIKES) {
                return;
            }
            likeCount = likeCount < 0 ? 0 : likeCount;
            likeCount += own ? 0 : 1;
            // Spawns 50 dp left of and 80 dp above the bottom-right corner, or 5 and 8 dp when
            // small.
            likes.add(new LikeParticle(getResources(),
                    LikeSurfaceView.width - DisplayUtils.dpToPx(small ? 5.0f : 50.0f),
                    LikeSurfaceView.height - DisplayUtils.dpToPx(small ? 8.0f : 80.0f),
                    own, small));

            wakeDrawThread();
        }
    }

    private void wakeDrawThread() {
        try {
            if (drawThread != null) {
                // notify needs the thread object's monitor, the same one the draw thread waits on
                // in run.
                synchronized (drawThread) {
                    drawThread.notify();
                }
            }
        } catch (Exception e) {
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (drawThread != null) {
            drawThread.requestStop();
            // A draw thread waiting for likes is woken, so it sees the stop and ends.
            wakeDrawThread();
        }
    }

    public void setSmall(boolean small) {
        this.small = small;
    }
}
