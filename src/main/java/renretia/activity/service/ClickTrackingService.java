/*
 * Servlet that records a link click from a GET request. It takes the url parameter and builds a
 * ClickEvent with no user and the context from RenretiaContextProvider. It then fills offset and
 * pos, copies the request parameters into the event and posts it on the shared EventBus for
 * subscribers.
 */
package renretia.activity.service;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.http.event.ClickEvent;
import renretia.http.filter.RenretiaContextProvider;
import renretia.ui.jsp.servlet.ServletPath;
import renretia.ui.jsp.servlet.RenreTiaServlet;

/**
 * A service for logging user clicks.
 */
@ServletPath( path = ClickTrackingService.SERVICE_URI_PREFIX )
public class ClickTrackingService extends RenreTiaServlet {

    private static final Logger logger = LoggerFactory.getLogger( ClickTrackingService.class );

    public static final String SERVICE_URI_PREFIX = "/activity/click";
    public static final String URL_PARAMETER = "url";
    public static final String OFFSET_PARAMETER = "offset";
    public static final String POSITION_PARAMETER = "pos";

    @Inject
    private EventBus eventBus;

    @Inject
    private RenretiaContextProvider renretiaContextProvider;

    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException {
        String clickedUrl = request.getParameter(URL_PARAMETER);
        // Without url, nothing is built or posted; the request only produces an error log line.
        if (clickedUrl != null) {
            // The context is fetched before the numbers are parsed, so it is requested even when a
            // 400 follows.
            ClickEvent clickEvent = new ClickEvent(clickedUrl, null, renretiaContextProvider.getContext(request, response));
            
            try {
                if (request.getParameter(OFFSET_PARAMETER) != null){
                    // A non-numeric offset or pos answers 400 before any event is posted.
                    clickEvent.setOffset(Long.parseLong(request.getParameter(OFFSET_PARAMETER)));
                }
            
                if (request.getParameter(POSITION_PARAMETER) != null){
                    clickEvent.setPos(Long.parseLong(request.getParameter(POSITION_PARAMETER)));
                }
            } catch (NumberFormatException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            
            // now set the query parameters
            Enumeration<String> names = request.getParameterNames();
            // Every parameter is copied, url, offset and pos included, using the first value of
            // each name. For ?url=/doc&offset=20&pos=3 the event gets offset 20, pos 3 and the
            // string entries url=/doc, offset=20 and pos=3.
            while(names.hasMoreElements()) {
                String name = names.nextElement();
                clickEvent.put(name, request.getParameter(name));
            }
            
            // Posting happens only after parsing succeeded and the map is filled, so subscribers
            // see a complete event.
            eventBus.post(clickEvent);
            logger.trace( "Logging click for URL {}", clickedUrl );
        } else {
            logger.error( "No URL parameter supplied" );
        }
    }

}
