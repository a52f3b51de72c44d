// Stand-in for google-http-client's GenericData (here under the name the app's package gives it): a data object
// whose @JsonKey fields are set by their keys, and whose other keys are kept in a map of their own.
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A data object whose @JsonKey fields are set by key; keys with no field are kept as unknown keys.
 */
public class DataMap implements Cloneable {
    public Map<String, Object> unknownKeys = new LinkedHashMap<>();

    public DataMap setDynamic(String key, Object value) {
        Field field = fieldFor(getClass(), key);
        if (field == null) {
            unknownKeys.put(key, value);
            return this;
        }
        try {
            // The value is converted to the field's type first, while GenericData's set assigns
            // the value as it is.
            field.set(this, convert(field, value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public Object get(String key) {
        Field field = fieldFor(getClass(), key);
        try {
            return field != null ? field.get(this) : unknownKeys.get(key);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public DataMap copy() {
        try {
            DataMap copy = (DataMap) super.clone();
            // The unknown-keys map is new, but its values are shared, while GenericData's clone
            // deep-copies unknown fields.
            copy.unknownKeys = new LinkedHashMap<>(unknownKeys);
            // Only nested DataMap fields get their own copies, so list and map fields stay shared
            // with the original, unlike GenericData's deep copy.
            for (Class<?> c = getClass(); c != DataMap.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(JsonKey.class) && field.get(this) instanceof DataMap) {
                        field.set(copy, ((DataMap) field.get(this)).copy());
                    }
                }
            }
            return copy;
        } catch (CloneNotSupportedException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field fieldFor(Class<?> type, String key) {
        for (Class<?> c = type; c != null && c != DataMap.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonKey jsonKey = field.getAnnotation(JsonKey.class);
                if (jsonKey != null && !Modifier.isStatic(field.getModifiers())
                        && key.equals(jsonKey.value().isEmpty() ? field.getName() : jsonKey.value())) {
                    return field;
                }
            }
        }
        return null;
    }

    static Object convert(Field field, Object value) throws ReflectiveOperationException {
        Class<?> type = field.getType();
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (field.isAnnotationPresent(StringEncoded.class) && value instanceof String) {
            return type == Long.class ? Long.valueOf((String) value) : new BigInteger((String) value);
        }
        if (type == BigInteger.class && value instanceof Number) {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        if (type == Long.class && value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (DataMap.class.isAssignableFrom(type) && (value instanceof JSONObject || value instanceof Map)) {
            DataMap nested = (DataMap) type.getDeclaredConstructor().newInstance();
            JSONObject json = value instanceof JSONObject ? (JSONObject) value : new JSONObject((Map<?, ?>) value);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                nested.setDynamic(key, json.opt(key));
            }
            return nested;
        }
        return value;
    }
}
