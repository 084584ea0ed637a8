package renretia.http.model;

import java.util.HashMap;

/**
 * What is known of the visitor behind a request, such as "user_id".
 */
public class RenretiaContext extends HashMap<String, Object> {

}
