/* Stand-in for the workflow engine's process definitions (SchemaType), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.datafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchemaType implements Serializable {

    private List schemaElements = new ArrayList();


    public List getSchemaElements() {
        return schemaElements;
    }

    public void setSchemaElements(List schemaElements) {
        this.schemaElements = schemaElements;
    }


    public SchemaElement getSchemaElementByName(String name) {
        if (schemaElements != null) {
            for (Object o : schemaElements) {
                SchemaElement e = (SchemaElement) o;
                if (name != null && name.equals(e.getName())) {
                    return e;
                }
            }
        }
        return null;
    }


    private String schemaName;

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
