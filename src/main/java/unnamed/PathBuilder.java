/*
 * The six-argument arcTo always passes forceMoveTo false, so the path draws a line from its
 * current point to the arc's start instead of starting a new contour.
 */
package unnamed;

import android.graphics.Path;

/**
 * An edge path being built: a Path whose arcTo takes the oval's bounds and draws a line to the arc's
 * start, as Material's ShapePath.addArc does.
 */
public class PathBuilder extends Path {

    public void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        arcTo(left, top, right, bottom, startAngle, sweepAngle, false);
    }
}
