/*
 * Models a straight SVG line between two endpoints, writes it out as a `<line>` tag with an inline
 * style attribute, and builds a two-point Android Path for drawing. `invalidate` rebuilds the path
 * from the endpoints. `applyOffset`, `setScale` and `onMove` change the endpoints and then call
 * it, and `onDraw` builds the path lazily when none exists. The two handle points are the
 * endpoints themselves, and `onMove` finds the dragged one by exact comparison with
 * `selectedPoint`.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A line connecting two points.
 * 
 */
public class SvgLineElement extends SvgElement {
    /**
     * Endpoints share the path's coordinate space; the setters store values without rebuilding the
     * path.
     */
    private float x1; // Starting X position
    private float y1; // Starting Y position
    private float x2; // Ending X position
    private float y2; // Ending Y position

    /* (non-Javadoc)
     * @see com.annotation.svg.SvgElement#getTypeName()
     */
    @Override
    public String getTypeName() {
        // <line x1="0" y1="0" x2="200" y2="200"
        // style="stroke:rgb(255,0,0);stroke-width:2" />

        StringBuffer sb;
        Integer color;

        String fill_string = "none";
        String stroke_string = "none";

        sb = new StringBuffer();

        // stroke
        color = this.getStrokeColor();
        // A null stroke color leaves "none". Otherwise only the red, green and blue channels are
        // written, and alpha goes out separately as stroke-opacity.
        if (color != null) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            stroke_string = String.format(Locale.US,
                                          "rgb(%d,%d,%d)",
                                          red,
                                          green,
                                          blue);
        }

        // FillColor
        if (this.getFillColor() != null) {
            // The fill is written whenever one is set, even though `onDraw` only strokes the path.
            int red = Color.red(this.getFillColor());
            int green = Color.green(this.getFillColor());
            int blue = Color.blue(this.getFillColor());

            fill_string = String.format(Locale.US,
                                        "rgb(%d,%d,%d)",
                                        red,
                                        green,
                                        blue);
        }

        // Opacity 255 prints as stroke-opacity:1.000000. A width of 3.9 is truncated to 3. Any cap
        // other than ROUND is written as butt.
        sb.append(String.format(Locale.US,
                                "style=\"" +
                                        "fill:%s;" + "stroke:%s;" +
                                        "stroke-opacity:%f;" +
                                        "stroke-width:%d;" + "stroke-linecap:%s;" +
                                        "stroke-linejoin:%s;" + "stroke-miterlimit:%d;" + "\"",
                                fill_string,
                                stroke_string,
                                (getOpacity() * 1.0 / 0xFF),
                                (int) this.getStrokeWidth(),
                                this.getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                                "round",
                                (int) this.getStrokeWidth()));

        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.annotation.svg.SvgElement#getDescription()
     */
    @Override
    public String getDescription() {
        // Endpoints are rounded by %.0f, so x1 = 10.5 is written as 11 and fractions are lost.
        StringBuffer sb = new StringBuffer();

        // start element
        sb.append("<line ");

        // start point
        sb.append(String.format(Locale.US,
                                "x1=\"%.0f\" y1=\"%.0f\" ",
                                this.getX1(),
                                this.getY1()));

        // end point
        sb.append(String.format(Locale.US,
                                "x2=\"%.0f\" y2=\"%.0f\" ",
                                this.getX2(),
                                this.getY2()));

        // general
        sb.append(this.getTypeName());

        // end element
        sb.append(" />");

        return sb.toString();
    }

    public float getX1() {
        return this.x1;
    }

    public float getX2() {
        return this.x2;
    }

    public float getY1() {
        return this.y1;
    }

    public float getY2() {
        return this.y2;
    }

    /* (non-Javadoc)
     * @see com.annotation.svg.SvgElement#copyFrom(com.annotation.svg.SvgElement )
     */
    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);

        // The unchecked cast throws ClassCastException for a non-line argument, after
        // `super.copyFrom` has already run.
        SvgLineElement line = (SvgLineElement) other;

        this.x1 = line.x1;
        this.x2 = line.x2;

        this.y1 = line.y1;
        this.y2 = line.y2;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgLine;
    }

    @Override
    public void invalidate() {
        // The existing Path is rewound and reused; moveTo followed by lineTo gives a single open
        // segment.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.moveTo(getX1(), getY1());
        path.lineTo(getX2(), getY2());
        setPath(path);
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + " " +
                "isHidden: " + isSelected() + " Line: [" + x1 + ", " + y1 +
                "] -> [" + x2 + ", " + y2 + "]";
    }

    @Override
    public List<PointF> getHandlePoints() {
        // Order is start, then end; `onMove` recognizes a handle only by these exact coordinates.
        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
        return points;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Line;
    }

    @Override
    public void applyOffset(float offsetX, float offsetY) {
        // Both endpoints move by the same amount, so length and angle are kept.
        x1 += offsetX;
        y1 += offsetY;
        x2 += offsetX;
        y2 += offsetY;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A non-editable line draws nothing. A null paint skips the draw call.
        if (!isEditable())
            return;
        if (this.path == null) {
            invalidate();
        }

        Paint paint = createStrokePaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }
    }

    @Override
    public void setScale(float scale) {
        // Coordinates are scaled about the origin, not about the line's midpoint: (10,20)-(30,40)
        // at scale 2 becomes (20,40)-(60,80).
        super.setScale(scale);
        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;
        invalidate();
    }

    @Override
    public void onMove(float toX, float toY) {
        // Debug logging of the handle, the current endpoints and the target point on every move.
        Log.d("SvgLineElement", "currentHandle: " + selectedPoint);
        Log.d("SvgLineElement", "current x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d("SvgLineElement", "moveHandle() called with: " + "toX = [" + toX + "], toY = [" + toY + "]");
        PointF movePoint = selectedPoint;
        // The start point is checked first, so when both endpoints coincide only the start moves.
        // With no match, the endpoints stay and only the path is rebuilt.
        if (movePoint.x == x1 && movePoint.y == y1) {
            x1 = toX;
            y1 = toY;
        } else if (movePoint.x == x2 && movePoint.y == y2) {
            x2 = toX;
            y2 = toY;
        }
        invalidate();
        // The handle always moves to the target, so the next call keeps matching the endpoint just
        // moved. This also happens when nothing matched.
        movePoint.x = toX;
        movePoint.y = toY;
    }
}
