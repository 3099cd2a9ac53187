package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.application.MApplication;
import javax.matrix.faces.event.MPhaseEvent;
import javax.matrix.faces.event.MPhaseId;
import javax.matrix.faces.event.MPhaseListener;

import com.gallarel.form.core.el.ManagedBeanElResolver;
import com.gallarel.form.core.el.ScaComponentElResolver;
import com.gallarel.form.core.el.SdoDataObjectElResolver;

/**
 * Puts the program's EL resolvers (managed beans, SCA components, SDO data objects) into the
 * application's resolver chain, once per application: before the first restore view, and when
 * the application factory creates the application (for servlets that run the phases themselves).
 */
public class ELResolverInitPhaseListener2 implements MPhaseListener {
    private static final long serialVersionUID = 1L;
    private static MApplication initialised;

    public void afterPhase(MPhaseEvent event) {
    }

    public void beforePhase(MPhaseEvent event) {
        addResolvers(event.getFacesContext().getApplication());
    }

    public static synchronized void addResolvers(MApplication application) {
        if (application == initialised) {
            return;
        }
        application.addELResolver(new ManagedBeanElResolver());
        application.addELResolver(new ScaComponentElResolver());
        application.addELResolver(new SdoDataObjectElResolver());
        initialised = application;
    }

    public MPhaseId getPhaseId() {
        return MPhaseId.RESTORE_VIEW;
    }
}
