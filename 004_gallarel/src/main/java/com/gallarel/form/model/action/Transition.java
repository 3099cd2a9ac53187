package com.gallarel.form.model.action;

import java.io.Serializable;

/**
 * A transition from a form action or page node to a target, taken when its condition holds.
 */
public class Transition implements Serializable {
	private String id;
	private String name;
	private String type;
	private String fromDID;
	private String toDID;
	private String target;
	private String targetType;
	private String condition;
	private String conditionType;
	private int priority;
	private int routeType;
	private int forceType;
	private java.util.List points;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFromDID() {
		return fromDID;
	}

	public void setFromDID(String fromDID) {
		this.fromDID = fromDID;
	}

	public String getToDID() {
		return toDID;
	}

	public void setToDID(String toDID) {
		this.toDID = toDID;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getRouteType() {
		return routeType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

	public int getForceType() {
		return forceType;
	}

	public void setForceType(int forceType) {
		this.forceType = forceType;
	}

	public java.util.List getPoints() {
		return points;
	}

	public void setPoints(java.util.List points) {
		this.points = points;
	}

}
