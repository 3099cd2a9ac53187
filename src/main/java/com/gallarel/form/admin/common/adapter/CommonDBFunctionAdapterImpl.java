/*
 * Renders a date string as a quoted SQL literal: a 10-character date is widened to the start or
 * end of that day, and single quotes are doubled.
 */
package com.gallarel.form.admin.common.adapter;

public abstract class CommonDBFunctionAdapterImpl implements DBFunctionAdapter {

    @Override
    public String getDateTime(String date, boolean isStart) {
        if (date.length() == 10) {
            if (isStart) {
                date += " 00:00:00";
            } else {
                date += " 23:59:59";
            }
        }
        return "'" + quoteLiteral(date) + "'";
    }

    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

}
