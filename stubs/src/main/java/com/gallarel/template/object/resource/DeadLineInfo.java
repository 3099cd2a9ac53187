/* Stand-in for the workflow engine's process definitions (DeadLineInfo), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.resource;

import java.io.Serializable;

public class DeadLineInfo implements Serializable {

    private DeadLineType deadLineType;
    private DurationUnitType unitType;
    private DurationValueType valueType;
    private TimeOutPolicy timeoutPolicy;
    private String durationValue;
    private String variableId;
    private String calendarId;
    private boolean isSetCalendar;
    private boolean isSetDeadLine;


    public DeadLineType getDeadLineType() {
        return deadLineType;
    }

    public void setDeadLineType(DeadLineType deadLineType) {
        this.deadLineType = deadLineType;
    }


    public DurationUnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(DurationUnitType unitType) {
        this.unitType = unitType;
    }


    public DurationValueType getValueType() {
        return valueType;
    }

    public void setValueType(DurationValueType valueType) {
        this.valueType = valueType;
    }


    public TimeOutPolicy getTimeoutPolicy() {
        return timeoutPolicy;
    }

    public void setTimeoutPolicy(TimeOutPolicy timeoutPolicy) {
        this.timeoutPolicy = timeoutPolicy;
    }


    public String getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(String durationValue) {
        this.durationValue = durationValue;
    }


    public String getVariableId() {
        return variableId;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }


    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }


    public boolean getIsSetCalendar() {
        return isSetCalendar;
    }

    public void setIsSetCalendar(boolean isSetCalendar) {
        this.isSetCalendar = isSetCalendar;
    }


    public boolean getIsSetDeadLine() {
        return isSetDeadLine;
    }

    public void setIsSetDeadLine(boolean isSetDeadLine) {
        this.isSetDeadLine = isSetDeadLine;
    }


}
