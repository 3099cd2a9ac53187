/*
 * Renders the latest form model for a given form id to HTML, using a servlet context the caller
 * supplies. The lifecycle and faces context factory are created lazily and shared by all instances
 * through static fields. Each render call builds its own faces context, converts the model's view
 * root, puts the model on the request and runs the form action's data and form initialisation. It
 * then captures the rendered output and cuts out the save-state marker. Exceptions are printed,
 * not thrown.
 */
package com.gallarel.form.test.render;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormAction;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class FormContentRender
{
    /**
     * Assigned before lifecycle inside initLifecycle, so a non-null lifecycle means this factory
     * is set too.
     */
    private static MFacesContextFactory  facesContextFactory = null;

    /**
     * Null until the first render; volatile so other threads see the value once it is assigned. If
     * two threads start at once, both may run the lookups, and the later assignment wins.
     */
    private static volatile MLifecycle   lifecycle           = null;

    private void initLifecycle()
    {
        // After the first call this returns at once, so the factory lookups are not repeated.
        if (lifecycle != null)
        {
            return;
        }

        facesContextFactory = (MFacesContextFactory) MFactoryFinder.getFactory(
                "javax.matrix.faces.context.MFacesContextFactory");
        MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder.getFactory(
                "javax.matrix.faces.lifecycle.MLifecycleFactory");
        String lifecycleId = "DEFAULT";

        lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
    }

    @SuppressWarnings("deprecation")
    public String render(ServletRequest request,
            ServletResponse response, 
            ServletContext servletContext,
            String fdid)
    {
        String content = "";

        MFacesContext context = null;

        try
        {
            initLifecycle();

            // Depends on initLifecycle having run just above, since it supplies both the factory
            // and the lifecycle.
            context = facesContextFactory.getFacesContext(servletContext, request,response,
                    lifecycle);

            FormModel model = MFormContext.getExecutionService().getLatestFormModelByFDID(fdid);
            FormContentHelper helper = new FormContentHelper();

            // The third argument is true here, while the page-based renderers pass false.
            MUIViewRoot root = helper.convertRoot(model.getViewRoot(), context, true);
            root.setDesignTimeFlag(false);

            context.setViewRoot(root);

            // Stored under ActionConstants.FORM_MODEL before FormAction is created and
            // initialised, and before rendering starts.
            request.setAttribute(ActionConstants.FORM_MODEL, model);
            
            FormAction action = new FormAction();
            action.initData();
            action.initForm();
            
            context.startTempWriter();
            lifecycle.render(context);
            content = context.getTempContent();

            String flag = "~com.gallarel.form.faces.saveStateFieldMarker~";
            // Only the first occurrence is cut out, by joining the text before the marker to the
            // text after it. For example, "ab" + marker + "cd" becomes "abcd".
            int index = content.indexOf(flag);
            content = content.substring(0, index) +  content.substring(index + flag.length());

            context.closeTempWriter();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (context != null)
            {
                context.release();
            }
        }
        return content;
    }

}
