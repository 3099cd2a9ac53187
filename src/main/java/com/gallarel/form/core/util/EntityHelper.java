package com.gallarel.form.core.util;

/**
 * 逻辑实体类型转换辅助类
 * 
 */
public class EntityHelper {

    /**
     * 转化xsd标记到xsd文件名,以如下格式返回: http://namespace:localname. 例如 <br>
     * com.example.data.Order <br>
     * <br>
     * 返回 <br>
     * <br>
     * http://com/example/data:Order <br>
     * 
     * @param type
     *            逻辑实体类型名
     * @return 格式化后值
     */
    public static String convertEntityType(String type) {
        if (type == null) {
            return type;
        }
        type = type.trim();
        // The built-in schema types anyType and anySimpleType are mapped to the XML Schema
        // namespace.
        if ("anyType".equals(type)) {
            return "http://www.w3.org/2001/XMLSchema:anyType";
        }

        if ("anySimpleType".equals(type)) {
            return "http://www.w3.org/2001/XMLSchema:anySimpleType";
        }
        if (type.indexOf(".") > 0) {
            type = type.replaceAll("\\.", "/");
            int index = type.lastIndexOf("/");
            type = type.substring(0, index) + ":" + type.substring(index + 1);
            type = "http://" + type;
        }
        return type;
    }

   
    public static String convertEntityType2(String type) {
        if (type == null) {
            return type;
        }
        type = type.trim();

        if (type.startsWith("http://www.w3.org/2001/XMLSchema")) {
            if ("http://www.w3.org/2001/XMLSchema:anyType".equals(type)) {
                return "anyType";
            }
            if ("http://www.w3.org/2001/XMLSchema:anySimpleType".equals(type)) {
                return "anySimpleType";
            }
            return type;
        }

        if (type.startsWith("http://")) {
            type = type.substring(7);
            type = type.replaceAll("/", "\\.");
            type = type.replaceAll(":", "\\.");
        }

        return type;
    }

    /**
     * 对SDO中数据类型格式化，其格式满足如下格式: sdo:http://url:localname.
     */
    public static String convertSDOType(String type) {
        if (type == null) {
            return type;
        }
        type = type.trim();
        if (type.startsWith("http://")) {
            return "sdo:" + type;
        }
        type = "sdo:" + convertEntityType(type);
        return type;
    }
    
    /**
     * 判断给出的是否为commonservice
     * @param value
     * @return
     */
    public static boolean isCommonService(String value){
    	if(value != null && (value.startsWith("commonservice")||value.startsWith("foundation"))){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断给出的是否为commonservice
     * @param value
     * @return
     */
    public static boolean isCommonServiceCls(String value){
    	if(value != null && (value.startsWith("commonservice.")||value.startsWith("foundation."))){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断给出的是否为commonservice
     * @param value
     * @return
     */
    public static boolean isCommonServiceQName(String value){
    	if(value != null && (value.startsWith("http://commonservice/")||value.startsWith("http://foundation/"))){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断给出的是否为commonservice
     * @param value
     * @return
     */
    public static boolean isCommonServicePath(String value){
    	if(value != null && (value.startsWith("commonservice\\")||
    			value.startsWith("commonservice/")||
    			value.startsWith("foundation\\")||
    			value.startsWith("foundation/"))){
    		return true;
    	}
    	return false;
    }
    
    public static boolean isEqualsCommonService(String value){
    	if(value != null && (value.equals("commonservice") || value.equals("foundation"))){
    		return true;
    	}
    	return false;
    }
}
