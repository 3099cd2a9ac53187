package javax.matrix.faces.convert;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * Turns a submitted string into the model value of a component and back.
 */
public interface MConverter {

    Object getAsObject(MFacesContext context, MUIComponent component, String value) throws MConverterException;

    String getAsString(MFacesContext context, MUIComponent component, Object value) throws MConverterException;
}
