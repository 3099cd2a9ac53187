/*
 * Exception for a failed conversion that can carry an MFacesMessage for display. The plain
 * constructors leave that message null, and the two constructors that take a message also use its
 * summary as the exception text.
 */
package javax.matrix.faces.convert;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.application.MFacesMessage;

/**
 * A value could not be converted; the message, when given, is shown to the user.
 */
public class MConverterException extends MFacesException {
    private static final long serialVersionUID = 1L;
    private MFacesMessage facesMessage;

    public MConverterException() {
        super();
    }

    public MConverterException(String message) {
        super(message);
    }

    public MConverterException(Throwable cause) {
        super(cause);
    }

    public MConverterException(String message, Throwable cause) {
        super(message, cause);
    }

    public MConverterException(MFacesMessage message) {
        // A null message is accepted; the exception text is then null and getFacesMessage returns
        // null.
        super(message == null ? null : message.getSummary());
        this.facesMessage = message;
    }

    public MConverterException(MFacesMessage message, Throwable cause) {
        super(message == null ? null : message.getSummary(), cause);
        this.facesMessage = message;
    }

    public MFacesMessage getFacesMessage() {
        return facesMessage;
    }
}
