// Stand-in for google-http-client's GenericData (here under the name the app's package gives it): a data object
// whose @JsonKey fields are set by their keys, and whose other keys are kept in a map of their own.
package unnamed;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap implements Cloneable {
    public Map<String, Object> unknownKeys = new LinkedHashMap<>();

    private Field field(String name) {
        for (Field f : getClass().getFields()) {
            JsonKey key = f.getAnnotation(JsonKey.class);
            if (key != null && name.equals("##default".equals(key.value()) ? f.getName() : key.value())) {
                return f;
            }
        }
        return null;
    }

    public DataMap set(String name, Object value) {
        Field f = field(name);
        try {
            if (f != null) {
                f.set(this, value);
            } else {
                unknownKeys.put(name, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public DataMap setDynamic(String name, Object value) {
        return set(name, value);
    }

    public DataMap copy() {
        try {
            DataMap copy = (DataMap) super.clone();
            copy.unknownKeys = new LinkedHashMap<>(unknownKeys);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
