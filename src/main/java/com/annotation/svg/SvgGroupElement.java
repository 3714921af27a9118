/*
 * Holds child elements and renders them as one unit, rotated and uniformly scaled about the center
 * of the children's combined bounds. `getChildrenBounds` unions the bounds of the children,
 * skipping `SvgHiddenElement` instances. `getDescription`, `getBounds` and `applyTransform` each
 * recompute that center, and `getDescription` and `getBounds` also store it in `center`. Output is
 * a `<g>` tag with the stored attributes except transform, a rotate/translate/scale transform, an
 * optional id, and the children's own descriptions. Moving, drawing and file-path collection are
 * passed on to each child.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A group of elements.
 * 
 */
public class SvgGroupElement extends SvgElement {
    /**
     * Applied about the children's center, both in the SVG transform and on the canvas.
     */
    private float rotation = 0.0f; // rotation of element in degrees
    /**
     * `applyOffset` replaces this object, while `getBounds` changes it in place; so a PointF
     * handed to `setCenter` can later be modified by `getBounds`.
     */
    protected PointF center; // Center of the element.

    /**
     * Read by `getScale` and changed only through `setScale2`, separately from the scale passed to
     * the inherited `setScale`.
     */
    private float scale2 = 1.0f; // Rendering scale.
    private View view = null;

    public SvgGroupElement() {
        super();
        // Starts at (0,0) until `getDescription` or `getBounds` computes it from the children.
        center = new PointF(); // Center of the element.
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();

        // start element
        sb.append("<g ");

        // add in other attributes.
        String attrs = getAttributesString();
        if (attrs.length() > 0) {
            sb.append(attrs);
        }

        // add in transform
        RectF childrenBounds = getChildrenBounds();
        // Overwrites `center` with the children's current bounds center before it is written out.
        setCenter(new PointF(childrenBounds.centerX(), childrenBounds.centerY()));

        // Translating by c*(1-s) after scaling by s maps a point p to p*s + c*(1-s), which leaves
        // the center c fixed. For example, center (100,50) with scale 2 gives translate(-100.000,
        // -50.000). The rotate uses the same center, and every value is written with three
        // decimals.
        sb.append(String.format(Locale.US,
                                " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"",
                                getRotation(),
                                getCenter().x,
                                getCenter().y,
                                (getCenter().x * (1.0 - getScale())),
                                (getCenter().y * (1.0 - getScale())),
                                getScale()));

        // The id attribute is written only when the label is non-null and non-empty.
        if (getLabel() != null && getLabel().length() > 0) {
            sb.append(" id=\"");
            sb.append(getLabel());
            sb.append("\" ");
        }

        // close opening <g>
        sb.append(">");

        // children
        if (getChildren() != null && getChildren().size() > 0) {
            // Children whose description is null or empty add nothing.
            for (SvgElement e : getChildren()) {
                String s = e.getDescription();
                if (s != null && s.length() != 0) {
                    sb.append(s);
                }
            }
        }

        // end element
        sb.append(" </g>");

        return sb.toString();
    }

    public PointF getCenter() {
        return this.center;
    }

    /**
     * @return the degrees
     */
    public float getRotation() {
        return this.rotation;
    }

    public float getScale() {
        return this.scale2;
    }

    /**
     * @return the bounding rect for all the children
     */
    public RectF getChildrenBounds() {
        RectF rect = new RectF();

        // A child whose `getBounds` throws is skipped without notice. With no counted children,
        // the result is the empty rect at the origin.
        for (SvgElement element : getChildren()) {
            try {
                if (element instanceof SvgHiddenElement) {
                    continue;
                }
                rect.union(element.getBounds());
            } catch (Exception e) {
            }
        }
        return rect;
    }

    public String getAttributesString() {
        String retval = "";

        // The removal changes the stored map itself, so any transform read in earlier is gone from
        // this element after the first call.
        if (attributes != null && attributes.size() != 0) {
            // drop any stored transform; getDescription() writes its own
            attributes.remove("transform");

            // check to see if we actually have other attributes.
            if (attributes.size() == 0) {
                return retval;
            }

            // Only the first pair gets a leading space, and every pair a trailing one. Pairs
            // follow the map's iteration order.
            Boolean first = true;
            StringBuffer sb = new StringBuffer();

            Iterator cartIter = attributes.entrySet().iterator();
            while (cartIter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) cartIter.next();
                String key = (String) mEntry.getKey();
                String value = (String) mEntry.getValue();
                if (first) {
                    first = false;
                    sb.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
                } else {
                    sb.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
                }
            }
            retval = sb.toString();
        }
        return retval;
    }

    public SvgGroupSnapshot snapshot() {
        // The snapshot's contents are whatever `SvgGroupSnapshot.capture` records from this group.
        SvgGroupSnapshot snapshot = new SvgGroupSnapshot();
        snapshot.capture(this);
        return snapshot;
    }

    @Override
    public void copyFrom(SvgElement other) {
        // A null or non-group argument is ignored entirely, base fields included.
        if (other == null || !(other instanceof SvgGroupElement)) {
            return;
        }
        super.copyFrom(other);
        SvgGroupElement group = (SvgGroupElement) other;
        this.rotation = group.rotation;
        // The center is copied into a new PointF so the two groups do not share it; the view
        // reference is shared as is.
        this.center = new PointF(group.center.x, group.center.y);
        this.scale2 = group.scale2;
        this.view = group.view;
    }

    @Override
    public RectF getBounds() {
        // The children's bounds are rotated about the origin, translated by the center, then
        // scaled, and only the width and height are kept. The box is then re-centered on the
        // children's center, so the translation has no effect while rotation and scale do. For
        // children 100x50 centered at (200,100) with rotation 90 and scale 1, the result is
        // (175,50)-(225,150).
        RectF rect = getChildrenBounds();

        RectF r = new RectF();
        Matrix m1 = new Matrix();
        m1.postRotate(rotation);
        center.x = rect.centerX();
        center.y = rect.centerY();
        m1.postTranslate(center.x, center.y);
        m1.postScale(scale2, scale2);
        m1.mapRect(r, rect);
        float w = r.width();
        float h = r.height();
        r = new RectF(center.x - w / 2, center.y - h / 2, center.x + w / 2, center.y + h / 2);
        return r;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale2(float scale) {
        this.scale2 = scale;
    }

    @Override
    public boolean isResizable() {
        // The group counts as resizable only when some child reports at least one file path; the
        // collected lists are then discarded.
        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();
        collectFilePaths(filePaths, fileNames);
        return filePaths.size() > 0;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgGroup;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    protected void applyTransform(Canvas canvas) {
        // Canvas operations act on drawing in reverse order, so children are shifted to put the
        // center at the origin, rotated, scaled, and shifted back. Because the scale is uniform,
        // this gives the same result as the SVG transform written by `getDescription`.
        RectF rect = getChildrenBounds();
        PointF center = new PointF(rect.centerX(), rect.centerY());
        canvas.translate(center.x, center.y);
        canvas.scale(scale2, scale2);
        canvas.rotate(rotation);
        canvas.translate(-center.x, -center.y);
    }

    @Override
    public void applyOffset(float offsetX, float offsetY) {
        // Builds a new PointF, so a point returned earlier by `getCenter` is not moved. Every
        // child is shifted by the same offset.
        float x = center.x + offsetX;
        float y = center.y + offsetY;
        center = new PointF(x, y);
        for (SvgElement element : getChildren()) {
            element.applyOffset(offsetX, offsetY);
        }
    }

    @Override
    public boolean collectFilePaths(ArrayList<String> filePaths, ArrayList<String> fileNames) {
        boolean retval = false;
        // Null lists yield false with nothing added.
        if (filePaths == null || fileNames == null) {
            return retval;
        }
        List<SvgElement> sub = getChildren();
        if (sub == null || sub.size() == 0) {
            return retval;
        }
        for (SvgElement child : sub) {
            // Each child fills fresh lists, and its paths are merged only when it reported at
            // least one name.
            ArrayList<String> imageFiles = new ArrayList<>();
            ArrayList<String> imageNames = new ArrayList<>();
            child.collectFilePaths(imageFiles, imageNames);
            if (imageNames.size() > 0) {
                filePaths.addAll(imageFiles);
                fileNames.addAll(imageNames);
            }
        }
        // True whenever `fileNames` is non-empty after the loop, including entries the caller put
        // there before the call.
        if (fileNames.size() > 0) {
            retval = true;
        }
        return retval;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawChildren(canvas, false);
    }

    protected void drawChildren(Canvas canvas, boolean isMask) {
        // A non-editable group draws nothing. Save and restore keep the group transform from
        // leaking onto later drawing.
        if (!isEditable())
            return;
        canvas.save();
        applyTransform(canvas);
        for (SvgElement element : getChildren()) {
            // Each child is drawn with its selected flag off, and the flag is put back afterward.
            boolean isSelected = element.isSelected();
            element.setSelected(false);
            // In mask mode, image-style children are cast to `SvgImageElement` and drawn with
            // their mask paint; every other child draws normally.
            if (element.getShapeDrawStyle() == ShapeDrawStyle.Image) {
                if (isMask) {
                    ((SvgImageElement) element).drawWithPaint(canvas, element.getMaskPaint());
                } else {
                    element.onDraw(canvas);
                }
            } else {
                element.onDraw(canvas);
            }
            element.setSelected(isSelected);
        }
        canvas.restore();
    }
}
