/*
 * Models an SVG ellipse by its center and radii, writes it out as an `<ellipse>` tag with an
 * inline style attribute, and builds an Android Path for drawing. `invalidate` rebuilds the path
 * from `cx`, `cy`, `rx` and `ry`. `applyOffset`, `setScale` and `onMove` change that geometry and
 * then call `invalidate`, and `onDraw` builds the path lazily if none exists yet. The four handle
 * points are the corners of the bounding box. `onMove` matches `selectedPoint` against those
 * corners by exact float equality, so it must hold a value taken from the current geometry.
 * `getDescription` joins the geometry attributes with the style text from `getTypeName`.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ellipse.
 * 
 */
public class SvgEllipseElement extends SvgElement {

    /**
     * Center and radii share the path's coordinate space; `onMove` keeps the radii non-negative
     * through `Math.abs`, but the setters store any value as given.
     */
    private float cx; // x-center
    private float cy; // y-center
    private float rx; // x-radius
    private float ry; // y-radius

    /* (non-Javadoc)
     * @see com.annotation.svg.SvgElement#getTypeName()
     */
    @Override
    public String getTypeName() {
        // <ellipse cx="200" cy="200" rx="110" ry="110"
        // style="fill:rgb(0,0,255);stroke:rgb(0,0,0);stroke-width:3" />

        StringBuffer sb;
        Integer color;

        String fill_string = "none";
        String stroke_string = "none";

        sb = new StringBuffer();

        // stroke
        color = this.getStrokeColor();
        // A null stroke color leaves "none". Otherwise only the red, green and blue channels are
        // written; alpha is dropped here and opacity goes out separately as stroke-opacity.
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
            // Same conversion for the fill; a null fill color keeps fill as "none".
            int red = Color.red(this.getFillColor());
            int green = Color.green(this.getFillColor());
            int blue = Color.blue(this.getFillColor());

            fill_string = String.format(Locale.US,
                                        "rgb(%d,%d,%d)",
                                        red,
                                        green,
                                        blue);
        }

        // Opacity is scaled from 0..255 to 0..1, so 127 gives 127/255, printed as 0.498039 by %f.
        // Stroke width is truncated to int, so 2.7 prints as 2. Only Paint.Cap.ROUND writes round;
        // any other cap, SQUARE included, is written as butt. Locale.US keeps a dot as the decimal
        // separator.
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

        // Only the style attribute text is returned; `getDescription` places it after the geometry
        // attributes.
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.annotation.svg.SvgElement#getDescription()
     */
    @Override
    public String getDescription() {
        // Center and radii are rounded to whole numbers by %.0f, so a center x of 200.6 is written
        // as 201 and fractions are lost in the output.
        StringBuffer sb = new StringBuffer();

        // start element
        sb.append("<ellipse ");

        // center
        sb.append(String.format(Locale.US,
                                "cx=\"%.0f\" cy=\"%.0f\" ",
                                this.getCx(),
                                this.getCy()));

        // radii
        sb.append(String.format(Locale.US,
                                "rx=\"%.0f\" ry=\"%.0f\" ",
                                this.getRx(),
                                this.getRy()));

        // general
        sb.append(this.getTypeName());

        // end element
        sb.append(" />");

        return sb.toString();
    }

    /* Getters and Setters */
    public float getCx() {
        return this.cx;
    }

    public float getCy() {
        return this.cy;
    }

    public float getRx() {
        return this.rx;
    }

    public float getRy() {
        return this.ry;
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);

        // The unchecked cast throws ClassCastException for a non-ellipse argument, and by then
        // `super.copyFrom` has already run.
        SvgEllipseElement ellipse = (SvgEllipseElement) other;

        this.cx = ellipse.cx;
        this.cy = ellipse.cy;

        this.rx = ellipse.rx;
        this.ry = ellipse.ry;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgEllipse;
    }

    @Override
    public void invalidate() {
        // The existing Path is rewound and reused, so any reference to it held elsewhere sees the
        // new shape. For center (200,200) and radii (110,50), the oval spans left 90, top 150,
        // right 310, bottom 250.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        RectF oval = new RectF();
        oval.top = getCy() - getRy();
        oval.bottom = getCy() + getRy();
        oval.left = getCx() - getRx();
        oval.right = getCx() + getRx();

        path.addOval(oval, Path.Direction.CCW);
        setPath(path);
    }

    @Override
    public List<PointF> getHandlePoints() {
        // Handle order is top-left, bottom-left, bottom-right, top-right, with y growing downward;
        // `onMove` recognizes a handle only by these exact coordinates.
        ArrayList<PointF> points = new ArrayList<PointF>(4);
        points.add(new PointF(cx - rx, cy - ry));
        points.add(new PointF(cx - rx, cy + ry));
        points.add(new PointF(cx + rx, cy + ry));
        points.add(new PointF(cx + rx, cy - ry));
        return points;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Ellipse;
    }

    @Override
    public void applyOffset(float offsetX, float offsetY) {
        // Only the center moves; the radii are kept, and the path is rebuilt at once.
        cx += offsetX;
        cy += offsetY;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A non-editable ellipse draws nothing. If `createStrokePaint` returns null, the draw call
        // is skipped.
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
        super.setScale(scale);
        // Center and radii are multiplied by the same factor, so the ellipse scales about the
        // origin, not about its own center; the path is rebuilt at once.
        cx *= scale;
        cy *= scale;
        rx *= scale;
        ry *= scale;
        invalidate();
    }

    @Override
    public void onMove(float toX, float toY) {
        // The corners are recomputed from the current geometry. The corner equal to
        // `selectedPoint` follows the drag while the diagonally opposite corner stays fixed. If no
        // corner matches exactly, the geometry is unchanged but the path is still rebuilt.
        float bx = cx - rx;
        float by = cy - ry;
        float ex = cx + rx;
        float ey = cy + ry;

        PointF movePoint = selectedPoint;
        if (movePoint.x == bx && movePoint.y == by) { // move top left point
            // Fixed corner is bottom-right (ex, ey). Example: with ex 310 and ey 250, dragging to
            // (50,100) gives cx 180, cy 175, rx 130, ry 75.
            cx = (toX + ex) / 2;
            cy = (toY + ey) / 2;
            rx = Math.abs(toX - ex) / 2;
            ry = Math.abs(toY - ey) / 2;
            // The handle is written back as the new top-left corner so the next call still matches
            // it. If the drag crosses the fixed corner, say to (400,300), the result is cx 355, cy
            // 275, rx 45, ry 25, and the handle becomes (310,250), the old fixed corner.
            movePoint.x = cx - rx;
            movePoint.y = cy - ry;
        } else if (movePoint.x == bx && movePoint.y == ey) { // move bottom left point
            // Fixed corner is top-right (ex, by); the handle is rewritten as the new bottom-left
            // corner.
            cx = (toX + ex) / 2;
            cy = (toY + by) / 2;
            rx = Math.abs(toX - ex) / 2;
            ry = Math.abs(toY - by) / 2;
            movePoint.x = cx - rx;
            movePoint.y = cy + ry;
        } else if (movePoint.x == ex && movePoint.y == ey) { // move bottom right point
            // Fixed corner is top-left (bx, by); the handle is rewritten as the new bottom-right
            // corner.
            cx = (toX + bx) / 2;
            cy = (toY + by) / 2;
            rx = Math.abs(toX - bx) / 2;
            ry = Math.abs(toY - by) / 2;
            movePoint.x = cx + rx;
            movePoint.y = cy + ry;
        } else if (movePoint.x == ex && movePoint.y == by) { // move top right point
            // Fixed corner is bottom-left (bx, ey); the handle is rewritten as the new top-right
            // corner.
            cx = (toX + bx) / 2;
            cy = (toY + ey) / 2;
            rx = Math.abs(toX - bx) / 2;
            ry = Math.abs(toY - ey) / 2;
            movePoint.x = cx + rx;
            movePoint.y = cy - ry;
        }
        // Runs even when no handle matched, so the path always reflects the current fields.
        invalidate();
    }
}
