package unnamed;

import androidx.annotation.NonNull;

public class PathStartHelper {

    public void moveToStart(float x, float y, float width, @NonNull PathBuilder builder) {
        // Only x is used. The edge runs straight to x at y = 0, and y and width are ignored.
        builder.lineTo(x, 0f);
    }
}
