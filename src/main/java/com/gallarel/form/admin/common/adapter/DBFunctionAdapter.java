/*
 * Contract for rendering a date string as database-specific SQL text.
 */
package com.gallarel.form.admin.common.adapter;

public interface DBFunctionAdapter {

    public String getDateTime(String date, boolean isStart);
}
