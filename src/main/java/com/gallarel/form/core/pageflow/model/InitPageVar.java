package com.gallarel.form.core.pageflow.model;

/**
 * A page variable a transition initialises in the target page: its name and type.
 */
public class InitPageVar {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
