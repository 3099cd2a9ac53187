/*
 * Plain bean carrying three independent strings, uuid, resourceType and fileLocation, each read
 * and written through its own getter and setter without validation.
 */
package com.gallarel.form.model;

public class EntityContentBasicInfo {
    private String uuid;

    private String resourceType;

    private String fileLocation;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
