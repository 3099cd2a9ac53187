package javax.matrix.faces.validator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * Checks the converted value of an input; a failure throws MValidatorException.
 */
public interface MValidator {

    void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException;
}
