/*
 * Guice module base that binds the three activity REST resources and, once given a built Injector,
 * reads the activity/tracking configuration from Fig to decide whether to call the subclass hook
 * enableTracking. It passes Priority.HIGHEST to its parent.
 */
package renretia.activity;

import com.google.inject.Injector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;
import renretia.activity.service.rest.ClickEventResource;
import renretia.activity.service.rest.QueryEventResource;
import renretia.activity.service.rest.RequestEventResource;
import renretia.fig.Config;
import renretia.fig.Fig;

public abstract class ActivityModule extends AbstractRenreTiaModule {
    
    private static Logger logger = LoggerFactory.getLogger(ActivityModule.class);

    public static final String ENABLED = "enabled";
    
    protected Config config;
    
    public ActivityModule() {
        super(RenreTiaModule.Priority.HIGHEST);
    }    
    
    @Override
    protected void configure() {        
        bind(RequestEventResource.class);        
        bind(QueryEventResource.class);
        bind(ClickEventResource.class);                
        
        logger.info("Activity tracking framework module loaded.");                
    }

    public void afterInjectorInitialised(Injector injector) {
        
        config = injector.getInstance(Fig.class).get("activity", "tracking");
        
        // Only an explicit, non-empty enabled value that reads as false disables tracking. A
        // missing config, a missing key or an empty value all fall through to enableTracking. For
        // example, enabled=false only logs, while no enabled key turns tracking on.
        if (config != null && (config.has(ENABLED) && !config.value(ENABLED).as_string().isEmpty()) && !config.value(ENABLED).as_boolean()) {
            
            logger.info("Activity tracking disabled.");
            
        } else {
            
            enableTracking(injector);
            
        }
    }
    
    protected abstract void enableTracking(Injector injector);
        
}
