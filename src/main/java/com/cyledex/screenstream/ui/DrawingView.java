/*
 * Free-hand drawing surface that records finger strokes into an offscreen bitmap and shows the
 * stroke in progress on top of it. Touch events grow one shared Path, draw it through the bitmap's
 * canvas and invalidate, and onDraw then paints the bitmap followed by the live path. strokePaint
 * is switched between a round-cap pen and a CLEAR-mode eraser that turns bitmap pixels
 * transparent. Each finished touch is appended to strokes as a Stroke holding its own copy of the
 * path. onSizeChanged has to run before any touch arrives, because touch handling draws through
 * canvas.
 */
package com.cyledex.screenstream.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

/** The view that handles the drawing */
public class DrawingView extends View {

    /**
     * canvas exists only after the first onSizeChanged; touch handling draws through it, and
     * setBackgroundColor too once it exists.
     */
    public Canvas canvas;
    public boolean erasing;
    /**
     * Index of the last committed stroke in strokes, where -1 means none yet; after each ACTION_UP
     * the list holds exactly strokeIndex + 1 entries.
     */
    public int strokeIndex = -1;
    public float lastX;
    public float lastY;
    /**
     * These defaults are raw pixel values, while the setters store dp values converted to pixels.
     */
    public float eraserSize = 20f;
    public float penSize = 10f;
    /**
     * Stroke in progress; it is reset on each ACTION_DOWN and again once ACTION_UP has committed
     * it.
     */
    public Path path = new Path();
    public Bitmap bitmap;
    @SuppressWarnings("deprecation")
    public Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    public Paint strokePaint = new Paint();
    @ColorInt public int penColor = Color.BLACK;
    public List<Stroke> strokes = new ArrayList<>();

    public class Stroke {
        public float strokeWidth;
        public Path path;
        @ColorInt public int color;

        @SuppressWarnings("WeakerAccess")
        public boolean erase;

        public Stroke(float strokeWidth, Path path, @ColorInt int color, boolean erase) {
            this.strokeWidth = strokeWidth;
            // Copies the path, so later resets of the view's shared path leave the stored stroke
            // unchanged.
            this.path = new Path(path);
            this.color = color;
            this.erase = erase;
        }
    }

    public DrawingView(Context c) {
        this(c, null);
    }

    public DrawingView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enablePen();
    }

    public final void enableEraser() {
        erasing = true;
        strokePaint.setStrokeWidth(eraserSize);
        // CLEAR makes every pixel the path covers fully transparent, so erasing removes ink from
        // the bitmap rather than painting over it; style, cap and join stay as enablePen last set
        // them.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public final void enablePen() {
        erasing = false;
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(penColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(penSize);
        // Clearing the xfermode undoes enableEraser, so the pen paints normally again.
        strokePaint.setXfermode(null);
    }

    public float getEraserSize() {
        return eraserSize;
    }

    @ColorInt public int getPenColor() {
        // Reads the color from the paint, which setPenColor and enablePen keep equal to penColor.
        return strokePaint.getColor();
    }

    public float getPenSize() {
        return penSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Committed strokes come from the bitmap; the live path is drawn afterwards so it appears
        // above them.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is created only on the first call; later size changes keep that first-size
        // bitmap and put a new canvas over it.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                canvas.drawPath(path, strokePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Moves under 4 px on both axes are skipped. Each curve uses the previous point as
                // its control and ends at the midpoint: last (0,0) and touch (10,2) give
                // quadTo(0,0,5,1), which smooths the joins between samples.
                if (dx >= 4 || dy >= 4) {
                    path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                    lastX = x;
                    lastY = y;
                }
                canvas.drawPath(path, strokePaint);
                canvas.drawPath(path, strokePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Quad segments stop at midpoints, so this closes the path out to the last
                // accepted point.
                path.lineTo(lastX, lastY);
                canvas.drawPath(path, strokePaint);
                // Keeps only strokes 0..strokeIndex before the new one is added.
                if (strokes.size() > 0) {
                    strokes = strokes.subList(0, strokeIndex+1);
                }
                // Width and mode are taken at release time; the color is penColor even for eraser
                // strokes.
                strokes.add(new Stroke(erasing ? eraserSize : penSize, new Path(path), penColor, erasing));
                strokeIndex++;
                path.reset();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Paints the color into the bitmap as well once canvas exists (from onSizeChanged).
        if (canvas != null) {
            // Fills the whole bitmap, covering any strokes already drawn.
            canvas.drawColor(backgroundColor);
        }
        super.setBackgroundColor(backgroundColor);
    }

    public void setErase(boolean e) {
        if (e) {
            enableEraser();
        }
        else {
            enablePen();
        }
    }

    public void setEraserSize(float eraserSize) {
        // Converts dp to pixels, so 20 dp at density 2.0 becomes 40 px, then switches to the
        // eraser.
        this.eraserSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, eraserSize, getResources().getDisplayMetrics());
        enableEraser();
    }

    public void setPenColor(@ColorInt int penColor) {
        this.penColor = penColor;
        strokePaint.setColor(penColor);
    }

    public void setPenSize(float penSize) {
        // Converts dp to pixels the same way, then switches back to the pen with the new width.
        this.penSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, penSize, getResources().getDisplayMetrics());
        enablePen();
    }
}
