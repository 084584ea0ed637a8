package renretia.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * An object read from JSON: fields marked with {@link Key} take the JSON field of that name, and
 * every other JSON field is kept among the unknown keys.
 */
public abstract class DataObject {

    private final Map<String, Object> unknownKeys = new HashMap<>();

    @JsonAnySetter
    public void putUnknownKey(String key, Object value) {
        unknownKeys.put(key, value);
    }

    public Map<String, Object> getUnknownKeys() {
        return unknownKeys;
    }

}
