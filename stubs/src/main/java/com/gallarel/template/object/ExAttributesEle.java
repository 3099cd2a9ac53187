/* Stand-in for the workflow engine's process definitions (ExAttributesEle), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object;

import java.io.Serializable;

public class ExAttributesEle implements Serializable {

    private String exAttrAName;
    private String exAttrAMapping;
    private String exAttrADefaultValue;
    private String exAttrBName;
    private String exAttrBMapping;
    private String exAttrBDefaultValue;
    private String exAttrCName;
    private String exAttrCMapping;
    private String exAttrCDefaultValue;
    private String exAttrDName;
    private String exAttrDMapping;
    private String exAttrDDefaultValue;
    private String exAttrEName;
    private String exAttrEMapping;
    private String exAttrEDefaultValue;
    private String exAttrFName;
    private String exAttrFMapping;
    private String exAttrFDefaultValue;
    private String exAttrGName;
    private String exAttrGMapping;
    private String exAttrGDefaultValue;
    private String exAttrHName;
    private String exAttrHMapping;
    private String exAttrHDefaultValue;


    public String getExAttrAName() {
        return exAttrAName;
    }

    public void setExAttrAName(String exAttrAName) {
        this.exAttrAName = exAttrAName;
    }


    public String getExAttrAMapping() {
        return exAttrAMapping;
    }

    public void setExAttrAMapping(String exAttrAMapping) {
        this.exAttrAMapping = exAttrAMapping;
    }


    public String getExAttrADefaultValue() {
        return exAttrADefaultValue;
    }

    public void setExAttrADefaultValue(String exAttrADefaultValue) {
        this.exAttrADefaultValue = exAttrADefaultValue;
    }


    public String getExAttrBName() {
        return exAttrBName;
    }

    public void setExAttrBName(String exAttrBName) {
        this.exAttrBName = exAttrBName;
    }


    public String getExAttrBMapping() {
        return exAttrBMapping;
    }

    public void setExAttrBMapping(String exAttrBMapping) {
        this.exAttrBMapping = exAttrBMapping;
    }


    public String getExAttrBDefaultValue() {
        return exAttrBDefaultValue;
    }

    public void setExAttrBDefaultValue(String exAttrBDefaultValue) {
        this.exAttrBDefaultValue = exAttrBDefaultValue;
    }


    public String getExAttrCName() {
        return exAttrCName;
    }

    public void setExAttrCName(String exAttrCName) {
        this.exAttrCName = exAttrCName;
    }


    public String getExAttrCMapping() {
        return exAttrCMapping;
    }

    public void setExAttrCMapping(String exAttrCMapping) {
        this.exAttrCMapping = exAttrCMapping;
    }


    public String getExAttrCDefaultValue() {
        return exAttrCDefaultValue;
    }

    public void setExAttrCDefaultValue(String exAttrCDefaultValue) {
        this.exAttrCDefaultValue = exAttrCDefaultValue;
    }


    public String getExAttrDName() {
        return exAttrDName;
    }

    public void setExAttrDName(String exAttrDName) {
        this.exAttrDName = exAttrDName;
    }


    public String getExAttrDMapping() {
        return exAttrDMapping;
    }

    public void setExAttrDMapping(String exAttrDMapping) {
        this.exAttrDMapping = exAttrDMapping;
    }


    public String getExAttrDDefaultValue() {
        return exAttrDDefaultValue;
    }

    public void setExAttrDDefaultValue(String exAttrDDefaultValue) {
        this.exAttrDDefaultValue = exAttrDDefaultValue;
    }


    public String getExAttrEName() {
        return exAttrEName;
    }

    public void setExAttrEName(String exAttrEName) {
        this.exAttrEName = exAttrEName;
    }


    public String getExAttrEMapping() {
        return exAttrEMapping;
    }

    public void setExAttrEMapping(String exAttrEMapping) {
        this.exAttrEMapping = exAttrEMapping;
    }


    public String getExAttrEDefaultValue() {
        return exAttrEDefaultValue;
    }

    public void setExAttrEDefaultValue(String exAttrEDefaultValue) {
        this.exAttrEDefaultValue = exAttrEDefaultValue;
    }


    public String getExAttrFName() {
        return exAttrFName;
    }

    public void setExAttrFName(String exAttrFName) {
        this.exAttrFName = exAttrFName;
    }


    public String getExAttrFMapping() {
        return exAttrFMapping;
    }

    public void setExAttrFMapping(String exAttrFMapping) {
        this.exAttrFMapping = exAttrFMapping;
    }


    public String getExAttrFDefaultValue() {
        return exAttrFDefaultValue;
    }

    public void setExAttrFDefaultValue(String exAttrFDefaultValue) {
        this.exAttrFDefaultValue = exAttrFDefaultValue;
    }


    public String getExAttrGName() {
        return exAttrGName;
    }

    public void setExAttrGName(String exAttrGName) {
        this.exAttrGName = exAttrGName;
    }


    public String getExAttrGMapping() {
        return exAttrGMapping;
    }

    public void setExAttrGMapping(String exAttrGMapping) {
        this.exAttrGMapping = exAttrGMapping;
    }


    public String getExAttrGDefaultValue() {
        return exAttrGDefaultValue;
    }

    public void setExAttrGDefaultValue(String exAttrGDefaultValue) {
        this.exAttrGDefaultValue = exAttrGDefaultValue;
    }


    public String getExAttrHName() {
        return exAttrHName;
    }

    public void setExAttrHName(String exAttrHName) {
        this.exAttrHName = exAttrHName;
    }


    public String getExAttrHMapping() {
        return exAttrHMapping;
    }

    public void setExAttrHMapping(String exAttrHMapping) {
        this.exAttrHMapping = exAttrHMapping;
    }


    public String getExAttrHDefaultValue() {
        return exAttrHDefaultValue;
    }

    public void setExAttrHDefaultValue(String exAttrHDefaultValue) {
        this.exAttrHDefaultValue = exAttrHDefaultValue;
    }


}
