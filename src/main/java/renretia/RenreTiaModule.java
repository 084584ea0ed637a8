package renretia;

import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * A Guice module of the framework that is called back once the injector exists.
 */
public interface RenreTiaModule extends Module {

    enum Priority {
        HIGHEST
    }

    void afterInjectorInitialised(Injector injector);

}
