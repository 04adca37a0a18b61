/*
 * Models one floating like icon that drifts, grows and fades over its life. The view creates
 * particles; the draw thread calls update with the elapsed ms and then draw on every frame. update
 * moves the particle, and after FADE_DELAY_MS it also grows the particle and lowers its alpha.
 * draw only sets expired once LIFE_MS has passed, and the view removes expired particles. All
 * particles share one bitmap, decoded on first use, and read the view's static width and height to
 * stay on screen.
 */
package com.naver.plug.cafe.ui.streaming.animation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.naver.glink.android.sdk.R;

import java.util.Random;

public class LikeParticle {
    private static int LIFE_MS = 3000;
    private static int FADE_DELAY_MS = 1000;
    private static float GROWTH = 1.016f;
    private static int MAX_SCALE = 2;
    private static int FADE_STEP = 4;
    /**
     * Shared by every particle and decoded only once, with the Resources of the first particle
     * created.
     */
    private static Bitmap bitmap;

    private float x, y, width, height;
    private int dx, dy;
    private Random random;
    private Paint paint;
    private RectF bounds;
    private long startTime;

    int baseWidth, baseHeight;

    boolean expired;
    boolean own;
    boolean small;

    public LikeParticle(Resources resources, int x, int y, boolean own, boolean small) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.cf_icon_like1_pressed);
        }

        random = new Random();
        // Picks a random step per 20 ms: small particles get dx in -2..2 and dy of -1 or -2, and
        // large ones get dx in -3..3 and dy in -7..-3, so each particle rises.
        while (dx == 0 && dy == 0) {
            if (small) {
                dx = random.nextInt(5) - 2;
                dy = -random.nextInt(2) - 1;
            } else {
                dx = random.nextInt(7) - 3;
                dy = -random.nextInt(5) - 3;
            }
        }

        int baseWidth = bitmap.getWidth();
        // Small particles are drawn at a quarter of the bitmap's size.
        this.baseWidth = small ? baseWidth / 4 : baseWidth;

        int baseHeight = bitmap.getHeight();
        this.baseHeight = small ? baseHeight / 4 : baseHeight;

        width = this.baseWidth;
        height = this.baseHeight;

        // Centers the icon on the given point; the int division drops half a pixel on odd sizes.
        this.x = x - this.baseWidth / 2;
        this.y = y - this.baseHeight / 2;
        bounds = new RectF(this.x, this.y, this.x + this.baseWidth, this.y + this.baseHeight);

        paint = new Paint();
        if (!own) {
            // Other users' likes keep the icon's shape but are filled with one flat color through
            // SRC_IN.
            paint.setColorFilter(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN));
        }
        startTime = System.currentTimeMillis();
        this.own = own;
        this.small = small;
    }

    public void draw(Canvas c) {
        if (System.currentTimeMillis() - startTime >= LIFE_MS) {
            expired = true;
        } else {
            c.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    public void update(long duration) {
        // Steps are scaled to 20 ms: with dx 2 and a 17 ms frame, x moves 2 × 0.85 = 1.7 px.
        x += dx * (duration / 20.0f);
        y += dy * (duration / 20.0f);
        float width = this.width * GROWTH;
        float height = this.height * GROWTH;

        if (System.currentTimeMillis() - startTime > FADE_DELAY_MS) {
            // After the fade delay each frame grows the size by 1.6%, but a step that would pass
            // twice the base size is skipped, so the size stops near double.
            this.width = (baseWidth * MAX_SCALE) < width ? this.width : width;
            this.height = (baseHeight * MAX_SCALE) < height ? this.height : height;
            // A new Paint starts at alpha 255, so a drop of 4 per frame reaches the floor of 1
            // after about 64 frames.
            paint.setAlpha(paint.getAlpha() - FADE_STEP >= 1 ? paint.getAlpha() - FADE_STEP : 1);
        }

        bounds.left = x;
        bounds.top = y;
        bounds.right = x + this.width;
        bounds.bottom = y + this.height;
        keepInBounds();
    }

    private void keepInBounds() {
        // At the left edge horizontal motion stops; at the right edge dx randomly becomes -1 or 0;
        // at the bottom dy flips and the icon is set just inside the edge.
        if (x <= 0) {
            dx = 0;
            x = 0;
        } else if (x + width >= LikeSurfaceView.width) {
            dx = random.nextInt(2) != 0 ? -1 : 0;
        }
        if (y + height >= LikeSurfaceView.height) {
            dy *= -1;
            y = LikeSurfaceView.height - height;
        }
    }
}
