package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An element drawn from its path with the fill and stroke of its style, such as a highlight.
 */
public abstract class SvgStyledElement extends SvgElement {
    @Override
    public void onDraw(Canvas canvas) {
        if (path == null) {
            return;
        }
        Paint fill = createFillPaint();
        if (fill != null) {
            canvas.drawPath(path, fill);
        }
        Paint stroke = createStrokePaint();
        if (stroke != null) {
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    public void applyOffset(float dx, float dy) {
        if (path != null) {
            path.offset(dx, dy);
            setPath(path);
        }
    }
}
