/*
 * Abstract OutputStream base; subclasses must implement its abstract write(int) method.
 */
package javax.matrix.faces.context;

import java.io.OutputStream;

public abstract class MResponseStream extends OutputStream {

    public MResponseStream() {
    }
}
