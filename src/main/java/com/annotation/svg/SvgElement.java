/*
 * Holds the shared state and default behaviour of one annotation shape: stroke and fill settings,
 * a style parsed from an SVG style string, an optional path, child elements and a parent link.
 * Colour getters prefer an explicitly set value and fall back to the parsed style, and the paint
 * factories and getBounds build on those getters. Hiding, callbacks, copying and completion
 * recurse down through children, while id and hidden lookups walk up through parents. The geometry
 * hooks applyOffset, onDraw and invalidate do nothing here, so moving, drawing and path-based
 * bounds rely on subclass overrides, and moves are limited by the drawable rectangle kept in
 * AnnotationDataMgr.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for SVG element.
 */
public abstract class SvgElement extends SvgElement2 implements Serializable {

    /**
     * Handle sizes are in unscaled units; drawing and the invalidate rectangle multiply them by
     * scale, while hit-testing in selectHandleAt does not.
     */
    private static int handleStrokeWidth = 2;
    protected static int handleRadius = 16;
    private static int handleInnerRadius = 10;

    /**
     * Unique id.
     */
    private String uniqueId;

    /**
     * Label.
     */
    private String label;

    /**
     * SVG style object.
     */
    private SvgStyle style;

    /**
     * Element shape.
     */
    protected Path path;

    /**
     * Bounds of element;
     */
    private RectF cachedBounds;

    /**
     * Stroke color of element.
     */
    private Integer strokeColor;

    /**
     * Stroke opacity value, range is [0, 255].
     */
    private Integer opacity = 255;

    /**
     * Style of stroke.
     */
    private Paint.Cap strokeCap = Paint.Cap.ROUND;

    /**
     * Stroke line width.
     */
    private float strokeWidth = 2.0f;

    /**
     * Fill color of element.
     * Not pure null value means fill the inner area of shape with solid color.
     */
    private Integer fillColor;

    /**
     * Locked flag.
     */
    private boolean locked2 = false;

    /**
     * Scaling value.
     */
    private float scale = 1.0f;

    /**
     * Attributes of Svg element.
     */
    protected Map<String, String> attributes = null;

    /**
     * Parent
     */
    private SvgGroupElement parent = null;

    /**
     * Paint for mask.
     */
    protected Paint maskPaint;

    /**
     * Highlight paint.
     */
    protected Paint highlightPaint;

    /**
     * Whether this element is hidden.
     * Element is shown default.
     */
    private Boolean hidden = false;

    /**
     * Decorations
     */
    protected ElementDecoration decoration;

    /**
     * Only set for groups; copyFrom casts this to SvgGroupElement when giving copied children
     * their parent.
     */
    private List<SvgElement> children = null;

    /**
     * One Paint reused for every handle circle; drawHandles resets style, colour and width before
     * each circle.
     */
    private Paint handlePaint = new Paint();
    private Paint pathPaint = new Paint();

    /**
     * Set by selectHandleAt to the matched object from getHandlePoints, for subclasses to move.
     */
    protected PointF selectedPoint;

    protected ModelCallback callback;

    public Integer getOpacity() {
        return opacity;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    /**
     * An explicit stroke colour wins; otherwise the style's "stroke" entry is parsed, and null
     * means the element has no stroke at all.
     */
    public Integer getStrokeColor() {
        if (strokeColor != null) {
            return strokeColor;
        } else if (style != null) {
            return style.getColor("stroke");
        }
        return null;
    }

    /**
     * Returns null when there is no stroke colour, so callers must skip stroking. Alpha is set
     * after the colour because setColor would otherwise replace it with the colour's own alpha.
     */
    Paint createStrokePaint() {
        Integer strokeColor = getStrokeColor();
        if (strokeColor != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(opacity);
            paint.setStrokeCap(strokeCap);
            return paint;
        }
        return null;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public SvgStyle getStyle() {
        return style;
    }

    public ElementDecoration getDecoration() {
        return decoration;
    }

    /**
     * Walks up the parents until an id is found, so a child without its own id reports its group's
     * id and compares equal to it.
     */
    public String getUniqueId() {
        if (uniqueId == null && getParent() != null) {
            return getParent().getUniqueId();
        }
        return uniqueId;
    }

    public boolean isWithinDrawableArea() {
        return isInsideDrawableRect(getBounds());
    }

    /**
     * Shape style of element.
     *
     * @return {@link ShapeDrawStyle}
     */
    public abstract ShapeDrawStyle getShapeDrawStyle();

    /**
     * Make a copy from source SvgElement object.
     *
     * @param source Source SvgElement object
     */
    public void copyFrom(SvgElement source) {
        // Style, path and cachedBounds are shared with the source, not copied, so changing the
        // path object changes both elements; children, attributes and decoration get fresh copies.
        // Parent, scale and callback are not copied.
        super.copyFrom(source);
        label = source.label;
        uniqueId = source.uniqueId;
        style = source.style;
        cachedBounds = source.cachedBounds;
        strokeColor = source.strokeColor;
        opacity = source.opacity;
        strokeCap = source.strokeCap;
        strokeWidth = source.strokeWidth;
        fillColor = source.fillColor;
        path = source.path;
        locked2 = source.locked2;
        if (source.children != null) {
            children = new ArrayList<>();
            for (SvgElement child : source.children) {
                SvgElement copyChild = child.copyElement();
                // Each copied child points at this element as its group, not at the source.
                copyChild.setParent((SvgGroupElement) this);
                children.add(copyChild);
            }
        }
        if (source.attributes != null) {
            attributes = new HashMap<>(source.attributes);
        } else {
            attributes = null;
        }
        hidden = source.hidden;
        if (source.decoration != null) {
            try {
                // If cloning fails the error is only logged and decoration keeps whatever value
                // this object already had.
                decoration = (ElementDecoration) source.decoration.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields one by one, then copyFrom replaces children, attributes and
        // decoration with independent copies.
        SvgElement copy = (SvgElement) super.clone();
        if (copy != null) {
            copy.copyFrom(this);
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SvgElement)) {
            return false;
        }
        // An element without an id, on itself or through its parents, never equals anything, not
        // even itself.
        if (getUniqueId() == null) {
            return false;
        }

        return o != null && getUniqueId().equals(((SvgElement) o).getUniqueId());
    }

    public SvgGroupElement getParent() {
        return parent;
    }

    public ElementType getType() {
        return ElementType.svgPath;
    }

    public boolean isEditable() {
        // Locked elements report as not editable, whether selected or not.
        return !locked2;
    }

    /**
     * Returns null instead of throwing when cloning is not supported, so callers must check the
     * result.
     */
    public SvgElement copyElement() {
        try {
            return (SvgElement) this.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
            return null;
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Created on first use and then reused: a gray fill at alpha 127, roughly half transparent.
     */
    protected Paint getMaskPaint() {
        if (maskPaint == null) {
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(Color.GRAY);
            maskPaint.setAlpha(127);
        }
        return maskPaint;
    }

    /**
     * Grows the rounded-out bounds by the scaled handle radius plus one pixel so handles drawn at
     * the edge are repainted; with scale 1.5 the inset is round(16 * 1.5) + 1 = 25.
     */
    public Rect getInvalidateRect() {
        Rect frame = new Rect();
        getBounds().roundOut(frame);
        int inset = Math.round(handleRadius * scale) + 1;
        frame.left -= inset;
        frame.top -= inset;
        frame.right += inset;
        frame.bottom += inset;

        return frame;
    }

    /**
     * Hidden if this element or any ancestor is hidden, checked by recursing up the parent chain.
     */
    public Boolean isHiddenInHierarchy() {
        if (getParent() != null) {
            return hidden || getParent().isHiddenInHierarchy();
        } else {
            return hidden;
        }
    }

    public boolean isContainer() {
        return false;
    }

    public boolean isDrawable() {
        return true;
    }

    public List<SvgElement> getChildren() {
        return children;
    }

    public String getTypeName() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + getType();
    }

    static public enum ElementType {
        svgGroup,
        svgPath,
        svgRect,
        svgCircle,
        svgEllipse,
        svgLine,
        svgPolyline,
        svgPolygon,
        svgText,
        svgImage,
        svgAudio
    };

    public Integer getFillColor() {
        if (fillColor != null) {
            return fillColor;
        } else if (style != null) {
            return style.getColor("fill");
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.CYAN);
        }
        return highlightPaint;
    }

    /**
     * Pushes the same flag down to every descendant, so showing a group also shows children that
     * were hidden on their own.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (getChildren() != null) {
            for (SvgElement child : children) {
                child.setHidden(hidden);
            }
        }
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStyle(String style) {
        this.style = new SvgStyle(style);
    }

    /**
     * The move is applied first and undone if the new bounds leave the drawable area, so an
     * element either moves by the full offset or stays put.
     */
    public void translate(float xOffset, float yOffset) {
        applyOffset(xOffset, yOffset);

        if (!isWithinDrawableArea()) {
            applyOffset(-xOffset, -yOffset);
        }
    }

    public static class SvgStyle implements Serializable {
        HashMap<String, String> properties = new HashMap<String, String>();

        /**
         * Parses "#rgb", "#rrggbb", "rgb(r,g,b)" and "rgba(r,g,b,a)" values; anything else, or a
         * value that fails to parse, gives null. For "rgb(10, 20, 30)" the spaces are removed and
         * the result is 0x0A141E with alpha forced to 255.
         */
        public Integer getColor(String key) {
            String val = properties.get(key);
            if (val == null) {
                return null;
            }
            else if (val.startsWith("#")) {
                try {
                    String hex = val.substring(1);
                    if (hex.length() == 3) {
                        // Three-digit form doubles each digit, so "#f08" becomes "ff0088" before
                        // parsing.
                        hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                                + hex.charAt(2) + hex.charAt(2);
                    }
                    // Hex values above 7fffffff do not fit in an int, so parseInt throws and null
                    // is returned.
                    int value = Integer.parseInt(hex, 16);
                    return toArgb(value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            else if (val.startsWith("rgb(")) {
                String data = val.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                int r, g, b;
                try {
                    String [] rgbs = data.split(",");
                    if (rgbs.length != 3) {
                        return null;
                    }
                    r = Integer.parseInt(rgbs[0], 10);
                    g = Integer.parseInt(rgbs[1], 10);
                    b = Integer.parseInt(rgbs[2], 10);
                    int value = r << 16 | g << 8 | b;
                    return toArgb(value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            else if (val.startsWith("rgba(")) {
                // Because "rgba(" does not start with "rgb(", rgba values reach this branch. The
                // alpha is read as an integer from 0 to 255; a fraction such as "0.5" fails to
                // parse and gives null.
                String data = val.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                int r, g, b, a;
                try {
                    String [] rgbas = data.split(",");
                    if (rgbas.length != 4) {
                        return null;
                    }
                    r = Integer.parseInt(rgbas[0], 10);
                    g = Integer.parseInt(rgbas[1], 10);
                    b = Integer.parseInt(rgbas[2], 10);
                    a = Integer.parseInt(rgbas[3], 10);
                    return a << 24 | r << 16 | g << 8 | b;
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            return null;
        }

        public String getProperty(String name) {
            return properties.get(name);
        }

        /**
         * Splits "name:value" pairs on ";", falling back to "=" as separator; a pair that does not
         * split into exactly two parts is dropped, and a later duplicate name overwrites an
         * earlier one. For "fill:#fff; stroke=red" both entries are kept, while a value holding a
         * colon is lost.
         */
        private SvgStyle(String value) {
            if (value == null) {
                return;
            }

            String[] pairs = value.split(";");
            String[] pair;

            for (String pairString : pairs) {
                pair = pairString.split(":");
                if (pair.length == 2) {
                    properties.put(pair[0].trim(), pair[1].trim());
                }
                else {
                    pair = pairString.split("=");
                    if (pair.length == 2) {
                        properties.put(pair[0].trim(), pair[1].trim());
                    }
                }
            }
        }

        private Integer toArgb(int value) {
            // A parsed value with a zero alpha byte is treated as opaque by adding alpha 255;
            // values that already carry alpha pass through.
            if ((value & 0xff000000) == 0) {
                return value | Color.argb(255, 0, 0, 0);
            }

            return value;
        }

        /**
         * Alpha is dropped, and a null colour is written as black.
         */
        public static String toRgbString(Integer color) {
            if (null == color) {
                return "rgb(0,0,0)";
            }

            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            return String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

    }

    public void onMove(float distanceX, float distanceY) {
    }

    public void onDraw(Canvas canvas) {
    }

    public void applyOffset(float dx, float dy) {
    }

    public void invalidate() {
    }

    public void onReset() {
    }

    /** The paint of the element's frame, or null when it has none. */
    protected Paint getBorderPaint() {
        return null;
    }

    /** The element as SVG markup. */
    public String toSvgString() {
        return getDescription();
    }

    /** The style attribute followed by a space, or "" when the element has no style. */
    public String getStyleAttributes() {
        // Entries come out in HashMap order, so the property order in the output is not fixed; the
        // trailing space lets the result be placed directly before the next attribute.
        if (style == null || style.properties.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("style=\"");
        for (Map.Entry<String, String> property : style.properties.entrySet()) {
            sb.append(property.getKey()).append(':').append(property.getValue()).append(';');
        }
        return sb.append("\" ").toString();
    }

    public void translateBy(float x, float y) {
        applyOffset(x, y);
    }

    /** Draws the element itself, without handles or highlight. */
    public void drawElement(Canvas canvas) {
        onDraw(canvas);
    }

    /** The caption of the element's label: 60 signature, 70 initials, 0 none. */
    public int getLabelType() {
        return 0;
    }

    public int getHandleCount() {
        return 0;
    }

    public List<PointF> getHandlePoints() {
        return null;
    }

    /**
     * Handles are drawn after the shape so they stay on top of it.
     */
    public void draw(Canvas canvas) {
        onDraw(canvas);
        drawHandles(canvas);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public RectF getBounds() {
        // When there is no path, invalidate runs first so an override that builds the path can
        // supply it; the base invalidate does nothing and the bounds stay empty.
        if (path == null) {
            invalidate();
        }

        RectF bounds = new RectF();

        if (path != null) {
            path.computeBounds(bounds, true);
        }

        // A stroked element grows by the full stroke width on every side: path bounds 10..20 with
        // width 2 become 8..22.
        if (getStrokeColor() != null) {
            bounds.inset(-strokeWidth, -strokeWidth);
        }
        return bounds;
    }

    public boolean containsPoint(float x, float y) {
        RectF rectF = getBounds();
        return rectF.contains(x, y);
    }

    /**
     * Tests handles in list order and picks the first within 2 * handleRadius (32 units, ignoring
     * scale) of the point.
     */
    public boolean selectHandleAt(PointF point) {
        List<PointF> handles = getHandlePoints();
        if (handles != null) {
            for (PointF p : handles) {
                if (distance(point, p) <= 2 * handleRadius) {
                    selectedPoint = p;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Three concentric circles per handle, each painted over the previous one: a blue ring at the
     * full radius, a white disc inset by the ring width, then a blue centre dot.
     */
    protected void drawHandles(Canvas canvas) {
        List<PointF> handles = getHandlePoints();
        if (handles != null) {
            for (PointF p : handles) {
                handlePaint.setAntiAlias(true);
                handlePaint.setAlpha(200);
                handlePaint.setStyle(Paint.Style.STROKE);
                handlePaint.setColor(Color.BLUE);
                handlePaint.setStrokeWidth(handleStrokeWidth * scale);
                canvas.drawCircle(p.x, p.y, handleRadius * scale, handlePaint);


                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, (handleRadius - handleStrokeWidth) * scale, handlePaint);

                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.BLUE);
                canvas.drawCircle(p.x, p.y, handleInnerRadius * scale, handlePaint);
            }
        }
    }

    public void setParent(SvgGroupElement parent) {
        this.parent = parent;
    }

    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    /**
     * The cached bounds come from getBounds and so include the stroke inset; clearing the path
     * empties the cache but keeps the object.
     */
    public void setPath(Path path) {
        this.path = path;
        if (path != null) {
            if (cachedBounds == null) {
                cachedBounds = new RectF();
            }
            cachedBounds.set(getBounds());
        } else if (cachedBounds != null) {
            cachedBounds.setEmpty();
        }
    }

    /**
     * Unlike the stroke paint, no opacity is applied here, so the fill uses the colour's own
     * alpha.
     */
    Paint createFillPaint() {
        Integer fillColor = getFillColor();
        if (fillColor != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            return paint;
        }
        return null;
    }

    /**
     * scale must not be 0, since the next call divides by the current value; with width 2 and
     * scale going from 1 to 1.5, the width becomes 3.
     */
    public void setScale(float scale) {
        // strokeWidth follows the current scale, so calling setScale(2) twice gives twice the
        // original width.
        strokeWidth = strokeWidth / this.scale * scale;
        this.scale = scale;
    }

    public void moveTo(float targetX, float targetY, boolean endMove) {
        applyOffset(targetX, targetY);
    }

    //
    // Helper methods
    //

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Passes the same callback down to every descendant.
     */
    public void setCallback(ModelCallback callback) {
        this.callback = callback;
        if (children != null) {
            for (SvgElement e : children) {
                e.setCallback(callback);
            }
        }
    }

    private int completedCount = 0;
    /**
     * Leaves complete at once; a group completes only after each child has reported completion.
     * With three children, completion fires when the shared counter reaches 3, and calling again
     * resets it. A child error is only logged and not counted.
     */
    public void runOnChildren(final Interactor.Callback<Void> completion) {
        if(children != null && children.size() > 0) {
            completedCount = 0;
            for (SvgElement e : children) {
                e.runOnChildren(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        completedCount++;
                        if(completedCount == children.size()) {
                            completion.onCompleted(null);
                        }
                    }
                    @Override
                    public void onError(int errorCode, String s) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + s + "]");
                    }
                });
            }
        }else{
            completion.onCompleted(null);
        }


    }

    /**
     * Visibility depends on the sign stage: stage 1 shows the element when the signee is unknown
     * or is the assignee, stage 2 only when the signee is the current signee, stage 3 never, and
     * any other stage always.
     */
    protected boolean isVisibleToSigner(String signeeId) {
        boolean visible = true;
        if(AnnotationDataMgr.getInstance().getSignStage() == 1) {
            UserObject assignee = AnnotationDataMgr.getInstance().getAssignee();
            UserObject signeeObj = AnnotationDataMgr.getInstance().getSignee(signeeId);
            if(signeeObj == null) {
                return true;
            }else if(assignee != null){
                visible = assignee.equals(signeeObj);
            }else{
                visible = false;
            }
        }else if(AnnotationDataMgr.getInstance().getSignStage() == 3) {
            visible = false;
        } else if(AnnotationDataMgr.getInstance().getSignStage() == 2) {
            UserObject currentSignee = AnnotationDataMgr.getInstance().getCurrentSignee();
            UserObject signeeObj = AnnotationDataMgr.getInstance().getSignee(signeeId);
            if(signeeObj == null || currentSignee == null){
                visible = false;
            }else{
                visible = currentSignee.equals(signeeObj);
            }
        }
        return visible;
    }

    /**
     * With no drawable rectangle every rectangle is accepted; otherwise it must lie fully inside.
     */
    protected boolean isInsideDrawableRect(RectF rectF) {
        return (AnnotationDataMgr.getInstance().getDrawableRectF() == null
                || (AnnotationDataMgr.getInstance().getDrawableRectF().contains(rectF)));
    }

}
