package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class ViewUtil {

    private ViewUtil() {

    }

    /**
     * 1 - 10s length default width is 30dp
     * 10 - 60s length width from 30 to 150dp
     * */
    public static int getPbAudioProgressWidth(long duration) {
        // The cast applies to duration before the division, so durations of 2^31 ms or more
        // overflow. Sub-second remainders are truncated.
        int seconds = (int) duration / 1000; // whole seconds
        if(seconds<=10) {
            return UIDevice.dip2px(ApplicationDelegate.getContext(), 30);
        }

        // Beyond 10 s, each second adds 120/50 dp, using integer pixel division. For example, at
        // 60 s the width is 30 dp plus 50 steps, about 150 dp. There is no upper cap, so longer
        // clips keep growing.
        return UIDevice.dip2px(ApplicationDelegate.getContext(), 30) + (UIDevice.dip2px(ApplicationDelegate.getContext(), 120) / 50) * (seconds - 10);
    }

    /**
     * Resizes the text size to fill width, if needed ( using max and min text size)
     * Adjusts width per text length
     * 
     * @param textView
     * @param max
     * @param min
     */
    public static void resizeText(TextView textView, int max, int min) {

        // Paint used to measure the text
        Paint paint = textView.getPaint();

        int width = textView.getWidth();

        // A view that has not been laid out reports width 0. Measuring then would divide by the
        // measured text width with nothing to fit into.
        if (width == 0) {
            return;
        }

        // Set maximum size to max
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, max);

        // Measure the text with new settings

        float ratio = width / paint.measureText(textView.getText().toString());

        // The text is only shrunk, never enlarged past max. The result is floored at min, so the
        // text may still overflow at min.
        if (ratio <= 1.0f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(min, max * ratio));

        }

    }

}
