/*
 * Carries one click to the event bus. The url, user and context are fixed at construction, the
 * other fields are set afterwards, and any extra fields go into the map itself. Because equals and
 * hashCode come from HashMap, two events compare by their extra entries only and ignore every
 * named field.
 */
package renretia.http.event;

import java.util.HashMap;

import renretia.http.model.RenretiaContext;
import renretia.model.Query;

/**
 * A click on a url, by a user in a context. Fields beyond the named ones are kept as entries.
 */
public class ClickEvent extends HashMap<String, Object> {

    private final String url;
    private final String user;
    private final RenretiaContext context;
    /**
     * offset and pos stay 0 when never set.
     */
    private long offset;
    private long pos;
    private String label;
    private Query query;
    private String platform;
    private String type;
    private String id;

    public ClickEvent(String url, String user, RenretiaContext context) {
        this.url = url;
        this.user = user;
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public RenretiaContext getContext() {
        return context;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getPos() {
        return pos;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Prints the named fields, then the map's own entries under fields, on one line;
     * LoggingActivityModule logs exactly this text.
     */
    @Override
    public String toString() {
        return "{url=" + url + ", user=" + user + ", context=" + context + ", offset=" + offset + ", pos=" + pos + ", label=" + label
            + ", query=" + query + ", platform=" + platform + ", type=" + type + ", id=" + id + ", fields=" + super.toString() + "}";
    }

}
