/*
 * Creates SDO DataObjects from XSD types. A logical entity name or a QName becomes a namespace and
 * a local name. The type is looked up in the default SDO context, and the XSD file is loaded from
 * the class path the first time it is needed. It also has case-insensitive tests that match type
 * names against fixed name lists.
 */
package com.gallarel.form.core.util;

import com.gallarel.dasservice.DASHelper;
import com.gallarel.web.engine.foundation.config.model.AppProperty;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.impl.HelperProvider;

import java.io.InputStream;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * 数据对象帮助类 暂时只做 获得doc,或者复杂数据类型对象
 * 
 * 
 */
public class DataObjectHelper {

    /**
     * 根据xsd文件获取 Service的DataObject
     * 
     * @param logicalEntity
     *            逻辑实体类型名称
     */
    public static DataObject getDataObjectOfEntity(String logicalEntity) {

        if (logicalEntity == null || logicalEntity.trim().length() == 0) {
            return null;
        }
        String entityFullName = EntityHelper.convertEntityType(logicalEntity);
        int index = entityFullName.lastIndexOf(":");
        // A name without a dot comes back from convertEntityType unchanged with no colon, so the
        // result is null.
        if (index <= 0) {
            return null;
        }
        String uri = entityFullName.substring(0, index);
        String localPart = entityFullName.substring(index + 1);
        return getDataObjectOfXsd(uri, localPart);
    }

    /**
     * 根据URI和LocalPart获取XSD的DataObject
     * 
     * @param nsURI
     *            命名空间
     * @param localPart
     *            本地名称
     */
    public static DataObject getDataObjectOfXsd(String nsURI, String localPart) {
        QName xsdName = new QName(nsURI, localPart);
        return getDataObjectOfXsd(xsdName);
    }

    /**
     * 根据xsdName获取XSD的DataObject
     * 
     * @param xsdName
     */
    public static DataObject getDataObjectOfXsd(QName xsdName) {
        // A path registered in XSDPathInfos takes precedence, and the path is derived only when
        // none is registered.
        String path = XSDPathInfos.getInstance().getPathOfXsd(xsdName);
        String namespaceURI = xsdName.getNamespaceURI();
        String localPart = xsdName.getLocalPart();

        if (org.apache.commons.lang.StringUtils.isEmpty(path)) {
            String cp = namespaceURI.replace("http://", "");
            String srcPrefix = AppProperty.getInstance().getBasicProperty()
                    .getSrcPrefix();
            if (srcPrefix != null
                    && srcPrefix.trim().length() > 0
                    && (cp.startsWith("commonservice/") == false 
                    		&& cp.startsWith("foundation/") == false 
                    		&& cp.startsWith("shareliberaries/") == false)) {
                srcPrefix = srcPrefix.replaceAll("[.]", "/");
                cp = srcPrefix + "/" + cp;
            }
            path = cp + "/" + localPart + ".xsd";
        }

        if (path == null || path.trim().length() == 0) {
            throw new RuntimeException("invalid xsd");
        }

        // 获取SDO的类型
        Type type = HelperProvider.getDefaultContext().getTypeHelper()
                .getType(namespaceURI, localPart);
        // 如果当前类型不存在，则重新加载xsd文件类型
        if (type == null) {
            // The XSD is read only when the type is not yet defined, so later calls reuse the type
            // that is already registered. Any failure while loading or defining the type,
            // including a missing resource, is reported as a RuntimeException that names the path.
            InputStream in = null;
            try {
                in = DataObjectHelper.class.getClassLoader()
                        .getResourceAsStream(path);
                defineType(in);
            } catch (Exception ee) {
                throw new RuntimeException("the xsd file:" + path
                        + ", doesn't exist");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            // After defineType has registered the schema, the type is looked up again.
            type = HelperProvider.getDefaultContext().getTypeHelper().getType(
                    namespaceURI, localPart);
        }
        DataObject dataObject = HelperProvider.getDefaultContext()
                .getDataFactory().create(type);
        return dataObject;
    }

    /**
     * 将xsd文件名转化为QName,并且定义SDO的Type
     * 
     * @param ins
     *            xsd文件输入流
     * @return 类型集合信息
     * 
     * @see DASHelper#defineType(InputStream)
     */
    public static List defineType(InputStream ins) {
        return DASHelper.defineType(ins);
    }

    /**
     * Each check trims the name and ignores case, so "Integer", " INT " and "intobject" all match.
     */
    public static boolean isInt(String typeName) {
        String[] types = { "int", "integer", "IntObject" };
        return isType(typeName, types);
    }

    public static boolean isBoolean(String typeName) {
        String[] types = { "boolean", "BooleanObject" };
        return isType(typeName, types);
    }

    public static boolean isDouble(String typeName) {
        String[] types = { "double", "doubleObject" };
        return isType(typeName, types);
    }

    public static boolean isLong(String typeName) {
        String[] types = { "long", "longObject" };
        return isType(typeName, types);
    }

    public static boolean isDate(String typeName) {
        String[] types = { "DateTime", "Date" };
        return isType(typeName, types);
    }

    public static boolean isFloat(String typeName) {
        String[] types = { "float", "floatObject" };
        return isType(typeName, types);
    }

    public static boolean isType(String typeName, String[] types) {
        // A null or empty name always gives false.
        if (org.apache.commons.lang.StringUtils.isEmpty(typeName)) {
            return false;
        }
        for (String type : types) {
            if (typeName.trim().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

}
