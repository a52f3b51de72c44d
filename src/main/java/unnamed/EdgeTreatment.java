package unnamed;

import androidx.annotation.NonNull;

public class EdgeTreatment {

    public void getEdgePath(float length, float center, float interpolation, @NonNull PathBuilder builder) {
        // Only length is used. The edge runs straight to length at y = 0, and center and
        // interpolation are ignored.
        builder.lineTo(length, 0f);
    }
}
