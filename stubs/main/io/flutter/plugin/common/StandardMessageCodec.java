// Stand-in for Flutter's StandardMessageCodec (io.flutter is on no registry here): it refuses, as
// the engine's codec does, each value that the codec cannot carry to Dart.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;

/**
 * Only checks values and never encodes them; it accepts String where Flutter's codec takes any
 * CharSequence, so a StringBuilder that Flutter would send is refused here.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    void check(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                || value instanceof byte[] || value instanceof int[] || value instanceof long[]
                || value instanceof double[] || value instanceof float[]) {
            if (value instanceof Number && !(value instanceof Integer || value instanceof Long
                    || value instanceof Short || value instanceof Byte || value instanceof Double
                    || value instanceof Float || value instanceof java.math.BigInteger)) {
                throw new IllegalArgumentException("Unsupported value: " + value);
            }
            return;
        }
        if (value instanceof List) {
            for (Object o : (List<?>) value) check(o);
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                check(e.getKey());
                check(e.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }
}
