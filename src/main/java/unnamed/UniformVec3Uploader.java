/*
 * Runnable that uploads one vec3 uniform from a float array to a fixed location; it must run on a
 * thread whose GL context is current.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class UniformVec3Uploader implements Runnable{

    public final int location;
    public final float[] values;

    public UniformVec3Uploader(GlRenderer renderer, int location, float[] values) {
        this.location = location;
        this.values = values;
    }

    @Override
    public void run() {
        // A count of 1 reads only the first three floats, and wrap shares the array, so edits made
        // before run are uploaded.
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(values));
    }
}
