/*
 * Runs Jetty with this class as the servlet context's listener. When server.start starts the
 * context, getModules supplies the modules and the injector is built from them. withInjector then
 * keeps the injector and calls the activity module back. Each request meets GuiceFilter first,
 * which serves the bound servlets, and otherwise goes on to the RESTEasy dispatcher.
 */
package renretia.activity;

import com.google.common.eventbus.EventBus;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.servlet.GuiceFilter;
import com.google.inject.servlet.ServletModule;

import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jboss.resteasy.plugins.guice.GuiceResteasyBootstrapServletContextListener;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;

import renretia.activity.service.ClickTrackingService;
import renretia.activity.service.secure.RedirectServlet;
import renretia.security.HeaderSecurityProvider;
import renretia.security.SecurityProvider;
import renretia.service.rest.ObjectMapperResolver;
import renretia.ui.jsp.servlet.ServletPath;

/**
 * Starts the program: builds the injector with the activity module and the framework bindings, and
 * serves the web services and servlets over HTTP, on the port of the system property "port" (8080
 * by default).
 */
public class ActivityServer extends GuiceResteasyBootstrapServletContextListener {

    public static final String PORT = "port";

    /**
     * One instance, which is both handed to Guice and called back in withInjector.
     */
    private final ActivityModule activityModule = new LoggingActivityModule();

    /**
     * Package-private and null until the context has started; the test reads it.
     */
    Injector injector;

    @Override
    protected List<? extends Module> getModules(ServletContext context) {
        return List.of(activityModule, new ServletModule() {
            @Override
            protected void configureServlets() {
                // A single bus instance, so every injection point posts to and subscribes on the
                // same bus.
                bind(EventBus.class).toInstance(new EventBus());
                bind(SecurityProvider.class).to(HeaderSecurityProvider.class);
                bind(ObjectMapperResolver.class);
                for (Class<? extends HttpServlet> servlet : List.of(ClickTrackingService.class, RedirectServlet.class)) {
                    bind(servlet).in(Singleton.class);
                    // Each servlet must carry ServletPath, whose path is where it is served. Guice
                    // servlet requires servlets to be in singleton scope.
                    serve(servlet.getAnnotation(ServletPath.class).path()).with(servlet);
                }
            }
        });
    }

    @Override
    protected void withInjector(Injector injector) {
        this.injector = injector;
        activityModule.afterInjectorInitialised(injector);
    }

    public Server start(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.addEventListener(this);
        context.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        // Handles everything that GuiceFilter passed on, which is where RESTEasy serves the web
        // services.
        context.addServlet(HttpServletDispatcher.class, "/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // join keeps main waiting until the server stops.
        new ActivityServer().start(Integer.getInteger(PORT, 8080)).join();
    }

}
