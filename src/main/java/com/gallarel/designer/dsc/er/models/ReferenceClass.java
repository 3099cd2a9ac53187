/*
 * Serializable pair of an XsdClass and a location string. Each is set and read independently with
 * no checks, so either may be null.
 */
package com.gallarel.designer.dsc.er.models;

import com.gallarel.form.entity.models.XsdClass;

import java.io.Serializable;

public class ReferenceClass implements Serializable {
    private XsdClass xsdClass;
    private String xsdClassLocation;

    public String getXsdClassLocation() {
        return xsdClassLocation;
    }

    public void setXsdClassLocation(String xsdClassLocation) {
        this.xsdClassLocation = xsdClassLocation;
    }

    public XsdClass getXsdClass() {
        return xsdClass;
    }

    public void setXsdClass(XsdClass xsdClass) {
        this.xsdClass = xsdClass;
    }
}
