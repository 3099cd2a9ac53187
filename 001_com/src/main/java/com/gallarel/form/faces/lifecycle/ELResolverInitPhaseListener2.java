package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.application.MApplication;
import javax.matrix.faces.event.MPhaseEvent;
import javax.matrix.faces.event.MPhaseId;
import javax.matrix.faces.event.MPhaseListener;

import com.gallarel.form.core.el.ManagedBeanElResolver;
import com.gallarel.form.core.el.ScaComponentElResolver;
import com.gallarel.form.core.el.SdoDataObjectElResolver;

/**
 * Before the first restore view, puts the program's EL resolvers (managed beans, SDO data
 * objects) into the application's resolver chain; later requests find them there.
 */
public class ELResolverInitPhaseListener2 implements MPhaseListener {
    private static final long serialVersionUID = 1L;
    private volatile boolean done;

    public void afterPhase(MPhaseEvent event) {
    }

    public synchronized void beforePhase(MPhaseEvent event) {
        if (done) {
            return;
        }
        MApplication application = event.getFacesContext().getApplication();
        application.addELResolver(new ManagedBeanElResolver());
        application.addELResolver(new ScaComponentElResolver());
        application.addELResolver(new SdoDataObjectElResolver());
        done = true;
    }

    public MPhaseId getPhaseId() {
        return MPhaseId.RESTORE_VIEW;
    }
}
