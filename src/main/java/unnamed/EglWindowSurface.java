/*
 * Wraps one EGL window surface that borrows the display, config and context of a shared EglCore.
 * createWindowSurface must run before makeCurrent. It builds the surface from a Surface or
 * SurfaceTexture and caches its pixel size, which makeCurrent then applies as the GL viewport.
 * releaseSurface destroys the surface and restores the -1 sentinels, so createWindowSurface can be
 * called again.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

public class EglWindowSurface {
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public int width = -1;
    public int height = -1;
    public EglCore eglCore;

    public EglWindowSurface(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object displaySurface) {
        // A second create without a releaseSurface in between is rejected, so the existing handle
        // is never overwritten.
        if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        EglCore core = this.eglCore;
        if (!(displaySurface instanceof Surface) && !(displaySurface instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + displaySurface);
        }
        // attribute list holding only the EGL_NONE terminator
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreateWindowSurface(core.eglDisplay, core.eglConfig, displaySurface, surfaceAttribs, 0);
        core.checkEglError("eglCreateWindowSurface");
        if (surface == null) {
            throw new RuntimeException("surface was null");
        }
        this.eglSurface = surface;
        // Width and height are queried from EGL rather than passed in, so the viewport matches the
        // surface's real size.
        int[] widthValue = new int[1];
        EGL14.eglQuerySurface(this.eglCore.eglDisplay, surface, EGL14.EGL_WIDTH, widthValue, 0);
        this.width = widthValue[0];
        int[] heightValue = new int[1];
        EGL14.eglQuerySurface(this.eglCore.eglDisplay, this.eglSurface, EGL14.EGL_HEIGHT, heightValue, 0);
        this.height = heightValue[0];
    }

    public void releaseSurface() {
        EGL14.eglDestroySurface(this.eglCore.eglDisplay, this.eglSurface);
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.height = -1;
        this.width = -1;
    }

    public void makeCurrent() {
        EGLSurface surface = this.eglSurface;
        // A missing display is only logged, not thrown, and the make-current attempt still goes
        // ahead.
        if (eglCore.eglDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.d("EglCore", "NOTE: makeCurrent w/o display");
        }
        if (!EGL14.eglMakeCurrent(eglCore.eglDisplay, surface, surface, eglCore.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        // The viewport is reset on every makeCurrent to this surface's cached size, which is -1 by
        // -1 before creation or after release.
        GLES20.glViewport(0, 0, this.width, this.height);
    }
}
