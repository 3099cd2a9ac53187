package javax.matrix.faces.component;

/**
 * Marks a component whose descendants get client ids prefixed with its own.
 */
public interface MNamingContainer {

    char SEPARATOR_CHAR = ':';
}
