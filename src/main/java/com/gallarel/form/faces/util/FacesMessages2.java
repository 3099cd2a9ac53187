/*
 * Supplies the texts for faces messages as a ListResourceBundle: each row pairs a lookup key with
 * a java.text.MessageFormat pattern. MessageUtils2 and MessageFactory2 load the bundle by name and
 * fill the placeholders with their arguments.
 */
package com.gallarel.form.faces.util;

import java.util.ListResourceBundle;

/**
 * The texts of the faces messages, by key; {0} is the label of the component concerned.
 */
public class FacesMessages2 extends ListResourceBundle {

    protected Object[][] getContents() {
        // Each row is {key, pattern}; {1} and {2} take further arguments in order, e.g. LENGTH
        // with ("Name", 2, 10) gives "Name: the length must be between 2 and 10." MessageFormat
        // formats numbers by locale, and an apostrophe in a new pattern must be doubled because
        // MessageFormat treats a single quote as a quote mark. The two NULL_PARAMETERS_ERROR keys
        // give the same text.
        return new Object[][] {
                { "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", "Argument {0} is null." },
                { "com.sun.faces.NULL_PARAMETERS_ERROR", "Argument {0} is null." },
                { "com.gallarel.form.faces.NULL_RESPONSE_WRITER_ERROR", "The response writer is null." },
                { "com.gallarel.form.faces.NULL_RESPONSE_STREAM_ERROR", "The response stream is null." },
                { "com.gallarel.form.faces.FACES_CONTEXT_CONSTRUCTION_ERROR", "The faces context cannot be built without a lifecycle." },
                { "com.sun.faces.CANT_WRITE_ID_ATTRIBUTE", "Cannot write the id attribute of {0}." },
                { "com.gallarel.form.faces.TYPECONVERSION_ERROR", "{0}: the value cannot be converted." },
                { "javax.faces.component.UIInput.REQUIRED", "{0}: a value is required." },
                { "matrix.faces.validator.EMAIL", "{0}: not a valid e-mail address." },
                { "matrix.faces.validator.POSTCODE", "{0}: not a valid post code." },
                { "matrix.faces.validator.MOBILE_TELEPHONE", "{0}: not a valid mobile telephone number." },
                { "matrix.faces.validator.IDENTITY_CARD", "{0}: not a valid identity card number." },
                { "matrix.faces.validator.REGEXP", "{0}: the value does not match the pattern." },
                { "matrix.faces.validator.PRECISION", "{0}: at most {1} decimal places." },
                { "matrix.faces.validator.LENGTH", "{0}: the length must be between {1} and {2}." },
                { "matrix.faces.validator.LONGRANGE", "{0}: the value must be between {1} and {2}." },
                { "matrix.faces.validator.DOUBLERANGE", "{0}: the value must be between {1} and {2}." },
                { "matrix.faces.validator.USERDEFINED", "{0}: the value is not valid." },
                { "matrix.faces.validator.file.SIZE", "{0}: the file is larger than {1}." } };
    }
}
