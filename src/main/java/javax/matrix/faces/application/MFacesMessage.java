/*
 * A message with a severity, a summary and an optional detail. The severity starts as INFO and can
 * never be set to null.
 */
package javax.matrix.faces.application;

import java.io.Serializable;

/**
 * A message queued on the faces context for one component or for the whole view.
 */
public class MFacesMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Severity levels can be created only inside MFacesMessage, and it creates exactly the four
     * constants below, ordered INFO < WARN < ERROR < FATAL by ordinal.
     */
    public static class Severity implements Comparable<Severity>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;
        private final int ordinal;

        private Severity(String name, int ordinal) {
            this.name = name;
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }

        public int compareTo(Severity other) {
            // Ordinal difference: ERROR (2) against WARN (1) gives 1, so ERROR sorts after WARN.
            // Ordinals lie in 0..3, so the subtraction cannot overflow.
            return ordinal - other.ordinal;
        }

        public String toString() {
            return name;
        }
    }

    public static final Severity SEVERITY_INFO = new Severity("INFO", 0);
    public static final Severity SEVERITY_WARN = new Severity("WARN", 1);
    public static final Severity SEVERITY_ERROR = new Severity("ERROR", 2);
    public static final Severity SEVERITY_FATAL = new Severity("FATAL", 3);

    private Severity severity = SEVERITY_INFO;
    private String summary;
    private String detail;

    public MFacesMessage() {
    }

    public MFacesMessage(String summary) {
        this.summary = summary;
    }

    public MFacesMessage(String summary, String detail) {
        this.summary = summary;
        this.detail = detail;
    }

    public MFacesMessage(Severity severity, String summary, String detail) {
        // Goes through the setter, so a null severity throws NullPointerException here; the other
        // constructors keep INFO.
        setSeverity(severity);
        this.summary = summary;
        this.detail = detail;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        if (severity == null) {
            throw new NullPointerException("severity");
        }
        this.severity = severity;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** Falls back to the summary when no detail was given. */
    public String getDetail() {
        return detail == null ? summary : detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
