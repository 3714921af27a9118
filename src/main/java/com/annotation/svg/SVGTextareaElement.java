package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * A text box: its text drawn inside the rectangle placed by left/top/width/height, over its fill
 * and inside its border. With autoSize the height follows the text.
 */
public class SVGTextareaElement extends SvgElement {
    protected String text;
    protected float left, top, width, height;
    protected float padding;
    protected boolean autoSize;
    protected Paint textPaint;
    protected Paint strokePaint;
    protected Paint fillPaint;
    private float fontSize = 14;
    private float borderWidth = 1;
    private Integer color;
    private String alignment = "left";

    public Integer getDefaultColor() {
        return Color.BLACK;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public boolean hasText() {
        return text != null && text.length() > 0;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /** "left", "center" or "right". */
    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    protected void prepareTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        textPaint.setColor(color != null ? color : getDefaultColor());
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign("center".equals(alignment) ? Paint.Align.CENTER
                : "right".equals(alignment) ? Paint.Align.RIGHT : Paint.Align.LEFT);
    }

    protected Paint getFillPaint() {
        return createFillPaint();
    }

    @Override
    protected Paint getBorderPaint() {
        if (borderWidth <= 0) {
            return null;
        }
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setColor(color != null ? color : getDefaultColor());
        strokePaint.setStrokeWidth(borderWidth);
        return strokePaint;
    }

    @Override
    public void invalidate() {
        if (autoSize) {
            prepareTextPaint();
            height = textPaint.getFontSpacing() + 2 * padding;
        }
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.addRect(left, top, left + width, top + height, Path.Direction.CCW);
        setPath(path);
    }

    @Override
    public void drawElement(Canvas canvas) {
        RectF box = new RectF(left, top, left + width, top + height);
        Paint fill = getFillPaint();
        if (fill != null) {
            canvas.drawRect(box, fill);
        }
        Paint border = getBorderPaint();
        if (border != null) {
            canvas.drawRect(box, border);
        }
        if (hasText()) {
            prepareTextPaint();
            float x = textPaint.getTextAlign() == Paint.Align.CENTER ? box.centerX()
                    : textPaint.getTextAlign() == Paint.Align.RIGHT ? box.right - padding : box.left + padding;
            canvas.drawText(text, x, box.top + padding - textPaint.ascent(), textPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawElement(canvas);
    }

    @Override
    public void applyOffset(float dx, float dy) {
        left += dx;
        top += dy;
        invalidate();
    }

    /** Moves the box; moveLabel is for elements whose label moves on its own. */
    public void moveBy(float x, float y, boolean moveLabel) {
        translateBy(x, y);
    }

    /** Whether a signer fills this box in. */
    public boolean isSignable() {
        return false;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        left *= scale;
        top *= scale;
        width *= scale;
        height *= scale;
        fontSize *= scale;
        padding *= scale;
        invalidate();
    }

    /** Puts the element's label, centred, on its box. */
    @Override
    public void onReset() {
        ElementDecoration label = new ElementDecoration(this);
        label.setLeft(left);
        label.setTop(top);
        label.setWidth(width);
        label.setHeight(height);
        label.setAlignment("center");
        label.setText(getLabel());
        decoration = label;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Text;
    }
}
