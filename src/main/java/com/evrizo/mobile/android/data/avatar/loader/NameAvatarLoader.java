package com.evrizo.mobile.android.data.avatar.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Draws an avatar from a display name: the initials of its first two words in white on a colour
 * picked from the name.
 */
public class NameAvatarLoader {
    private static final int SIZE = 256;
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

    public Observable<Bitmap> load(Context context, final String name) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return draw(name);
            }
        });
    }

    private static Bitmap draw(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.appendCodePoint(word.codePointAt(0));
            }
        }
        String text = initials.toString().toUpperCase(Locale.getDefault());

        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, SIZE / 2f, SIZE / 2f - bounds.exactCenterY(), paint);
        return bitmap;
    }
}
