package javax.matrix.faces.event;

import java.util.EventListener;

/**
 * Marker of the listeners a component broadcasts its events to.
 */
public interface MFacesListener extends EventListener {
}
