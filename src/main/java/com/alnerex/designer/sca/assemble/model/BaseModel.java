/*
 * Serializable root of the assembly model. Each instance carries its own list of include names,
 * which subclasses fill in addIncludeName, plus evaluate and resetState hooks that do nothing
 * here.
 */
package com.alnerex.designer.sca.assemble.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseModel.
 */
public abstract class BaseModel implements Serializable {
    protected static final long serialVersionUID = 1L;
    List<String> includeNamess = new ArrayList<String>();

    protected List<String> getIncludeNames() {
        return this.includeNamess;
    }

    protected void addIncludeName() {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns null and never throws.
        return null;
    }
    
    public void evaluate(Object t,String componentName) {
        
    }
    public void resetState(Object t) {
        
    }
}
