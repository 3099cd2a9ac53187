/* Stand-in for the workflow engine's process definitions (SchemaElement), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.datafield;

import java.io.Serializable;

public class SchemaElement implements Serializable {

    private String name;
    private int kind;
    private BasicType type;
    private String description;
    private int length;

    public SchemaElement() {
    }

    public SchemaElement(String name, int kind, BasicType type, String description, int length) {
        this.name = name;
        this.kind = kind;
        this.type = type;
        this.description = description;
        this.length = length;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }


    public BasicType getType() {
        return type;
    }

    public void setType(BasicType type) {
        this.type = type;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }


}
