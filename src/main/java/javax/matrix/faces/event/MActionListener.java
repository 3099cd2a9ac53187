package javax.matrix.faces.event;

/**
 * Receives the action events of buttons and links.
 */
public interface MActionListener extends MFacesListener {

    void processAction(MActionEvent event);
}
