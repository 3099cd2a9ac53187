package com.gallarel.form.admin.custom.helper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rewrites formula text by replacing calls such as weekDay(...), sum(...), aver(...), max(...),
 * min(...) and getInt(...) with their computed values. Each method returns the rewritten string.
 */
public class ExpressionHelper {

    //获取星期几 0:周日 1:周一..6:周六
    private String getWeekDay(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String targetKey = "weekDay";
        int index = expression.indexOf(targetKey + "(");
        String result = null;
        while (index >= 0) {
            // The argument ends at the first ")" after the name, so an argument cannot itself
            // contain parentheses.
            int end = expression.substring(index).indexOf(")");
            if (end >= 0) {
                // Skip the name and its "(" to reach the argument.
                String param = expression.substring((index + targetKey.length() + 1), index + end);
                param = param.trim();
                // A "[key.field]" argument is read from the current subform row only when key
                // equals keyName. Otherwise result stays null.
                if (keyName != null && subFormObj != null && param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {//子表数据
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if (kv.length==2 && keyName.equals(kv[0])) {  //子表字段赋值
                        Property pro = subFormObj.getType().getProperty(kv[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(kv[1]);
                            if (date != null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1
                                // gives the 0..6 scale in the method comment.
                                result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                            }
                        }
                    }
                } else if(param.indexOf("[")==0 && param.endsWith("]")){    //日期特殊变量
                    param = param.substring(1,param.length()-1);

                    boolean isDateVar = false;
                    for (String val : Formula.getDateValList()) {
                        if(val.equals(param)){
                            isDateVar = true;
                            break;
                        }
                    }
                    // A bracketed name that is not in Formula.getDateValList() leaves result null.
                    if(isDateVar){
                        Calendar cal = Calendar.getInstance();
                        // This is a prefix match: any listed name starting with "system" or
                        // "currentDay" gives today's weekday.
                        if (param.indexOf("system")==0 || param.indexOf("currentDay")==0) {//"当前日期","系统当前日期"
                            cal.setTime(new Date());
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentMonth_begin_date".equals(param)) {//"当月第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentMonth_end_date".equals(param)) {//"当月最后一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)+1);
                            // The Calendar is lenient, so day 0 of the next month resolves to the
                            // last day of the current month. Month 12 rolls into January of the
                            // next year, so December still gives the 31st.
                            cal.set(Calendar.DATE, 0);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentYear_begin_date".equals(param)) {//"当年第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.MONTH, 0);
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentYear_end_date".equals(param)) {//"当年最后一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.MONTH, 11);
                            cal.set(Calendar.DATE, 31);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastMonth_begin_date".equals(param)) {//"上月第一天"
                            cal.setTime(new Date());
                            // In January the month becomes -1, which the lenient Calendar turns
                            // into December of the previous year.
                            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1);
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastMonth_end_date".equals(param)) {//"上月最后一天"
                            cal.setTime(new Date());
                            // Day 0 of the current month resolves to the last day of the previous
                            // month. In January this crosses into the previous year.
                            cal.set(Calendar.DATE, 0);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {//"上年第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
                            cal.set(Calendar.MONTH, 0);
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastYear_end_date".equals(param)) {//"上年最后一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
                            cal.set(Calendar.MONTH, 11);
                            cal.set(Calendar.DATE, 31);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        // currentYear and currentMonth both give today's weekday.
                        if ("currentYear".equals(param)) {//"当前年"
                            cal.setTime(new Date());
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentMonth".equals(param)) {//"当前月"
                            cal.setTime(new Date());
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                    }


                } else if (param.length()>0) {
                    param = param.trim();
                    // Single quotes around a literal date are removed before parsing.
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A 10-character string is parsed as a date without time, as in yyyy-MM-dd.
                    // Anything else must carry hours, minutes and seconds.
                    if (param.trim().length() == 10) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    // A string that does not parse leaves result null.
                    try {
                        Date date = sdf.parse(param);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                    } catch (Exception ex) {
                    }
                }
            }

            // Every replacement goes through ValueValidator.validateValue before it enters the
            // expression.
            ValueValidator.validateValue(result);
            // Splice out the whole call, including its closing ")". For "x+weekDay(a)", index is
            // 2, end is 9, the argument is "a", and characters 2 to 11 are replaced.
            expression = expression.substring(0, index) + result + expression.substring(index + end + 1);
            // Search again from the start of the rewritten text, so each weekDay( call is replaced
            // in turn until none remain.
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }

    private String getSum2(String expression) throws FormulaConvertException {
        String targetKey = "sum";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            // As in weekDay, the argument ends at the first ")" after the name.
            int end = expression.substring(index).indexOf(")");
            // result starts at 0, so the check after the loop still receives a number when no row
            // is read.
            Double result = 0d;
            double sum = 0d;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        // Subform rows come from the request attribute named by the part before
                        // the dot. They are cast unchecked to a list of DataObject.
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                // A field missing from any row's type aborts the whole formula
                                // with FormulaConvertException.
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                // Only the listed numeric property types are read, and each is
                                // widened to double.
                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                sum += result;
                            }
                            // The sum is written in Java's double form: rows 1, 2 and 3 give
                            // "6.0", and an empty list gives "0.0".
                            expression = expression.substring(0, index) + sum + expression.substring(index + end + 1);
                        }
                    }
                }
            }
            ValueValidator.validateValue(result);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }

    private String getAver(String expression) throws FormulaConvertException {
        String targetKey = "aver";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = null;
            double sum = 0d;
            int count = 0;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        // The list is looked up by the subform key in the current request, the
                        // same way as in sum.
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                sum += result;
                                count++;
                            }
                            // This is the mean of the rows: 2, 3 and 7 give sum 12, count 3 and
                            // "4.0".
                            expression = expression.substring(0, index) + (sum/count) + expression.substring(index + end + 1);
                        }
                    }
                }
            }
            ValueValidator.validateValue(result);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }

    private String getMax(String expression) throws FormulaConvertException {
        String targetKey = "max";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = null;
            double max = 0d;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            List<Double> numList = new ArrayList<Double>();
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                numList.add(result);
                            }
                            // Start from the first row and keep the largest. Rows 3, -1 and 5 give
                            // "5.0". With no rows, max stays 0.0 and "0.0" is written.
                            if(numList.size() > 0) {
                                max = numList.get(0);
                                for (int i = 1; i < numList.size(); i++) {
                                    double temp = numList.get(i);
                                    if (temp > max) {
                                        max = temp;
                                    }
                                }
                            }

                            expression = expression.substring(0, index) + max + expression.substring(index + end + 1);
                        }
                    }
                } else {
                    // An argument not in "[key.field]" form stops processing at once, so this and
                    // any later max( calls stay in the text.
                    return expression;
                }
            }
            ValueValidator.validateValue(result);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }

    private String getMin(String expression) throws FormulaConvertException {
        String targetKey = "min";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = null;
            double min = 0d;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            List<Double> numList = new ArrayList<Double>();
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                numList.add(result);
                            }
                            // Start from the first row and keep the smallest. Rows 3, -1 and 5
                            // give "-1.0". With no rows, min stays 0.0.
                            if(numList.size() > 0) {
                                min = numList.get(0);
                                for (int i = 1; i < numList.size(); i++) {
                                    double temp = numList.get(i).doubleValue();
                                    if (temp < min) {
                                        min = temp;
                                    }
                                }
                            }

                            expression = expression.substring(0, index) + min + expression.substring(index + end + 1);
                        }
                    }
                } else {
                    // An argument not in "[key.field]" form stops processing at once, so this and
                    // any later min( calls stay in the text.
                    return expression;
                }
            }
            ValueValidator.validateValue(result);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }

    //将getInt(...)替换为整数值
    private String getInt(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {   //最终返回数字
        String targetKey = "getInt";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            String result = null;
            int end = expression.substring(index).indexOf(")");
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]?
                param = param.trim();
                if (keyName != null && subFormObj != null &&  param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {//子表数据
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    // Only a field of the current subform row under keyName is read. Any other key
                    // leaves result null.
                    if(kv.length == 2 && keyName.equals(kv[0])){    //子表字段赋值
                        Property pro = subFormObj.getType().getProperty(kv[1]);
                        if(pro != null){    //子表字段赋值
                            if("IntObject".equals(pro.getType().getName())){
                                result = subFormObj.getInt(kv[1])+"";
                            }else if("LongObject".equals(pro.getType().getName())){
                                // Casting long to int keeps only the low 32 bits, so values beyond
                                // the int range wrap around.
                                result = (int)subFormObj.getLong(kv[1])+"";
                            }else if("Decimal".equals(pro.getType().getName())){
                                // Casting double to int truncates toward zero: 2.9 gives 2 and
                                // -2.9 gives -2.
                                result = (int)subFormObj.getDouble(kv[1])+"";
                            }else if("FloatObject".equals(pro.getType().getName())){
                                result = (int)subFormObj.getFloat(kv[1])+"";
                            }else{
                                // Any other property type is read as a double and truncated the
                                // same way.
                                result = (int)subFormObj.getDouble(kv[1])+"";
                            }
                        }
                    }
                } else {
                    try {
                        // A trailing "b" is dropped before parsing, so "12.7b" gives "12".
                        if(param!=null && param.trim().endsWith("b")) { //去掉末尾的"b"
                            param = param.trim();
                            param = param.trim().substring(0,param.length()-1);
                        }
                        // Literal numbers are truncated toward zero, and values beyond the int
                        // range saturate at Integer.MAX_VALUE or Integer.MIN_VALUE. A non-numeric
                        // argument leaves result null.
                        result = (int)Double.parseDouble(param) + "";
                    }catch (Exception ex){}
                }
            }

            ValueValidator.validateValue(result);
            // Replace the call and its closing ")" with the integer text, then search again from
            // the start.
            expression = expression.substring(0, index) + result + expression.substring(index + end + 1);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }

}
