/* Stand-in for the workflow engine's process definitions (SubFlow), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import java.util.List;
import java.util.ArrayList;
import java.io.Serializable;

public class SubFlow implements Serializable {

    private String dID;
    private String tID;
    private String name;
    private ExecutionType execution;

    public SubFlow() {
    }

    public SubFlow(String did) {
        this.dID = did;
    }


    public String getDID() {
        return dID;
    }

    public void setDID(String dID) {
        this.dID = dID;
    }


    public String getTID() {
        return tID;
    }

    public void setTID(String tID) {
        this.tID = tID;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public ExecutionType getExecution() {
        return execution;
    }

    public void setExecution(ExecutionType execution) {
        this.execution = execution;
    }



    private List inputActualParamers = new ArrayList();

    public List getInputActualParamers() {
        return inputActualParamers;
    }

    public void setInputActualParamers(List inputActualParamers) {
        this.inputActualParamers = inputActualParamers;
    }

    private List outputActualParamers = new ArrayList();

    public List getOutputActualParamers() {
        return outputActualParamers;
    }

    public void setOutputActualParamers(List outputActualParamers) {
        this.outputActualParamers = outputActualParamers;
    }
}
