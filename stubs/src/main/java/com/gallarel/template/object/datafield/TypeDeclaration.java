/* Stand-in for the workflow engine's process definitions (TypeDeclaration), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.datafield;

import java.io.Serializable;

public class TypeDeclaration implements Serializable {

    private String id;
    private String name;
    private String description;
    private SchemaType type;

    public TypeDeclaration() {
    }

    public TypeDeclaration(String id, String name, SchemaType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public SchemaType getType() {
        return type;
    }

    public void setType(SchemaType type) {
        this.type = type;
    }


}
