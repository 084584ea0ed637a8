package renretia.event;

import java.util.UUID;

import renretia.model.Query;

/**
 * A request for a search page, with the query and an id of its own.
 */
public class QueryEvent extends RequestEvent {

    public QueryEvent() {
        put("id", UUID.randomUUID().toString());
    }

    public String getId() {
        return (String) get("id");
    }

    public void setQuery(Query query) {
        put("query", query);
    }

    public Query getQuery() {
        return (Query) get("query");
    }

}
