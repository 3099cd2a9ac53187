/* Stand-in for the workflow engine's process definitions (NotifyInfo), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.resource;

import com.gallarel.template.object.ace.ConditionType;
import java.io.Serializable;

public class NotifyInfo implements Serializable {

    private String id;
    private String name;
    private EventType eventType;
    private String subject;
    private String content;
    private String actId;
    private boolean isSMSNotification;
    private boolean isRTXNotification;
    private boolean isMessageNotification;
    private boolean isEmailNotification;
    private String preCondition;
    private ReceipientType receipientType;
    private DeadLineInfo deadLineInfo;

    public NotifyInfo() {
    }

    public NotifyInfo(String id, String name) {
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


    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }


    public boolean getIsSMSNotification() {
        return isSMSNotification;
    }

    public void setIsSMSNotification(boolean isSMSNotification) {
        this.isSMSNotification = isSMSNotification;
    }


    public boolean getIsRTXNotification() {
        return isRTXNotification;
    }

    public void setIsRTXNotification(boolean isRTXNotification) {
        this.isRTXNotification = isRTXNotification;
    }


    public boolean getIsMessageNotification() {
        return isMessageNotification;
    }

    public void setIsMessageNotification(boolean isMessageNotification) {
        this.isMessageNotification = isMessageNotification;
    }


    public boolean getIsEmailNotification() {
        return isEmailNotification;
    }

    public void setIsEmailNotification(boolean isEmailNotification) {
        this.isEmailNotification = isEmailNotification;
    }


    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }


    public ReceipientType getReceipientType() {
        return receipientType;
    }

    public void setReceipientType(ReceipientType receipientType) {
        this.receipientType = receipientType;
    }


    public DeadLineInfo getDeadLineInfo() {
        return deadLineInfo;
    }

    public void setDeadLineInfo(DeadLineInfo deadLineInfo) {
        this.deadLineInfo = deadLineInfo;
    }



    private ConditionType preConditionType;

    public ConditionType getPreConditionType() {
        return preConditionType;
    }

    public void setPreConditionType(ConditionType preConditionType) {
        this.preConditionType = preConditionType;
    }
}
