/*
 * Builds log text for SDO DataObjects. A DataObject with a property typed "Object" is written as
 * name, type and value for each property, and any other DataObject is serialised to XML in
 * brackets. Other objects use toString.
 */
package com.gallarel.form.core.util;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.XMLHelper;

import java.util.Iterator;

/**
 * 打印DO的帮助类.
 * 
 * 
 */
public class LogUtils {
    /**
     * 页面流记录级别.
     */
    public static final String PAGEFLOW_LOG = "PageFlow";
    /**
     * 页面流记录明细级别.
     */
    public static final String PAGEFLOW_DETAIL_LOG = "PageFlowDetail";
    /**
     * 平台记录级别.
     */
    public static final String WEB_LOG = "MatrixWeb";




    /**
     * Returns "" for null and for any failure. A DataObject is written as XML inside "[...]",
     * using its type name as the root element and a stream that appends into the buffer.
     */
    private static String getStringOfDO2(Object obj) {
        try {
            if (obj == null) {
                return "";
            } else {
                if (obj instanceof DataObject) {
                    DataObject dataObject = ((DataObject) obj);
                    StringBuffer str = new StringBuffer();
                    str.append("[");
                    StringBufferOutputStream stream = new StringBufferOutputStream(
                    		str);

                    XMLHelper.INSTANCE.save(dataObject, null, dataObject
                            .getType().getName(), stream);
                    str.append("]");

                    return str.toString();
                } else {
                    return "" + obj;
                }
            }
        } catch (Exception ee) {
            return "";
        }
    }

    /**
     * 获得DO内容输出内容.
     * 
     * @param obj
     *            dataObject
     * @return 对应字符串.
     */
    public static String getStringOfDO(Object obj) {
        // By default, Object-typed property values are left out.
        return getStringOfDO(obj, false);
    }

    /**
     * 获得DO内容输出内容.
     * 
     * @param obj
     *            dataObject
     * @param isOutDO
     *            是否输出
     * @return 对应字符串.
     */
    public static String getStringOfDO(Object obj, boolean isOutDO) {
        if (!(obj instanceof DataObject)) {
            // This gives "null" for null, whereas getStringOfDO2 gives "".
            return obj == null ? "null" : obj.toString();
        }
        DataObject dataObject = (DataObject) obj;

        if (isNestDataObject(dataObject)) {
            StringBuffer logInfo = new StringBuffer();
            Iterator iter = dataObject.getType().getProperties().iterator();
            while (iter.hasNext()) {
                Property property = (Property) iter.next();

                String typeName = property.getType().getName();

                logInfo.append("property name=");
                logInfo.append(property.getName());
                logInfo.append(",type=");
                logInfo.append(property.getType().getName());
                // With isOutDO false, an Object-typed property shows only its name and type, for
                // example "property name=id,type=Int,value=5;property name=child,type=Object". The
                // ";" is added only while more properties follow.
                if (typeName.equalsIgnoreCase("Object") && !isOutDO) {
                    if (iter.hasNext()) {
                        logInfo.append(";");
                    }
                    continue;
                }

                logInfo.append(",value=");

                Object value = dataObject.get(property);

                // A nested DataObject value is written out as bracketed XML.
                logInfo.append(getStringOfDO2(value));
                if (iter.hasNext()) {
                    logInfo.append(";");
                }
            }
            return logInfo.toString();
        } else {
            return getStringOfDO2(dataObject);
        }
    }

    /**
     * 判断是否是嵌套的DO.
     * 
     * @param dataObject
     * @return
     */
    private static boolean isNestDataObject(DataObject dataObject) {
        // This is true as soon as any property's type is named exactly "Object".
        boolean isNestDataObject = false;
        Iterator iter = dataObject.getType().getProperties().iterator();
        while (iter.hasNext()) {
            Property property = (Property) iter.next();
            // 非基本的类型,而object
            if ("Object".equals(property.getType().getName())) {
                isNestDataObject = true;
                break;
            }
        }
        return isNestDataObject;
    }
}
