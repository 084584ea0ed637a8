package renretia.event;

import java.util.HashMap;

/**
 * A request for a page, with its fields and the visitor's context as entries.
 */
public class RequestEvent extends HashMap<String, Object> {

    public void setPath(String path) {
        put("path", path);
    }

    public void setPageTitle(String pageTitle) {
        put("pageTitle", pageTitle);
    }

}
