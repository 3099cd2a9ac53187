/* Stand-in for the workflow engine's process definitions: a package (the unit the flow designer edits and
   the template store keeps), holding its processes, applications and type declarations. */
package com.gallarel.template.object;

import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.datafield.TypeDeclaration;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowPackage implements Serializable {

    private String id;
    private String name;
    /** Template id given by the store on upload; null for a package not stored yet. */
    private String pkgTID;
    private int status;
    private String publicationStatus;
    private Timestamp submitTime;
    private String submitUserId;
    private String submitUserName;
    private String owner;
    private BasicPackageHeader packageHeader = new BasicPackageHeader();
    private BasicRedefinableHeader redefinableHeader = new BasicRedefinableHeader();
    private LinkedHashMap workflowProcesses = new LinkedHashMap();
    private List applications = new ArrayList();
    private List typeDeclarations = new ArrayList();
    /** Values put into the package's in-container (name to value). */
    private Map inContainer = new LinkedHashMap();

    public WorkflowPackage() {
    }

    public WorkflowPackage(String id, String name) {
        this.id = id;
        this.name = name;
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

    public String getPkgTID() {
        return pkgTID;
    }

    public void setPkgTID(String pkgTID) {
        this.pkgTID = pkgTID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPublicationStatus() {
        return publicationStatus;
    }

    public void setPublicationStatus(String publicationStatus) {
        this.publicationStatus = publicationStatus;
    }

    public Timestamp getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Timestamp submitTime) {
        this.submitTime = submitTime;
    }

    public String getSubmitUserId() {
        return submitUserId;
    }

    public void setSubmitUserId(String submitUserId) {
        this.submitUserId = submitUserId;
    }

    public String getSubmitUserName() {
        return submitUserName;
    }

    public void setSubmitUserName(String submitUserName) {
        this.submitUserName = submitUserName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public BasicPackageHeader getPackageHeader() {
        return packageHeader;
    }

    public BasicRedefinableHeader getRedefinableHeader() {
        return redefinableHeader;
    }

    public void setRedefinableHeader(BasicRedefinableHeader redefinableHeader) {
        this.redefinableHeader = redefinableHeader;
    }

    /** Processes by process id, in the order they were added. */
    public HashMap getWorkflowProcesses() {
        return workflowProcesses;
    }

    public WorkflowProcess getWorkflowProcess(String id) {
        return (WorkflowProcess) workflowProcesses.get(id);
    }

    public void addWorkflowProcess(WorkflowProcess process) {
        process.setPackageTID(pkgTID);
        workflowProcesses.put(process.getId(), process);
    }

    public List getApplications() {
        return applications;
    }

    public Application getApplication(String id) {
        return Lookup.byId(applications, id);
    }

    public void addApplication(BasicApplication application) {
        applications.add(application);
    }

    public void removeApplication(String id) {
        Lookup.remove(applications, id);
    }

    public List getTypeDeclarations() {
        return typeDeclarations;
    }

    public void setTypeDeclarations(List typeDeclarations) {
        this.typeDeclarations = typeDeclarations;
    }

    public TypeDeclaration getTypeDeclaration(String id) {
        return Lookup.byId(typeDeclarations, id);
    }

    public void addTypeDeclaration(TypeDeclaration declaration) {
        typeDeclarations.add(declaration);
    }

    public void removeTypeDeclaration(String id) {
        Lookup.remove(typeDeclarations, id);
    }

    public Map getInContainer() {
        return inContainer;
    }

    public void setInContainer(String name, String value) {
        inContainer.put(name, value);
    }

    /** A deep copy, made by writing the package to XML and reading it back. */
    public WorkflowPackage clonePackage() {
        try {
            byte[] xml = new BasicXPDLSerializer().toBytes(this);
            return new BasicXPDLParser().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy package " + id, e);
        }
    }

    public void removeWorkflowProcess(String id) {
        workflowProcesses.remove(id);
    }
}
