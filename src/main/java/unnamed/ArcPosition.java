/*
 * Lists the eight places an arc can sit, each with fixed origin fractions and angles, and sizes
 * the layout from the radius.
 */
package unnamed;

/**
 * Where the arc of an ArcLayout sits: the corner or edge of the layout holding its centre
 * (originX, originY as fractions of the size) and the angles its items span, in degrees
 * counter-clockwise from the right.
 */
public enum ArcPosition {
    BOTTOM_LEFT(0f, 1f, 0, 90),
    LEFT(0f, 0.5f, -90, 180),
    TOP_LEFT(0f, 0f, 270, 90),
    TOP(0.5f, 0f, 180, 180),
    TOP_RIGHT(1f, 0f, 180, 90),
    RIGHT(1f, 0.5f, 90, 180),
    BOTTOM_RIGHT(1f, 1f, 90, 90),
    BOTTOM(0.5f, 1f, 0, 180);

    public final float originX;
    public final float originY;
    public final int startAngle;
    public final int sweepAngle;

    ArcPosition(float originX, float originY, int startAngle, int sweepAngle) {
        this.originX = originX;
        this.originY = originY;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    // Width or height of the layout for one axis: the radius at an edge, twice it when centred.
    public int size(float origin, int radius) {
        // The exact comparison is reliable because the origins are exact literals. With radius
        // 100, TOP has originX 0.5, giving width 200, and originY 0, giving height 100.
        return origin == 0.5f ? radius * 2 : radius;
    }
}
