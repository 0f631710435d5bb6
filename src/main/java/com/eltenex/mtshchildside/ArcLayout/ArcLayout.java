package com.eltenex.mtshchildside.ArcLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import app.util.DeviceUtils;

/**
 * Lays its children, each childSize square, on an arc around its centre from fromDegrees to
 * toDegrees (0 = right, 90 = down, as on screen). Collapsed, the children sit hidden at the
 * centre; expanded, they are shown on the arc.
 */
public class ArcLayout extends ViewGroup {

    public int childSize;
    public float fromDegrees = 270.0f;
    public float toDegrees = 360.0f;
    public boolean expanded = false;
    // gap between neighbouring children on the arc, and margin around the arc
    public int childPadding;
    public int layoutPadding;

    /** ArcMenu hands in the arc and the child size of its own attributes. */
    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childSize = DeviceUtils.dpToPx(48, context);
        childPadding = DeviceUtils.dpToPx(5, context);
        layoutPadding = DeviceUtils.dpToPx(10, context);
    }

    /**
     * Radius that keeps neighbouring children apart, at least twice the child size so that a few
     * children do not crowd the centre.
     */
    public int getRadius() {
        int minRadius = childSize * 2;
        int count = getChildCount();
        float perHalfDegrees = Math.abs(toDegrees - fromDegrees) / (count - 1) / 2;
        if (count < 2 || perHalfDegrees <= 0) return minRadius;
        double radius = (childSize + childPadding) / 2.0 / Math.sin(Math.toRadians(perHalfDegrees));
        return (int) Math.max(radius, minRadius);
    }

    /** Angle of child i; a single child sits in the middle of the arc. */
    public float getChildDegrees(int i) {
        int count = getChildCount();
        if (count < 2) return (fromDegrees + toDegrees) / 2;
        return fromDegrees + i * (toDegrees - fromDegrees) / (count - 1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getRadius() * 2 + childSize + layoutPadding * 2;
        setMeasuredDimension(size, size);
        int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int radius = expanded ? getRadius() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            double rad = Math.toRadians(getChildDegrees(i));
            int x = centerX + (int) (radius * Math.cos(rad)) - childSize / 2;
            int y = centerY + (int) (radius * Math.sin(rad)) - childSize / 2;
            getChildAt(i).layout(x, y, x + childSize, y + childSize);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        child.setVisibility(expanded ? VISIBLE : INVISIBLE);
        super.addView(child, index, params);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setArc(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        requestLayout();
    }

    public int getChildSize() {
        return childSize;
    }

    public void setChildSize(int size) {
        childSize = size;
        requestLayout();
    }

    /**
     * Expands when collapsed and collapses when expanded; with animate the children move between
     * the centre and the arc over 300 ms.
     */
    public void switchState(boolean animate) {
        expanded = !expanded;
        int count = getChildCount();
        if (!animate || count == 0) {
            applyState();
            return;
        }
        if (expanded) applyState();
        int radius = getRadius();
        for (int i = 0; i < count; i++) {
            double rad = Math.toRadians(getChildDegrees(i));
            float dx = (float) (-radius * Math.cos(rad));
            float dy = (float) (-radius * Math.sin(rad));
            // expanding: from the centre to the (already laid out) arc place; collapsing: from
            // the arc place to the centre, the layout following when the last one ends
            Animation animation = expanded ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy);
            animation.setDuration(300);
            animation.setFillAfter(!expanded);
            animation.setInterpolator(expanded ? new DecelerateInterpolator() : new AccelerateInterpolator());
            if (!expanded && i == count - 1) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!expanded) applyState();
                            }
                        });
                    }
                });
            }
            getChildAt(i).startAnimation(animation);
        }
    }

    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
            child.setVisibility(expanded ? VISIBLE : INVISIBLE);
        }
        requestLayout();
    }
}
