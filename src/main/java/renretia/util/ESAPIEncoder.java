package renretia.util;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * Encoding through OWASP ESAPI, set up by ESAPI.properties on the classpath.
 */
public class ESAPIEncoder {

    public String decodeFromURL(String input) {
        try {
            return ESAPI.encoder().decodeFromURL(input);
        } catch (EncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
