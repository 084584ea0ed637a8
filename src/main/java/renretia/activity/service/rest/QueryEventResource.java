/*
 * JSON endpoint that records a page request, optionally with the search query behind it. The
 * body's path, pageTitle and query map are read from QueryEventRequest. When the map yields a
 * Query, RequestEventUtils fires a query event and its id is returned; otherwise RequestEventUtils
 * fires a plain request event and the reply carries an empty map. Both helpers get the EventBus,
 * the context provider and both servlet objects.
 */
package renretia.activity.service.rest;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.activity.util.RequestEventUtils;
import renretia.event.QueryEvent;
import renretia.http.filter.RenretiaContextProvider;
import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.service.rest.WebServiceMessage;

@Path(QueryEventResource.ENTRY_PATH)
public class QueryEventResource {

    private static final Logger logger = LoggerFactory.getLogger(QueryEventResource.class);
    
    public static final String ENTRY_PATH = "/activity/queries";
    
    @Inject 
    private EventBus eventBus;
    
    @Inject 
    private QueryFactory queryFactory;
    
    @Inject 
    private RenretiaContextProvider renretiaContextProvider;

    @XmlAccessorType(XmlAccessType.FIELD)
    static class QueryEventRequest {
    	
        @XmlAttribute(name = "path")
        protected String path;
        
        @XmlAttribute
        protected String pageTitle;
        
        /**
         * Starts as an empty map; getQuery translates it with WebserviceUtils before QueryFactory
         * builds the Query.
         */
        @XmlAttribute(name = "query")
        protected Map<String, Object> queryParameters = Collections.emptyMap();
        
        public String getPath() {
			return path;
		}
        
		public void setPath(String path) {
			this.path = path;
		}
		
        public String getPageTitle() {
			return pageTitle;
		}
        
		public void setPageTitle(String pageTitle) {
			this.pageTitle = pageTitle;
		}
        
        public Map<String, Object> getQueryParameters() {
            return queryParameters;
        }
        
        public void setQueryParameters(Map<String, Object> queryParameters) {
            this.queryParameters = queryParameters;
        }
        
        public Query getQuery(QueryFactory queryFactory) {
            return queryFactory.fromParameters(WebserviceUtils.translate(queryParameters));
        }
        
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)    
    public Response create(@Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse, QueryEventRequest request) {
    	// A missing body gets 403 with a message and fires nothing.
    	if (request == null) {
            return Response.status(Response.Status.FORBIDDEN).entity(new WebServiceMessage("Missing request event")).build();
        }    		
    	
    	Map<String, String> response = new HashMap<>();

        // The query event is chosen only when the map is non-null and the factory returns a Query;
        // a null result from the factory drops back to the plain event. getQuery runs again for
        // the argument, so the Query passed on is a second one built from the same map.
        if (request.getQueryParameters() != null && request.getQuery(queryFactory) != null) {
    		
    		QueryEvent queryEvent = RequestEventUtils.fireQueryEventAndAddToContext(
    				renretiaContextProvider, 
    				eventBus, 
    				servletRequest, 
    				servletResponse, 
    				request.getQuery(queryFactory), 
    				request.getPath(), 
    				request.getPageTitle());
    		
    		// The reply's only entry is the event's id under the key id; the plain branch leaves
    		// the map empty.
    		response.put("id", queryEvent.getId());
    		
    	} else {
    		
    		RequestEventUtils.fireEventAndAddToContext(
    				renretiaContextProvider, 
    				eventBus, 
    				servletRequest, 
    				servletResponse, 
    				request.getPath(), 
    				request.getPageTitle());
    		
    	}    	
        
        return Response.status(Response.Status.OK).entity(response).build();        
        
    }    
    
    
}
