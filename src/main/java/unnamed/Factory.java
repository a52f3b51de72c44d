package unnamed;

public interface Factory {
    Object newInstance(Object creator);
}
