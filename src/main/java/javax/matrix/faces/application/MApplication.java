/*
 * Abstract per-application access to the EL expression factory and resolver, the view and
 * navigation handlers, component creation by type and the default locale. MUICommand runs an
 * action through the expression factory and hands the outcome to the navigation handler, and
 * MUIComponentBase compiles value bindings with the same factory.
 */
package javax.matrix.faces.application;

import java.util.Locale;

import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * The per web application singleton that holds the EL machinery, the view and navigation handlers
 * and the component registry.
 */
public abstract class MApplication {

    public abstract ExpressionFactory getExpressionFactory();

    public abstract ELResolver getELResolver();

    public abstract void addELResolver(ELResolver resolver);

    public abstract MViewHandler getViewHandler();

    public abstract void setViewHandler(MViewHandler handler);

    public abstract MNavigationHandler getNavigationHandler();

    public abstract Object evaluateExpressionGet(MFacesContext context, String expression, Class<?> expectedType);

    public abstract MUIComponent createComponent(String componentType) throws MFacesException;

    public abstract void addComponent(String componentType, String componentClass);

    public abstract Locale getDefaultLocale();
}
