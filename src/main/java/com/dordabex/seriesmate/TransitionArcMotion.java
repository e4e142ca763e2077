/*
 * PathMotion for transitions that moves a view along a curve bowed sideways, by arcHeight pixels,
 * away from the straight line between start and end.
 */
package com.dordabex.seriesmate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.os.Build;
import android.transition.PathMotion;
import android.util.AttributeSet;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionArcMotion extends PathMotion{
    private float arcHeight;
    private static int defaultArcHeight = 500;

    /**
     * This constructor leaves arcHeight at 0, so the control point stays at the midpoint and the
     * path is straight.
     */
    public TransitionArcMotion() {
    }

    @Override
    public Path getPath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);

        float ex;
        float ey;
        float cx;
        float cy;

        ex = endX - startX;
        ey = endY - startY;

        cx = startX + (ex / 2);
        cy = startY + (ey / 2);


        // The direction from start to midpoint, minus 90 degrees, gives a perpendicular. For start
        // (0,0) and end (100,0) the angle is -90 degrees, so with arcHeight 500 the control point
        // moves from (50,0) to (50,-500).
        double angle = Math.toDegrees(Math.atan2(cy - startY, cx - startX)) - 90;
        angle = Math.toRadians(angle);

        cx = (float) (cx + arcHeight * Math.cos(angle));
        cy = (float) (cy + arcHeight * Math.sin(angle));

        // Keep the x positions of the control points from going negative
        if (startX < 0) {
            startX = 0;
        }

        if (cx < 0) {
            cx = 0;
        }

        path.cubicTo(startX,startY,cx,cy,endX,endY);


        return path;
    }

    public TransitionArcMotion(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.shadowAttr);

        // Index 0 of the styled attributes sets the bow height; it falls back to 500 when the
        // attribute is unset.
        arcHeight = a.getInteger(0, defaultArcHeight);

        a.recycle();
    }
} // end TransitionArcMotion
