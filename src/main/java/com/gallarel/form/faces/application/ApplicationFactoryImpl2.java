package com.gallarel.form.faces.application;

import javax.matrix.faces.application.MApplication;
import javax.matrix.faces.application.MApplicationFactory;

import com.gallarel.form.core.web.ApplicationImpl;
import com.gallarel.form.faces.lifecycle.ELResolverInitPhaseListener2;

/**
 * Creates the one application on first use: the program's ApplicationImpl, which builds view
 * roots itself, with the program's EL resolvers in its chain.
 */
public class ApplicationFactoryImpl2 extends MApplicationFactory {
    private volatile MApplication application;

    public MApplication getApplication() {
        if (application == null) {
            synchronized (this) {
                if (application == null) {
                    MApplication created = new ApplicationImpl();
                    ELResolverInitPhaseListener2.addResolvers(created);
                    application = created;
                }
            }
        }
        return application;
    }

    public void setApplication(MApplication application) {
        if (application == null) {
            throw new NullPointerException();
        }
        this.application = application;
    }
}
