/*
 * Action names that TreeListener compares by equals to select an operation.
 */
package com.gallarel.form.model.component.event;

public class TreeEventType {
    public static String CurrentActionType_LoadChildren = "loadchildren";
    public static String CurrentActionType_Drop = "drop";
    public static String CurrentActionType_Select = "select";
	public static String CurrentActionType_Check = "check";
	public static String CurrentActionType_Remove = "remove";
	public static String CurrentActionType_MoveUp = "moveup";
	public static String CurrentActionType_MoveDown = "movedown";
}
