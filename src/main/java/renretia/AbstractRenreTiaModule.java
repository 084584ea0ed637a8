/*
 * Base for the framework's Guice modules that keeps the priority given at construction.
 */
package renretia;

import com.google.inject.AbstractModule;

public abstract class AbstractRenreTiaModule extends AbstractModule implements RenreTiaModule {

    protected final Priority priority;

    public AbstractRenreTiaModule(Priority priority) {
        this.priority = priority;
    }

}
