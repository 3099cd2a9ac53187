package com.gallarel.form.core.pageflow.model;

/**
 * What every page-flow element has: an id, a display name and a description (the "id",
 * "display-name" and "desc" attributes of the flow file).
 */
public abstract class BaseModel {
    protected String id;
    protected String displayName;
    protected String desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
