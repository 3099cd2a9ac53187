package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.render.abstracts.AbstractFormRenderer;

public class FormRenderer extends AbstractFormRenderer
{
    /**
     * Shared by all instances and filled lazily on first use; the style attribute is excluded.
     */
    static volatile String[] excludeAtrrs;
    @Override
    protected String[] getExcludeAttrNames()
    {
        if(excludeAtrrs==null)
        {
            excludeAtrrs = new String[]{"style"};
        }
        return excludeAtrrs;
    }
}
