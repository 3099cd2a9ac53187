/* Stand-in for the workflow engine's process definitions (EscalationAction), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.resource;

import com.gallarel.template.object.Condition;
import java.io.Serializable;

public class EscalationAction implements Serializable {

    private String id;
    private String name;
    private String actionId;
    private EventType eventType;
    private DeadLineInfo deadLineInfo;
    private Condition preCondition;
    private TransactionType transactionType;

    public EscalationAction() {
    }

    public EscalationAction(String id, String name) {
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


    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }


    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }


    public DeadLineInfo getDeadLineInfo() {
        return deadLineInfo;
    }

    public void setDeadLineInfo(DeadLineInfo deadLineInfo) {
        this.deadLineInfo = deadLineInfo;
    }


    public Condition getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(Condition preCondition) {
        this.preCondition = preCondition;
    }


    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }


}
