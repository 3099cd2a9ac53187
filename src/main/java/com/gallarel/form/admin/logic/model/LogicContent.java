/*
 * Plain data holder for one stored content record, tied to a logic entry by logicUuid. It carries
 * raw bytes, a numeric resource type and a file location, each exposed through a getter and setter
 * that apply no checks.
 */
package com.gallarel.form.admin.logic.model;

public class LogicContent
{

    private String uuid;

    private String logicUuid;

    /**
     * The getter and setter pass this array by reference, so callers and this object share the
     * same bytes.
     */
    private byte[] content;

    private Integer resourceType;
    
    private String fileLocation;

    /********************************************* Getter#Setter ********************************************************/

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getLogicUuid()
    {
        return logicUuid;
    }

    public void setLogicUuid(String logicUuid)
    {
        this.logicUuid = logicUuid;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }

    public Integer getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(Integer resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getFileLocation()
    {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation)
    {
        this.fileLocation = fileLocation;
    }

}
