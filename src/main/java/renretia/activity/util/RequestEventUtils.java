/*
 * Builds request and query events filled with entries from the request context. The fire variants
 * create the event and then post it on the given EventBus, returning it so the caller can use it
 * further. The query variant also URL-decodes the query's text and stores it in a cookie whose
 * name is the prefix followed by the context's user id. The create variants only build the event,
 * so nothing is posted unless the caller does it.
 */
package renretia.activity.util;

import com.google.common.eventbus.EventBus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renretia.event.QueryEvent;
import renretia.event.RequestEvent;
import renretia.http.CookieUtils;
import renretia.http.filter.RenretiaContextProvider;
import renretia.http.model.RenretiaContext;
import renretia.model.Query;
import renretia.util.ESAPIEncoder;

public class RequestEventUtils {

    /**
     * The user id from the request context is appended to this, giving one query cookie name per
     * user.
     */
    public static final String COOKIE_QUERY_CONTEXT = "tk.query.ctx_";

    /**
     * The event is fully built, context included, before it is posted, so subscribers see the
     * path, title and context entries.
     */
    public static RequestEvent fireEventAndAddToContext(RenretiaContextProvider renretiaContextProvider, final EventBus eventBus, final HttpServletRequest request, final HttpServletResponse response, final String path, final String pageTitle) {
        RequestEvent event = createEventAndAddToContext(renretiaContextProvider, request, response, path, pageTitle);
        eventBus.post(event);
        return event;
    }

    public static QueryEvent fireQueryEventAndAddToContext(RenretiaContextProvider renretiaContextProvider, final EventBus eventBus, final HttpServletRequest request, final HttpServletResponse response, final Query query, final String path, final String pageTitle) {
        QueryEvent event = createQueryEventAndAddToContext(renretiaContextProvider, request, response, query, path, pageTitle);
        eventBus.post(event);
        return event;
    }

    /**
     * The path and title are set first and the context entries are then added with putAll.
     */
    public static RequestEvent createEventAndAddToContext(RenretiaContextProvider renretiaContextProvider, final HttpServletRequest request, final HttpServletResponse response, final String path, final String pageTitle) {

        RequestEvent event = new RequestEvent();
        event.setPath(path);
        event.setPageTitle(pageTitle);

        RenretiaContext context = renretiaContextProvider.getContext(request, response);
        event.putAll(context);

        return event;
    }

    public static QueryEvent createQueryEventAndAddToContext(RenretiaContextProvider renretiaContextProvider, final HttpServletRequest request, final HttpServletResponse response, final Query query, final String path, final String pageTitle) {

        QueryEvent event = new QueryEvent();
        event.setQuery(query);
        event.setPath(path);
        event.setPageTitle(pageTitle);

        RenretiaContext context = renretiaContextProvider.getContext(request, response);
        event.putAll(context);

        // The query's actual value is read back from the event and URL-decoded, so the cookie
        // holds the plain query text instead of its encoded form.
        ESAPIEncoder encoder = new ESAPIEncoder();
        String decodedQuery = encoder.decodeFromURL(event.getQuery().getValue().getActualAsString());

        // store the query in a cookie
        response.addCookie(CookieUtils.newCookie(COOKIE_QUERY_CONTEXT + context.get(RenretiaContextProvider.USER_ID), decodedQuery));

        return event;
    }
}
