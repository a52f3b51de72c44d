/*
 * Places the non-GONE children at equal angles along an arc. Each child's centre sits axisRadius
 * away from a centre point that ArcPosition's origin values put on the layout. setArc, setRadius
 * and setAxisRadius change that geometry and request a new layout. onMeasure sizes the layout from
 * the arc and radius, and onLayout does the placing.
 */
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ArcPosition;

/**
 * Lays its visible children out evenly along an arc around one corner or edge of the layout.
 * radius is the extent of the arc area and axisRadius the distance of each child's centre from
 * the arc's centre.
 */
public class ArcLayout extends ViewGroup {

    public ArcPosition arc = ArcPosition.LEFT;
    public int radius;
    public int axisRadius;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 144 and 104 are dp converted to pixels: on a density-2 screen, radius is 288 px and
        // axisRadius is 208 px.
        radius = (int) (144 * density);
        axisRadius = (int) (104 * density);
    }

    public void setArc(ArcPosition arc) {
        this.arc = arc;
        requestLayout();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setAxisRadius(int axisRadius) {
        this.axisRadius = axisRadius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get no limit, so each measures at the size it wants; the parent's specs play no
        // part in this layout's own size.
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(arc.size(arc.originX, radius), arc.size(arc.originY, radius));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When every child is GONE the placing loop skips them all, so a visible count of 0 is
        // never used as a divisor.
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visible++;
            }
        }
        // The origin values scale the width and height into the arc's centre point.
        float centerX = arc.originX * (r - l);
        float centerY = arc.originY * (b - t);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Each child sits in the middle of its equal share of the sweep.
            double angle = Math.toRadians(arc.startAngle + arc.sweepAngle * (index + 0.5) / visible);
            // Screen y grows downward, so the sine is subtracted to make larger angles point up.
            // With start 0, sweep 90 and three children, the angles are 15°, 45° and 75°.
            int x = (int) (centerX + axisRadius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = (int) (centerY - axisRadius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            index++;
        }
    }
}
