package com.gallarel.form.engine.trigger;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.Servlet;

/**
 * Rewrites target expressions by replacing built-in function calls with their computed values.
 */
public class TargetExpressionHelper implements Servlet {

	
	/**
	 * A unit name with its value. secUnit marks the units 万, 亿 and 万亿 that close a section; 拾, 佰
	 * and 仟 only scale the digit before them.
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

		static Chn_Name_value[] chnNameValue = { new Chn_Name_value("拾",
				BigInteger.valueOf(10L), false), new Chn_Name_value("佰",
						BigInteger.valueOf(100L), false),
				new Chn_Name_value("仟", BigInteger.valueOf(1000L), false),
				new Chn_Name_value("万", BigInteger.valueOf(10000L), true),
				new Chn_Name_value("亿", BigInteger.valueOf(100000000L), true),
				new Chn_Name_value("万亿", new BigInteger("1000000000000"), true)};


		/**
		 * Replaces each isNotNull(...) with "true" or "false". The argument is either a field of
		 * the subform named by keyName, such as [t_table1.cusername], or a literal.
		 */
		private String isNotNull(String text, String keyName, DataObject subFormObj) throws FormulaConvertException {
			String methodName = "isNotNull";
			int beginIndex = text.indexOf(methodName + "(");
			String value = null;
			while(beginIndex>=0){
				// endIndex counts from just after "(", so the splice below skips methodName, "(",
				// the argument and ")".
				int endIndex = text.substring(beginIndex+methodName.length()+1).indexOf(")");
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+methodName.length()+1+endIndex);
					param = param.trim();
					if(keyName != null && subFormObj != null && (param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
						//if the value in the parentheses of isNotNull are subform, like: isNotNull([t_table1.cusername])
						String[] parts = param.split("\\.");
						if (parts.length == 2) {
							//if the field belongs to the subform named by keyName, test that field's value.
							if (keyName.equals(parts[0])) {
								Property pro = subFormObj.getType().getProperty(parts[1]);
								// A field name that the subform type does not define is an error,
								// not false.
								if (pro == null)
									throw new FormulaConvertException();
								Object obj = subFormObj.get(parts[1]);
								// An empty, blank or "''" field value counts as null.
								if (obj != null && obj.toString().trim().length() > 0 && (!"''".equals(obj))) {
									value = "true";
								}
								else
									value = "false";
							}
						}
					}
					else {
						// A literal "null" or "''" is treated as missing.
						if (param != null && !"null".equals(param) && !"''".equals(param)) {
							if (param != null && param.length() > 0) {
								value = "true";
							}
							else
								value = "false";
						}
						else
							value = "false";
					}
				}
				ValueValidator.validateValue(value);
				text = text.substring(0, beginIndex)+value+text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Replaces each include(a,b) with " true " or " false ". The spaces keep the result apart
		 * from the surrounding tokens.
		 */
		private String include(String text, DataObject obj) throws FormulaConvertException{
			String methodName = "include";
			int beginIndex = text.indexOf(methodName+"(");
			while(beginIndex>=0){
				// endIndex here counts from beginIndex, unlike in isNotNull.
				int endIndex = text.substring(beginIndex).indexOf(")");
				boolean result = false;
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+endIndex);
					param = param.trim();
					// The arguments are split on every comma, so a value containing a comma does
					// not give two parts and yields false.
					String[] params = param.split("\\,");
					
					if(params.length!=2)
						result = false;
					else{
						param = params[0];
						String strValue = params[1];		//strValue = "'xxx'" || "[table1.xxx]"
						
						// For a non-field first argument, its outer quote or bracket characters
						// are stripped.
						String paramValue = param.substring(1, param.length()-1);
						if ((param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
							//		e.g.
							//		include([t_table1.cusername],'male')
							param = param.substring(1, param.length()-1);
							String[] parts = param.split("\\.");
							if (parts.length == 2) {					
								Property pro = obj.getType().getProperty(parts[1]);
								if (pro != null) {
									// Only String-typed properties replace the literal. Other
									// types keep the bracket text without its brackets.
									if ("String".equals(pro.getType().getName()))
										paramValue = obj.getString(parts[1]);
								}
							}
						}
						
						if(paramValue!=null && paramValue.indexOf(strValue)>=0)
							result = true;
					}
					text = text.substring(0, beginIndex) + " " +result + " " + text.substring(beginIndex + endIndex + 1);
				}
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Mirror of include: true when the second argument is not found in the first. A null field
		 * value gives false.
		 */
		private String unInclude(String text, DataObject obj) throws FormulaConvertException {
			String methodName = "unInclude";
			int beginIndex = text.indexOf(methodName+"(");
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex).indexOf(")");
				boolean result = false;
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+endIndex);
					param = param.trim();
					String[] params = param.split("\\,");
					if(params.length!=2)
						result = false;
					else{
						param = params[0];
						String strValue = params[1];
						
						String paramValue = param.substring(1, param.length()-1);
						
						if ((param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
							//		e.g.
							//		unInclude([t_table1.cusername],'male')
							param = param.substring(1, param.length()-1);
							String[] parts = param.split("\\.");
							if (parts.length == 2) {					
								Property pro = obj.getType().getProperty(parts[1]);
								if (pro != null) {
									if ("String".equals(pro.getType().getName()))
										paramValue = obj.getString(parts[1]);
								}
							}
						}
						
						if(paramValue!=null && paramValue.indexOf(strValue)<0)
							result = true;
					}
					text = text.substring(0, beginIndex) + " " +result + " " + text.substring(beginIndex + endIndex + 1);
				}
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Each call is replaced with the next sequence id from the execution service for the
		 * quoted name.
		 */
		private String getSeqId(String text) {
			String methodName = "getNextSeqNo";
			int beginIndex = text.indexOf(methodName+"(");
			String value = null;
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex+methodName.length()+1).indexOf(")");
				
				String param = text.substring(beginIndex+methodName.length()+2, beginIndex + methodName.length() + 1 + endIndex - 1);
				param = param.trim();
				if (param.startsWith("'")) {
					param = param.substring(1);
				}
				if (param.endsWith("'")) {
					
				}
				param = param.substring(0, param.length()-1);
				value = MFormContext.getExecutionService().getNextSeqId(param);

				text = text.substring(0, beginIndex)+ value +text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Replaces each getConvertToUpNum(...) with the uppercase numeral form of a subform field
		 * or a literal.
		 */
		private String getConvertToUpNum(String text, String keyName,
				DataObject subFormObj) throws FormulaConvertException{
			String methodName = "getConvertToUpNum";
			int beginIndex = text.indexOf(methodName+"(");
			String value = null;
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex+methodName.length()+1).indexOf(")");
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+methodName.length()+1+endIndex);
					param = param.trim();
					
					if(keyName != null && subFormObj != null && (param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
						//the parameter is a subform field, like: [t_table1.amount]
						//if the field belongs to the subform named by keyName, convert that field's value.
						
						String[] parts = param.split("\\.");
						if (parts.length == 2) {
							if (keyName.equals(parts[0])) {
								Property pro = subFormObj.getType().getProperty(parts[1]);
								if (pro == null) {
									throw new FormulaConvertException();
								}
								else {
									Object obj = subFormObj.get(parts[1]);
									if (obj != null)
										value = NumberToChn(obj.toString());
								}
							}
						}
					}
					else {
						if (param != null && param.length() > 0) {
							value = NumberToChn(param);
						}
					}
					
						
				}
				ValueValidator.validateValue(value);
				text = text.substring(0, beginIndex)+value+text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Replaces each getConvertToLowNum(...) with the Arabic form of a Chinese numeral string.
		 */
		private String getConvertToLowNum(String text, String keyName,
				DataObject subFormObj) throws FormulaConvertException{
			String methodName = "getConvertToLowNum";
			int beginIndex = text.indexOf(methodName+"(");
			String value = null;
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex+methodName.length()+1).indexOf(")");
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+methodName.length()+1+endIndex);
					param = param.trim();
					
					if(keyName != null && subFormObj != null && (param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
						//the parameter is a subform field, like: [t_table1.amount]
						//if the field belongs to the subform named by keyName, convert that field's value.
						
						String[] parts = param.split("\\.");
						if (parts.length == 2) {
							if (keyName.equals(parts[0])) {
								Property pro = subFormObj.getType().getProperty(parts[1]);
								if (pro == null) {
									throw new FormulaConvertException();
								}
								else {
									Object obj = subFormObj.get(parts[1]);
									if (obj != null)
										value = ChnStringToNumber(obj.toString());
								}
							}
						}
					}
					else {
						if (param != null && param.length() > 0)
							value = ChnStringToNumber(param);
					}
					
						
				}
				ValueValidator.validateValue(value);
				text = text.substring(0, beginIndex)+value+text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Same splice as the other converters, but the value is formatted as money by NumToMoney.
		 */
		private String getConvertToMonNum(String text, String keyName,
				DataObject subFormObj) throws FormulaConvertException{
			String methodName = "getConvertToUpNum";
			int beginIndex = text.indexOf(methodName+"(");
			String value = null;
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex+methodName.length()+1).indexOf(")");
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+methodName.length()+1+endIndex);
					param = param.trim();
					
					if(keyName != null && subFormObj != null && (param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
						//the parameter is a subform field, like: [t_table1.amount]
						//if the field belongs to the subform named by keyName, convert that field's value.
						
						String[] parts = param.split("\\.");
						if (parts.length == 2) {
							if (keyName.equals(parts[0])) {
								Property pro = subFormObj.getType().getProperty(parts[1]);
								if (pro == null)
									throw new FormulaConvertException();
								else {
									Object obj = subFormObj.get(parts[1]);
									if (obj != null)
										value = NumToMoney(obj.toString());
								}
							}
						}
					}
					else {
						if (param != null && param.length() > 0)
							value = NumToMoney(param);
					}
					
						
				}
				ValueValidator.validateValue(value);
				text = text.substring(0, beginIndex)+value+text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}
		
		/**
		 * The index is the digit value: CHN_NUMBER[7] is "柒".
		 */
		static String[] CHN_NUMBER = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
		static String[] CHN_UNIT = { "", "拾", "佰", "仟" };
		

		/**
		 * The index is the four-digit group counted from the right.
		 */
		static String[] CHN_UNIT_SECTION = { "", "万", "亿", "万亿" };
		
		/**
		 * Converts a decimal string to uppercase Chinese numerals in four-digit sections, e.g.
		 * "10020" becomes "壹万零贰拾" and "3.05" becomes "叁点零伍". Any exception, such as a non-numeric
		 * head or an empty head from ".5", returns the input unchanged.
		 */
		public static String NumberToChn(String number) {
			String head = null;
			String end = null;
			try {
				if (number.contains(".")) {
					head = number.substring(0, number.indexOf("."));
					end = number.substring(number.indexOf(".")+1, number.length());
					// Fraction digits are replaced one by one with no units, so "05" becomes "零伍".
					for (int i = 0; i < 10; i++) {
						end = end.replace(""+i, CHN_NUMBER[i]);
					}
				}
				else
					head = number;
				
				BigInteger tempNumber = new BigInteger(head);
				StringBuffer returnStr = new StringBuffer();

				Boolean needZero = false;
				int pos = 0;
				// Zero gets an explicit "零" because the section loop below never runs for it.
				if (tempNumber.compareTo(new BigInteger("0")) == 0)
					returnStr.insert(0, CHN_NUMBER[0]);
				while (tempNumber.compareTo(new BigInteger("0")) == 1) {
					// The number is taken low section first, four digits at a time. Each section
					// is inserted at the front, so the output still reads high to low.
					int section = Integer.parseInt(tempNumber.mod(new BigInteger("10000")).toString());
					
					// the lower section had fewer than four digits, so a single '零' separates it
					if (needZero) {
						returnStr.insert(0, CHN_NUMBER[0]);
					}
					String sectionToChn = SectionNumToChn(section);
					// A section that is all zeros gets no section unit, so 100000000 yields "壹亿"
					// and not "壹亿万".
					sectionToChn += section != 0 ? CHN_UNIT_SECTION[pos]
							: CHN_UNIT_SECTION[0];
					returnStr.insert(0, sectionToChn);
					
					// A non-zero section under 1000 is missing its leading digit, so the next
					// higher section must be followed by a "零". With 10020, section 20 sets this
					// and section 1 then inserts the "零".
					needZero = (section < 1000) && (section > 0);
					tempNumber = tempNumber.divide(new BigInteger("10000"));
					pos++;
				}
				String result = "";
				if (number.contains(".")) {
					result = returnStr.toString() + "点" + end.toString();
				}
				else {
					result = returnStr.toString();
				}
				return result;
			} catch (Exception e) {
				return number;
			}
		}

		/**
		 * Spells one section from 0 to 9999 with 拾/佰/仟, e.g. 1010 gives "壹仟零壹拾". Zero gives an
		 * empty string; the caller supplies "零" itself.
		 */
		public static String SectionNumToChn(int section) {
			StringBuffer returnStr = new StringBuffer();
			int unitPos = 0;
			Boolean zero = true;
			while (section > 0) {
				int v = section % 10;
				// Trailing zeros emit nothing, because zero starts true. Runs of inner zeros
				// collapse to a single "零", since zero is set again after the first one.
				if (v == 0) {
					if ((section == 0) || !zero) {
						zero = true;
						returnStr.insert(0, CHN_NUMBER[v]);
					}
				} else {
					zero = false;
					StringBuffer tempStr = new StringBuffer(CHN_NUMBER[v]);
					tempStr.append(CHN_UNIT[unitPos]);
					returnStr.insert(0, tempStr);
				}
				unitPos++;
				section = section / 10;
			}
			return returnStr.toString();
		}

		public static int ChnNumToValue(String text) {
			for (int i = 0; i < CHN_NUMBER.length; i++) {
				if (text.equals(CHN_NUMBER[i]))
					return i;
			}
			return -1;
		}

		public static int ChnUnitToValue(String text) {
			for (int i = 0; i < chnNameValue.length; i++) {
				if (text.equals(chnNameValue[i].name))
					return i;
			}
			return -1;
		}

		/**
		 * Inverse of NumberToChn, e.g. "壹万零贰拾" gives "10020". 壹 holds 1, and 万 closes the section
		 * as (0+1)*10000. 零 and 贰 are digits, and 拾 adds 2*10. The end of the text then adds the
		 * open section, giving 10020.
		 */
		public static String ChnStringToNumber(String text) {
			String head = null;
			String end = null;
			String text1 = text;
			try {
				BigInteger returnNumber = new BigInteger("0");

				BigInteger section = new BigInteger("0");
				
				int pos = 0;
				BigInteger number = new BigInteger("0");
				if (text1.contains("点")) {
					head = text1.substring(0, text1.indexOf("点"));
					end = text1.substring(text1.indexOf("点")+1, text1.length());
					// Fraction numerals map straight back to digits, with no unit handling.
					for (int i = 0; i < 10; i++) {
						end = end.replace(CHN_NUMBER[i], ""+i);
					}
				}
				else
					head = text1;
				while (pos < head.length()) {
					// A digit is only remembered. It is added when a unit follows it or when it is
					// the last character.
					int num = ChnNumToValue(head.substring(pos, pos + 1));
					if (num >= 0) {
						number = BigInteger.valueOf(num);
						if (++pos < head.length())
							continue;
						else {
							section = section.add(number);
							returnNumber = returnNumber
									.add(new BigInteger(String.valueOf(section)));
							break;
						}
					}
					
					// An unknown character gives index -1. The array access then throws, and the
					// catch returns the text unchanged.
					int chnNameValueIndex = 0;
					// "万" followed by "亿" is looked up as the combined unit 万亿. pos still advances
					// by one only.
					if ("万".equals(head.substring(pos, pos+1))) {
						// deal with the '万亿'
						if (head.length() >= (pos+2)
								&& "亿".equals(head.substring(pos+1, pos+2))) {
							chnNameValueIndex = ChnUnitToValue("万亿");
						}
						else
							chnNameValueIndex = ChnUnitToValue(head.substring(
									pos, pos + 1));
					}
					else
						chnNameValueIndex = ChnUnitToValue(head.substring(
							pos, pos + 1));
					// A section unit multiplies everything gathered so far in the section, then
					// adds it to the total and starts a new section.
					if (chnNameValue[chnNameValueIndex].secUnit) {
						section = section.add(number).multiply(chnNameValue[chnNameValueIndex].value);
						returnNumber = returnNumber
								.add(new BigInteger(String.valueOf(section)));
						section = new BigInteger("0");
					} else {
						section = section
								.add(number
										.multiply(chnNameValue[chnNameValueIndex].value));
					}
					pos++;
					number = new BigInteger("0");
					if (!(pos < head.length())) {
						returnNumber = returnNumber.add(new BigInteger(String
								.valueOf(section)));
						break;
					}
				}
				if (text1.contains("点")) {
					return returnNumber.toString() + "." + end;
				} else {
					return returnNumber.toString();
				}
			}
			catch (Exception e)
			{
				return text1;
			}
		}

	    /**
	     * Formats an amount as uppercase Chinese money with 元, 角 and 分. Digits beyond the second
	     * decimal are cut off by toBigInteger, not rounded.
	     */
	    public static String NumToMoney(String number) {
	    	// "0" is handled first. Scaled by 100 it gives "0", which has no two cent digits to
	    	// split off.
	    	if ("0".equals(number))
	    		return "零元整";
	    	try {
		        if (number != null && number.length() > 0) {
		        	BigDecimal bigDecimal = new BigDecimal(number);
		        	bigDecimal = bigDecimal.multiply(new BigDecimal(100));
		            // 1234567.66
		        	String strVal = String.valueOf(bigDecimal.toBigInteger());	//123456766
		             
		            String head = strVal.substring(0, strVal.length()-2);	//1234567
		            String end = strVal.substring(strVal.length()-2);		//66
		            
		            String endMoney = "";
		            String headMoney = "";
		            String middleMoney = "";
		            // Cent endings: "00" gives "元整", "50" gives "元伍角整", "05" gives "元零伍分", "66"
		            // gives "元陆角陆分".
		            if ("00".equals(end)) {
		                endMoney = "元整";
		            } else {
		            	middleMoney = "元";
		                if (!end.substring(0, 1).equals("0")) {	//the jiao digit is not zero
		                    endMoney = endMoney + CHN_NUMBER[Integer.valueOf(end.substring(0, 1))] + "角";
		                    
		                    // 拾肆元零伍角，遇末位为“零”，则加“整”
		                    if (end.length() == 1 || end.substring(1, 2).equals("0")) {
		                    	endMoney += "整";
		                    }
		                } else if (end.substring(0, 1).equals("0") && !end.substring(1, 2).equals("0")) {
		                    endMoney = endMoney + "零";
		                }
		                
		                if (!end.substring(1, 2).equals("0")) {
		                    endMoney = endMoney + CHN_NUMBER[Integer.valueOf(end.substring(1, 2))] + "分";
		                } 
		            }
		            char[] chars = head.toCharArray();
		            Map<String, Boolean> map = new HashMap<String, Boolean>();
		            boolean zeroKeepFlag = false;
		            int vidxtemp = 0;
		            for (int i = 0; i < chars.length; i++) {
		                // idx is the place inside a four-digit group, giving 拾/佰/仟. vidx is the
		                // group, giving 万/亿. For "1234567", i=0 gives idx 2 and vidx 1, which
		                // spells "壹佰万" before the clean-up below.
		                int idx = (chars.length - 1 - i) % 4;
		                int vidx = (chars.length - 1 - i) / 4;
		                String s = CHN_NUMBER[Integer.valueOf(String.valueOf(chars[i]))];
		 
		                if (!"零".equals(s)) {
		                	headMoney = headMoney + s + CHN_UNIT[idx] + CHN_UNIT_SECTION[vidx];
		                    zeroKeepFlag = false;
		                } else if (i != chars.length - 1 && map.get("zero" + vidx) == null) {
		                	headMoney = headMoney + s;
		                    zeroKeepFlag = true;
		                    map.put("zero" + vidx, true);
		                } else {
		                	headMoney = headMoney + "";
		                }
		                // On a group change or at the last digit, the section unit is removed from
		                // the text built so far and appended once. This leaves one 万/亿 per group.
		                if (vidxtemp != vidx || i == chars.length - 1) {
		                	headMoney = headMoney.replaceAll(CHN_UNIT_SECTION[vidx], "");
		                	headMoney = headMoney + CHN_UNIT_SECTION[vidx];
		                }
		                if (zeroKeepFlag && (chars.length - 1 - i) % 4 == 0) {
		                	headMoney = headMoney.replaceAll("零", "");
		                }
		            }
	
		            return headMoney + middleMoney + endMoney;
		        }
		        return null;
	    	} catch (Exception e) {
				e.printStackTrace();
				return number;
			}
	    }

		private String getCurActId(String text) {
			String methodName = "getCurActId";
			int beginIndex = text.indexOf(methodName);
			String value = MFormContext.getParameter("adid");
			
			while(beginIndex>=0){
				int endIndex = beginIndex + methodName.length() + 1;

				text = text.substring(0, beginIndex)+ value +text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName);
			}
			return text;
		}
}
