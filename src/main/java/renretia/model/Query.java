/*
 * Holds a search term unchanged inside a Value. toString shows that term, e.g. Query[red%20shoes]
 * for a term that is still URL-encoded.
 */
package renretia.model;

/**
 * A search, held by its search term as it was received.
 */
public class Query {

    private final Value value;

    public Query(String term) {
        this.value = new Value(term);
    }

    public Value getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Query[" + value.getActualAsString() + "]";
    }

    public static class Value {

        private final String actual;

        public Value(String actual) {
            this.actual = actual;
        }

        /**
         * Returns the term exactly as it was passed in, with no decoding.
         */
        public String getActualAsString() {
            return actual;
        }

    }

}
