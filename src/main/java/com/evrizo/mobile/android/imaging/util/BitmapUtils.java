package com.evrizo.mobile.android.imaging.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/** Bitmap steps of the profile photo: rotate, resize, JPEG bytes, filter thumbnails. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scaled to fit inside width x height, keeping the aspect ratio; never enlarged. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        return scale == 1f ? bitmap : scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 70 dp square of the bitmap (centre crop) with rounded corners of cornerDp and a white border of borderDp. */
    public static Bitmap createThumbnail(Resources resources, Bitmap bitmap, int cornerDp, int borderDp) {
        float density = resources.getDisplayMetrics().density;
        int size = (int) (70 * density + 0.5f);
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2), new RectF(0, 0, size, size), Matrix.ScaleToFit.FILL);
        Bitmap thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        float corner = cornerDp * density;
        canvas.drawRoundRect(new RectF(0, 0, size, size), corner, corner, paint);
        float border = borderDp * density;
        canvas.save();
        canvas.clipRect(border, border, size - border, size - border);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();
        return thumbnail;
    }

    /** The file path of a file: URI, else null (other URIs are read through the content resolver). */
    public static String resolvePath(Context context, Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }
}
