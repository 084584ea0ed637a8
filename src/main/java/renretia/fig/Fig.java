package renretia.fig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Singleton;

import java.io.IOException;

/**
 * The settings, read from fig.json on the classpath: each config is an object held under its group
 * and name.
 */
@Singleton
public class Fig {

    public static final String SETTINGS = "/fig.json";

    private final JsonNode settings;

    public Fig() throws IOException {
        this(new ObjectMapper().readTree(Fig.class.getResource(SETTINGS)));
    }

    public Fig(JsonNode settings) {
        this.settings = settings;
    }

    /**
     * Returns the config, or null where the settings hold none under that group and name.
     */
    public Config get(String group, String name) {
        JsonNode config = settings.path(group).get(name);
        return config == null ? null : new Config(config);
    }

}
