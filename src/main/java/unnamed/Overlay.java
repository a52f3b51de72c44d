/*
 * Keeps the overlay's latest frame in a volatile bitmap, which draw reads while setPath or the
 * capture loop replaces it. An image overlay decodes its file on each setPath. A web overlay
 * creates one WebView on the main thread and renders it into a new bitmap every second until
 * release. getBounds maps the location code and percentage size onto the frame being drawn, and
 * release stops drawing at once but destroys the WebView later, on the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

/**
 * One image or web overlay drawn into the video frames. location: 0 top left, 1 top right,
 * 2 bottom right, 3 bottom left, 4 centre, 5 full screen; width and height are percentages of
 * the video size. A background overlay is drawn under the screen image.
 */
public class Overlay {

    public final Context context;
    public final String type;
    public String path;
    public int location;
    public int width;
    public int height;
    public boolean background;
    public volatile Bitmap bitmap;
    public WebView webView;
    public boolean released;
    /**
     * WebView work is posted to the main looper, because a WebView must be used on that thread.
     */
    private final Handler mainHandler;

    public Overlay(Context context, String type, String path, int location, int width, int height,
                           boolean background) {
        this.context = context;
        this.type = type;
        this.location = location;
        this.width = width;
        this.height = height;
        this.background = background;
        mainHandler = new Handler(Looper.getMainLooper());
        // Called last, so type, size and the main handler are all set before the first load.
        setPath(path);
    }

    // Loads the image file, or the web page into a WebView that is captured once a second.
    public void setPath(String path) {
        this.path = path;
        if ("image".equals(type)) {
            // decodeFile gives null for a file it cannot decode, and then nothing is drawn.
            bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        } else if ("web".equals(type)) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Only the first web load creates the WebView and starts the capture loop;
                    // later paths reuse both.
                    if (webView == null) {
                        webView = new WebView(context);
                        captureWebView();
                    }
                    // Reads the field, not the argument, so a later setPath posted before this
                    // task runs loads the newest path.
                    if (Overlay.this.path != null) {
                        webView.loadUrl(Overlay.this.path);
                    }
                }

            });
        }
    }

    private void captureWebView() {
        if (released || webView == null) {
            return;
        }
        // The size comes from the display, not the video frame. For example, 1080 px wide at width
        // 50 gives 540.
        int w = context.getResources().getDisplayMetrics().widthPixels * width / 100;
        int h = context.getResources().getDisplayMetrics().heightPixels * height / 100;
        // A zero percentage skips rendering, but the loop below still reschedules.
        if (w > 0 && h > 0) {
            webView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            webView.layout(0, 0, w, h);
            // A new bitmap each time, so a frame already handed to draw is never changed while it
            // is drawn.
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(frame));
            bitmap = frame;
        }
        // Reschedules itself every second until release sets released or the WebView is gone.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                captureWebView();
            }

        }, 1000L);
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    // The area of a frame of the given size that this overlay covers.
    public Rect getBounds(int frameWidth, int frameHeight) {
        if (location == 5) {
            return new Rect(0, 0, frameWidth, frameHeight);
        }
        // Example: a 1280x720 frame with width 25 and height 20 gives 320x144. Location 2 puts it
        // at x 960, y 576, and location 4 puts it at x 480, y 288.
        int w = frameWidth * width / 100;
        int h = frameHeight * height / 100;
        // Location 0, and any code not handled here, falls to the top left.
        int x = location == 1 || location == 2 ? frameWidth - w : location == 4 ? (frameWidth - w) / 2 : 0;
        int y = location == 2 || location == 3 ? frameHeight - h : location == 4 ? (frameHeight - h) / 2 : 0;
        return new Rect(x, y, x + w, y + h);
    }

    public void draw(Canvas canvas, int frameWidth, int frameHeight) {
        // Read once into a local, so a capture or release that replaces the field cannot change
        // the bitmap in the middle of this draw.
        Bitmap current = bitmap;
        if (current != null && !released) {
            // A null source rectangle scales the whole bitmap into the bounds.
            canvas.drawBitmap(current, null, getBounds(frameWidth, frameHeight), null);
        }
    }

    public void release() {
        // The flags are set first so that draw and the capture loop stop at once; the WebView
        // itself is destroyed later, on the main thread.
        released = true;
        bitmap = null;
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }

        });
    }
}
