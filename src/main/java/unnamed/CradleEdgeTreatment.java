/*
 * Draws an edge as a straight line with a circular cut-out around a circle of fabDiameter plus
 * margins, centred at offset plus horizontalOffset. getEdgePath reads the public fields on every
 * call, so changing fabDiameter or horizontalOffset takes effect on the next draw. The path runs
 * straight to the cradle, through a rounded corner, the cradle arc and a second corner, then on to
 * the full width.
 */
package unnamed;

import androidx.annotation.NonNull;

public class CradleEdgeTreatment extends EdgeTreatment implements Cloneable {
    /**
     * Stays zero until it is set from outside; while it is zero, the edge has no cradle.
     */
    public float fabDiameter;
    public float fabMargin;
    public float roundedCornerRadius;
    public float cradleVerticalOffset;
    public float horizontalOffset;

    public CradleEdgeTreatment(
            final float fabMargin,
            final float roundedCornerRadius,
            final float cradleVerticalOffset) {

        this.fabMargin = fabMargin;
        this.roundedCornerRadius = roundedCornerRadius;
        this.cradleVerticalOffset = cradleVerticalOffset;

        // The fields are assigned before this check, but a negative offset still aborts
        // construction. An offset of zero is accepted.
        if (cradleVerticalOffset < 0) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }

        horizontalOffset = 0;
    }

    @Override
    public void getEdgePath(
            final float width,
            final float offset,
            final float interpolation,
            @NonNull final PathBuilder path) {

        // With no FAB diameter, the edge is drawn straight with no cradle.
        if (fabDiameter == 0) {
            path.lineTo(width, 0);
            return;
        }

        // The margin is added on both sides: a diameter of 56 and a margin of 5 give 66, so the
        // circle radius is 33.
        final float diameter = fabDiameter + fabMargin * 2;
        final float circleRadius = diameter / 2f;

        // Interpolation scales both the corner radius and the cradle offset; at 0 the corners
        // vanish.
        final float roundedCornerOffset = roundedCornerRadius * interpolation;
        // horizontalOffset, zero from the constructor, shifts the cradle's centre away from the
        // offset the caller passes.
        final float currentWidth = offset + horizontalOffset;
        final float verticalOffset = BundleBuilder.combine(
                1.0F, interpolation, circleRadius, cradleVerticalOffset * interpolation);

        // At or past a ratio of 1, the circle no longer dips below the edge, so a straight line is
        // drawn. This guard also keeps the sqrt argument non-negative while roundedCornerOffset is
        // non-negative.
        if (verticalOffset / circleRadius >= 1) {
            path.lineTo(width, 0);
            return;
        }

        final float arcY = circleRadius + roundedCornerOffset;
        final float roundingZoneY = verticalOffset + roundedCornerOffset;

        // This is the horizontal half-width where the corner arcs meet the circle. For example,
        // circleRadius 10, roundedCornerOffset 2 and verticalOffset 4 give sqrt(144 - 36), about
        // 10.39.
        final float arcX = (float) Math.sqrt(arcY * arcY - roundingZoneY * roundingZoneY);

        final float startX = currentWidth - arcX;
        final float endX = currentWidth + arcX;

        // With the numbers above, atan(10.39 / 6) is about 60 degrees, so sweepAngle is 30.
        final float arcTheta = (float) Math.toDegrees(Math.atan(arcX / roundingZoneY));
        final float sweepAngle = 90 - arcTheta;

        path.lineTo(startX, 0);

        final float cornerDiameter = roundedCornerOffset * 2f;

        // The first corner sweeps arcTheta from 270 degrees, so it runs from 270 to 330 with the
        // example numbers.
        path.arcTo(
                startX - roundedCornerOffset,
                0,
                startX + roundedCornerOffset,
                cornerDiameter,
                270.0F,
                arcTheta);

        // The cradle arc starts at 180 - sweepAngle and sweeps sweepAngle * 2 - 180. With the
        // example numbers, it starts at 150 and sweeps -120.
        path.arcTo(
                currentWidth - circleRadius,
                -circleRadius - verticalOffset,
                currentWidth + circleRadius,
                circleRadius - verticalOffset,
                180.0F - sweepAngle,
                sweepAngle * 2.0F - 180.0F);

        // The second corner starts at 270 - arcTheta and sweeps arcTheta, ending at 270 and
        // mirroring the first corner; with the example numbers, that is 240 to 270.
        path.arcTo(endX - roundedCornerOffset, 0, endX + roundedCornerOffset, cornerDiameter, 270 - arcTheta,
                arcTheta);

        path.lineTo(width, 0);
    }
}
