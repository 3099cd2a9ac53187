/*
 * A faces exception that carries the message to show; each constructor keeps the exception text
 * and the faces message in step.
 */
package javax.matrix.faces.validator;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.application.MFacesMessage;

/**
 * A value failed a validator; the message is shown to the user.
 */
public class MValidatorException extends MFacesException {
    private static final long serialVersionUID = 1L;
    private MFacesMessage facesMessage;

    public MValidatorException(String message) {
        super(message);
        // A plain string becomes an error-severity message with the same text as both summary and
        // detail.
        this.facesMessage = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, message, message);
    }

    public MValidatorException(MFacesMessage message) {
        // A null message is allowed, and the exception text is then null too.
        super(message == null ? null : message.getSummary());
        this.facesMessage = message;
    }

    public MValidatorException(MFacesMessage message, Throwable cause) {
        super(message == null ? null : message.getSummary(), cause);
        this.facesMessage = message;
    }

    public MFacesMessage getFacesMessage() {
        return facesMessage;
    }
}
