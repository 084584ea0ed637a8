package renretia.activity.service.rest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WebserviceUtils {

    /**
     * Turns a JSON object of request parameters into the form a servlet request holds them in: each
     * value, or each item of a list, as a string.
     */
    public static Map<String, String[]> translate(Map<String, Object> parameters) {
        Map<String, String[]> translated = new HashMap<>();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Collection) {
                translated.put(entry.getKey(), ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new));
            } else if (value != null) {
                translated.put(entry.getKey(), new String[] { value.toString() });
            }
        }
        return translated;
    }

}
