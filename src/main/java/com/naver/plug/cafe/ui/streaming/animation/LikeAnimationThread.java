/*
 * Runs the like animation's drawing loop on its own thread. Each pass locks the view's surface,
 * clears it, moves and draws every particle in the view's shared list, posts the frame and pads it
 * to at least FRAME_MS. When the list is empty the thread waits on its own monitor until the view
 * adds a like or stops it, so an idle animation draws no frames.
 */
package com.naver.plug.cafe.ui.streaming.animation;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import java.util.Iterator;

public class LikeAnimationThread extends Thread {
    /**
     * Minimum frame length in ms, about 60 frames per second; waitFrame reaches it by sleeping in
     * SLEEP_MS steps.
     */
    private static final int FRAME_MS = 17;
    private static final int SLEEP_MS = 3;

    private boolean stopped = false;
    private SurfaceHolder holder;
    private LikeSurfaceView view;
    private long lastFrameTime;

    public LikeAnimationThread(LikeSurfaceView view) {
        if (view == null) {
            // A null view marks the thread stopped, so run skips the loop and ends at once.
            stopped = true;
            return;
        }
        this.view = view;
        holder = view.getHolder();
        setPriority(Thread.NORM_PRIORITY - 1);
    }

    public void requestStop() {
        stopped = true;
    }

    @Override
    public void run() {
        Canvas c;
        try {
            lastFrameTime = System.currentTimeMillis();
            long t = System.currentTimeMillis();
            while (!stopped) {
                // lockCanvas gives null when the surface can't be drawn; the loop then tries again
                // without drawing.
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawColor(0, PorterDuff.Mode.CLEAR);
                    t = System.currentTimeMillis();
                    // Particles move by the time since the previous frame: frames at 1000 and 1017
                    // ms give a duration of 17.
                    drawLikes(c, t - lastFrameTime);
                    holder.unlockCanvasAndPost(c);
                    // The wait is measured from the previous frame's time, so drawing time counts
                    // toward the 17 ms.
                    waitFrame(lastFrameTime);
                    lastFrameTime = t;
                    // sleep until a new like is added
                    if (this.view.likes.size() == 0) {
                        synchronized (this) {
                            wait();
                            // The clock restarts after waking, so the first new frame doesn't move
                            // particles by the whole idle time.
                            lastFrameTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        view = null;
        holder = null;
    }

    private void drawLikes(Canvas c, long duration) {
        try {
            // This locks the same list that addLike locks, so adding a like never overlaps this
            // iteration.
            synchronized (view.likes) {
                for (LikeParticle p : view.likes) {
                    p.update(duration);
                    p.draw(c);
                }
                Iterator<LikeParticle> i = view.likes.iterator();
                while (i.hasNext()) {
                    LikeParticle p = i.next();
                    // Each non-own particle still in the list lowers likeCount once per frame;
                    // addLike resets a negative count to zero.
                    if (!p.own) {
                        view.likeCount--;
                    }
                    // draw in the loop above sets expired for particles 3000 ms old, so they are
                    // removed in that same frame.
                    if (p.expired) {
                        i.remove();
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void waitFrame(long frameTime) throws InterruptedException {
        long currentTime = System.currentTimeMillis();
        while (currentTime - frameTime < FRAME_MS) {
            sleep(SLEEP_MS);
            currentTime = System.currentTimeMillis();
        }
    }
}
