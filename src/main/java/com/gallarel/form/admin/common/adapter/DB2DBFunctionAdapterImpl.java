/*
 * Wraps the date literal in a TIMESTAMP(...) call; a 10-character date still gains 00:00:00 or
 * 23:59:59, and single quotes are doubled.
 */
package com.gallarel.form.admin.common.adapter;

public class DB2DBFunctionAdapterImpl extends CommonDBFunctionAdapterImpl {

    @Override
    public String getDateTime(String date, boolean isStart) {

        if (date.length() == 10) {
            if (isStart) {
                date += " 00:00:00";
            } else {
                date += " 23:59:59";
            }
        }

        String dateStr = null;
        dateStr = "TIMESTAMP('" + quoteLiteral(date) + "')";

        return dateStr;
    }

    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

}
