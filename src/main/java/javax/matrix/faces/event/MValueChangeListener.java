package javax.matrix.faces.event;

/**
 * Receives value changes of inputs.
 */
public interface MValueChangeListener extends MFacesListener {

    void processValueChange(MValueChangeEvent event);
}
