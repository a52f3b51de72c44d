/*
 * Exposes the proximity sensor's two fields, the reading and its accuracy, by mapping each
 * ProximitySensor constant to the inherited value or accuracy field.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ProximitySensorFactory extends SensorFactoryBase {
    @Override
    public Object resolveValue(SensorType type) {
        // The cast throws ClassCastException for a SensorType that is not a ProximitySensor.
        ProximitySensor valueType = (ProximitySensor) type;
        switch (valueType) {
            case PROXIMITY:
                return value;
            case PROXIMITY_ACC:
                return accuracy;
        }
        return null;
    }

    @NonNull
    @Override
    public SensorType[] getSensorTypes() {
        return ProximitySensor.values();
    }

    public enum ProximitySensor implements SensorType {
        /**
         * Both columns carry version 3025000 and are declared as Float.
         */
        PROXIMITY(3025000, Float.class),
        PROXIMITY_ACC(3025000, Float.class);

        public final int version;
        public final Class type;

        ProximitySensor(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public int getVersion() {
            return version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }
    }


}
