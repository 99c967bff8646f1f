/*
 * Parses JSON text with org.json into plain Java values and writes such values back as JSON text.
 * read takes one value, and convert rebuilds it recursively as HashMap, ArrayList and scalars,
 * turning strings tagged "bytes:" into arrays through hex. write tags byte arrays the same way, so
 * a written value reads back as the same kind.
 */
package example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a calls file's JSON into the values Flutter's codec hands a plugin (Map, List, Integer,
 * Long, Double, String, Boolean; a string "bytes:<hex>" becomes a byte[]) and back into text.
 */
public final class Json {
    private Json() {
    }

    /**
     * A syntax error, including empty text, comes out as IllegalArgumentException that carries the
     * text. nextValue reads only the first value, so anything after it is not checked.
     */
    public static Object read(String text) {
        try {
            return convert(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON: " + text, e);
        }
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, convert(o.get(k)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(convert(a.get(i)));
            return list;
        }
        if (value == JSONObject.NULL) return null;
        // substring(6) drops the "bytes:" tag, so "bytes:0aff" becomes the bytes 10 and -1.
        if (value instanceof String && ((String) value).startsWith("bytes:")) return hex(((String) value).substring(6));
        return value;
    }

    /**
     * Each byte takes two hex digits. An odd-length string loses its last digit, and a pair that
     * is not hex throws NumberFormatException.
     */
    public static byte[] hex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String write(Object value) {
        if (value == null) return "null";
        if (value instanceof String) return JSONObject.quote((String) value);
        if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder("\"bytes:");
            // %02x prints a negative byte unsigned, so -1 is written as ff.
            for (byte b : (byte[]) value) sb.append(String.format("%02x", b));
            return sb.append('"').toString();
        }
        if (value instanceof double[]) return write(box((double[]) value));
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // A length above 1 means something follows the opening brace, so commas go only
                // between entries.
                if (sb.length() > 1) sb.append(',');
                sb.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(write(o));
            }
            return sb.append(']').toString();
        }
        // Numbers, Booleans and any other object go out unquoted as String.valueOf, so a Double 2
        // is written as 2.0.
        return String.valueOf(value);
    }

    private static List<Object> box(double[] values) {
        List<Object> list = new ArrayList<>();
        for (double v : values) list.add(v);
        return list;
    }
}
