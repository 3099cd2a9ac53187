/*
 * Base for radio renderers built on the checkbox renderer; subclasses must write the closing
 * markup from the component and its current value.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.CheckboxRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractRadioRenderer extends CheckboxRenderer2 {

    public abstract void getEndTextToRender(MFacesContext context,
            MUIComponent component, String currentValue) throws IOException;
}
