/*
 * Describes one converter. The id and the target class are two separate keys, and either may stay
 * null; the implementing class is kept only as a name.
 */
package com.gallarel.form.faces.config.beans;

/**
 * A converter, registered by id or by the class it converts.
 */
public class ConverterBean2 {
    private String converterId;
    /**
     * Unlike the other fields, this holds a loaded Class, so whoever fills it must resolve the
     * name first.
     */
    private Class<?> converterForClass;
    private String converterClass;

    public String getConverterId() {
        return converterId;
    }

    public void setConverterId(String converterId) {
        this.converterId = converterId;
    }

    public Class<?> getConverterForClass() {
        return converterForClass;
    }

    public void setConverterForClass(Class<?> converterForClass) {
        this.converterForClass = converterForClass;
    }

    public String getConverterClass() {
        return converterClass;
    }

    public void setConverterClass(String converterClass) {
        this.converterClass = converterClass;
    }
}
