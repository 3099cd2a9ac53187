package com.gallarel.form.admin.custom.helper;

import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Rewrites formula text by replacing each recognised function call with the literal it evaluates
 * to.
 */
public class ExpressionHelper {

    /**
     * 计算 unInclude(字段, 值)：字段值不包含该值时替换为 true，否则为 false
     * @throws FormulaConvertException 
     */
    private String unInclude(String text, DataObject dataObj) throws FormulaConvertException {
        String methodName = "unInclude";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        // The cap of 15 ends the loop when a call has no closing parenthesis. In that case the
        // text is left unchanged and the same call would be found again forever.
        while (beginIndex >= 0 && count < 15) {
            count++;
            // The first ')' after the call ends it, so a ')' inside an argument cuts the argument
            // short.
            int endIndex = text.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + endIndex);
                param = param.trim();
                String[] params = param.split("\\,");
                // A comma inside a value also changes the count, and any count other than two
                // yields false.
                if (params.length != 2) {
                    value = "false";
                } else {
                    param = params[0];
                    String strValue = params[1];
                    // By default the literal is the first argument minus its first and last
                    // character.
                    String paramValue = param.substring(1, param.length() - 1);
                    // A [x.field] argument is replaced by that field's current value only when the
                    // property exists and is String-typed. The part before the dot is not checked.
                    if (param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
                        param = param.substring(1, param.length() - 1);
                        String[] strs = param.split("\\.");
                        if (strs.length == 2) {
                            Property pro = dataObj.getType().getProperty(strs[1]);
                            if (pro != null && "String".equals(pro.getType().getName())) {
                                paramValue = dataObj.getString(strs[1]);
                            }
                        }
                    }
                    if (paramValue != null && paramValue.indexOf(strValue) < 0) {
                        value = "true";
                    } else {
                        value = "false";
                    }
                }

                // The result is padded with spaces so that true or false does not fuse with the
                // text around it.
                text = text.substring(0, beginIndex) + " " + value + " "
                        + text.substring(beginIndex + endIndex + 1);
            }
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

    /**
     * 取得当前流水号
     */
    private String getSeqId(String text) {
        String methodName = "getNextSeqNo";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            String param = text.substring(beginIndex + methodName.length() + 2, beginIndex
                    + methodName.length() + 1 + endIndex - 1);
            param = param.trim();
            if (param.startsWith("'")) {
                param = param.substring(1);
            }
            if (param.endsWith("'")) {

            }
            param = param.substring(0, param.length() - 1);
            // Each call consumes a new sequence id from the execution service, and the id is
            // spliced in without quotes.
            value = MFormContext.getExecutionService().getNextSeqId(param);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

    /**
     * 数字转换为中文大写
     * @throws FormulaConvertException 
     */
    private String getConvertToUpNum(String text, String keyName, DataObject subFormObj)
            throws FormulaConvertException {
        String methodName = "getConvertToUpNum";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + methodName.length() + 1 + endIndex);
                param = param.trim();
                // The field lookup is used only when the prefix before the dot equals keyName. Any
                // other argument is converted as a literal.
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0
                        && param.endsWith("]") && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        // A field name unknown to the sub-form type aborts the whole conversion.
                        if (pro == null) {
                            throw new FormulaConvertException();
                        } else {
                            Object fieldValue = subFormObj.get(strs[1]);
                            if (fieldValue != null) {
                                value = NumberToChn(fieldValue.toString());
                            }
                        }
                    }
                } else if (param != null && param.length() > 0) {
                    value = NumberToChn(param);
                }
            }
            // The value is validated before it is spliced into the text.
            ValueValidator.validateValue(value);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

    /**
     * 中文大写转换为数字
     * @throws FormulaConvertException 
     */
    private String getConvertToLowNum(String text, String keyName, DataObject subFormObj)
            throws FormulaConvertException {
        String methodName = "getConvertToLowNum";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + methodName.length() + 1 + endIndex);
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0
                        && param.endsWith("]") && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro == null) {
                            throw new FormulaConvertException();
                        } else {
                            Object fieldValue = subFormObj.get(strs[1]);
                            if (fieldValue != null) {
                                value = ChnStringToNumber(fieldValue.toString());
                            }
                        }
                    }
                } else if (param != null && param.length() > 0) {
                    value = ChnStringToNumber(param);
                }
            }
            ValueValidator.validateValue(value);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

    /**
     * 数字转换为大写金额
     * @throws FormulaConvertException 
     */
    private String getConvertToMonNum(String text, String keyName, DataObject subFormObj)
            throws FormulaConvertException {
        String methodName = "getConvertToUpNum";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + methodName.length() + 1 + endIndex);
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0
                        && param.endsWith("]") && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro == null) {
                            throw new FormulaConvertException();
                        } else {
                            Object fieldValue = subFormObj.get(strs[1]);
                            if (fieldValue != null) {
                                value = NumToMoney(fieldValue.toString());
                            }
                        }
                    }
                } else if (param != null && param.length() > 0) {
                    value = NumToMoney(param);
                }
            }
            ValueValidator.validateValue(value);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

    static String[] CHN_NUMBER = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

    static String[] CHN_UNIT = { "", "拾", "佰", "仟", };

    static String[] CHN_UNIT_SECTION = { "", "万", "亿", "万亿" };

    /**
     * 阿拉伯数字转换为中文
     */
    public static String NumberToChn(String number) {
        String intPart = null;
        String end = null;
        try {
            if (number.contains(".")) {
                intPart = number.substring(0, number.indexOf("."));
                end = number.substring(number.indexOf(".") + 1, number.length());
                // Fraction digits are mapped one by one with no units. Example: 3.14 becomes 叁点壹肆.
                for (int i = 0; i < 10; i++) {
                    end = end.replace(i + "", CHN_NUMBER[i]);
                }
            } else {
                intPart = number;
            }

            BigInteger head = new BigInteger(intPart);
            StringBuffer returnStr = new StringBuffer();
            StringBuffer sectionStr = new StringBuffer();
            Boolean needZero = false;
            int pos = 0;// 节
            if (head.compareTo(new BigInteger("0")) == 0) {
                returnStr.insert(0, CHN_NUMBER[0]);
            }
            while (head.compareTo(new BigInteger("0")) == 1) {
                // 除以10000的余数
                int section = Integer.parseInt(head.mod(new BigInteger("10000")).toString());
                if (needZero) {
                    returnStr.insert(0, CHN_NUMBER[0]);
                }
                String sectionToChn = SectionNumToChn(section);
                // An all-zero section gets no section unit, so 100000000 reads 壹亿 and not 壹亿万.
                sectionToChn += section != 0 ? CHN_UNIT_SECTION[pos] : CHN_UNIT_SECTION[0];
                returnStr.insert(0, sectionToChn);
                // A nonzero section below 1000 needs a 零 in front of it when a higher section is
                // written later. Example: 10010 becomes 壹万零壹拾.
                needZero = section < 1000 && section > 0;

                head = head.divide(new BigInteger("10000"));
                // pos indexes CHN_UNIT_SECTION, which holds four entries. Integer parts of 10^16
                // or more go past it, throw, and are returned unchanged.
                pos++;
            }
            String result = "";
            if (number.contains(".")) {
                result = returnStr.toString() + "点" + end.toString();
            } else {
                result = returnStr.toString();
            }
            return result;
        } catch (Exception e) {
            // Input that does not parse as an integer part, for example a non-numeric string,
            // comes back unchanged instead of failing the formula.
            return number;
        }
    }

    /**
     * 将段内数字转换为中文
     */
    public static String SectionNumToChn(int section) {
        StringBuffer returnStr = new StringBuffer();
        int unitPos = 0;// 节内位
        Boolean zero = true;
        while (section > 0) {
            int v = section % 10;
            if (v == 0) {
                // Of a run of zeros inside a section, only one 零 is written, and trailing zeros
                // write none. Example: 1010 becomes 壹仟零壹拾.
                if ((section == 0) || !(zero == true)) {
                    zero = true;// 需要补入一个零
                    returnStr.insert(0, CHN_NUMBER[v]);
                }
            } else {
                zero = false;// 不需要补零
                StringBuffer tempStr = new StringBuffer(CHN_NUMBER[v]);
                tempStr.append(CHN_UNIT[unitPos]);
                returnStr.insert(0, tempStr);
            }
            unitPos++;
            section = section / 10;
        }
        return returnStr.toString();
    }

    /**
     * 节大写与数字对应关系
     *
     */
    public static class Chn_Name_value {
        String name;
        BigInteger value;
        Boolean secUnit;

        public Chn_Name_value(String name, BigInteger value, Boolean secUnit) {
            this.name = name;
            this.value = value;
            this.secUnit = secUnit;
        }
    }

    static Chn_Name_value[] chnNameValue = { new Chn_Name_value("拾", BigInteger.valueOf(10),
            Boolean.FALSE), new Chn_Name_value("佰", BigInteger.valueOf(100), Boolean.FALSE),
            new Chn_Name_value("仟", BigInteger.valueOf(1000), Boolean.FALSE),
            new Chn_Name_value("万", BigInteger.valueOf(10000), Boolean.TRUE),
            new Chn_Name_value("亿", BigInteger.valueOf(100000000), Boolean.TRUE),
            new Chn_Name_value("万亿", new BigInteger("1000000000000"), Boolean.TRUE) };

    public static int ChnNumToValue(String str) {
        for (int i = 0; i < CHN_NUMBER.length; i++) {
            if (str.equals(CHN_NUMBER[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int ChnUnitToValue(String str) {
        for (int i = 0; i < chnNameValue.length; i++) {
            if (str.equals(chnNameValue[i].name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 中文大写转数字
     */
    public static String ChnStringToNumber(String text) {
        if (text != null) {
            text = text.trim();
            // Surrounding single quotes are removed so that quoted formula arguments parse.
            if (text.startsWith("'") && text.endsWith("'")) {
                text = text.substring(1, text.trim().length() - 1);
            }
        }
        // Anything from 元整 onward is cut off, so output from NumToMoney can be read back when it
        // has no 角 or 分.
        int indexStart = text.indexOf("元整");
        if (indexStart >= 0) {
            text = text.substring(0, indexStart);
        }
        String head = null;
        String end = null;
        try {
            if (text.contains("点")) {
                head = text.substring(0, text.indexOf("点"));
                end = text.substring(text.indexOf("点") + 1, text.length());
                // Fraction digits are mapped back one by one, so 点壹肆 gives .14.
                for (int i = 0; i < 10; i++) {
                    end = end.replace(CHN_NUMBER[i], i + "");
                }
            } else {
                head = text;
            }
            BigInteger returnNumber = new BigInteger("0");
            BigInteger section = new BigInteger("0");
            int pos = 0;
            BigInteger number = new BigInteger("0");
            while (pos < head.length()) {
                int num = ChnNumToValue(head.substring(pos, pos + 1));
                if (num >= 0) {
                    number = BigInteger.valueOf(num);
                    pos++;
                    if (pos < head.length()) {
                        continue;

                    }
                    // When the last character is a digit, it is added to the open section and the
                    // section is flushed into the total here, because no unit follows it.
                    section = section.add(number);
                    returnNumber = returnNumber.add(new BigInteger(String.valueOf(section)));
                    break;

                } else {
                    int chnNameValueIndex = 0;
                    // 万 directly followed by 亿 is read as 万亿. Only one character is consumed, so
                    // the 亿 that follows is then read on its own with section and number both
                    // zero, and adds nothing.
                    if ("万".equals(head.substring(pos, pos + 1))) {
                        if (head.length() >= pos + 2
                                && "亿".equals(head.substring(pos + 1, pos + 2))) {
                            chnNameValueIndex = ChnUnitToValue("万亿");
                        } else {
                            chnNameValueIndex = ChnUnitToValue(head.substring(pos, pos + 1));
                        }
                    } else {
                        // A character that is neither a digit nor a known unit gives index -1,
                        // which throws. The catch below then returns the text unchanged.
                        chnNameValueIndex = ChnUnitToValue(head.substring(pos, pos + 1));
                    }
                    // 万, 亿 and 万亿 close a section: the digit still pending is added, the section
                    // is scaled by the unit and moved into the total, and the section restarts at
                    // zero. 拾, 佰 and 仟 only add digit times unit to the open section. Example:
                    // 壹万零伍拾 gives 1*10000 = 10000, then 5*10 = 50, so 10050.
                    if (chnNameValue[chnNameValueIndex].secUnit) {
                        section = section.add(number);
                        section = section.multiply(chnNameValue[chnNameValueIndex].value);
                        returnNumber = returnNumber.add(new BigInteger(String.valueOf(section)));
                        section = new BigInteger("0");
                    } else {
                        section = section.add(number.multiply(chnNameValue[chnNameValueIndex].value));
                    }
                    pos++;
                    number = new BigInteger("0");
                }
                if (pos < head.length()) {
                    continue;
                }
                returnNumber = returnNumber.add(new BigInteger(String.valueOf(section)));
                break;
            }
            if (text.contains("点")) {
                return returnNumber.toString() + "." + end;
            } else {
                return returnNumber.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public static String NumToMoney(String number) {
        // Exactly 0 is answered directly as 零元整.
        if ("0".equals(number)) {
            return "零元整";
        }
        try {
            if (number == null || number.length() <= 0) {
                return null;
            } else {

                BigDecimal bigDecimal = new BigDecimal(number);
                bigDecimal = bigDecimal.multiply(new BigDecimal(100));
                // The amount is scaled to fen and truncated, so digits past the second decimal are
                // dropped. Example: 12.5 becomes 1250, giving head 12 and end 50, which reads
                // 壹拾贰元伍角整.
                String strVal = String.valueOf(bigDecimal.toBigInteger());
                String head = strVal.substring(0, strVal.length() - 2);
                String end = strVal.substring(strVal.length() - 2);
                String endMoney = "";
                String headMoney = "";
                String middleMoney = "";
                if ("00".equals(end)) {
                    endMoney = "元整";
                } else {
                    middleMoney = "元";
                    if (!end.substring(0, 1).equals("0")) {
                        endMoney = endMoney
                                + CHN_NUMBER[Integer.valueOf(end.substring(0, 1)).intValue()]
                                + "角";
                        if (end.length() == 1 || end.substring(1, 2).equals("0")) {
                            endMoney += "整";
                        }
                    } else if (end.substring(0, 1).equals("0") && !end.substring(1, 2).equals("0")) {
                        endMoney += "零";
                    }
                    if (!end.substring(1, 2).equals("0")) {
                        endMoney = endMoney
                                + CHN_NUMBER[Integer.valueOf(end.substring(1, 2)).intValue()]
                                + "分";
                    }
                }

                char[] chars = head.toCharArray();
                Map<String, Boolean> map = new HashMap<String, Boolean>();
                boolean zeroKeepFlag = false;
                int vidxtemp = 0;
                for (int i = 0; i < chars.length; i++) {
                    // 计算单位位置
                    int idx = (chars.length - 1 - i) % 4;
                    // 计算段位
                    int vidx = (chars.length - 1 - i) / 4;
                    String s = CHN_NUMBER[Integer.valueOf(String.valueOf(chars[i]))];
                    if (!"零".equals(s)) {
                        headMoney = headMoney + s + CHN_UNIT[idx] + CHN_UNIT_SECTION[vidx];
                        zeroKeepFlag = false;
                    } else {
                        if (!(i == chars.length - 1)
                                && map.get(new StringBuilder("zero").append(vidx).toString()) == null) {
                            headMoney += s;
                            zeroKeepFlag = true;
                            map.put(new StringBuilder("zero").append(vidx).toString(), true);
                        }
                        headMoney = headMoney;
                    }
                    if ((vidxtemp != vidx) || (i == chars.length - 1)) {
                        headMoney = headMoney.replaceAll(CHN_UNIT_SECTION[vidx], "");
                        headMoney += CHN_UNIT_SECTION[vidx];
                    }
                    if (zeroKeepFlag && ((chars.length - 1 - i) % 4 == 0)) {
                        headMoney = headMoney.replaceAll("零", "");
                    }
                }
                return headMoney + middleMoney + endMoney;
            }
        } catch (Exception e) {
            return number;
        }
    }

    /**
     * 取得当前流程ID
     */
    private String getCurProcessId(String text) {
        String methodName = "getCurProcessId";
        // The parameter is wrapped in single quotes so that it is substituted as a string literal.
        String value = "'" + MFormContext.getParameter("pdid") + "'";
        int beginIndex = text.indexOf(methodName + "(");

        // There is no iteration cap. The loop ends because each pass removes one call, unless the
        // parameter value itself contains the call text.
        while (beginIndex >= 0) {
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

    /**
     * 取得当前活动ID
     */
    private String getCurActId(String text) {
        String methodName = "getCurActId";
        // The parameter is wrapped in single quotes so that it is substituted as a string literal.
        String value = "'" + MFormContext.getParameter("adid") + "'";
        int beginIndex = text.indexOf(methodName + "(");

        while (beginIndex >= 0) {
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }

}
