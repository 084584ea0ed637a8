/*
 * JSON endpoint that records a page request without a query. The body's path and pageTitle are
 * passed, with the EventBus, the context provider and both servlet objects, to
 * RequestEventUtils.fireEventAndAddToContext. A null body gets 403 with a message; otherwise the
 * reply is 200 with an empty map.
 */
package renretia.activity.service.rest;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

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
import renretia.http.filter.RenretiaContextProvider;
import renretia.service.rest.WebServiceMessage;

@Path(RequestEventResource.ENTRY_PATH)
public class RequestEventResource {

    private static final Logger logger = LoggerFactory.getLogger(RequestEventResource.class);
    
    public static final String ENTRY_PATH = "/activity/requests";
    
    @Inject 
    private EventBus eventBus;
    
    @Inject 
    private RenretiaContextProvider renretiaContextProvider;

    /**
     * Body model with only path and pageTitle; either may be absent and is then passed on as null.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Request {
    	
        @XmlAttribute(name = "path")
        protected String path;
        
        @XmlAttribute
        protected String pageTitle;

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
        
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)    
    public Response create(@Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse, Request request) {
    	if (request == null) {
            return Response.status(Response.Status.FORBIDDEN).entity(new WebServiceMessage("Missing request event")).build();
        }    		
    	
    	// The map is never filled here, so callers always get an empty map, unlike
    	// /activity/queries, which may add an id.
    	Map<String, String> response = new HashMap<>();
    	
    	// Path and title are handed on as given, null included; no check is made here.
    	RequestEventUtils.fireEventAndAddToContext(
				renretiaContextProvider, 
				eventBus, 
				servletRequest, 
				servletResponse, 
				request.getPath(), 
				request.getPageTitle());        
        
        return Response.status(Response.Status.OK).entity(response).build();        
        
    }    
    
    
}
