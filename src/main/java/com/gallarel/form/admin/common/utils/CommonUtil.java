/*
 * Static helpers for the form admin code: comma lists and quoted arrays, minute-precision date
 * strings, XML parsing and pretty-printing, reflective JSON-to-bean mapping, identifier rewriting
 * for prefixes, delimiters and table or column names, and reads of the current phase, user, tenant
 * and roles from MFormContext. The class keeps no mutable state, and each date method builds its
 * own SimpleDateFormat. Phase ids from MFormContext drive both compDirIsShow and getModeOfProcess,
 * and compDirIsShow also branches on getFormUser.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.action.Operation;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class CommonUtil {

    /**
     * Splits on commas and drops pieces that are blank after trimming, but keeps the remaining
     * pieces untrimmed: "a, ,b " gives ["a", "b "]. Null or blank input gives a new empty list.
     */
    public static List convertStrToList(String input) {
        List list = new ArrayList();
        if (input == null || input.trim().length() <= 0) {
            return list;
        }
        String[] values = input.split(",");
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if (value != null && value.trim().length() > 0) {
                    list.add(value);
                }
            }

            return list;
        } else {
            return list;
        }

    }

    /**
     * Joins the items in single quotes inside brackets, so x and y become ['x','y'], a JavaScript
     * array literal rather than strict JSON; null or empty input gives [].
     */
    public static String stringList2ArrayJson(List<String> data) {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("[");
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (i != 0) {
                    sbuf.append(",");
                }
                sbuf.append("'" + data.get(i) + "'");
            }
        }
        sbuf.append("]");
        return sbuf.toString();
    }

    /**
     * Minute-precision pattern shared by both getFormatTimeStr overloads and getCurStringTime, so
     * seconds are never shown.
     */
    private static final String PROCESS_DATE_PATTERN = "yyyy-MM-dd HH:mm";

    public static final String USER_MATRIX = "matrix";

    public static final String USER_ZR = "zr";

    /**
     * Formats in the JVM default time zone; null gives an empty string.
     */
    public static String getFormatTimeStr(Timestamp time) {
        if (time == null) {
            return "";
        }
        DateFormat dateFormat = new SimpleDateFormat(PROCESS_DATE_PATTERN);
        return dateFormat.format(time);
    }

    /**
     * Date part only; null gives an empty string.
     */
    public static String getFormatDate(Timestamp time) {
        if (time == null) {
            return "";
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(time);
    }

    /**
     * Parses and re-formats with the same pattern to normalise the text. parse reads from the
     * start and ignores trailing text, so an input with seconds loses them; text not matching the
     * pattern is printed as a stack trace and yields an empty string.
     */
    public static String getFormatTimeStr(String dataStr) {
        if (dataStr == null || dataStr.trim().length() == 0) {
            return "";
        }
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat(PROCESS_DATE_PATTERN);
        try {
            date = dateFormat.parse(dataStr);
            return dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Constant start marker, paired with getTreeJsonEnd.
     */
    public static String getTreeJsonStart() {
        return "**<<**";
    }

    public static String getTreeJsonEnd() {
        return "**>>**";
    }

    /**
     * 判断资源节点是否显示
     * @return
     */
    public static boolean compDirIsShow(int phase, int compType) {
      // Returns false only for these phase and compType pairs, with productMode from getFormUser:
      // phase 1 in matrix mode hides 5 and 8; phase 2 hides 7 and 8 in any mode; phase 3 hides 8
      // in matrix mode and 7 and 8 in zr mode; phase 4 hides 5. Every other case, including phase
      // 1 in zr mode, shows the node; for example phase 3, zr, type 7 gives false.
      String productMode = getFormUser();
      if (phase == 1) {
        if ("matrix".equals(productMode)) {
          if (compType == 5) {
            return false;
          }

          if (compType == 8) {
            return false;
          }

        } else if ("zr".equals(productMode)) {

        }

      } else if (phase == 2) {
        if (compType == 8) {
          return false;
        }

        if (compType == 7) {
          return false;
        }

      } else if (phase == 3) {
        if ("matrix".equals(productMode)) {
          if (compType == 8) {
            return false;
          }
        } else if ("zr".equals(productMode)) {
          if (compType == 8) {
            return false;
          }

          if (compType == 7) {
            return false;
          }
        }
      } else if (phase == 4) {//运行子系统

        if (compType == 5) {
          return false;
        }
      }
      return true;
    }

    /**
     * Current time in the minute pattern, using the default time zone.
     */
    public static String getCurStringTime() {
        DateFormat dateFormat = new SimpleDateFormat(PROCESS_DATE_PATTERN);
        Timestamp nowTime = new Timestamp(new Date().getTime());
        return dateFormat.format(nowTime);
    }

    /**
     * Pretty-prints into memory; with a StringWriter the utf-8 setting only names the encoding in
     * the XML declaration, since no bytes are produced.
     */
    public static String xmlFormat(Document document) throws Exception {
        OutputFormat formater = OutputFormat.createPrettyPrint();
        formater.setEncoding("utf-8");
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, formater);
        writer.write(document);
        writer.close();//一定要关闭，否则格式化不生效

        return out.toString();
    }

    /**
     * Same layout as xmlFormat, but the output is encoded as UTF-8 bytes into the caller's stream.
     */
    public static void xmlFormat2File(FileOutputStream out, Document document) throws Exception {
        OutputFormat formater = OutputFormat.createPrettyPrint();
        formater.setEncoding("utf-8");
        XMLWriter writer = new XMLWriter(out, formater);
        writer.write(document);
        writer.close();//一定要关闭，否则格式化不生效
    }


    /**
     * 将xml模版文件转换成DOM格式文件
     *
     * @param input
     *            XML文件的输入流
     * @return Document
     */
    public static Document getXmlDocument(InputStream input) {
        // Turns off validation, external DTD loading and external entities before reading. If
        // setting a feature fails, the failure is only printed and parsing goes ahead with the
        // features set before it; a parse failure is printed and null is returned, so callers must
        // check for null.
        SAXReader reader = new SAXReader();
        reader.setValidation(false);
        try {
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e1) {
            e1.printStackTrace();
        }
        Document document = null;
        try {
            document = reader.read(input);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return document;

    }

    /**
     * These phase ids are the values compDirIsShow and getModeOfProcess branch on.
     */
    public static int getCurPhase() {
        return MFormContext.getPhaseId();
    }

    public static String getCurUser() {
        // Returns null rather than failing when no user is in context.
        if (MFormContext.getUser() == null) {
            return null;
        }
        return MFormContext.getUser().getUserId();
    }

    /** True when the current user holds the "SysAdmin" role. */
    public static boolean isSysAdmin() {
        // Matches the literal role id "SysAdmin", unlike isAdmin, which reads the configured
        // system-admin role from MFSystemProperties.
        MFUser user = MFormContext.getUser();
        return user != null && user.getRoleIds() != null && user.getRoleIds().contains("SysAdmin");
    }

    public static String getCurUserName() {
        // Expects a user in MFormContext; getCurUser is the variant that tolerates none.
        return MFormContext.getUser().getUserName();
    }

    /**
     * 将HTML页面的特殊字符（\n换行，\r回车，TAB,空格等等）转换为js中的特殊字符形式
     *
     * @param text
     * @return 处理过以后的文本字符
     */
    public final static String htmlToCode(String text) {
        // Only the two-character breaks \r\n and \n\r become <br> plus two &nbsp;, and a lone \n
        // or \r is kept. Tabs become four &nbsp;, each space one &nbsp;, and double quotes gain a
        // backslash, so a\tb becomes a&nbsp;&nbsp;&nbsp;&nbsp;b. No replacement inserts a space or
        // a quote, so later steps never rewrite earlier output.
        if (text == null) {
            return "";
        }
        text = text.replace("\n\r", "<br>&nbsp;&nbsp;");
        text = text.replace("\r\n", "<br>&nbsp;&nbsp;");
        text = text.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        text = text.replace(" ", "&nbsp;");
        text = text.replace("\"", "\\\"");
        return text;
    }

    public static <T> String objListToJson(List<T> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // One JsonConfig holds the value processors for Timestamp, Integer, Double and Float and
        // is reused for every element.
        JsonConfig config = new JsonConfig();
        config.registerJsonValueProcessor(Timestamp.class, new DateJsonValueProcessor());
        config.registerJsonValueProcessor(Integer.class, new NumberJsonValueProcessor());
        config.registerJsonValueProcessor(Double.class, new NumberJsonValueProcessor());
        config.registerJsonValueProcessor(Float.class, new NumberJsonValueProcessor());
        // Each element goes through JSONObject.fromObject and the results are comma-joined in
        // brackets; a null or empty list gives [].
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                T object = list.get(i);
                String rs = JSONObject.fromObject(object, config).toString();

                if (i == 0) {
                    builder.append(rs);
                } else {
                    builder.append("," + rs);
                }

            }
        }
        builder.append("]");
        return builder.toString();
    }

    public static <T> List<T> jsonListToObj(String jsonList, Class<T> clazz) {

        List<T> list = new ArrayList<T>();
        // Each array element is taken back as a JSON string and mapped by jsonToObj, so an element
        // whose mapping failed can appear as null or partly filled.
        JSONArray arrays = JSONArray.fromObject(jsonList);
        for (int i = 0; i < arrays.size(); i++) {
            T entityObject = jsonToObj(arrays.getString(i), clazz);
            list.add(entityObject);
        }
        return list;
    }

    /**
     * json类型的字符串映射成Bean
     *
     * @param <T>
     * @param jsonStr
     * @param clazz
     * @return T
     */
    public static <T> T jsonToObj(String jsonStr, Class<T> clazz) {
        // Creates the bean with its no-arg constructor. For each private field declared directly
        // on clazz (inherited fields are skipped), it calls the public setter named set plus the
        // capitalised field name, whose parameter type must equal the field type. On the first
        // checked reflection failure, such as a missing setter, it prints the error and returns
        // the object filled so far, or null if it could not be created; runtime errors from JSON
        // conversion or invoke propagate.
        T obj = null;
        JSONObject data = JSONObject.fromObject(jsonStr);
        try {
            obj = clazz.newInstance();
            Field[] fields = clazz.getDeclaredFields();
            String fieldName = null;
            String firstLetter = null;
            String setter = null;
            Method method = null;
            Object valueObj = null;

            for (int i = 0; i < fields.length; i++) {
                int mod = fields[i].getModifiers();
                String fieldPower = Modifier.toString(mod);// 获取变量的修饰类型
                // Modifier.toString lists the access modifier first, so index 0 means the field is
                // private, whether static or not.
                int isPrivate = fieldPower.indexOf("private");

                if (isPrivate == 0) {
                    Class<?> type = fields[i].getType();// 获取变量的类型
                    String fieldTypeName = type.getName();// 获取变量的类型名称
                    fieldName = fields[i].getName();
                    // 将属性的首字母大写
                    firstLetter = fieldName.substring(0, 1).toUpperCase();

                    // 获得和属性类型相应的set方法
                    setter = "set" + firstLetter + fieldName.substring(1);
                    method = clazz.getMethod(setter, type);
                    valueObj = data.get(fieldName);
                    // null, the text null, a quoted null and blank text all count as no value.
                    if (valueObj == null || "\"null\"".equals(valueObj.toString()) || "null".equals(valueObj.toString())
                            || valueObj.toString().trim().length() <= 0) {

                        // Only types named java.* receive a null, passed as the single element of
                        // the array; primitive fields keep their defaults, since invoke cannot
                        // pass null to a primitive parameter.
                        if (fieldTypeName.startsWith("java.")) {
                            Object realArgs[] = new Object[1];
                            method.invoke(obj, realArgs);
                        }
                    } else {
                        // Converts by field type for int, String, Timestamp, boolean, long and
                        // double and their wrappers; any other type, such as float or a nested
                        // bean, is left unset. For {"age":5} and an Integer age field, getInt
                        // yields 5 and setAge receives it.
                        if ("int".equals(fieldTypeName) || "java.lang.Integer".equals(fieldTypeName)) {
                            if (data.has(fieldName)) {
                                Integer jsonValue = data.getInt(fieldName);
                                method.invoke(obj, jsonValue);
                            }
                        } else if ("java.lang.String".equals(fieldTypeName)) {
                            if (data.has(fieldName)) {
                                String jsonValue = data.getString(fieldName);
                                method.invoke(obj, jsonValue);
                            }

                        } else if ("java.sql.Timestamp".equals(fieldTypeName)) {
                            if (data.has(fieldName)) {
                                Timestamp jsonValue = DateTimeUtil.parseTimestamp(data.getString(fieldName));
                                method.invoke(obj, jsonValue);
                            }
                        } else if ("boolean".equals(fieldTypeName) || "java.lang.Boolean".equals(fieldTypeName)) {
                            if (data.has(fieldName)) {
                                boolean jsonValue = data.getBoolean(fieldName);
                                method.invoke(obj, jsonValue);
                            }

                        } else if ("long".equals(fieldTypeName) || "java.lang.Long".equals(fieldTypeName)) {
                            if (data.has(fieldName)) {
                                long jsonValue = data.getLong(fieldName);
                                method.invoke(obj, jsonValue);
                            }
                        } else if ("double".equals(fieldTypeName) || "java.lang.Double".equals(fieldTypeName)) {
                            if (data.has(fieldName)) {
                                double jsonValue = data.getDouble(fieldName);
                                method.invoke(obj, jsonValue);
                            }
                        }
                    }

                }
            }
            return obj;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after a caught reflection error.
        return obj;
    }

    private static <T> String objToJson(T object) {
        // Uses json-lib defaults, without the value processors that objListToJson registers.
        JSONObject jsonObj = JSONObject.fromObject(object);
        return jsonObj.toString();
    }

    public static String getCurTenantId() {

        return MFormContext.getTenantId();
    }

    public static Timestamp getCurTimestamp() {
        // Millisecond precision, unlike the minute-level strings above.
        return new Timestamp(new Date().getTime());

    }

    public static int getResourceType() {
        return 1;
    }

    public static final String DATA_SOURCE_MODEL = "DataSourceModel";

    public static boolean isAdmin(MFExecutionService service) {
        // True only when the service, its user, the user's role ids and the configured
        // system-admin role id are all non-null and the role ids contain that id.
        if (service != null) {
            MFUser user = service.getMFUser();
            if(user != null){
            	List roleIds = user.getRoleIds();
                String sysAdmin = MFSystemProperties.getInstance().getSystemAdmin();
                if (roleIds != null && sysAdmin != null && roleIds.contains(sysAdmin)) {
                    return true;
                } else {
                    return false;
                }
            }else{
            	return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Ajax信息结束标签
     *
     * @return
     */
    public static String writeAjaxEnd() {
        // Closing marker, paired with writeAjaxStart.
        return "]====";
    }

    /**
     * Ajax信息开始标签
     *
     * @return
     */
    public static String writeAjaxStart() {
        return "====[";
    }

    public static String getModeOfProcess() {
        // Phase 1 maps to model and 4 to runtime; every other phase, including 2 and 3, maps to
        // design.
        if (MFormContext.getPhaseId() == 1) {
            return "model";
        } else if (MFormContext.getPhaseId() == 4) {
            return "runtime";
        } else {
            return "design";
        }
    }

    public static String getFormUser() {
        // Delegates to the like-named class in com.gallarel.form.util, written fully qualified
        // because this class has the same simple name; compDirIsShow compares its result with
        // matrix and zr.
        return com.gallarel.form.util.CommonUtil.getFormUser();
    }

    /**
     * 根据模块id生成表单目录id
     * @param moduleUuid
     * @return
     */
    public static String getFormCompDirIdByModuleId(String moduleUuid) {
        // Appends _form to the module id, so m1 becomes m1_form; a null id gives null_form through
        // string concatenation.
        return moduleUuid + "_form";
    }

    /**
     * 服务方法排序
     * @param preList
     * @return
     */
    public static List serviceMethodsSort(List preList) {
        // A null list or a list of fewer than two elements comes back as the same instance;
        // otherwise a new list is built. Every element must be an Operation. Names are sorted in
        // String natural order, which is case-sensitive, so Zeta sorts before alpha, and each name
        // is then mapped back to its operation.
        if (preList == null || preList.size() < 2) {
            return preList;
        }
        //方法-服务方法 map集合
        Map methodMap = new HashMap();
        String[] methodNames = new String[preList.size()];
        Operation operation = null;
        for (int i = 0; i < preList.size(); i++) {
            operation = (Operation)preList.get(i);
            methodMap.put(operation.getMethodName(), operation);
            methodNames[i] = operation.getMethodName();
        }
        //对方法名称进行排序
        Arrays.sort(methodNames);

        preList = new ArrayList();
        String methodName = null;
        for (int i = 0; i < methodNames.length; i++) {
            methodName = methodNames[i];
            //按照方法名从小到大进行排序
            preList.add(methodMap.get(methodName));
        }
        return preList;
    }

    /**
     * 删除String类型中的指定前缀，保证比较时不区分大小写
     * @param targetStr
     * @param prefix 前缀
     * @return
     */
    public static String removePrefix4Str(String targetStr, String prefix) {
        String newStr = targetStr;
        // A null or empty target comes back unchanged; prefix must not be null.
        if (targetStr == null || targetStr.length() == 0) {
            return targetStr;
        }
        // A target shorter than the prefix cannot start with it, so it is only capitalised.
        if (targetStr.length() < prefix.length()) {
            return toUpperCaseIndexChar(targetStr);
        }
        String ignoreStr = targetStr.toLowerCase();
        String ignorePrefix = prefix.toLowerCase();

        // Matching ignores case, but the cut is made on the original text: ("getName", "GET")
        // gives Name, and ("userId", "get") gives UserId.
        if (ignoreStr.startsWith(ignorePrefix)) {
            newStr = targetStr.substring(prefix.length());
        }
        // A target equal to the prefix leaves an empty string, which is returned as is because
        // toUpperCaseIndexChar needs at least one character.
        return newStr.length() == 0 ? newStr : CommonUtil.toUpperCaseIndexChar(newStr);
    }

    /**
     * 去除指定的分隔符,并将分隔符后一个字符转换成大写
     * @param srcStr 源字符串
     * @param delimiter 指定分隔符
     * @param isUpIndex 是否需要首字母大写
     * @return
     */
    public static String removeDelimiter(String srcStr, String delimiter, boolean isUpIndex) {
        // Turns delimited text into camel case: USER_NAME with _ gives userName, or UserName when
        // isUpIndex is true. A blank delimiter or a null source returns the source unchanged.
        String targetStr = srcStr;
        if (delimiter == null || delimiter.trim().length() == 0)
            return targetStr;
        if (targetStr == null) {
            return targetStr;
        }
        // Without the delimiter, the text is lowercased only when isUpIndex is false; when it is
        // true, the source is returned unchanged, not capitalised.
        if (!targetStr.contains(delimiter)) {
            if (!isUpIndex) {//首字母不需要转换为大写
                targetStr = targetStr.toLowerCase();
            }
            return targetStr;
        }

        // One leading and one trailing delimiter are stripped after lowercasing, so _a_b_ ends up
        // as aB.
        targetStr = targetStr.toLowerCase();
        delimiter = delimiter.toLowerCase();
        if (targetStr.startsWith(delimiter)) {
            targetStr = targetStr.substring(delimiter.length());
        }

        if (targetStr.endsWith(delimiter)) {

            targetStr = targetStr.substring(0, targetStr.lastIndexOf(delimiter));

        }
        StringBuffer sbuf = null;
        String preStr = null;
        while (true) {
            if (!targetStr.contains(delimiter))
                break;
            int index = targetStr.indexOf(delimiter);
            // Each pass replaces the two characters at index and index+1 with the upper-cased
            // character from index+1, and the loop ends once no delimiter remains.
            preStr = targetStr.substring(index + 1, index + 2);
            preStr = preStr.toUpperCase();
            sbuf = new StringBuffer(targetStr);
            sbuf.replace(index, index + 2, preStr);
            targetStr = sbuf.toString();
        }
        if (isUpIndex) {
            targetStr = CommonUtil.toUpperCaseIndexChar(targetStr);
        }

        return targetStr;
    }

    /**
     * 将首字母转换成大写
     *
     * @param targetStr
     * @return
     */
    public static String toUpperCaseIndexChar(String targetStr) {
        // Requires a non-empty string, because substring(0, 1) throws
        // StringIndexOutOfBoundsException on an empty one.
        String upStr = targetStr.substring(0, 1).toUpperCase();
        StringBuffer sbuf = new StringBuffer(targetStr).replace(0, 1, upStr);
        return sbuf.toString();
    }



    /**
     * 获取自定义阶段表名
     * @param mid
     * @return
     */
    public static String getCusPhaseTableName(String mid) {
        // Uppercases with the default locale and adds the prefix T_, so ab gives T_AB.
        return "T_" + mid.toUpperCase();
    }

    public static String getCusPhaseColName(String mid) {
        // Same rule with the prefix C_, so ab gives C_AB.
        return "C_" + mid.toUpperCase();
    }
}
