package javax.matrix.faces;

/**
 * Runtime failure inside the faces machinery; the cause, when there is one, is the real error.
 */
public class MFacesException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MFacesException() {
        super();
    }

    public MFacesException(String message) {
        super(message);
    }

    public MFacesException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    public MFacesException(String message, Throwable cause) {
        super(message, cause);
    }
}
