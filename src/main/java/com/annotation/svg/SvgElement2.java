/*
 * Abstract base for SVG annotation elements. It holds per-element flags (visibility, order,
 * selection, lock, deletion, undo type, revision) and a page element, and leaves bounds to
 * subclasses, which containsPoint uses for hit testing.
 */
package com.annotation.svg;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.BinderPageElement;

import java.util.ArrayList;

public abstract class SvgElement2 implements Cloneable{
    public enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate
    }


    protected BinderPageElement pageElement = null;
    //property

    private int revision;

    // 元素是否可见
    private boolean visible = false;
    private int order = 0;
    // 是否被选中
    private boolean selected = false;
    // 是否被锁定
    private boolean locked = false;
    // 是否已被删除
    private boolean deleted = false;
    // 撤销动作的类型
    private UndoType undoType;



    /**
     * Copies every state field. pageElement is copied by reference, so both elements then point to
     * the same page element.
     */
    public void copyFrom(SvgElement2 otherElement) {
        this.visible = otherElement.visible;
        this.order = otherElement.order;
        this.selected = otherElement.selected;
        this.locked = otherElement.locked;
        this.deleted = otherElement.deleted;
        this.undoType = otherElement.undoType;
        this.pageElement = otherElement.pageElement;
        this.revision = otherElement.revision;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares pageElement with this element.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }



    public BinderPageElement getPageElement() {
        return pageElement;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Hit-tests against the subclass's getBounds rectangle. A null point is never inside.
     */
    public boolean containsPoint(PointF point) {
        if (point == null) {
            return false;
        }
        RectF bounds = getBounds();
        if (bounds.contains(point.x, point.y)) {
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    abstract public RectF getBounds ();

    public boolean isResizable () {
        return false;
    }

    /**
     * Default for elements with no backing file: it adds nothing to either list and returns false.
     */
    public boolean collectFilePaths(ArrayList<String> aResourcenames, ArrayList<String> aPaths) {
        return false;
    }

}
