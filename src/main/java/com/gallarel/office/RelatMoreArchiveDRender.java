/*
 * Design-time renderer whose encodeBegin writes nothing, so this component produces no designer
 * output at all.
 */
package com.gallarel.office;

import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class RelatMoreArchiveDRender extends BaseRenderer {

    /**
     * 重写编码开始方法，设计时不呈现任何内容
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
    }

}
