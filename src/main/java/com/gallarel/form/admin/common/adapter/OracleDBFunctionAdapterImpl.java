/*
 * Uses to_date with format yyyy-mm-dd hh24:mi:ss, so input must match that layout; a 10-character
 * date gains 00:00:00 or 23:59:59 and single quotes are doubled.
 */
package com.gallarel.form.admin.common.adapter;

public class OracleDBFunctionAdapterImpl extends CommonDBFunctionAdapterImpl {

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
        dateStr = "to_date('" + quoteLiteral(date) + "','yyyy-mm-dd hh24:mi:ss')";

        return dateStr;
    }

    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }
}
