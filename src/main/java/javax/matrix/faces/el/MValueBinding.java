package javax.matrix.faces.el;

import javax.matrix.faces.context.MFacesContext;

/**
 * A readable and writable expression bound to a component attribute.
 */
public abstract class MValueBinding {

    public abstract Object getValue(MFacesContext context);

    public abstract void setValue(MFacesContext context, Object value);

    public abstract Class<?> getType(MFacesContext context);

    public abstract String getExpressionString();
}
