/*
 * Drives form requests through the faces context factory and the default lifecycle, both obtained
 * from MFactoryFinder, using fake servlet objects. postTo builds a view with one form holding a
 * text input bound to #{order.amount}. It puts an empty map under order in the request map, then
 * runs execute and render, so each test can inspect the model, the queued messages and the HTML
 * buffer. Other tests render a design-time data view, evaluate implicit objects, and create a
 * start-up context with no request. Every test stores its context in the field, and release frees
 * it after the test.
 */
package com.gallarel.form.faces.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataView;

import javax.el.ValueExpression;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.component.html.MHtmlForm;
import javax.matrix.faces.component.html.MHtmlInputText;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Test;

/**
 * A post runs through the factories that MFactoryFinder hands out and the default lifecycle, as
 * MFacesServlet and FormRunTimeServlet drive it.
 */
public class LifecycleImpl2Test {
    /**
     * Kept in a field so that release can free it even when an assertion fails.
     */
    private MFacesContext context;

    @After
    public void release() {
        // Null when a test fails before it creates a context.
        if (context != null) {
            context.release();
        }
    }

    /**
     * Returns the input so that callers can check its validity after the lifecycle has run. The
     * required flag decides whether an empty post fails validation.
     */
    private MHtmlInputText postTo(Map<String, String> params, StringWriter body, boolean required) {
        // The factory is looked up under the standard JSF key, while the lifecycle factory below
        // uses the program's own key; later tests use the standard lifecycle key as well.
        MFacesContextFactory contextFactory = (MFacesContextFactory) MFactoryFinder
                .getFactory("javax.faces.context.FacesContextFactory");
        MLifecycle lifecycle = ((MLifecycleFactory) MFactoryFinder
                .getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory")).getLifecycle("DEFAULT");
        context = contextFactory.getFacesContext(null, ServletFakes.request(params), ServletFakes.response(body),
                lifecycle);
        MUIViewRoot root = (MUIViewRoot) context.getApplication().createComponent("javax.faces.ViewRoot");
        root.setViewId("/order.form");
        MHtmlForm form = new MHtmlForm();
        form.setId("f");
        MHtmlInputText input = new MHtmlInputText();
        input.setId("amount");
        input.setRequired(required);
        ValueExpression model = context.getApplication().getExpressionFactory()
                .createValueExpression(context.getELContext(), "#{order.amount}", Object.class);
        input.setValueExpression("value", model);
        form.getChildren().add(input);
        root.getChildren().add(form);
        context.setViewRoot(root);
        Map<String, Object> order = new HashMap<String, Object>();
        // The model map must be in the request map before execute, so the update phase has an
        // object to write amount into.
        context.getExternalContext().getRequestMap().put("order", order);
        // execute decodes, validates and updates the model, and render then writes the page into
        // body, so the order of these two calls matters.
        lifecycle.execute(context);
        lifecycle.render(context);
        return input;
    }

    @Test
    public void postedValueReachesTheModelAndIsRendered() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", "42");
        StringWriter body = new StringWriter();
        postTo(params, body, true);
        Map<?, ?> order = (Map<?, ?>) context.getExternalContext().getRequestMap().get("order");
        // The expression is typed Object and no converter is set, so the posted text 42 is stored
        // unchanged as a String.
        assertEquals("42", order.get("amount"));
        assertFalse(context.getMessages().hasNext());
        String html = body.toString();
        assertTrue(html, html.contains("<form id=\"f\""));
        // The rendered input shows the value taken from the request, which confirms that render
        // ran after the update.
        assertTrue(html, html.contains("name=\"amount\" value=\"42\""));
    }

    @Test
    public void emptyRequiredValueQueuesAnErrorAndLeavesTheModel() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", "");
        MHtmlInputText input = postTo(params, new StringWriter(), true);
        Map<?, ?> order = (Map<?, ?>) context.getExternalContext().getRequestMap().get("order");
        // Validation failed, so the update phase never wrote amount and the map still has no entry
        // for it.
        assertNull(order.get("amount"));
        assertFalse(input.isValid());
        MFacesMessage message = context.getMessages("amount").next();
        assertEquals(MFacesMessage.SEVERITY_ERROR, message.getSeverity());
        // The summary combines the component id with the required-value text.
        assertEquals("amount: a value is required.", message.getSummary());
        // A failed validation is expected to set the render-response flag.
        assertTrue(context.getRenderResponse());
    }

    /** The designer's sample records of a data view hold its property cells alone, whatever cell comes first, with their titles as script strings. */
    @Test
    public void designTimeDataViewRecordsHoldOnlyItsPropertyCells() {
        StringWriter body = new StringWriter();
        MLifecycle lifecycle = ((MLifecycleFactory) MFactoryFinder
                .getFactory("javax.faces.lifecycle.LifecycleFactory")).getLifecycle("DEFAULT");
        context = ((MFacesContextFactory) MFactoryFinder.getFactory("javax.faces.context.FacesContextFactory"))
                .getFacesContext(null, ServletFakes.request(new HashMap<String, String>()), ServletFakes.response(body), lifecycle);
        MUIViewRoot root = (MUIViewRoot) context.getApplication().createComponent("javax.faces.ViewRoot");
        // With the design-time flag set, rendering a data view writes sample records for the
        // designer instead of real data.
        root.setDesignTimeFlag(true);
        DataView view = new DataView();
        view.setId("view");
        DataRow row = new DataRow();
        // This non-property cell comes first in the row, which shows that the sample records skip
        // non-property cells wherever they stand.
        DataCell label = new DataCell();
        label.setTitle("Label");
        DataCell name = new DataCell();
        name.setIsProperty(true);
        name.setPropertyName("name");
        // The quotes in the title check that it is escaped as a script string in the output.
        name.setTitle("Name \"n\"");
        row.getChildren().add(label);
        row.getChildren().add(name);
        view.getChildren().add(row);
        root.getChildren().add(view);
        context.setViewRoot(root);
        lifecycle.render(context);
        // The test expects at least two identical sample records, each holding only the name
        // property cell and its escaped title.
        assertTrue(body.toString(), body.toString().contains(",data:[{name:\"Name \\\"n\\\"\"},{name:\"Name \\\"n\\\"\"}"));
    }

    @Test
    public void implicitObjectsResolveAndUnknownNamesGiveNull() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "7");
        MLifecycle lifecycle = ((MLifecycleFactory) MFactoryFinder
                .getFactory("javax.faces.lifecycle.LifecycleFactory")).getLifecycle("DEFAULT");
        context = ((MFacesContextFactory) MFactoryFinder.getFactory("javax.faces.context.FacesContextFactory"))
                .getFacesContext(null, ServletFakes.request(params), ServletFakes.response(new StringWriter()), lifecycle);
        assertEquals("7", context.getApplication().evaluateExpressionGet(context, "#{param.id}", Object.class));
        // An unknown name in an expression gives null, not an exception.
        assertNull(context.getApplication().evaluateExpressionGet(context, "#{orderEntityVar.amount}", Object.class));
    }

    @Test
    public void startUpContextWithoutRequestInitialisesTheFactoriesOnce() {
        ServletContext servletContext = ServletFakes.servletContext();
        MLifecycle lifecycle = ((MLifecycleFactory) MFactoryFinder
                .getFactory("javax.faces.lifecycle.LifecycleFactory")).getLifecycle("DEFAULT");
        // A null request and response make this a start-up context, built from only the servlet
        // context.
        context = ((MFacesContextFactory) MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory"))
                .getFacesContext(servletContext, null, null, lifecycle);
        assertSame(context, MFacesContext.getCurrentInstance());
        // Creating the context is expected to record the one-time factory initialisation as TRUE
        // in the servlet context.
        assertEquals(Boolean.TRUE, servletContext.getAttribute("com.gallarel.form.faces.OneTimeInitialization"));
        context.getExternalContext().getRequestMap().put("k", "v");
        // Even without a request, the request map keeps values, and expressions resolve names from
        // it.
        assertEquals("v", context.getApplication().evaluateExpressionGet(context, "#{k}", Object.class));
    }
}
