package renretia.search;

import java.util.Map;

import renretia.model.Query;

public class QueryFactory {

    public static final String QUERY_PARAMETER = "q";

    /**
     * Builds the query for the search term parameter, or returns null when the term is absent or
     * empty.
     */
    public Query fromParameters(Map<String, String[]> parameters) {
        String[] terms = parameters.get(QUERY_PARAMETER);
        if (terms == null || terms.length == 0 || terms[0].isEmpty()) {
            return null;
        }
        return new Query(terms[0]);
    }

}
