/*
 * Stateless bitmap helpers for captcha images; a null input comes back as null.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers for the captcha views: scaling to a height, rounding the corners.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The bitmap scaled (keeping its aspect) to the given height; as is when height <= 0. */
    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        // A zero-height source is returned as is, so the division below never divides by zero.
        if (bitmap == null || height <= 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        // The width keeps the aspect ratio and is at least 1: a 300x100 bitmap scaled to height 50
        // gives round(300 * 0.5) = 150.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A clamped BitmapShader paints the source through a rounded rectangle of the same size,
        // so pixels outside the rounded corners stay transparent in the ARGB_8888 result.
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
