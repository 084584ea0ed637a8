/*
 * Wraps one JSON config object and reads each key as text, which Value then turns into a string or
 * a boolean.
 */
package renretia.fig;

import com.fasterxml.jackson.databind.JsonNode;

public class Config {

    private final JsonNode config;

    public Config(JsonNode config) {
        this.config = config;
    }

    public boolean has(String key) {
        return config.has(key);
    }

    public Value value(String key) {
        // path gives a missing node for an absent key, and its text is empty, so as_boolean then
        // gives false.
        return new Value(config.path(key).asText());
    }

    public static class Value {

        private final String value;

        public Value(String value) {
            this.value = value;
        }

        public String as_string() {
            return value;
        }

        public boolean as_boolean() {
            return Boolean.parseBoolean(value);
        }

    }

}
