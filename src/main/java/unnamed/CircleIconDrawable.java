/*
 * Color drawable painted as a round swatch: a shader layer, then the current color over it, then a
 * white ring. All of them are sized from the canvas width each time it draws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class CircleIconDrawable extends ColorDrawable{

    public CircleIconDrawable(int color) {
        super(color);
    }

    public Paint fillPaint;
    public Paint strokePaint;
    public Paint shaderPaint;
    public float strokeWidth;

    {
        // This initializer runs right after super(color), while strokeWidth is still 0, so the
        // stroke paint starts at width 0 until draw sets it.
        PaintBuilder strokeBuilder = Utils.newPaintBuilder();
        strokeBuilder.paint.setStyle(Paint.Style.STROKE);
        strokeBuilder.paint.setStrokeWidth(strokeWidth);
        strokeBuilder.paint.setColor(Color.WHITE);
        strokePaint = strokeBuilder.paint;
        PaintBuilder fillBuilder = Utils.newPaintBuilder();
        fillBuilder.paint.setStyle(Paint.Style.FILL);
        fillBuilder.paint.setColor(Color.TRANSPARENT);
        fillPaint = fillBuilder.paint;
        PaintBuilder shaderBuilder = Utils.newPaintBuilder();
        shaderBuilder.paint.setShader(Utils.createShader(16));
        shaderPaint = shaderBuilder.paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // Only the width is used, so x, y and both radii all come from it; for example, width 96
        // gives center 48, strokeWidth 4, inner circles of radius 42 and a ring of radius 44.
        final float center = canvas.getWidth() / 2f;
        strokeWidth = center/12f;
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(getColor());
        canvas.drawCircle(center, center, center - strokeWidth * 1.5f, shaderPaint);
        canvas.drawCircle(center, center, center - strokeWidth * 1.5f, fillPaint);
        canvas.drawCircle(center, center, center - strokeWidth, strokePaint);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        invalidateSelf();
    }
}
