package com.weather.radar.channel.free.apps.today.ui.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a box-blurred copy of a bitmap. The blurred pixels replace what lies under the drawable's
 * area, so drawing it on a canvas over its own bitmap blurs that bitmap in place.
 */
public class BlurDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int radius = 0;

    public BlurDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Renders a drawable into a new mutable bitmap of its bounds, or its intrinsic size when it has
     * no bounds; a drawable without either (a plain GradientDrawable) gives a 1x1 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        int width = !bounds.isEmpty() ? bounds.width() : drawable.getIntrinsicWidth();
        int height = !bounds.isEmpty() ? bounds.height() : drawable.getIntrinsicHeight();
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect oldBounds = new Rect(bounds);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return result;
    }

    public void setRadius(int radius) {
        this.radius = Math.max(0, radius);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, Math.min(radius, Math.max(w, h)));
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            canvas.drawBitmap(blurred, 0, 0, paint);
        } else {
            canvas.drawBitmap(blurred, null, bounds, paint);
        }
    }

    /** Two passes (rows, then columns) of a running-sum box blur of the given radius. */
    private static void blur(int[] pixels, int w, int h, int r) {
        if (r <= 0) return;
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) line[x] = pixels[y * w + x];
            blurLine(line, w, r);
            for (int x = 0; x < w; x++) pixels[y * w + x] = line[x];
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) line[y] = pixels[y * w + x];
            blurLine(line, h, r);
            for (int y = 0; y < h; y++) pixels[y * w + x] = line[y];
        }
    }

    private static void blurLine(int[] line, int n, int r) {
        int[] out = new int[n];
        long a = 0, red = 0, g = 0, b = 0;
        int count = 0;
        // The window for index i covers [i - r, i + r], clipped to the line.
        for (int i = 0; i <= Math.min(r, n - 1); i++) {
            int c = line[i];
            a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            count++;
        }
        for (int i = 0; i < n; i++) {
            out[i] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            int add = i + r + 1;
            if (add < n) {
                int c = line[add];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            int remove = i - r;
            if (remove >= 0) {
                int c = line[remove];
                a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                count--;
            }
        }
        System.arraycopy(out, 0, line, 0, n);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
