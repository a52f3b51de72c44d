/*
 * Chooses a Wrapper for any object from factories registered by class, falling back to a plain
 * holder. register and wrap are both synchronized on the registry, so the factory map is only
 * touched under that lock.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InstanceRegistry {
  /**
   * Fallback used by wrap when no registered factory matches. Its getType throws, so it must never
   * be passed to register, which calls getType.
   */
  public static final Wrapper.WrapperFactory<?> defaultFactory = new Wrapper.WrapperFactory<Object>() {
    @Override
    @NonNull
    public Wrapper<Object> create(@NonNull Object obj) {
      return new ObjectWrapper(obj);
    }

    @Override
    @NonNull
    public Class<Object> getType() {
      throw new UnsupportedOperationException("Not implemented");
    }
  };
  /**
   * Keyed by each factory's getType, so registering a second factory for the same class replaces
   * the first.
   */
  public final Map<Class<?>, Wrapper.WrapperFactory<?>> factories = new HashMap();

  public static final class ObjectWrapper implements Wrapper<Object> {
    public final Object value;

    @Override
    public void recycle() {
    }

    public ObjectWrapper(@NonNull Object obj) {
      this.value = obj;
    }

    @Override
    @NonNull
    public Object get() {
      return this.value;
    }
  }

  public synchronized void register(@NonNull Wrapper.WrapperFactory<?> wrapperFactory) {
    this.factories.put(wrapperFactory.getType(), wrapperFactory);
  }

  @NonNull
  public synchronized <T> Wrapper<T> wrap(@NonNull T t) {
    Preconditions.checkNotNull(t, "Argument must not be null");
    // An exact class match is tried first. For example, with a factory for InputStream, wrapping a
    // FileInputStream finds no exact key and falls through to the supertype scan.
    Wrapper.WrapperFactory<?> wrapperFactory = this.factories.get(t.getClass());
    if (wrapperFactory == null) {
      // Takes the first factory whose type is a supertype of the argument. HashMap iteration order
      // is unspecified, so when several registered types match, which one wins is not fixed.
      Iterator<Wrapper.WrapperFactory<?>> it = this.factories.values().iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        Wrapper.WrapperFactory<?> next = it.next();
        if (next.getType().isAssignableFrom(t.getClass())) {
          wrapperFactory = next;
          break;
        }
      }
    }
    if (wrapperFactory == null) {
      wrapperFactory = defaultFactory;
    }
    return (Wrapper<T>) wrapperFactory.create(t);
  }
}
