/*
 * Lays out children like a LinearLayout while drawing a divider drawable between them. The
 * constructor reads divider, showDividers and dividerPadding from the style given by defStyleAttr.
 * measureChildWithMargins sets child margins to the divider's size so the gaps exist, and onDraw
 * paints the drawable into those gaps for the current orientation. Both passes ask
 * hasDividerBeforeChild, which answers true only when the middle flag is set and the child is
 * neither the first index nor the child count. So dividers appear only between children, never
 * before the first or after the last.
 */
package com.sytalor.im.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Analagous to the stock LinearLayout but with support for drawing dividers
 * between items as appropriate.
 */
class DividerLinearLayout extends LinearLayout {
    private static final int SHOW_DIVIDER_NONE = 0x0;
    private static final int SHOW_DIVIDER_BEGINNING = 0x1;
    private static final int SHOW_DIVIDER_MIDDLE = 0x2;

    private Drawable divider;
    private int showDividers;
    private int dividerWidth;
    private int dividerHeight;
    private int dividerPadding;

    /**
     * Read back by index in the constructor: 0 divider, 1 showDividers, 2 dividerPadding.
     */
    private static final int[] DIVIDER_ATTRS = new int[] {
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding};

    public DividerLinearLayout(Context context,
                               int defStyleAttr) {
        super(context);

        // With a null AttributeSet the values come only from the defStyleAttr style. The
        // TypedArray is recycled after the three reads.
        TypedArray a = context.obtainStyledAttributes(null, DIVIDER_ATTRS, defStyleAttr, 0);
        setDividerDrawable(a.getDrawable(0));
        dividerPadding = a.getDimensionPixelSize(2, 0);
        showDividers = a.getInteger(1, SHOW_DIVIDER_NONE);
        a.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again returns early, avoiding a needless relayout.
        if (divider == this.divider) {
            return;
        }

        this.divider = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // With no divider the view is marked as not drawing, so onDraw can be skipped; with one,
        // drawing must be on or the dividers would never be painted.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                           int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // The margin is overwritten with the divider size, not added to it, so a margin from
        // layout XML on that side is replaced. Vertical with dividerHeight 2 gives topMargin 2.
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        if (index == count - 1) {
            if (hasDividerBeforeChild(count)) {
                if (orientation == VERTICAL) {
                    params.bottomMargin = dividerHeight;
                } else {
                    params.rightMargin = dividerWidth;
                }
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalLayoutDividers(canvas);
            } else {
                drawHorizontalLayoutDividers(canvas);
            }
        }
        super.onDraw(canvas);
    }

    private void drawVerticalLayoutDividers(Canvas canvas) {
        // draw the dividers from top to bottom

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (hasDividerBeforeChild(i)) {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child
                        .getLayoutParams();
                // Measurement made topMargin equal to dividerHeight, so top minus that margin puts
                // the divider exactly in the gap above the child.
                final int top = child.getTop() - lp.topMargin;
                drawHorizontalDivider(canvas, top);
            }
        }

        if (hasDividerBeforeChild(count)) {
            // draw the divider after the last child

            final View child = getChildAt(count - 1);
            int bottom = 0;

            if (child == null) {
                // Assume we're following the last child
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    private void drawHorizontalLayoutDividers(Canvas canvas) {
        // draw the dividers from left to right

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (hasDividerBeforeChild(i)) {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getLeft() - lp.leftMargin;
                drawVerticalDivider(canvas, left);
            }
        }

        if (hasDividerBeforeChild(count)) {
            // draw the divider to the right of the last child

            final View child = getChildAt(count - 1);
            int right = 0;

            if (child == null) {
                // Assume we're following the last child
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the width inside padding and dividerPadding: width 300, side padding 10 and
        // dividerPadding 5 give bounds from 15 to 285.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // Spans the height inside padding and dividerPadding, with the width taken from the
        // drawable's intrinsic width.
        divider.setBounds(left, getPaddingTop() + dividerPadding,
                left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    private boolean hasDividerBeforeChild(int childIndex) {
        if (childIndex != 0 && childIndex != getChildCount()
                && (showDividers & SHOW_DIVIDER_MIDDLE) != 0) {


            // Looks back for any earlier child that is not GONE. A visible child preceded only by
            // GONE children gets no divider, which keeps a divider from appearing at the visual
            // start.
            for (int i = childIndex - 1; i >= 0; i--) {

                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
            }
        }
        return false;
    }

}
