// Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a container that hosts the content, a left menu and a right (secondary) menu and shows one menu at a time beside the content, without gestures or animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;

    /** Positions, as the library numbers its pages: menu, content, secondary menu. */
    private static final int POSITION_MENU = 0;
    private static final int POSITION_CONTENT = 1;
    private static final int POSITION_SECONDARY = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;

    private int mode = LEFT;
    private int position = POSITION_CONTENT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;

    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        menuFrame.setVisibility(View.GONE);
        secondaryFrame.setVisibility(View.GONE);
        // The content is added last, so it lies above the menus.
        addView(menuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(secondaryFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int res) {
        secondaryFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, secondaryFrame, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
        // The menus leave the offset free, where the content stays visible.
        ((LayoutParams) menuFrame.getLayoutParams()).rightMargin = offset;
        ((LayoutParams) secondaryFrame.getLayoutParams()).leftMargin = offset;
        requestLayout();
    }

    /** Kept for the library's API; the menus here do not scroll. */
    public void setBehindScrollScale(float scale) {
    }

    /** Kept for the library's API; without animation there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    /** Kept for the library's API; this stand-in opens and closes only through its calls, not by touch. */
    public void setTouchModeAbove(int mode) {
    }

    /** Kept for the library's API, as setTouchModeAbove. */
    public void setTouchModeMarginLimits(int left, int top, int right, int bottom) {
    }

    /** Kept for the library's API, as setTouchModeAbove. */
    public void removeTouchModeMarginLimits() {
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int res) {
        this.shadowDrawable = ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int res) {
        this.secondaryShadowDrawable = ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.openListener = listener;
    }

    /** The library's own spelling. */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        this.secondaryOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /** True while either menu is showing. */
    public boolean isMenuShowing() {
        return position == POSITION_MENU || position == POSITION_SECONDARY;
    }

    public boolean isSecondaryMenuShowing() {
        return position == POSITION_SECONDARY;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    public void showMenu(boolean animate) {
        setPosition(POSITION_MENU);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        // Only the LEFT_RIGHT mode has a secondary menu.
        if (mode == LEFT_RIGHT) {
            setPosition(POSITION_SECONDARY);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        setPosition(POSITION_CONTENT);
    }

    private void setPosition(int newPosition) {
        if (newPosition == position) {
            return;
        }
        position = newPosition;
        menuFrame.setVisibility(position == POSITION_MENU ? View.VISIBLE : View.GONE);
        secondaryFrame.setVisibility(position == POSITION_SECONDARY ? View.VISIBLE : View.GONE);
        placeContent();
        // As in the library: the open or close listener first, then opened once a menu shows.
        if (position == POSITION_MENU) {
            if (openListener != null) {
                openListener.onOpen();
            }
        } else if (position == POSITION_SECONDARY) {
            if (secondaryOpenListener != null) {
                secondaryOpenListener.onOpen();
            }
        } else if (closeListener != null) {
            closeListener.onClose();
        }
        if (position != POSITION_CONTENT && openedListener != null) {
            openedListener.onOpened();
        }
    }

    /** Moves the content aside so that only the behind offset of it shows next to the open menu. */
    private void placeContent() {
        int shift = Math.max(getWidth() - behindOffset, 0);
        boolean menuOnRight = mode == RIGHT;
        if (position == POSITION_MENU) {
            contentFrame.setTranslationX(menuOnRight ? -shift : shift);
        } else if (position == POSITION_SECONDARY) {
            contentFrame.setTranslationX(-shift);
        } else {
            contentFrame.setTranslationX(0);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeContent();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow falls on the menu side of the content's edge.
        int edge = (int) contentFrame.getTranslationX();
        if (position == POSITION_MENU && shadowDrawable != null && mode != RIGHT) {
            shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadowDrawable.draw(canvas);
        } else if (position == POSITION_SECONDARY && secondaryShadowDrawable != null) {
            int right = getWidth() + edge;
            secondaryShadowDrawable.setBounds(right, 0, right + shadowWidth, getHeight());
            secondaryShadowDrawable.draw(canvas);
        }
    }
}
