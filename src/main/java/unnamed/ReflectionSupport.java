package unnamed;

/** Where property references register; without a reflection library each stands for itself. */
public final class ReflectionSupport {

    public static ReadableProperty registerProperty(ReadableProperty property) {
        return property;
    }
}
