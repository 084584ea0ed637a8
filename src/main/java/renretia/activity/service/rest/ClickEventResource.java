/*
 * JSON endpoint for click events. The body is bound to ClickEventRequest, whose @Key annotations
 * name the JSON keys, and create turns it into a ClickEvent carrying the user from
 * SecurityProvider and the context from RenretiaContextProvider. The query map becomes a Query
 * through WebserviceUtils and QueryFactory, entries from getUnknownKeys are copied onto the event,
 * and the event is posted on the shared EventBus. The reply is 200 with no body.
 */
package renretia.activity.service.rest;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.util.Collections;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.http.event.ClickEvent;
import renretia.http.filter.RenretiaContextProvider;
import renretia.http.model.RenretiaContext;
import renretia.model.DataObject;
import renretia.model.Key;
import renretia.model.Query;
import renretia.search.QueryFactory;
import renretia.security.SecurityProvider;
import renretia.service.rest.WebServiceMessage;

@Path(ClickEventResource.ENTRY_PATH)
public class ClickEventResource {

    public static final String ENTRY_PATH = "/activity/clicks";
    
    private static final Logger logger = LoggerFactory.getLogger(ClickEventResource.class);
    
    @Inject 
    private EventBus eventBus;
    
    @Inject
    private SecurityProvider securityProvider;
    
    @Inject 
    private QueryFactory queryFactory;
    
    @Inject 
    private RenretiaContextProvider renretiaContextProvider;
    
	/**
	 * Request body model. pos and offset are ints, so a key left out leaves 0, and a string field
	 * left out stays null.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
    static class ClickEventRequest extends DataObject {
        
        @Key("url")
        protected String url;

        @Key("label")
        protected String label;
        
        /**
         * Defaults to an empty map, so a body without a query key still gives getQuery a map to
         * translate.
         */
        @Key("query")
        protected Map<String, Object> queryParameters = Collections.emptyMap();            
        
        @Key("pos")
        protected int pos;
        
        @Key("offset")
        protected int offset;
        
        @Key("type")
        protected String type;
        
        @Key("platform")
        protected String platform;
        
        @Key("id")
        protected String id;
        
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getLabel() {
            return label;
        }
        public void setLabel(String label) {
            this.label = label;
        }
        public int getPos() {
            return pos;
        }
        public void setPos(int pos) {
            this.pos = pos;
        }
        public Map<String, Object> getQueryParameters() {
            return queryParameters;
        }
        public void setQueryParameters(Map<String, Object> queryParameters) {
            this.queryParameters = queryParameters;
        }
        /**
         * Builds a new Query on each call by translating the raw map and handing it to the
         * factory; create calls it once.
         */
        public Query getQuery(QueryFactory queryFactory) {
        	return queryFactory.fromParameters(WebserviceUtils.translate(queryParameters));
        }
        public int getOffset() {
            return offset;
        }
        public void setOffset(int offset) {
            this.offset = offset;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getPlatform() {
            return platform;
        }
        public void setPlatform(String platform) {
            this.platform = platform;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        
    }
    
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response create(@Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse, ClickEventRequest request) {
	    // A missing body is answered with 403 and a message, and no event is posted.
	    if (request == null) {
	        return Response.status(Response.Status.FORBIDDEN).entity(new WebServiceMessage("Missing click event")).build();
	    }
	    
        // get user context
        RenretiaContext context = renretiaContextProvider.getContext(servletRequest, servletResponse);
        
        // The user comes from SecurityProvider rather than from the body.
        ClickEvent clickEvent = new ClickEvent(request.getUrl(), securityProvider.getUser(), context);
        clickEvent.setPos(request.getPos());
        clickEvent.setOffset(request.getOffset());
        clickEvent.setLabel(request.getLabel());
        clickEvent.setQuery(request.getQuery(queryFactory));
        clickEvent.setPlatform(request.getPlatform());
        clickEvent.setType(request.getType());
        clickEvent.setId(request.getId());
        
        // Entries from getUnknownKeys are put on the event after the fixed setters run, each under
        // its own key with its value unchanged.
        for (Map.Entry<String, Object> entry : request.getUnknownKeys().entrySet()) {
            clickEvent.put(entry.getKey(), entry.getValue());
        }
        
        // Posting is the last step, so the event reaches subscribers with every field and extra
        // entry already set.
        eventBus.post(clickEvent);
        
	    return Response.status(Response.Status.OK).build();                
	}
	
}
