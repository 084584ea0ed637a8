package renretia.activity;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Injector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's activity tracking: every event on the event bus is written to the log, one line
 * with its type and fields.
 */
public class LoggingActivityModule extends ActivityModule {

    private static final Logger logger = LoggerFactory.getLogger(LoggingActivityModule.class);

    @Override
    protected void enableTracking(Injector injector) {
        injector.getInstance(EventBus.class).register(this);
        logger.info("Activity tracking enabled.");
    }

    @Subscribe
    public void track(Object event) {
        logger.info("Tracked {} {}", event.getClass().getSimpleName(), event);
    }

}
