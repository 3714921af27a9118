/*
 * Static helpers for views and images: height animators that write each frame into a view's layout
 * params, alpha fades, two brightness tests for colors, and a circular crop of a bitmap. None of
 * the animations are started here; callers start them or attach them to a view.
 */
package com.evrizo.mobile.android.ui;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

public class ViewUtils {
    /**
     * Returns an unstarted animator. Each frame sets the layout height and assigns the params back
     * so the view lays out again, so the view must already have layout params.
     */
    public static ValueAnimator animateHeight(final ViewGroup viewGroup, int height, int targetHeight) {
        ValueAnimator va = ValueAnimator.ofInt(height, targetHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                layoutParams.height = h;
                viewGroup.setLayoutParams(layoutParams);
            }
        });
        return va;
    }

    /**
     * Same behaviour as the ViewGroup overload; Java chooses that overload at compile time when
     * the argument's static type is a ViewGroup.
     */
    public static ValueAnimator animateHeight(final View view, int height, int targetHeight) {
        ValueAnimator va = ValueAnimator.ofInt(height, targetHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = h;
                view.setLayoutParams(layoutParams);
            }
        });
        return va;
    }

    /**
     * Fades from opaque to transparent over the given milliseconds with a decelerating curve.
     */
    public static Animation createFadeOutAnimation(int millis) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(millis);
        return animation;
    }

    /**
     * Mirror of the fade-out, going from transparent to opaque.
     */
    public static Animation createFadeInAnimation(int millis) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(millis);
        return animation;
    }

    public static boolean isDarkColor(int color) {
        // Weighs red, green and blue into perceived brightness and treats a sum of at most 186 as
        // dark. Pure red gives about 76, so it is dark, while white gives 255, so it is not. Alpha
        // is ignored.
        return !((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) > 186);
    }

    public static boolean hasBrightnessDifference(int color1, int color2, int percentToDiffer) {
        // Turns the percentage into a fraction to match HSL lightness, which runs from 0 to 1; for
        // example, 20 becomes 0.2.
        float difference = (float) percentToDiffer / (float) 100;

        float[] hslForMain = new float[3]; //create 3 length array of floats to store HSl
        ColorUtils.RGBToHSL(Color.red(color1), Color.green(color1), Color.blue(color1), hslForMain); //convert main color rgb components to HSL float array

        float[] hslForText = new float[3]; //create 3 length array of floats to store HSl
        ColorUtils.RGBToHSL(Color.red(color2), Color.green(color2), Color.blue(color2), hslForText); //convert text color rgb components to HSL float array

        float mainLightness = hslForMain[2];
        float textLightness = hslForText[2];

        // Returns true only when the lightness gap is strictly greater than the threshold, and
        // equal lightness gives false. For example, 0.8 and 0.5 differ by 0.3, which passes a
        // threshold of 0.2.
        if (mainLightness > textLightness) {
            if (mainLightness - textLightness > difference) {
                return true;
            }
        } else if (textLightness > mainLightness) {
            if (textLightness - mainLightness > difference) {
                return true;
            }
        }

        return false;
    }

    public static Bitmap cropToCircle(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap circleBitmap = null;
        // The output is a square whose side is the shorter edge; for example, 200x100 gives
        // 100x100 with radius 50.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            circleBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(circleBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Integer division, so an odd side such as 101 gives a radius of 50.
        float r = (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() / 2 : bitmap.getWidth() / 2);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle's color only serves as a mask. SRC_IN then keeps the bitmap's pixels only
        // where the circle was painted.
        paint.setColor(0xff424242);
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination are both the full bitmap rectangle, so the image is drawn
        // unscaled at the origin and the square canvas keeps its top-left part.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return circleBitmap;
    }
}
