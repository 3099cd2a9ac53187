package javax.matrix.faces.component;

import javax.matrix.faces.convert.MConverter;

/**
 * A component that has a value, and optionally a converter for it.
 */
public interface MValueHolder {

    Object getLocalValue();

    Object getValue();

    void setValue(Object value);

    MConverter getConverter();

    void setConverter(MConverter converter);
}
