/*
 * Supplies the exclude-attribute names to AbstractFormRenderer as a lazily built one-element array
 * holding "style", cached in a static volatile field shared by all instances.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.render.abstracts.AbstractFormRenderer;

public class FormRenderer extends AbstractFormRenderer
{
    static volatile String[] excludeAttrs;
    @Override
    protected String[] getExcludeAttrNames()
    {
        if(excludeAttrs==null)
        {
            excludeAttrs = new String[]{"style"};
        }
        return excludeAttrs;
    }
}
