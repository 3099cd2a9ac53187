/*
 * Base for named assembly elements. It holds the name, display name and autowire flag, and derives
 * case variants of the name through commons-lang StringUtils.
 */
package com.alnerex.designer.sca.assemble.model;

import org.apache.commons.lang.StringUtils;

/**
 * BaseComponent.
 */
public class BaseComponent extends BaseModel {
    private static final long serialVersionUID = 2922970567983902170L;
    protected String name;
    private boolean autowire;
    private String displayName;

    public String getLowerName() {
        // The StringUtils helpers return null for a null name. For the name orderFlow, these three
        // getters give orderflow, OrderFlow and orderFlow.
        return StringUtils.lowerCase(this.getName());
    }

    public String getCapitalizedName() {
        return StringUtils.capitalize(this.getName());
    }

    public String getName() {
        return this.name;
    }

    public String getLoweFirstName() {
        return StringUtils.uncapitalize(this.getName());
    }

    public void setName(final String name) {
        this.name = name;
    }

    public boolean isAutowire() {
        return this.autowire;
    }

    public void setAutowire(final boolean autowire) {
        this.autowire = autowire;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(final String desc) {
        this.displayName = desc;
    }

    @Override
    protected void addIncludeName() {
        // Appends getter names to the inherited include list; isAutowire is added only for
        // Composite instances. Each call appends again, with no check for duplicates.
        super.addIncludeName();
        this.getIncludeNames().add("getDisplayName");
        if (this instanceof Composite) {
            this.getIncludeNames().add("isAutowire");
        }
    }

    // return full class path of this object.
    public String getClassPath() {
        // Returns null here; Component overrides it with a generated class path.
        return null;
    }

    public String getLocationClassPath() {
        return null;
    }
    
    @Override
    public void resetState(Object t) {
        
    }
}
