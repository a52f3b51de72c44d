package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether resolved URLs are still wanted (cleared when the video test stops).
 */
public class FetchState {
    public static final AtomicBoolean active = new AtomicBoolean(true);
}
