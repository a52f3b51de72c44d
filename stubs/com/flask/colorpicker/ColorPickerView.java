// Stand-in for the colour picker library's view (com.flask.colorpicker, not served by any registry here): a wheel
// of hues, saturated at the rim and white at the centre; a touch selects the colour under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    public WHEEL_TYPE renderer = WHEEL_TYPE.CIRCLE;
    public int selectedColor = Color.RED;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight(600);
    }

    public void setRenderer(WHEEL_TYPE renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** The colour at (x, y): the hue from the angle around the centre, the saturation from the distance. */
    public int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        int step = renderer == WHEEL_TYPE.FLOWER ? 24 : 12;
        for (int y = 0; y < getHeight(); y += step) {
            for (int x = 0; x < getWidth(); x += step) {
                if (Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) <= radius) {
                    paint.setColor(colorAt(x, y));
                    canvas.drawCircle(x, y, step / 2f, paint);
                }
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(step, step, step, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedColor = colorAt(event.getX(), event.getY());
        invalidate();
        return true;
    }
}
