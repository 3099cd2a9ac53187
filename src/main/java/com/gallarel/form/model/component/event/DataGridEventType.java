/*
 * Event kinds a grid listener binds to and DataGridEvent switches on.
 */
package com.gallarel.form.model.component.event;

/**
 * 针对DataGrid的扩展EventType
 */
public enum DataGridEventType {
    SORT,
    SELECT,
    UPDATE,
    DELETE
}
