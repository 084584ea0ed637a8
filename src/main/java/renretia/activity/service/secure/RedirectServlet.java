/*
 * Validates a redirect target taken from the request, records the click and then redirects the
 * user to it. A GET request carries the target in the url parameter, and isOnThisSite accepts only
 * relative references or http/https URLs whose host matches the request's server name; anything
 * else gets a 400. Underscore-prefixed parameters are decoded and copied onto a ClickEvent,
 * together with the current user, request context and query. The event is posted on the injected
 * EventBus before the redirect is sent. encodeParameter is the static helper that builds those
 * prefixed names.
 */
package renretia.activity.service.secure;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.http.event.ClickEvent;
import renretia.http.filter.RenretiaContextProvider;
import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.security.SecurityProvider;
import renretia.ui.jsp.servlet.SecureRenreTiaServlet;
import renretia.ui.jsp.servlet.ServletPath;

/**
 * Redirect Servlet that intercepts a redirect to a target URL and raises a
 * Click Event before passing the user on to the final page.
 */
@ServletPath(path = RedirectServlet.SERVICE_URI_PREFIX)
public class RedirectServlet extends SecureRenreTiaServlet {

    /**
     * Path this servlet is registered under through the ServletPath annotation.
     */
    public static final String SERVICE_URI_PREFIX = "/url";

    public static final String URL_PARAMETER = "url";
    public static final String OFFSET_PARAMETER = "offset";
    public static final String POSITION_PARAMETER = "pos";
    public static final String TYPE_PARAMETER = "type";
    public static final String PLATFORM_PARAMETER = "platform";
    public static final String ID_PARAMETER = "id";
    public static final String LABEL_PARAMETER = "label";

    /**
     * Marks a request parameter as event data; only names starting with it are read into the
     * ClickEvent.
     */
    private static final String CUSTOM_PARAMETER_PREFIX = "_";

    private static final Logger logger = LoggerFactory.getLogger(RedirectServlet.class);

    @Inject
    private EventBus eventBus;

    @Inject
    private QueryFactory queryFactory;

    @Inject
    private SecurityProvider securityProvider;

    @Inject
    private RenretiaContextProvider renretiaContextProvider;

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response, final Query query, final Config conf) throws ServletException, IOException {

        String url = request.getParameter(URL_PARAMETER);

        if (url != null && !isOnThisSite(url, request)) {
            // only targets on this site are followed, so a link can't send the user elsewhere
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
        else if (url != null) {

            // create the click event with the current user and context
            ClickEvent event = new ClickEvent(url, securityProvider.getUser(), renretiaContextProvider.getContext(request, response));

            // add custom parameters to the event
            try {
                // Only the first value of each parameter name is read, and names without the
                // prefix (including the plain url target) are skipped.
                for (String parameterKey : request.getParameterMap().keySet()) {
                    String value = request.getParameter(parameterKey);
                    if (isParameterEncoded(parameterKey)) {
                        String param = decodeParameter(parameterKey);

                        // Names are compared case-insensitively after the prefix is stripped, so
                        // "_POS=3" sets the position to 3.
                        if (param.equalsIgnoreCase(OFFSET_PARAMETER)) {
                            event.setOffset(Long.parseLong(value));
                        }
                        else if (param.equalsIgnoreCase(POSITION_PARAMETER)) {
                            event.setPos(Long.parseLong(value));
                        }
                        else if (param.equalsIgnoreCase(URL_PARAMETER)) {
                            //no op.
                        }
                        else if (param.equalsIgnoreCase(TYPE_PARAMETER)) {
                            event.setType(value);
                        }
                        else if (param.equalsIgnoreCase(ID_PARAMETER)) {
                            event.setId(value);
                        }
                        else if (param.equalsIgnoreCase(LABEL_PARAMETER)) {
                            event.setLabel(value);
                        }
                        else if (param.equalsIgnoreCase(PLATFORM_PARAMETER)) {
                            event.setPlatform(value);
                        }
                        else {
                            // Any other prefixed parameter becomes a free-form entry under its
                            // decoded name, for example "_campaign=x" is stored as key "campaign"
                            // with value "x".
                            event.put(param, value);
                        }
                    }
                }
            }
            catch (NumberFormatException e) {
                // A non-numeric offset or position ends the request here, before the event is
                // posted or the redirect is sent.
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }

            // The query is attached after the parameter loop, and the event is posted before the
            // redirect, so listeners get it even though the user has not yet reached the target.
            event.setQuery(query);

            // publish this event
            eventBus.post(event);

            logger.trace("Intercepting URL {}", url);

            // finally send the redirect
            response.sendRedirect(url);

        }
        else {
            // With no url parameter this method only logs; it sends neither an error status nor a
            // redirect.
            logger.error("No URL parameter supplied");
        }
    }

    /**
     * Returns true for a relative reference with no scheme and no authority, or for an http/https
     * URL (scheme matched case-insensitively) whose host equals the request's server name; the
     * port is not compared.
     */
    private static boolean isOnThisSite(String url, HttpServletRequest request) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            boolean web = scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
            // For example "/search?q=a" has no scheme and no authority and passes, "http:foo" has
            // a scheme but no authority and fails, and "//host/x" passes only if host equals the
            // server name.
            return web && (uri.getRawAuthority() == null ? scheme == null : request.getServerName().equalsIgnoreCase(uri.getHost()));
        }
        catch (URISyntaxException e) {
            // Text that cannot be parsed as a URI is treated as off-site and rejected.
            return false;
        }
    }

    /**
     * Builds the name that doGet recognises as event data, for example "offset" becomes "_offset".
     */
    public static String encodeParameter(String parameter) {
        return CUSTOM_PARAMETER_PREFIX + parameter;
    }

    public static boolean isParameterEncoded(String parameter) {
        return (parameter != null && parameter.startsWith(CUSTOM_PARAMETER_PREFIX));
    }

    /**
     * Expects a name already checked with isParameterEncoded; it drops the leading character
     * without checking it.
     */
    public static String decodeParameter(String parameter) {
        return parameter.substring(CUSTOM_PARAMETER_PREFIX.length());
    }
}
