package unnamed;

public class BundleBuilder {
    public static StringBuilder stringBuilder(String start) {
        return new StringBuilder(start);
    }
}
