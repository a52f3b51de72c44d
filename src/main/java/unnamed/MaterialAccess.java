/*
 * Reads, writes and calls private members by reflection, turning every reflective failure into an
 * IllegalStateException so callers need no checked handling.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches the Material library members that its own inner listeners use and that the library keeps
 * private, for the copies of those listeners.
 */
public final class MaterialAccess {

    public static Object get(Object target, Class<?> owner, String name) {
        try {
            // getDeclaredField does not search superclasses, so owner must be the class that
            // declares name.
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object call(Object target, Class<?> owner, String name, Class<?>[] types, Object... args) {
        try {
            // types must match the declared parameter types exactly.
            Method method = owner.getDeclaredMethod(name, types);
            method.setAccessible(true);
            // An exception thrown by the method arrives as InvocationTargetException and is also
            // wrapped in IllegalStateException.
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
