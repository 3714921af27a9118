/*
 * Keeps the list of top-level elements of one image and pushes visibility changes down to each of
 * them.
 */
package com.annotation.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SVG image which contains SVG elements.
 */
public class SvgImage implements Serializable, Cloneable {

    /**
     * A copy-on-write list, so iterating in setHidden while an element is added does not throw;
     * each add copies the whole array.
     */
    private List<SvgElement> elements = new CopyOnWriteArrayList<>();

    public void onScale(float scaleFactor) {

    }

    public void onTranslate(float distance) {

    }

    public void addElement(SvgElement element) {
        elements.add(element);
    }

    /**
     * super.clone is shallow, so the copy shares this same elements list and adding to either
     * image changes both.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public List<SvgElement> getElements() {
        return elements;
    }

    public void setHidden(boolean hidden) {
        for(SvgElement element : elements) {
            element.setHidden(hidden);
        }
    }

}
