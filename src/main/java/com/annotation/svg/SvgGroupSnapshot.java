package com.annotation.svg;

/**
 * A group as it was at one moment (its transform and copies of its children), kept for undo.
 */
public class SvgGroupSnapshot {
    private SvgGroupElement state;

    public void capture(SvgGroupElement group) {
        state = (SvgGroupElement) group.copyElement();
    }
}
