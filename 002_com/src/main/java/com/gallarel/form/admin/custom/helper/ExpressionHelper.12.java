package com.gallarel.form.admin.custom.helper;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * Rewrites formula text by replacing each function call with its computed literal. Every loop
 * searches from the start again after a replacement, so each pass must remove the call it found,
 * or indexOf finds it again. An argument list ends at the first ')' after the call, so arguments
 * cannot contain parentheses.
 */
public class ExpressionHelper {

    /**
     * Resolves a quoted keyword or a #{entity.prop} reference to a list of ids. A null, blank or
     * unrecognised expression gives an empty list.
     */
    List<String> convertId(String expr, String methodName, MFUser user,
            String starterId, String fromUserId) {
        if (expr == null || expr.trim().length() == 0)
            return new ArrayList();
        expr = expr.trim();
        if (expr.equals("'curRoleId'")) {
            return user.getTotalRoleIds();
        } else if (expr.equals("'curDepId'")) {
            // A method name starting with "{current" uses only the user's direct department ids.
            // Every other name uses getTotalDepIds.
            if (methodName.startsWith("{current")) {
                return user.getDepIds();
            } else {
                return user.getTotalDepIds();
            }
        } else if (expr.equals("'startDepId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            List depIds = store.getDepIdsOfUser(starterId, conn);
            return depIds;
        } else if (expr.equals("'lastActDepId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            List depIds = store.getDepIdsOfUser(fromUserId, conn);
            return depIds;
        } else if (expr.equals("'startRoleId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            List roles = store.getRoleInfosOfUser(starterId, conn);
            List roleIds = new ArrayList();
            Iterator iter = roles.iterator();
            while (iter.hasNext()) {
                MFRole role = (MFRole) iter.next();
                roleIds.add(role.getRoleId());
            }
            return roleIds;
        } else if (expr.equals("'lastActRoleId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            List roles = store.getRoleInfosOfUser(fromUserId, conn);
            List roleIds = new ArrayList();
            Iterator iter = roles.iterator();
            while (iter.hasNext()) {
                MFRole role = (MFRole) iter.next();
                roleIds.add(role.getRoleId());
            }
            return roleIds;
        } else if (expr.indexOf("#{") >= 0) {
            // Only the first "#{...}" is read, and the text between the braces must contain a '.'.
            int startIndex = expr.indexOf("#{") + 2;
            int endIndex = expr.indexOf("}");
            String value = expr.substring(startIndex, endIndex);
            String entityName = value.substring(0, value.indexOf(".")).trim();
            String propName = value.substring(value.indexOf(".") + 1).trim();
            DataObject mainObj = (DataObject) MFormContext
                    .getRequestAttribute(entityName);
            if (mainObj != null) {
                List depIds = new ArrayList();
                // The id is read from the property name plus "Id". For example, "#{main.dept}"
                // reads getString("deptId") from the request attribute "main".
                String depId = mainObj.getString(propName + "Id");
                depIds.add(depId);
                return depIds;
            }
        }
        return new ArrayList();
    }

    /**
     * Replaces every methodName(keyword, id1, id2, ...) in the condition with " true " when none
     * of the keyword's resolved ids is among the listed ids, and with " false " otherwise. A
     * condition without the call is returned unchanged.
     */
    String notContainFlag(String condition, String methodName, MFUser user,
            String starterId, String fromUserId) {
        int beginIndex = condition.indexOf(methodName + "(");
        if (beginIndex < 0)
            return condition;
        String value = " true ";
        for (; beginIndex >= 0;) {
            // This index counts from just after the '(' and not from beginIndex.
            int endIndex = condition.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = condition.substring(beginIndex
                        + methodName.length() + 1, (beginIndex + methodName
                        .length()) + 1 + endIndex);
                param = param.trim();
                String constantValue = "";
                int index = param.indexOf(",");
                // Everything before the first comma is the keyword for convertId, and the rest is
                // the comma-separated id list.
                constantValue = param.substring(0, index);
                String idsStr = param.substring(index + 1);
                String strs[] = idsStr.split(",");
                List<String> ids = convertId(constantValue, methodName, user,
                        starterId, fromUserId);
                if (strs != null && strs.length > 0) {
                    boolean flag = true;
                    for (String candidate : ids) {
                        // Both sides are compared in single quotes, and unquoted listed ids get
                        // quotes added. For example, with "'curRoleId', r1, 'r2'" and a user
                        // holding role r2, "'r2'" matches and the call becomes " false ".
                        String idStr = "'" + candidate + "'";
                        for (int i = 0; i < strs.length; i++) {
                            String id = strs[i];
                            id = id.trim();
                            if (!id.startsWith("'"))
                                id = "'" + id + "'";
                            if (id.equals(idStr)) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag == false)
                            break;
                    }
                    // When the keyword resolves to no ids, nothing can match, so the call becomes
                    // " true ".
                    if (flag)
                        value = " true ";
                    else
                        value = " false ";
                }
            }
            // The cut removes the closing parenthesis and one further character after it.
            condition = condition.substring(0, beginIndex)
                    + value
                    + condition.substring((beginIndex + methodName.length())
                            + 1 + endIndex + 2);
            beginIndex = condition.indexOf(methodName + "(");
        }
        return condition;
    }

    /**
     * Replaces each sum([sub.field...]) with the total of the bracketed formula over every row of
     * the request attribute named sub. A missing attribute gives 0.0.
     */
    private String getSum(String expr) throws FormulaConvertException {
        String methodName = "sum";
        int beginIndex = expr.indexOf(methodName + "(");
        for (; beginIndex >= 0;) {
            // This index counts from beginIndex, so the argument ends at beginIndex + endIndex.
            int endIndex = expr.substring(beginIndex).indexOf(")");
            Double value = 0.0;
            double sum = 0.0;
            if (endIndex >= 0) {
                String param = expr.substring(beginIndex
                        + methodName.length() + 1, beginIndex + endIndex);
                param = param.trim();
                if (param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length >= 2) {
                        // Drops the leading '[' to get the request attribute name, e.g.
                        // "[items.qty]" gives "items".
                        String variableKey = strs[0].substring(1);
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder
                                .getRequest().getAttribute(variableKey);
                        if (subFormObjs != null) {
                            for (DataObject obj : subFormObjs) {
                                String paramValue = param;
                                paramValue = convertSubRowNumber(paramValue,
                                        variableKey, obj);
                                // A row formula that evaluates to null comes back as "", and
                                // Double.valueOf then throws NumberFormatException out of this
                                // method.
                                value = Double
                                        .valueOf(getCaculateResult(paramValue)
                                                + "");
                                sum += value;
                            }
                            // The sum is written in double form. For example, rows with qty 2 and
                            // 3 turn "sum([items.qty])" into "5.0".
                            expr = expr.substring(0, beginIndex) + sum
                                    + expr.substring(beginIndex + endIndex + 1);
                        } else {
                            expr = expr.substring(0, beginIndex) + sum
                                    + expr.substring(beginIndex + endIndex + 1);
                        }

                    }
                }

            }
            ValueValidator.validateValue(value);
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * Replaces each count([sub.field]) with the number of rows in the request attribute named sub,
     * or 0 when it is absent. For example, 3 rows turn "count([items.qty])+1" into "3+1".
     */
    private String getCount(String expr) throws FormulaConvertException {
        String methodName = "count";
        int beginIndex = expr.indexOf(methodName + "(");
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(beginIndex).indexOf(")");
            Double value = 0.0;
            int count = 0;
            if (endIndex >= 0) {
                String param = expr.substring(beginIndex
                        + methodName.length() + 1, beginIndex + endIndex);
                param = param.trim();
                if (param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length >= 2) {
                        String variableKey = strs[0].substring(1);
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder
                                .getRequest().getAttribute(variableKey);
                        if (subFormObjs != null) {
                            count = subFormObjs.size();
                        }
                        expr = expr.substring(0, beginIndex) + count
                                + expr.substring(beginIndex + endIndex + 1);
                    }
                }

            }
            ValueValidator.validateValue(value);
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * 子表行号和属性替换
     */
    private String convertSubRowNumber(String expr, String variableName,
            DataObject subObj) {
        if (expr == null || expr.trim().length() == 0
                || "null".equalsIgnoreCase(expr))
            return expr;
        if (variableName == null || subObj == null)
            return expr;

        MFacesContext.getCurrentInstance();
        if (subObj != null && subObj instanceof DataObject) {
            List properties = subObj.getType().getProperties();
            Iterator it = properties.iterator();
            for (; it.hasNext();) {
                Property property = (Property) it.next();
                String replaceStr = "[" + variableName + "."
                        + property.getName() + "]";
                // Only int, long, decimal, double and float properties are substituted, so
                // placeholders for other types stay in the text.
                if (DataObjectHelper.isInt(property.getType().getName())
                        || DataObjectHelper.isLong(property.getType()
                                .getName())
                        || DataObjectHelper.isDecimal(property.getType()
                                .getName())
                        || DataObjectHelper.isDouble(property.getType()
                                .getName())
                        || DataObjectHelper.isFloat(property.getType()
                                .getName())) {
                    if (expr.contains(replaceStr)) {
                        // Only the first occurrence of each placeholder is replaced per call.
                        int beginIndex = expr.indexOf(replaceStr);
                        int length = replaceStr.length();
                        Object values = subObj.get(property.getName());
                        // A null field counts as 0, so an empty cell adds nothing to a sum.
                        if (values == null)
                            values = 0;
                        expr = expr.substring(0, beginIndex) + values
                                + expr.substring(length + beginIndex);
                    }
                }
            }
            return expr;
        }
        return expr;
    }

    /**
     * 取公式运算结果
     */
    private Object getCaculateResult(String formula) {
        try {

            // Each call builds a new engine. The empty MapContext means the formula can hold only
            // literals and operators, with no variables.
            JexlEngine jexl = new JexlBuilder().create();
            JexlExpression e = jexl.createExpression(formula);
            JexlContext jc = new MapContext();
            Object result = e.evaluate(jc);
            return result == null ? "" : result;
        } catch (Exception e) {
            if (formula == null) {
                return formula;
            }
            // On failure, a formula with an arithmetic operator yields "", and anything else is
            // returned as written.
            if (formula.indexOf("+") >= 0 || formula.indexOf("-") >= 0
                    || formula.indexOf("*") >= 0 || formula.indexOf("/") >= 0)
                return "";
            else
                return formula;
        }
    }

    /**
     * Replaces each getAver(a, b, ...) with the arithmetic mean of its arguments. A value
     * containing a decimal point is rounded to two places, half up.
     */
    public String average(String expr) throws FormulaConvertException {
        String methodName = "getAver";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                // With fewer than two arguments nothing is summed, and the result is 0 / 1 = 0.
                if (params.length >= 2) {
                    for (int i = 0; i < params.length; i++) {
                        String paramValue = params[i];
                        // Blank or unparsable arguments add nothing but still count in the
                        // divisor. For example, getAver(2,,4) gives 6 / 3 = 2.
                        try {
                            if (paramValue != null
                                    && paramValue.trim().length() > 0) {
                                // A trailing "b" on an argument is stripped before parsing, e.g.
                                // "5b" is read as 5.
                                if (paramValue.trim().endsWith("b")) {
                                    paramValue = paramValue.trim().substring(0,
                                            paramValue.trim().length() - 1);
                                }
                                BigDecimal bigDecimalValue = new BigDecimal(
                                        paramValue.trim());
                                result = result.add(bigDecimalValue);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // a bounded precision keeps non-terminating quotients such as 4/3 from throwing
                result = result.divide(new BigDecimal(params.length), MathContext.DECIMAL128);
                // Only values whose text has a '.' are scaled, so a whole result such as 3 stays
                // "3". getAver(1,2,4) gives 7/3, which becomes "2.33".
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                // With no closing ')' the rest of the text is left unchanged, and the loop stops
                // rather than finding the same call forever.
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * Replaces each getMax(a, b, ...) with the largest argument. A value containing a decimal
     * point is rounded to two places, half up. For example, getMax(3, 7.456) gives "7.46".
     */
    public String max(String expr) throws FormulaConvertException {
        String methodName = "getMax";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length >= 2) {
                    for (int i = 0; i < params.length; i++) {
                        String paramValue = params[i];
                        try {
                            // Blank arguments count as 0 here, so getMax(-5, ) gives 0.
                            if (paramValue == null
                                    || paramValue.trim().length() == 0)
                                paramValue = "0";
                            if (paramValue != null
                                    && paramValue.trim().length() > 0) {
                                if (paramValue.trim().endsWith("b")) {
                                    paramValue = paramValue.trim().substring(0,
                                            paramValue.trim().length() - 1);
                                }
                                BigDecimal bigDecimalValue = new BigDecimal(
                                        paramValue.trim());
                                // The first argument seeds the result. If it fails to parse, the
                                // seed stays 0.
                                if (i == 0) {
                                    result = bigDecimalValue;
                                } else {
                                    if (bigDecimalValue
                                            .subtract(result).doubleValue() > 0) {
                                        result = bigDecimalValue;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                        }
                    }
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * Replaces each getMin(a, b, ...) with the smallest argument, rounded the same way. For
     * example, getMin(5, 2.5) gives "2.50".
     */
    public String min(String expr) throws FormulaConvertException {
        String methodName = "getMin";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length >= 2) {
                    for (int i = 0; i < params.length; i++) {
                        String paramValue = params[i];
                        try {
                            if (paramValue != null
                                    && paramValue.trim().length() > 0) {
                                if (paramValue.trim().endsWith("b")) {
                                    paramValue = paramValue.trim().substring(0,
                                            paramValue.trim().length() - 1);
                                }
                                BigDecimal bigDecimalValue = new BigDecimal(
                                        paramValue.trim());
                                // Blank arguments are skipped here, not read as 0. A blank or
                                // unparsable first argument leaves the seed at 0, so only smaller
                                // values replace it.
                                if (i == 0) {
                                    result = bigDecimalValue;
                                } else {
                                    if (result
                                            .subtract(bigDecimalValue)
                                            .doubleValue() > 0) {
                                        result = bigDecimalValue;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                        }
                    }
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * Replaces getLog(x, base) with the log of x in that base, e.g. getLog(100, 10) gives "2.00".
     * A single argument is passed through as the number itself.
     */
    public String getLog(String expr) throws FormulaConvertException {
        String methodName = "getLog";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length == 2) {
                    String param1 = params[0];
                    String param2 = params[1];
                    if (param1 != null && param1.trim().endsWith("b")) {
                        param1 = param1.trim().substring(0,
                                param1.trim().length() - 1);
                    }
                    if (param2 != null && param2.trim().endsWith("b")) {
                        param2 = param2.trim().substring(0,
                                param2.trim().length() - 1);
                    }
                    try {
                        // A NaN or infinite quotient (a negative x, or base 1) makes
                        // BigDecimal.valueOf throw. It is caught here, and the result stays 0.
                        double logValue = Math.log(Double.valueOf(param1))
                                / Math.log(Double.valueOf(param2));
                        result = BigDecimal.valueOf(logValue);
                    } catch (Exception e) {
                    }
                } else if (params.length == 1) {
                    String paramValue = params[0];
                    if (paramValue != null && paramValue.trim().endsWith("b")) {
                        paramValue = paramValue.trim();
                        paramValue = paramValue.substring(0,
                                paramValue.length() - 1);
                    }
                    // The one-argument form sits outside the try, so a non-numeric argument throws
                    // NumberFormatException to the caller.
                    result = new BigDecimal(paramValue);
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * Replaces getPow(x, y) with x raised to y, e.g. getPow(2, 10) gives "1024.00". A single
     * argument is passed through as the number itself.
     */
    public String getPow(String expr) throws FormulaConvertException {
        String methodName = "getPow";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length == 2) {
                    String param1 = params[0];
                    String param2 = params[1];
                    if (param1 != null && param1.trim().endsWith("b")) {
                        param1 = param1.trim();
                        param1 = param1.substring(0, param1.length() - 1);
                    }
                    if (param2 != null && param2.trim().endsWith("b")) {
                        param2 = param2.trim();
                        param2 = param2.substring(0, param2.length() - 1);
                    }
                    try {
                        // An infinite or NaN power makes BigDecimal.valueOf throw inside the try,
                        // which leaves the result at 0.
                        double powValue = Math.pow(Double.valueOf(param1),
                                Double.valueOf(param2));
                        result = BigDecimal.valueOf(powValue);
                    } catch (Exception e) {
                    }
                } else if (params.length == 1) {
                    String params0 = params[0].trim();
                    if (params0 != null && params0.endsWith("b")) {
                        params0 = params0.substring(0, params0.trim().length() - 1);
                    }
                    result = new BigDecimal(params0);
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }

    /**
     * Replaces getSquare(x) with the square root of x, e.g. getSquare(9) gives "3.00".
     */
    public String getSquare(String expr) throws FormulaConvertException {

        String methodName = "getSquare";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                if (param != null && param.trim().endsWith("b")) {
                    param = param.trim().substring(0,
                            param.trim().length() - 1);
                }

                try {
                    // Only the integer part is used. For example, getSquare(10.9) takes sqrt(10)
                    // and gives "3.16". A negative or non-numeric argument leaves 0.
                    double powValue = Math
                            .sqrt(Double.valueOf(param).intValue());
                    result = BigDecimal.valueOf(powValue);
                } catch (Exception e) {
                }

                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }
}
