package unnamed;

/** A renderer that owns a GL context; GL calls for it are queued as Runnables to its GL thread. */
public interface GlRenderer {
}
