package com.gallarel.form.engine.trigger;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import java.text.DateFormat;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import com.gallarel.api.MFExecutionService;
import java.sql.Timestamp;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;

/**
 * The servlet methods and the formula methods share no state: the formula passes reach request
 * data through MFacesContext.getCurrentInstance, SessionContextHolder and MFormContext rather than
 * through the fields cached by init, so they do not depend on init having run.
 */
public class TargetExpressionHelper implements Servlet {

	// Field values are put into the row conditions as text; the engine, sandboxed with no permitted
	// classes as in DataTriggerHelper, evaluates only operators and literals.
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();

	private ExpressionConverter converter = HelperBeansRegistry
	.getExpressionConverter();

	/**
	 * <p>
	 * The request attribute under which the location of a Faces
	 * configuration file will be saved by a configuration mechanism.
	 * </p>
	 */
	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	/**
	 * <p>
	 * The initialization parameter which identifies the Lifecycle ID of the
	 * <code>Lifecycle</code> instance to be obtained from our
	 * <code>LifecycleFactory</code>.
	 * </p>
	 */
	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	// ----------------------------------------------------------------- Fields

	/**
	 * <p>
	 * The <code>FacesContextFactory</code> instance for this application.
	 * </p>
	 */
	private MFacesContextFactory facesContextFactory = null;

	/**
	 * <p>
	 * The <code>Lifecycle</code> instance for this application.
	 * </p>
	 */
	private MLifecycle lifecycle = null;

	/**
	 * <p>
	 * The <code>ServletConfig</code> instance for this servlet.
	 * </p>
	 */
	private ServletConfig servletConfig = null;

	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Numeral characters indexed by digit value: NumberToChn writes CHN_NUMBER[i] for the digit i,
	 * NumToMoney indexes it with each parsed digit, and ChnNumToValue returns the index of a
	 * matched character as its value, so the order of the ten entries carries meaning and must not
	 * change.
	 */
	static String[] CHN_NUMBER = {"\u96f6", "\u58f9", "\u8d30", "\u53c1", "\u8086", "\u4f0d", "\u9646", "\u67d2",
			"\u634c", "\u7396"};
	/**
	 * Position units inside one four-digit section: SectionNumToChn appends CHN_UNIT[k] after the
	 * digit at position k counted from the right, so index 0 is empty for the ones digit and
	 * indexes 1 to 3 follow the tens, hundreds and thousands digits.
	 */
	static String[] CHN_UNIT = {"", "\u62fe", "\u4f70", "\u4edf"};
	/**
	 * Section suffixes: index n is appended to the nth four-digit group counted from the right, by
	 * NumberToChn through pos and by NumToMoney through vidx. Index 0 is empty because the lowest
	 * group takes no suffix.
	 */
	static String[] CHN_UNIT_SECTION = {"", "\u4e07", "\u4ebf", "\u4e07\u4ebf"};

	// ------------------------------------------------------------- Public Methods

	/**
	 * <p>
	 * Release any resources being held by this servlet.
	 * </p>
	 */
	public void destroy() {

		// service dereferences facesContextFactory and servletConfig, so once these are cleared
		// another request needs init to have run again first.
		facesContextFactory = null;
		lifecycle = null;
		servletConfig = null;

	}

	/**
	 * <p>
	 * Return the servlet configuration instance for this servlet.
	 * </p>
	 */
	public ServletConfig getServletConfig() {

		return (this.servletConfig);

	}

	/**
	 * <p>
	 * Return a String very similar to that returned by
	 * <code>HttpServlet.getServletInfo()</code>.
	 * </p>
	 */
	public String getServletInfo() {

		return (this.getClass().getName());

	}

	/**
	 * <p>
	 * Initialize this servlet, and cache references to the {@link MFacesContext}factory
	 * and MLifecycle instances we will need.
	 * </p>
	 * 
	 * @param servletConfig
	 *            The servlet configuration for this servlet
	 * 
	 * @exception ServletException
	 *                if an initialization error occurs
	 */
	public void init(ServletConfig servletConfig) throws ServletException {

		// Save our servlet configuration instance
		this.servletConfig = servletConfig;

		// Acquire our FacesContextFactory instance
		try {
			// The factory is looked up by its interface name, so a missing factory makes init fail
			// before any request is served.
			facesContextFactory = (MFacesContextFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		} catch (MFacesException f) {
			// A failure carrying an underlying cause is rethrown as a ServletException that keeps
			// that cause; without a cause the MFacesException itself propagates, which the throws
			// clause permits only because that exception type is unchecked.
			Throwable cause = f.getCause();
			if (cause == null) {
				throw f;
			} else {
				throw new ServletException(f.getMessage(), cause);
			}
		}

		// Acquire the Lifecycle instance we will use
		try {

			MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
			// The lifecycle ID is taken from the servlet's own init parameter first, then from the
			// servlet context's init parameter, and finally falls back to the constant DEFAULT.
			String lifecycleId = servletConfig
					.getInitParameter(LIFECYCLE_ID_ATTR);
			if (lifecycleId == null) {
				lifecycleId = servletConfig.getServletContext()
						.getInitParameter(LIFECYCLE_ID_ATTR);
			}
			if(lifecycleId == null){
				lifecycleId = "DEFAULT";
			}
			// Cached for the life of the servlet and handed to every getFacesContext call that
			// service makes.
			lifecycle = lifecycleFactory.getLifecycle(lifecycleId);

		} catch (MFacesException f) {
			Throwable cause = f.getCause();
			if (cause == null) {
				throw f;
			} else {
				throw new ServletException(f.getMessage(), cause);
			}
		}
	}

	/**
	 * <p>
	 * Create a faces context for the request and put sample test values
	 * into its request map.
	 * </p>
	 * 
	 * 
	 * @param request
	 *            The servlet request we are processing
	 * @param response
	 *            The servlet response we are processing
	 */
	public void service(ServletRequest request, ServletResponse response)
	throws ServletException, IOException {
		// Sample formula in the sumif form that getSumIfVal accepts: field reference, comma, then
		// $[...]$ with no gap, and the closing parenthesis directly after ]$. The list is built
		// afresh on each request and only held locally.
		List<String> testFormulaStrs = new ArrayList<String>();
		testFormulaStrs.add("sumif : sumif([test1BO.intField1],$[getMod([test1BO.intField1],2)==1]$)");
		// A new faces context is created for each request from the cached factory and lifecycle.
		// It must be released, which the finally block guarantees even when the entity lookup
		// below throws.
		MFacesContext context = facesContextFactory.getFacesContext(
				servletConfig.getServletContext(), request, response,
				lifecycle);

		try {
			// Builds an instance of the named entity through DataObjectHelper and clears its date
			// field, so the object stored under test2BO carries a null date.
			DataObject obj = DataObjectHelper.getDataObjectOfEntity("comprehensive.discuss.discussmodule.test2BO");
			obj.setDate("date", null);
			// Sample values go into the request map under fixed keys, including the DataObject
			// itself under test2BO; they stay reachable only until the context is released below.
			context.getExternalContext().getRequestMap().put("currentYear", "2016-02-22 00:00:00");
			context.getExternalContext().getRequestMap().put("carea_", "obj.get");
			context.getExternalContext().getRequestMap().put("param2", "8");
			context.getExternalContext().getRequestMap().put("test2BO", obj);
		} finally {
			context.release();
		}

	}

	/**
	 * Expects the condition still wrapped as $[...]$: the first two characters are dropped and the
	 * text is cut at the first ]$. For $[getMod([t.a],2)==1]$ the inner text getMod([t.a],2)==1 is
	 * passed on, so a condition can never itself contain ]$.
	 */
	public String getConditionResult(String str, String keyName, DataObject subFormObj, String mainVar, DataObject mainObj) throws FormulaConvertException{
		str = str.substring(2,str.indexOf("]$"));
		return getSubConditionResult(str, keyName, subFormObj, mainVar, mainObj);
	}

	/**
	 * Condition chain for one sub-form row. Main-object numbers, system values, date functions,
	 * aggregates, getInt, getMod, getSeqId and containRole run while bracketed references are
	 * still in the text; getVarValue then replaces every remaining [..] span. isNull and isNotNull
	 * therefore see substituted values, and a null or unresolved reference reaches them as the
	 * text null, which isNull counts as true.
	 */
	public String getSubConditionResult(String str, String keyName, DataObject subFormObj, String mainVar, DataObject mainObj) throws FormulaConvertException{
				str = convertProperties(str,mainVar,mainObj);
				str = getSystemValue(str);
				str = getDifferDate(str,keyName,subFormObj);
				str = getYear(str,keyName,subFormObj);
				str = getMonth(str,keyName,subFormObj);
				str = getDay(str,keyName,subFormObj);
				str = getWeekDay(str,keyName,subFormObj);
				str = getSum(str);
				str = getAver(str);
				str = getMax(str);
				str = getMin(str);
				str = getInt(str,keyName,subFormObj);
				str = getMod(str,keyName,subFormObj);
				str = getSeqId(str);
				str = containRole(str,keyName,subFormObj);
				str = getVarValue(str,keyName,subFormObj);
				
				str = isNull(str,keyName,subFormObj);
				str = isNotNull(str,keyName,subFormObj);
				return str;
	}
	//将公式中的#{主变量.属性}替换为数值属性的值（非空值后加b）
	public String convertProperties(String str,String mainEntityVar,DataObject obj){
        // Without a main object the text is returned untouched. Otherwise each property of the
        // object's type is visited once, and every #{mainEntityVar.prop} token for it is replaced
        // when the property's instance class is numeric.
        if(obj == null) return str;
        List props = obj.getType().getProperties();
        Iterator iter = props.iterator();
        
        while(iter.hasNext()){
			Property p = (Property)iter.next();
			String  instanceClass = p.getType().getInstanceClass().getName();
			// Read once per property and reused for every occurrence of that property's token in
			// the text.
			Object value = obj.get(p.getName());//根据obj和关键字得到obj中相应元素值
			String key = "#{" + mainEntityVar + "." + p.getName() + "}";
			int index = str.indexOf(key);
			
			while(index >= 0)
			{
				// Only these five numeric instance classes are substituted here; any other class
				// breaks out at the first match and leaves all tokens of that property in place,
				// and convertStrAndDateProperties covers the String and Date ones.
				if("java.lang.Long".equals(instanceClass)
						|| "java.lang.Integer".equals(instanceClass)
						|| "java.lang.Float".equals(instanceClass)
						|| "java.lang.Double".equals(instanceClass) 
						|| "java.math.BigDecimal".equals(instanceClass)){
					// A null value is concatenated as the text null; a non-blank value is trimmed
					// and suffixed with b, so a BigDecimal 12.50 becomes 12.50b.
					Object text = value;
					if(value!=null && value.toString().trim().length()>0)
						text = value.toString().trim() + "b";
					str = str.substring(0,index) + text 
							+str.substring(index + key.length());
					// The search restarts from the beginning because the splice shifts every later
					// offset; the numeric text put in cannot contain the token, so the loop ends
					// once no token of this property is left.
					index = str.indexOf(key);
					continue;
				}else{
					break;
				}
			}
		}
        
        return str;
    }
		
		//将公式中的#{主变量.属性}替换为日期或字符串属性的值（日期格式化，字符串加单引号）
		public String convertStrAndDateProperties(String str,String mainEntityVar,DataObject obj){
	        // Companion of convertProperties for the other property kinds. Each
	        // #{mainEntityVar.prop} of a java.util.Date property becomes the date formatted
	        // yyyy-MM-dd HH:mm:ss without quotes, or an empty string for null. Each token of a
	        // String property becomes the trimmed value in single quotes. Tokens of other classes
	        // are left for convertProperties, and a null obj returns the text unchanged.
	        if(obj == null) return str;
	        List props = obj.getType().getProperties();
	        Iterator iter = props.iterator();
	        
	        while(iter.hasNext()){
				Property p = (Property)iter.next();
				String  instanceClass = p.getType().getInstanceClass().getName();
				Object value = obj.get(p.getName());//根据obj和关键字得到obj中相应元素值
				String key = "#{" + mainEntityVar + "." + p.getName() + "}";
				int index = str.indexOf(key);
				
				while(index >= 0)
				{
					Object text = value;
					if("java.util.Date".equals(instanceClass)){
						if(value!=null){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							text = df.format(value);
						}else{
							text = "";
						}
						str = str.substring(0,index) + text 
								+str.substring(index + key.length());
						index = str.indexOf(key);
					}else if("java.lang.String".equals(instanceClass)){
						// A null string keeps the text null and a blank one is inserted exactly as
						// it is; only non-blank values are trimmed and wrapped in single quotes.
						if(value!=null && value.toString().trim().length()>0)
							text = "'"+value.toString().trim()+"'";
						str = str.substring(0,index) + text 
								+str.substring(index + key.length());
						index = str.indexOf(key);
						continue;
					}else{
						break;
					}
				}
			}
	        
	        return str;
	    }
		
		
		/**
		 * Full formula chain. Main-object numbers and system values are substituted first, then
		 * the four *if aggregates run while [sub.field] references and $[...]$ conditions are
		 * still raw text, since each row's condition is evaluated separately through
		 * getConditionResult. Date functions, plain aggregates and the ifAnyRow and ifAllRow tests
		 * also read bracketed references, so all of them run before getVarValue, which turns every
		 * remaining [..] span into a value.
		 */
		public String getFormulaResult(String str,String keyName,DataObject subObj,String mainVar,DataObject mainObj) throws Exception{
					str = convertProperties(str,mainVar,mainObj);
					str = getSystemValue(str);
			    	// Each *if pass receives the main variable and object so that the per-row
			    	// condition chain can run convertProperties again on the text of the
			    	// condition.
			    	str = getSumIfVal(str,mainVar,mainObj);
			    	str = getAverIfVal(str,mainVar,mainObj);
					str = getMaxIfVal(str,mainVar,mainObj);
					str = getMinIfVal(str,mainVar,mainObj);
					
					str = getDifferDateBiz(str,keyName,subObj);
					str = getDifferDate(str,keyName,subObj);
					str = getDifferTimeBiz(str,keyName,subObj);
					str = getDifferTime(str,keyName,subObj);
					str = getYear(str,keyName,subObj);
					str = getMonth(str,keyName,subObj);
					str = getDay(str,keyName,subObj);
					str = getWeekDay(str,keyName,subObj);
					// Plain aggregates run after the *if passes; their tokens sum(, aver(, max(
					// and min( do not occur inside sumif(, averif(, maxif( or minif(, because
					// those names continue with if before the parenthesis.
					str = getSum(str);
					str = getAver(str);
					str = getMax(str);
					str = getMin(str);
					// The row tests need their [sub.field] reference to locate the sub-form list,
					// which is why they precede getVarValue.
					str = anyRow(str,mainVar,mainObj);
					str = allRow(str,mainVar,mainObj);
					// From here on no [..] span is left, so the remaining passes receive
					// substituted values rather than [form.field] text.
					str = getVarValue(str,keyName,subObj);
					str = getSeqId(str);
					str = isNull(str,keyName,subObj);
					str = isNotNull(str,keyName,subObj);
					str = containRole(str,keyName,subObj);
					str = getConvertToLowNum(str,keyName,subObj);
					str = getConvertToMonNum(str,keyName,subObj);
					return str;
		}
		//用子表对象的属性值替换公式中的[列表变量.属性]，空值替换为0
			private String getcurSubListConvert(String str,DataObject subObj) {
				// Replaces [listVar.mid] tokens with values taken from one sub-form row. It reads
				// the form model from the request map and, for every form variable of type List,
				// walks that entity's properties from the form store. Numeric values get the b
				// suffix, strings are trimmed and quoted, other classes are inserted through
				// toString, and a null value becomes 0. With a null subObj the text is returned
				// unchanged.
				if(subObj!=null){
		        	MFacesContext context = MFacesContext.getCurrentInstance();
			        FormModel model0 = null;
					try {
						// A lookup failure is only printed, and model0 then stays null.
						model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<FormVariable> formVars = model0.getFormVariables();
					FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
					for(FormVariable formInfo : formVars){
						List properties = formStore.getEntityPropsByName(formInfo.getEntity());
						// Only variables whose type is the literal List contribute tokens; other
						// variables are passed over.
						if(formInfo.getType().equals("List")){
							Iterator iter = properties.iterator();
							while(iter.hasNext()){
								PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
								// The token is built as the variable id, a dot and the property's
								// mid, and String.replace below swaps every occurrence of it at
								// once.
								String optValue = formInfo.getId() + "." + basicInfo.getMid();
								basicInfo.getEditorType();
								String replaceStr = "["+optValue+"]";
								// Values are read by the property's mid, which therefore also has
								// to name a property on subObj's type for the getProperty call
								// that follows.
								Object objdata = subObj.get(basicInfo.getMid());
								if(objdata!=null){
									String value = objdata.toString();
									Property p = subObj.getType().getProperty(basicInfo.getMid());
									String  instanceClass = p.getType().getInstanceClass().getName();
		                        	if("java.lang.Long".equals(instanceClass)
		                					|| "java.lang.Integer".equals(instanceClass)
		                					|| "java.lang.Float".equals(instanceClass)
		                					|| "java.lang.Double".equals(instanceClass) 
		                					|| "java.math.BigDecimal".equals(instanceClass)){
		                						if(value!=null && value.toString().trim().length()>0)
		                							value = value.toString().trim() + "b";
		                	        }else if("java.lang.String".equals(instanceClass)){
		                	        			if(value!=null && value.toString().trim().length()>0)
		                	        				value = "'"+value.toString().trim()+"'";
		                	        }
									str = str.replace(replaceStr, value);
								}else{
									str = str.replace(replaceStr, "0");
								}
							}
						}
					}
		        }
				return str;
			}
			



	// 计算 differDate(a, b) 相差的天数
	private String getDifferDate(String formula, String formId, DataObject formData) throws FormulaConvertException {
		// Replaces each differDate(a, b) with the whole days from b to a as an integer. Each
		// argument may be [formId.field] read as a date from formData, a bracketed date variable,
		// or a literal date that may be quoted or date-only; field and variable dates are moved to
		// 00:00:00 first. The leftmost call is replaced on each pass and the search restarts from
		// the beginning.
		String target = formula;
		String keyEqual = "differDate(";
		int beginIndex = target.indexOf(keyEqual);
		String paramStartFlag = "[";
		String paramEndFlag = "]";
		String spe = ".";
		String splitSpe = "\\.";// split("\\.")
		while (beginIndex >= 0) {
			Long param1 = null;
			Long param2 = null;
			// indexFirst is the offset of the first comma after the opening parenthesis, so the
			// first argument cannot itself contain a comma.
			int indexFirst = target.substring(beginIndex + keyEqual.length()).indexOf(",");
			if (indexFirst >= 0) {
				String first = target.substring(beginIndex + keyEqual.length(),
						(beginIndex + keyEqual.length()) + indexFirst);
				first = first.trim();
				// This search starts at the comma, so indexSecond is the distance from the comma
				// to the first ")". The second argument is therefore the text between them, and a
				// nested call with its own ")" would be cut short.
				int indexSecond = target.substring((beginIndex + keyEqual.length()) + indexFirst).indexOf(")");
				if (indexSecond >= 0) {
					String second = target.substring((beginIndex + keyEqual.length()) + indexFirst + 1,
							(beginIndex + keyEqual.length()) + indexFirst + indexSecond);
					second = second.trim();
					String[] splits;
					Date date;
					// Field branch: it needs a form id, a data object, and a bracketed argument
					// containing a dot.
					if (formId != null && formData != null && first.indexOf(paramStartFlag) == 0
							&& first.endsWith(paramEndFlag) && first.contains(spe)) {
						first = first.substring(1, first.length() - 1);
						splits = first.split(splitSpe);
						// Exactly one dot is required, and the prefix must equal this form's id. A
						// reference to another form leaves param1 null.
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								// Clearing hour, minute and second makes 23:00 on one day and
								// 01:00 on the next count as 1 day rather than 0, since only 2
								// hours separate the raw times.
								c.set(Calendar.HOUR_OF_DAY, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								param1 = c.getTime().getTime();
							}
						}

					} else if (first.indexOf(paramStartFlag) == 0 && first.endsWith(paramEndFlag)) {
						first = first.substring(1, first.length() - 1);
						boolean check = false;
						// Only names in this list are evaluated. An unknown bracketed name leaves
						// param1 null.
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (first.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							// Names starting with system use the current moment; the calendar
							// already holds that moment from getInstance, so setTime only restates
							// it.
							if (first.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(first)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(first)) {
								// 本月结束时间
								c.setTime(new Date());
								// getActualMaximum gives the real length of the current month,
								// such as 28 or 29 for February and 30 or 31 for the others.
								c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(first)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(first)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(first)) {
								// 上个月开始时间
								c.setTime(new Date());
								// Calendar is lenient by default, so in January month 0 minus 1
								// rolls back to December of the previous year.
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(first)) {
								// 上个月结束时间
								c.setTime(new Date());
								// Day 0 of the current month resolves to the last day of the month
								// before it.
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(first)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(first)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							// currentYear, currentMonth and currentDay all resolve to today here;
							// the day count does not reduce them to the start of a year or month.
							if ("currentYear".equals(first)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(first)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(first)) {
								// 当前日
								c.setTime(new Date());
							}
							// Every listed variable, month and year ends included, is moved to
							// midnight before the difference is taken.
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							param1 = c.getTime().getTime();
						}
					} else if (first.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						first = first.trim();
						if (first.startsWith("'")) {
							first = first.substring(1);
						}
						if (first.endsWith("'")) {
							first = first.substring(0, first.length() - 1);
						}
						// A ten-character text is taken as yyyy-MM-dd and completed with 00:00:00
						// to match the full parsing pattern.
						if (first.length() == 10) {
							first = first + " 00:00:00";
						}
						// A literal that does not parse leaves param1 null for ValueValidator to
						// handle.
						try {
							date = df.parse(first);
							param1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					// The second argument is resolved into param2 by the same three branches, in
					// the same order of precedence.
					if (formId != null && formData != null && second.indexOf(paramStartFlag) == 0
							&& second.endsWith(paramEndFlag) && second.contains(spe)) {
						second = second.substring(1, second.length() - 1);
						splits = second.split(splitSpe);
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								c.set(Calendar.HOUR_OF_DAY, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								param2 = c.getTime().getTime();
							}
						}

					} else if (second.indexOf(paramStartFlag) == 0 && second.endsWith(paramEndFlag)) {
						second = second.substring(1, second.length() - 1);
						boolean check = false;
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (second.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (second.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(second)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(second)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(second)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(second)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(second)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(second)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(second)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(second)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							if ("currentYear".equals(second)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(second)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(second)) {
								// 当前日
								c.setTime(new Date());
							}
							c.set(Calendar.HOUR_OF_DAY, 0);
							c.set(Calendar.MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							param2 = c.getTime().getTime();
						}
					} else if (second.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						second = second.trim();
						if (second.startsWith("'")) {
							second = second.substring(1);
						}
						if (second.endsWith("'")) {
							second = second.substring(0, second.length() - 1);
						}
						if (second.length() == 10) {
							second = second + " 00:00:00";
						}
						try {
							date = df.parse(second);
							param2 = date.getTime();
						} catch (ParseException e) {
						}
					}

					// Both values pass through ValueValidator.validateValue before the unboxing in
					// the next line.
					ValueValidator.validateValue(param1, param2);
					// Whole seconds are subtracted, then divided by 3600 and by 24 with integer
					// division, which truncates toward zero: 172800 seconds gives 2, and 1.5 days
					// in either direction gives 1 or -1. A later first argument yields a positive
					// count.
					int day = (int) ((param1 / 1000 - param2 / 1000) / 3600 / 24);

					// The replaced span runs from "differDate(" through its closing ")". The
					// offset beginIndex + keyEqual.length() + indexFirst + indexSecond lands on
					// that ")", and +1 skips past it.
					target = target.substring(0, beginIndex) + day
							+ target.substring(beginIndex + keyEqual.length() + indexFirst + indexSecond + 1);
				}
			}
			// Also runs when the comma or the closing parenthesis was missing, so such a call
			// still hands both values to the validator.
			ValueValidator.validateValue(param1, param2);
			// The search restarts from the beginning; the replaced call is gone and the text
			// before it holds no further call.
			beginIndex = target.indexOf(keyEqual);
		}
		return target;
	}

	// 计算 differTime(a, b) 相差的时间，结果按 getTimeFormat 格式化
	private String getDifferTime(String formula, String formId, DataObject formData) throws FormulaConvertException {
		// Replaces each differTime(a, b) with the fraction of 24-hour days from b to a, formatted
		// by getTimeFormat with five decimals. Arguments resolve as in getDifferDate, but no time
		// of day is cleared, and a literal must be the full unquoted yyyy-MM-dd HH:mm:ss pattern.
		String target = formula;
		String keyEqual = "differTime(";
		int beginIndex = target.indexOf(keyEqual);
		String paramStartFlag = "[";
		String paramEndFlag = "]";
		String spe = ".";
		String splitSpe = "\\.";// split("\\.")
		while (beginIndex >= 0) {
			Long param1 = null;
			Long param2 = null;
			// Offsets follow the same scheme as getDifferDate: the comma offset is measured from
			// just after the opening parenthesis, and the closing-parenthesis offset is measured
			// from the comma.
			int indexFirst = target.substring(beginIndex + keyEqual.length()).indexOf(",");
			if (indexFirst >= 0) {
				String first = target.substring(beginIndex + keyEqual.length(),
						(beginIndex + keyEqual.length()) + indexFirst);
				first = first.trim();
				int indexSecond = target.substring((beginIndex + keyEqual.length()) + indexFirst).indexOf(")");
				if (indexSecond >= 0) {
					String second = target.substring((beginIndex + keyEqual.length()) + indexFirst + 1,
							(beginIndex + keyEqual.length()) + indexFirst + indexSecond);
					second = second.trim();
					String[] splits;
					Date date;
					// The field's full time of day is kept, so the result reflects hours and
					// minutes as well as whole days.
					if (formId != null && formData != null && first.indexOf(paramStartFlag) == 0
							&& first.endsWith(paramEndFlag) && first.contains(spe)) {
						first = first.substring(1, first.length() - 1);
						splits = first.split(splitSpe);
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								param1 = c.getTime().getTime();
							}
						}

					} else if (first.indexOf(paramStartFlag) == 0 && first.endsWith(paramEndFlag)) {
						first = first.substring(1, first.length() - 1);
						boolean check = false;
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (first.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (first.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(first)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(first)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(first)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(first)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(first)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(first)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(first)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(first)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							if ("currentYear".equals(first)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(first)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(first)) {
								// 当前日
								c.setTime(new Date());
							}
							// Variable dates keep the current time of day, even for names that
							// move the date to a month or year boundary.
							param1 = c.getTime().getTime();
						}
					} else if (first.length() > 0) {
						// There is no quote stripping or date-only padding here, so a quoted or
						// ten-character literal fails to parse and leaves the value null.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							date = df.parse(first);
							param1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					if (formId != null && formData != null && second.indexOf(paramStartFlag) == 0
							&& second.endsWith(paramEndFlag) && second.contains(spe)) {
						second = second.substring(1, second.length() - 1);
						splits = second.split(splitSpe);
						if ((splits.length == 2) && (formId.equals(splits[0]))) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								param2 = c.getTime().getTime();
							}
						}

					} else if (second.indexOf(paramStartFlag) == 0 && second.endsWith(paramEndFlag)) {
						second = second.substring(1, second.length() - 1);
						boolean check = false;
						List<String> dateValList = Formula.getDateValList();
						for (String k : dateValList) {
							if (second.equals(k)) {
								check = true;
								break;
							}
						}

						if (check) {
							Calendar c = Calendar.getInstance();
							if (second.indexOf("system") == 0) {
								// 当前时间
								c.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(second)) {
								// 本月开始时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 1);
							}
							if ("currentMonth_end_date".equals(second)) {
								// 本月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
							}
							// 本年开始结束时间
							if ("currentYear_begin_date".equals(second)) {
								// 本年开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("currentYear_end_date".equals(second)) {
								// 本年结束时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							// 上个月开始结束时间
							if ("lastMonth_begin_date".equals(second)) {
								// 上个月开始时间
								c.setTime(new Date());
								c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
								c.set(Calendar.DATE, 1);
							}
							if ("lastMonth_end_date".equals(second)) {
								// 上个月结束时间
								c.setTime(new Date());
								c.set(Calendar.DATE, 0);
							}
							/// 获取上一年的开始时间和结束时间
							if ("lastYear_begin_date".equals(second)) {
								// 上一年开始时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.JANUARY);
								c.set(Calendar.DATE, 1);
							}
							if ("lastYear_end_date".equals(second)) {
								// 上一年结束时间
								c.setTime(new Date());
								c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
								c.set(Calendar.MONTH, Calendar.DECEMBER);
								c.set(Calendar.DATE, 31);
							}
							if ("currentYear".equals(second)) {
								// 当前年
								c.setTime(new Date());
							}
							if ("currentMonth".equals(second)) {
								// 当前月
								c.setTime(new Date());
							}
							if ("currentDay".equals(second)) {
								// 当前日
								c.setTime(new Date());
							}
							param2 = c.getTime().getTime();
						}
					} else if (second.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							date = df.parse(second);
							param2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(param1, param2);
					String timeFormat = "";
					// Only a positive difference (first later than second) is formatted. An equal
					// or earlier first argument, or a missing one, is replaced by an empty string.
					if (param1 != null && param2 != null && param1 > param2) {
						// The whole-second difference divided by 60 gives whole minutes; 90
						// minutes then becomes 0.06250 through getTimeFormat.
						int minutesPassed = (int) ((param1 / 1000 - param2 / 1000) / 60);
						timeFormat = getTimeFormat(minutesPassed);
					}
					// The splice covers differTime( through its closing parenthesis; an empty
					// string stands in when there is no positive difference.
					target = target.substring(0, beginIndex) + timeFormat
							+ target.substring(beginIndex + keyEqual.length() + indexFirst + indexSecond + 1);
				}
			}
			ValueValidator.validateValue(param1, param2);
			beginIndex = target.indexOf(keyEqual);
		}
		return target;
	}

	// 将 year(a) 替换为日期 a 的年份
	private String getYear(String formula, String formId, DataObject formData) throws FormulaConvertException {
		// Replaces each year(a) with the calendar year number as text. The argument may be
		// [formId.field], a listed date variable matched by name prefix, or a literal yyyy-MM-dd
		// HH:mm:ss. When none of these yields a year, year stays null and is handed to
		// ValueValidator.validateValue before the splice.
		String target = formula;
		String keyEqual = "year(";
		String paramStartFlag = "[";
		String paramEndFlag = "]";
		String spe = ".";
		String splitSpe = "\\.";// split("\\.")
		int beginIndex = target.indexOf(keyEqual);
		while (beginIndex >= 0) {
			String param = null;
			String year = null;
			// The parenthesis offset is taken from the start of year(, not from the argument, so
			// the argument ends at beginIndex + index and the splice resumes at index + 1.
			int index = target.substring(beginIndex).indexOf(")");
			if (index >= 0) {
				param = target.substring(beginIndex + keyEqual.length(), beginIndex + index);
				param = param.trim();
				String[] splits;
				Property pro;
				Date date;
				if (formId != null && formData != null && param.indexOf(paramStartFlag) == 0
						&& param.endsWith(paramEndFlag) && param.contains(spe)) {
					param = param.substring(1, param.length() - 1);
					splits = param.split(splitSpe);
					if ((splits.length == 2) && (formId.equals(splits[0]))) {
						// The property must exist on formData's type; a missing property leaves
						// the year null rather than calling getDate.
						pro = formData.getType().getProperty(splits[1]);
						if (pro != null) {
							date = formData.getDate(splits[1]);
							if (date != null) {
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								year = c.get(Calendar.YEAR) + "";
							}
						}
					}

				} else if (param.indexOf(paramStartFlag) == 0 && param.endsWith(paramEndFlag)) {
					param = param.substring(1, param.length() - 1);
					boolean check = false;
					List<String> dateValList = Formula.getDateValList();
					for (String k : dateValList) {
						if (k.equals(param)) {
							check = true;
							break;
						}
					}
					// A single calendar is shared by all branches below; each branch resets it to
					// now with setTime before shifting it.
					Calendar c = Calendar.getInstance();
					if (check) {
						// Prefix tests let one branch cover a family of names: currentMonth also
						// matches currentMonth_begin_date and currentMonth_end_date, and all of
						// them give the current year.
						if (param.indexOf("system") == 0) {
							// 当前年
							c.setTime(new Date());
							year = c.get(Calendar.YEAR) + "";
						}
						if (param.indexOf("currentMonth") == 0) {
							c.setTime(new Date());
							year = c.get(Calendar.YEAR) + "";
						}
						if (param.indexOf("currentYear") == 0) {
							c.setTime(new Date());
							year = c.get(Calendar.YEAR) + "";
						}
						// Moving back one month changes the year only in January, where lenient
						// rolling lands in December of the previous year.
						if (param.indexOf("lastMonth") == 0) {
							// 上个月
							c.setTime(new Date());
							c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
							year = c.get(Calendar.YEAR) + "";
						}
						// The lastYear family, both begin and end, gives the current year minus
						// one.
						if (param.indexOf("lastYear") == 0) {
							// 上一年
							c.setTime(new Date());
							c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
							year = c.get(Calendar.YEAR) + "";
						}
					}

				} else if (param.length() > 0) {
					// A literal must match yyyy-MM-dd HH:mm:ss exactly; any failure is swallowed
					// and leaves year null.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						date = df.parse(param);
						Calendar c = Calendar.getInstance();
						c.setTime(date);
						year = c.get(Calendar.YEAR) + "";
					} catch (Exception e) {
					}
				}
			}

			ValueValidator.validateValue(year);
			// The text from year( through its closing parenthesis is replaced by the year number,
			// and the search restarts from the beginning.
			target = target.substring(0, beginIndex) + year + target.substring(beginIndex + index + 1);
			beginIndex = target.indexOf(keyEqual);
		}
		return target;
	}




	/**
	 * Replaces each month(a) with the month number from 1 to 12, using the same argument forms as
	 * getYear. Year boundaries use fixed answers: 1 for either begin date and 12 for either end
	 * date.
	 */
	private String getMonth(String text, String keyName, DataObject subFormObj) throws FormulaConvertException{
		//month(2013-04-26 00:00:00)
		String methodName="month";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			String value=null;
			// endIndex is relative to beginIndex, so month( together with its argument spans
			// beginIndex up to beginIndex + endIndex.
			int endIndex=text.substring(beginIndex).indexOf(")");
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(keyName!=null && subFormObj!=null && param.indexOf("[")==0 && param.endsWith("]")&& param.contains(".")){//month([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2 &&keyName.equals(strs[0])){
						Property pro=subFormObj.getType().getProperty(strs[1]);
						if(pro!=null){
							Date date=subFormObj.getDate(strs[1]);
							if(date!=null){
								Calendar calendar=Calendar.getInstance();
								calendar.setTime(date);
								// Calendar.MONTH counts from 0, so 1 is added: January gives 1 and
								// December gives 12.
								value=(calendar.get(Calendar.MONTH)+1)+"";
							}
						}									
					}
				}else if(param.indexOf("[")==0 && param.endsWith("]")){//month([currentMonth/currentYear/....])
					param=param.substring(1,param.length()-1);
					boolean flag=false;
					List<String> dateVars=Formula.getDateValList();
					for(String val:dateVars){
						if(val.equals(param)){
							flag=true;
							break;
						}
					}
					Calendar calendar=Calendar.getInstance();
					if(flag){
						// Names starting with system and the currentMonth family all give the
						// current month's number.
						if(param.indexOf("system")==0||param.indexOf("currentMonth")==0){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.MONTH)+1)+"";
						}
						if(param.indexOf("lastMonth")==0){
							calendar.setTime(new Date());
							// In January month -1 rolls back to December of the previous year, so
							// 12 is produced.
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
							value=(calendar.get(Calendar.MONTH)+1)+"";
						}
						// The year boundary names are answered by constants, with no calendar
						// arithmetic.
						if("currentYear_begin_date".equals(param))value="1";
						if("currentYear_end_date".equals(param))value="12";
						if("lastYear_begin_date".equals(param))value="1";
						if("lastYear_end_date".equals(param))value="12";
					}
				}else if(param.length()>0){
					// A literal must match yyyy-MM-dd HH:mm:ss exactly; any failure is swallowed
					// and leaves value null.
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = df.parse(param);
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						value=(calendar.get(Calendar.MONTH)+1)+"";
					} catch (Exception e) {}
				}
			}
			ValueValidator.validateValue(value);
			//替换内容
			text=text.substring(0, beginIndex)+value+text.substring(beginIndex+endIndex+1);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces each day(a) with the day of the month. Fields and literals give their own day;
	 * listed variables give computed or fixed days: begin dates give 1, year ends give 31,
	 * currentMonth_end_date and lastMonth_end_date use the real month lengths, and currentYear
	 * gives 1.
	 */
	private String getDay(String text, String keyName, DataObject subFormObj) throws FormulaConvertException{
		String methodName="day";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			String value=null;
			int endIndex=text.substring(beginIndex).indexOf(")");
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(keyName!=null && subFormObj!=null && param.indexOf("[")==0 && param.endsWith("]")&& param.contains(".")){//day([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2 &&keyName.equals(strs[0])){
						Property pro=subFormObj.getType().getProperty(strs[1]);
						if(pro!=null){
							Date date=subFormObj.getDate(strs[1]);
							if(date!=null){
								Calendar calendar=Calendar.getInstance();
								calendar.setTime(date);
								value=calendar.get(Calendar.DAY_OF_MONTH)+"";
							}
						}									
					}
				}else if(param.indexOf("[")==0 && param.endsWith("]")){//day([system])
					param=param.substring(1,param.length()-1);
					boolean flag=false;
					List<String> dateVars=Formula.getDateValList();
					for(String val:dateVars){
						if(val.equals(param)){
							flag=true;
							break;
						}
					}
					if(flag){
						Calendar calendar=Calendar.getInstance();
						// Names starting with system and the currentDay family give today's day of
						// the month.
						if(param.indexOf("system")==0||param.indexOf("currentDay")==0){
							calendar.setTime(new Date());
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
						if("currentMonth_begin_date".equals(param))value="1";
						if("currentMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							// getActualMaximum makes this 28, 29, 30 or 31, as the current month
							// requires.
							calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
						if("currentYear_begin_date".equals(param))value="1";
						if("currentYear_end_date".equals(param))value="31";
						if("lastMonth_begin_date".equals(param))value="1";
						if("lastMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							// Day 0 of the current month is the last day of the previous month; in
							// January that is 31 December of the prior year.
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
						if("lastYear_begin_date".equals(param))value="1";
						if("lastYear_end_date".equals(param))value="31";
						if("currentYear".equals(param))value="1";
						if("currentMonth".equals(param)){
							calendar.setTime(new Date());
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
					}
				}else if(param.length()>0){
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = df.parse(param);
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						value=calendar.get(Calendar.DAY_OF_MONTH)+"";
					} catch (Exception e) {}
				}
			}
			ValueValidator.validateValue(value);
			//替换内容
			text=text.substring(0, beginIndex)+value+text.substring(beginIndex+endIndex+1);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces each weekDay(a) with the day of the week, where Sunday is 0 and Saturday is 6.
	 * Every listed date variable is first moved to its own date, such as the first of this month
	 * or the last day of last year, and the weekday of that date is taken.
	 */
	private String getWeekDay(String text, String keyName, DataObject subFormObj) throws FormulaConvertException{
		String methodName="weekDay";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			String value=null;
			int endIndex=text.substring(beginIndex).indexOf(")");
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(keyName!=null && subFormObj!=null && param.indexOf("[")==0 && param.endsWith("]")&& param.contains(".")){//weekDay([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2 &&keyName.equals(strs[0])){
						Property pro=subFormObj.getType().getProperty(strs[1]);
						if(pro!=null){
							Date date=subFormObj.getDate(strs[1]);
							if(date!=null){
								Calendar calendar=Calendar.getInstance();
								calendar.setTime(date);
								// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
								// subtracting 1 gives the range 0 to 6.
								value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
							}
						}									
					}
				}else if(param.indexOf("[")==0 && param.endsWith("]")){//weekDay([system])
					param=param.substring(1,param.length()-1);
					boolean flag=false;
					List<String> dateVars=Formula.getDateValList();
					for(String val:dateVars){
						if(val.equals(param)){
							flag=true;
							break;
						}
					}
					if(flag){
						Calendar calendar=Calendar.getInstance();
						if(param.indexOf("system")==0||param.indexOf("currentDay")==0){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentMonth_begin_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.DAY_OF_MONTH,1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentYear_begin_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.MONTH, Calendar.JANUARY);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentYear_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.MONTH, Calendar.DECEMBER);
							calendar.set(Calendar.DAY_OF_MONTH, 31);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						
						if("lastMonth_begin_date".equals(param)){
							calendar.setTime(new Date());
							// The month is moved back before the day is set to 1; Calendar applies
							// both at the next get, so the result is the weekday of the first of
							// the previous month.
							calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
							calendar.set(Calendar.DAY_OF_MONTH,1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("lastMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							// Day 0 resolves to the last day of the previous month, and the
							// weekday of that day is returned.
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("lastYear_begin_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
							calendar.set(Calendar.MONTH, Calendar.JANUARY);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("lastYear_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
							calendar.set(Calendar.MONTH, Calendar.DECEMBER);
							calendar.set(Calendar.DAY_OF_MONTH, 31);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentYear".equals(param)){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentMonth".equals(param)){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
					}
				}else if(param.length()>0){
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = df.parse(param);
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
					} catch (Exception e) {}
				}
			}
			ValueValidator.validateValue(value);
			//替换内容
			text=text.substring(0, beginIndex)+value+text.substring(beginIndex+endIndex+1);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces each sum([sub.field]) with the total of that field over every row of the sub-form
	 * list held as a request attribute under the sub-form id. The total is written as a double, so
	 * rows holding 1, 2 and 3 give 6.0. A call whose list is absent stays in the text.
	 */
	private String getSum(String text) throws FormulaConvertException{
		String methodName="sum";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=0d;
			double sum = 0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				// Only a bracketed sub.field argument is summed; any other argument leaves the
				// call as it stands.
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//sum([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						// Rows are looked up on the current request under the sub-form id, so the
						// caller must have stored the list there before the formula runs.
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							for(DataObject obj:subFormObjs){
								// Every row must define the property; a single missing property
								// aborts the whole formula with FormulaConvertException.
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								// The SDO type name chooses the getter, and each value is widened
								// to double before it is added.
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)obj.getFloat(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}
								ValueValidator.validateValue(value);
								sum+=value;
							}
							//替换内容
							text=text.substring(0, beginIndex)+sum+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			// Searching from beginIndex + 1 rather than from the start stops a call that was left
			// unreplaced from being found again and again.
			beginIndex=text.indexOf(methodName+"(",beginIndex+1);
		}
		return text;
	}

	/**
	 * Same scan as getSum, but the total is divided by the number of rows read, so rows holding 2
	 * and 4 give 3.0.
	 */
	private String getAver(String text) throws FormulaConvertException{
		String methodName="aver";
		//机制同样
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=null;
			double sum = 0;
			int i=0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//aver([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)(obj.getFloat(strs[1]));
								}
								ValueValidator.validateValue(value);
								sum+=value;
								// i counts every row read, whichever type branch supplied its
								// value.
								i++;
							}
							//替换内容
							text=text.substring(0, beginIndex)+(sum/i)+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(",beginIndex+1);
		}
		return text;
	}

	/**
	 * Collects the field from every row of the sub-form list and replaces max([sub.field]) with
	 * the largest value. An empty list gives 0.0, because max starts at 0 and is overwritten only
	 * when a value exists.
	 */
	private String getMax(String text) throws FormulaConvertException{
		String methodName="max";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=null;
			double max = 0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//max([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							List<Double> numList=new ArrayList<Double>();
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)(obj.getFloat(strs[1]));
								}
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							//遍历
							if(numList.size()>0){
								// Starting from the first element rather than from 0 lets an
								// all-negative column return its real maximum, such as -2.0 for
								// values -5 and -2.
								max=numList.get(0);
								for(int i=1;i<numList.size();i++){
									double temp=numList.get(i);
									if(temp>max){
										max=temp;
									}
								}
							}
							//替换内容
							text=text.substring(0, beginIndex)+max+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(",beginIndex+1);
		}
		return text;
	}

	/**
	 * Mirror of getMax: the smallest collected value replaces min([sub.field]), and an empty list
	 * gives 0.0.
	 */
	private String getMin(String text) throws FormulaConvertException{
		String methodName="min";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=null;
			double min = 0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//min([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							List<Double> numList=new ArrayList<Double>();
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)(obj.getFloat(strs[1]));
								}
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							//遍历
							if(numList.size()>0){
								// Starting from the first element lets an all-positive column
								// return its real minimum, such as 2.0 for values 5 and 2.
								min=numList.get(0);
								for(int i=1;i<numList.size();i++){
									double temp=numList.get(i);
									if(temp<min){
										min=temp;
									}
								}
							}
							//替换内容
							text=text.substring(0, beginIndex)+min+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(",beginIndex+1);
		}
		return text;
	}



	// 将 getInt(x) 替换为 x 的整数部分
	private String getInt(String expr, String boName, DataObject subFormObj) throws FormulaConvertException {
		// Replaces each getInt(x) with the integer part of x as text. A [boName.field] argument
		// reads the field from subFormObj according to its SDO type; any other argument is parsed
		// as a double, and a non-numeric one leaves value null for ValueValidator.
		String methodName = "getInt";
		int index = expr.indexOf(methodName + "(");
		while (index >= 0) {
			String value = null;
			int index1 = expr.substring(index).indexOf(")");
			if (index1 >= 0) {
				String param = expr.substring(index + methodName.length() + 1, index + index1);
				param = param.trim();
				if (boName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
						&& param.contains(".")) {
					param = param.substring(1, param.length() - 1);
					String[] strs = param.split("\\.");
					// The reference must name this row's form and have exactly one dot; otherwise
					// value stays null.
					if (strs.length == 2 && boName.equals(strs[0])) {
						Property pro = subFormObj.getType().getProperty(strs[1]);
						if (pro != null) {
							if ("IntObject".equals(pro.getType().getName())) {
								value = String.valueOf(subFormObj.getInt(strs[1]));
							} else if ("LongObject".equals(pro.getType().getName())) {
								value = String.valueOf((int) subFormObj.getLong(strs[1]));
							} else if ("Decimal".equals(pro.getType().getName())) {
								// The cast drops the fraction toward zero, so 3.7 gives 3 and -3.7
								// gives -3.
								value = String.valueOf((int) subFormObj.getDouble(strs[1]));
							} else if ("FloatObject".equals(pro.getType().getName())) {
								value = String.valueOf((int) subFormObj.getFloat(strs[1]));
							} else {
								value = String.valueOf((int) subFormObj.getDouble(strs[1]));
							}
						}
					}
				} else {
					try {
						// The parsed double is cast the same way, so a plain argument of 3.7 gives
						// 3 and -3.7 gives -3.
						value = String.valueOf((int) Double.parseDouble(param));
					} catch (Exception e) {
						// 非数字参数, value 保持为 null
					}
				}
			}
			ValueValidator.validateValue(value);
			// The splice removes getInt( through its closing parenthesis, and the search restarts
			// from the beginning.
			expr = expr.substring(0, index) + value + expr.substring(index + index1 + 1);
			index = expr.indexOf(methodName + "(");
		}
		return expr;
	}

	// 将 getMod(a, b) 替换为 a % b 的结果
	private String getMod(String expr, String boName, DataObject subFormObj) throws FormulaConvertException {
		// Replaces each getMod(a, b) with a % b computed on doubles. Each argument is either a
		// [boName.field] of subFormObj, read according to its SDO type, or a number parsed as a
		// double.
		String methodName = "getMod";
		int index = expr.indexOf(methodName + "(");
		while (index >= 0) {
			Double firstNum = null;
			Double secondNum = null;
			// sepIndex is the comma offset measured from just after the opening parenthesis.
			int sepIndex = expr.substring(index + methodName.length() + 1).indexOf(",");
			if (sepIndex >= 0) {
				String firstParam = expr.substring(index + methodName.length() + 1,
						index + methodName.length() + 1 + sepIndex);
				firstParam = firstParam.trim();
				// index1 is the offset of the first closing parenthesis measured from just after
				// the comma, so the second argument is the text between those two points.
				int index1 = expr.substring(index + methodName.length() + 1 + sepIndex + 1).indexOf(")");
				if (index1 >= 0) {
					String secondParam = expr.substring(index + methodName.length() + 1 + sepIndex + 1,
							index + methodName.length() + 1 + sepIndex + index1 + 1);
					secondParam = secondParam.trim();
					if (boName != null && subFormObj != null && firstParam.indexOf("[") == 0
							&& firstParam.endsWith("]") && firstParam.contains(".")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						String[] strs = firstParam.split("\\.");
						if (strs.length == 2 && boName.equals(strs[0])) {
							Property pro = subFormObj.getType().getProperty(strs[1]);
							if (pro != null) {
								if ("IntObject".equals(pro.getType().getName())) {
									firstNum = (double) subFormObj.getInt(strs[1]);
								} else if ("DoubleObject".equals(pro.getType().getName())) {
									firstNum = subFormObj.getDouble(strs[1]);
								} else if ("FloatObject".equals(pro.getType().getName())) {
									firstNum = subFormObj.getDouble(strs[1]);
								} else if ("LongObject".equals(pro.getType().getName())) {
									firstNum = (double) subFormObj.getLong(strs[1]);
								} else if ("Decimal".equals(pro.getType().getName())) {
									firstNum = subFormObj.getDouble(strs[1]);
								}
							}
						}
					} else {
						try {
							firstNum = Double.parseDouble(firstParam);
						} catch (Exception e) {
							// 非数字参数, firstNum 保持为 null
						}
					}
					if (boName != null && subFormObj != null && secondParam.indexOf("[") == 0
							&& secondParam.endsWith("]") && secondParam.contains(".")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						String[] strs = secondParam.split("\\.");
						if (strs.length == 2 && boName.equals(strs[0])) {
							Property pro = subFormObj.getType().getProperty(strs[1]);
							if (pro != null) {
								if ("IntObject".equals(pro.getType().getName())) {
									secondNum = (double) subFormObj.getInt(strs[1]);
								}
								if ("DoubleObject".equals(pro.getType().getName())) {
									secondNum = subFormObj.getDouble(strs[1]);
								}
								if ("FloatObject".equals(pro.getType().getName())) {
									secondNum = subFormObj.getDouble(strs[1]);
								} else if ("LongObject".equals(pro.getType().getName())) {
									secondNum = (double) subFormObj.getLong(strs[1]);
								} else if ("Decimal".equals(pro.getType().getName())) {
									secondNum = subFormObj.getDouble(strs[1]);
								}
							}
						}
					} else {
						try {
							secondNum = Double.parseDouble(secondParam);
						} catch (Exception e) {
							// 非数字参数, secondNum 保持为 null
						}
					}
					ValueValidator.validateValue(firstNum, secondNum);
					// Java's % on doubles keeps the sign of the dividend: getMod(7, 3) gives 1.0
					// and getMod(-7, 3) gives -1.0. Inside a sumif condition, getMod([t.a],2)==1
					// thus becomes 1.0==1 for an odd value before the condition is evaluated.
					double value = firstNum % secondNum;
					// The removed span runs to one past the closing parenthesis: the start of the
					// second argument plus index1, plus one more.
					expr = expr.substring(0, index) + value
							+ expr.substring(index + methodName.length() + 1 + sepIndex + index1 + 1 + 1);
				}
			}
			ValueValidator.validateValue(firstNum, secondNum);
			index = expr.indexOf(methodName + "(");
		}
		return expr;
	}

	/**
	 * Replaces every [..] span still in the text with a value from subFormObj. A [boName.field]
	 * whose field exists and is non-null gives its value: numbers with a b suffix, strings escaped
	 * by escapeLiteral and single-quoted, other types through String.valueOf. Every other span,
	 * including fields of other forms and null fields, becomes the text null.
	 */
	private String getVarValue(String expr, String boName, DataObject subFormObj) throws FormulaConvertException {
		int index = expr.indexOf("[");
		while (index >= 0) {
			String value = null;
			// 寻找变量结束处
			int index1 = expr.substring(index).indexOf("]");
			if (index1 >= 0) {
				String param = expr.substring(index + 1, index + index1);
				param = param.trim();

				// A reference must name this row's form; with a null boName or subFormObj every
				// span becomes null.
				if (boName != null && subFormObj != null && param.contains(".")) {
					String[] strs = param.split("\\.");
					if (strs.length == 2 && boName.equals(strs[0])) {
						Property p = subFormObj.getType().getProperty(strs[1]);
						if (p != null) {
							if (subFormObj.get(strs[1]) != null) {
								value = String.valueOf(subFormObj.get(strs[1]));
								String instanceClass = p.getType().getInstanceClass().getName();
								if ("java.lang.Long".equals(instanceClass) || "java.lang.Integer".equals(instanceClass)
										|| "java.lang.Float".equals(instanceClass)
										|| "java.lang.Double".equals(instanceClass)
										|| "java.math.BigDecimal".equals(instanceClass)) {
									if (value != null && value.toString().trim().length() > 0) {
										value = value.toString().trim() + "b";
									}
								} else if ("java.lang.String".equals(instanceClass)) {
									if (value != null && value.toString().trim().length() > 0) {
										// Escaping stops a value such as it's from ending the
										// quoted literal early: it is inserted as 'it\'s'.
										value = "'" + escapeLiteral(value.toString().trim()) + "'";
									}
								}
							}
						}
					}
				}
			}

			// The search restarts from the beginning; each span is replaced on its visit, so later
			// spans are reached in turn.
			expr = expr.substring(0, index) + value + expr.substring(index + index1 + 1);
			index = expr.indexOf("[");
		}
		return expr;
	}


	/**
	 * Replaces bracketed system names and leaves every other bracket untouched for later passes.
	 * Names starting with loger that appear in Formula.getOrgValList resolve to details of the
	 * current user and are inserted unquoted. Names in Formula.getDateValList resolve to dates or
	 * date parts computed from now and are inserted in single quotes.
	 */
	private String getSystemValue(String expr) throws FormulaConvertException {
		// pos is the lowest index still to be scanned; it lets unknown brackets be skipped, while
		// a replaced one is rescanned from its start.
		int pos = 0;
		int index = expr.indexOf("[");
		while (index >= pos) {
			String value = null;
			// 寻找变量结束处
			int index1 = expr.substring(index).indexOf("]");
			if (index1 >= 0) {
				String param = expr.substring(index + 1, index + index1);
				param = param.trim();
				if (param.indexOf("loger") == 0) {
					// 处理loger变元值
					List<String> list = Formula.getOrgValList();
					boolean isOrgVal = false;
					for (String s : list) {
						if (param.equals(s)) {
							isOrgVal = true;
							break;
						}
					}
					if (isOrgVal) {
						// MFormContext.getUser supplies the user for every loger name.
						MFUser user = MFormContext.getUser();
						if ("loger_id".equals(param)) {
							value = user.getUserId();
						} else if ("loger_name".equals(param)) {
							value = user.getUserName();
						} else if ("loger_deptId".equals(param)) {
							// Only the first entry of getDepIds is used; a user with no
							// departments gets an empty string.
							if (user.getDepIds() != null && user.getDepIds().size() > 0) {
								value = (String) user.getDepIds().get(0);
							} else {
								value = "";
							}
						} else if ("loger_deptName".equals(param)) {
							if (user.getDepIds() != null && user.getDepIds().size() > 0) {
								String deptId = (String) user.getDepIds().get(0);
								String sql = "select dep_name from mf_org_dep where dep_id='" + deptId
										+ "';";
								// The department name comes from a DataService query on
								// mf_org_dep, keyed by that first department ID.
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							} else {
								value = "";
							}
						} else if ("loger_orgId".equals(param)) {
							if (user.getOrgId() != null) {
								value = user.getOrgId();
							} else {
								value = "";
							}
						} else {
							String orgId = user.getOrgId();
							if (orgId != null) {
								String sql = "select dep_name from mf_org_dep where dep_id='"
										+ orgId + "';";
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							} else {
								value = "";
							}
						}

					}
				} else {// 处理系统预定义变量的值
					boolean isDateVal = false;
					List<String> dateVarList = Formula.getDateValList();
					for (String s : dateVarList) {
						if (s.equals(param)) {
							isDateVal = true;
							break;
						}
					}
					if (isDateVal) {
						Date date = new Date();
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						// Begin and end dates use yyyy-MM-dd without a time; only system_date_time
						// carries the time as well.
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						if ("system_date".equals(param)) {
							value = dateFormat.format(date);
						} else if ("system_date_time".equals(param)) {
							// The pattern "HH" is the 24-hour clock, 00 to 23.
							dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							value = dateFormat.format(date);
						} else if ("system_time".equals(param)) {
							// Calendar.HOUR_OF_DAY is the 24-hour clock, and fields are not
							// zero-padded, e.g. 21:5:3.
							value = calendar.get(Calendar.HOUR_OF_DAY) + ":"
									+ calendar.get(Calendar.MINUTE) + ":"
									+ calendar.get(Calendar.SECOND);
						} else if ("currentMonth_begin_date".equals(param)) {
							// 本月第一天
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("currentMonth_end_date".equals(param)) {
							// 本月最后一天
							calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							value = dateFormat.format(calendar.getTime());
						} else if ("currentYear_begin_date".equals(param)) {
							// 本年第一天
							calendar.set(Calendar.MONTH, Calendar.JANUARY);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("currentYear_end_date".equals(param)) {
							// 本年最后一天
							calendar.set(Calendar.MONTH, Calendar.DECEMBER);
							calendar.set(Calendar.DAY_OF_MONTH, 31);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastMonth_begin_date".equals(param)) {
							// 上月第一天
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastMonth_end_date".equals(param)) {
							// 上月最后一天 (本月第0天)
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastYear_begin_date".equals(param)) {
							// 上年第一天
							calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
							calendar.set(Calendar.MONTH, Calendar.JANUARY);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value = dateFormat.format(calendar.getTime());
						} else if ("lastYear_end_date".equals(param)) {
							// 上年最后一天
							calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
							calendar.set(Calendar.MONTH, Calendar.DECEMBER);
							calendar.set(Calendar.DAY_OF_MONTH, 31);
							value = dateFormat.format(calendar.getTime());
						} else if ("currentWeek_begin_date".equals(param)) {
							// Week and quarter boundaries come from the static helpers below and
							// are formatted as yyyy-MM-dd by convertDate2String.
							value = convertDate2String(getTimesWeekmorning());
						} else if ("currentWeek_end_date".equals(param)) {
							value = convertDate2String(getTimesWeeknight());
						} else if ("currentQuarter_begin_date".equals(param)) {
							value = convertDate2String(getCurrentQuarterStartTime());
						} else if ("currentQuarter_end_date".equals(param)) {  //本季度结束日期
							value = convertDate2String(getCurrentQuarterEndTime());
						}else if ("lastWeek_begin_date".equals(param)) {
							value = convertDate2String(getlastMonday());
						} else if ("lastWeek_end_date".equals(param)) {
							value = convertDate2String(getlastSunday());
						} else if ("lastQuarter_begin_date".equals(param)) {
							value = convertDate2String(getLastQuarterStartTime());
						} else if ("lastQuarter_end_date".equals(param)) {
							value = convertDate2String(getLastQuarterEndTime());
						} else if ("currentYear".equals(param)) {
							SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");
							value = dateFormat4.format(calendar.getTime());
						} else if ("currentMonth".equals(param)) {
							SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
							value = dateFormat5.format(calendar.getTime());
						} else if ("currentDay".equals(param)) {
							SimpleDateFormat dateFormat6 = new SimpleDateFormat("dd");
							value = dateFormat6.format(calendar.getTime());
						}
					}
					// Quoting applies only to this date branch; a listed name without a matching
					// branch keeps value null and is then skipped like an unknown bracket.
					if (value != null) {
						value = "'" + value + "'";
					}
				}
			}
			// After a replacement pos stays at the start of the inserted text so it is rescanned;
			// otherwise pos moves past the closing bracket, leaving the name as written.
			if (value != null) {
				pos = index;
				expr = expr.substring(0, index) + value + expr.substring(index + index1 + 1);
			} else {
				pos = index + index1 + 1;
			}
			index = expr.substring(pos).indexOf("[");
			if (index >= 0) {
				index = pos + index;
			} else {
				// pos - 1 is below pos, which ends the while condition when no further [ exists.
				index = pos - 1;
			}
		}

		return expr;
	}

	public static Date getTimesWeekmorning() {
		Calendar cal = Calendar.getInstance();
		// Resets to today's date at 00:00:00 before the week adjustment, so the Monday returned is
		// at midnight.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
		// Weeks start on Monday whatever the locale, so a Sunday gives the Monday before it.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // 当前周一
		return cal.getTime();
	}

	// 获得本周星期日的日期
	public static Date getTimesWeeknight() {
		// Monday plus six days gives the Sunday of the same Monday-first week, also at midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(getTimesWeekmorning());
		cal.add(Calendar.DATE, 6); // 当前周日
		return cal.getTime();
	}

	// 获得上周星期一的日期
	public static Date getlastMonday() {
		Calendar cal = Calendar.getInstance();
		// Seven days back and then Monday of that week gives the Monday of the previous
		// Monday-first week; the time of day is left as it is now.
		cal.add(Calendar.DATE, -7);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // 上周周一
		return cal.getTime();
	}

	// 获得上周星期日的日期
	public static Date getlastSunday() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY); // 设置星期一为第一天
		// Subtracting one WEEK_OF_MONTH moves back seven days; with Monday as the first day,
		// setting SUNDAY then lands on the last day of that week, which is the day before this
		// week's Monday.
		cal.add(Calendar.WEEK_OF_MONTH, -1); // 当前周数后退一周
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 上周周日
		return cal.getTime();
	}

	/**
	 * 获取本季度开始时间
	 */
	public static Date getCurrentQuarterStartTime() {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so 1 is added to compare against the ranges 1 to 12 below.
		int currentMonth = c.get(Calendar.MONTH) + 1;
		SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3) {
				c.set(Calendar.MONTH, Calendar.JANUARY);
			} else if (currentMonth >= 4 && currentMonth <= 6) {
				c.set(Calendar.MONTH, Calendar.APRIL);
			} else if (currentMonth >= 7 && currentMonth <= 9) {
				c.set(Calendar.MONTH, Calendar.JULY);
			} else if (currentMonth >= 10 && currentMonth <= 12) {
				c.set(Calendar.MONTH, Calendar.OCTOBER);
			}
			// The month is set before the day, and Calendar applies both together at getTime.
			c.set(Calendar.DATE, 1);
			// Formatting to yyyy-MM-dd and parsing back with 00:00:00 drops the time of day. A
			// parse failure is printed and null is returned, which convertDate2String turns into
			// an empty string.
			now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}

	/**
	 * 获取上季度开始时间
	 */
	public static Date getLastQuarterStartTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterStartTime());
		// Three months back from the current quarter's first day; in the first quarter this gives
		// the first day of the tenth month of the previous year.
		cal.add(Calendar.MONTH, - 3);
		return cal.getTime();
	}

	/**
	 * 获取本季度结束时间
	 */
	public static Date getCurrentQuarterEndTime() {
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH) + 1;
		SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3) {
				c.set(Calendar.MONTH, Calendar.MARCH);
				// Quarter ends are fixed days: month 3 day 31, month 6 day 30, month 9 day 30,
				// month 12 day 31.
				c.set(Calendar.DATE, 31);
			} else if (currentMonth >= 4 && currentMonth <= 6) {
				c.set(Calendar.MONTH, Calendar.JUNE);
				c.set(Calendar.DATE, 30);
			} else if (currentMonth >= 7 && currentMonth <= 9) {
				c.set(Calendar.MONTH, Calendar.SEPTEMBER);
				c.set(Calendar.DATE, 30);
			} else if (currentMonth >= 10 && currentMonth <= 12) {
				c.set(Calendar.MONTH, Calendar.DECEMBER);
				c.set(Calendar.DATE, 31);
			}
			now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}

	/**
	 * 获取上季度结束时间
	 */
	public static Date getLastQuarterEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterEndTime());
		// add moves the month back and clamps the day to the new month's length, so day 30 of
		// month 6 becomes day 30 of month 3; the checks below then set the real last day, which is
		// 31 in that case.
		cal.add(Calendar.MONTH, - 3);
		boolean leap = false;
		int lastMonth = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		if (lastMonth == 1 || lastMonth == 3  || lastMonth == 5 || lastMonth == 7 || lastMonth == 8 || lastMonth == 10 || lastMonth == 12) {
			cal.set(Calendar.DATE, 31);
		}
		if (lastMonth == 4 || lastMonth == 6 || lastMonth == 9 || lastMonth == 11) {
			cal.set(Calendar.DATE, 30);
		}
		if (lastMonth == 2) {
			// Leap years go through leapYear so that the second month ends on 29 or 28.
			leap = leapYear(year);
			if (leap) {
				cal.set(Calendar.DATE, 29);
			} else {
				cal.set(Calendar.DATE, 28);
			}
		}
		return cal.getTime();
	}

	/**
	 * 确定某年是否为闰年
	 */
	public static boolean leapYear(int year) {
		// Gregorian rule: a year is leap when divisible by 4, except years divisible by 100, which
		// are leap only when they are also divisible by 400.
		boolean leap;
		if(year%4 == 0) {
			if(year%100 == 0) {
				if(year%400 == 0) {
					leap = true;
				} else {
					leap = false;
				}
			} else {
				leap = true;
			}
		} else {
			leap = false;
		}
		return leap;
	}
	public static String  convertDate2String(Date  date){
		// A null date, as returned when quarter parsing fails, becomes an empty string.
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(date);
		}
		return "";
	}


	
	// Replaces every sumif([subForm.field], $[condition]$) with the sum of the field over the matching sub-form rows
	private String getSumIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		// Replaces each sumif([sub.field],$[condition]$) with the sum of the field over the rows
		// of the sub-form list for which the condition holds. $[ must follow the comma directly
		// and the closing parenthesis must follow ]$ directly; any other spacing leaves the call
		// in the text. Each row's condition is rewritten by getConditionResult with that row as
		// the sub-form object.
		String methodName = "sumif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1,beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();
						
				// This search starts at the comma itself, so num2 == 1 means $[ is the very next
				// character.
				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					// conditionStr runs from $[ through the first ]$ after it, inclusive, and
					// keeps both markers for getConditionResult to strip.
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$", beginIndex + methodName.length() + num1 + num2 + 1) + 2);
					conditionStr = conditionStr.trim();			
					// This search starts on the final $ of the condition, so endIndex == 1 means
					// the call's parenthesis directly follows ]$.
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						double d = 0.0d;
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								// Rows are stored on the request under the sub-form id; a missing
								// or empty list leaves the call unreplaced.
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) {									
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											// Any result other than the literal true or false is
											// evaluated by the sandboxed JEXL engine, and anything
											// but Boolean TRUE counts as not matching.
											flag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
										}
										if(flag && flag != null) {	
											// A matching row without the field aborts the formula
											// with FormulaConvertException; rows that do not match
											// never read it.
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												d += value;
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}
									}
									// The splice covers sumif( through the final parenthesis:
									// name, parenthesis, first argument, comma and condition, then
									// endIndex + 1 to pass the closing parenthesis. The total is
									// written as a double, for example 12.0.
									str = str.substring(0, beginIndex)+ d + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
								}
							}
						}		
					}
				}
			}
			ValueValidator.validateValue(value);
			// Searching from beginIndex + 1 moves past a call left unreplaced instead of finding
			// it again.
			beginIndex = str.indexOf(methodName + "(", beginIndex + 1);	

		}
		return str;
		
	}
	
	// Replaces every averif([subForm.field], $[condition]$) with the average of the field over the matching sub-form rows
	private String getAverIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		// Same parsing and row test as getSumIfVal, but the matched values are averaged; when no
		// row matches, the call becomes 0.00 and no division takes place.
		String methodName = "averif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();	

				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$", beginIndex + methodName.length() + num1 + num2 + 1) + 2);
					conditionStr = conditionStr.trim();		
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						int count = 0;
						double d = 0.0d;
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {		
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) {					
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											flag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
										}
										if(flag && flag != null) {
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												d += value;
												count += 1;
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}	
									}
									if(count == 0) {
										str = str.substring(0, beginIndex)+"0.00"+ str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
									}else {
										// The average covers matched rows only: matches of 2 and 4
										// among three rows give 3.0.
										str = str.substring(0, beginIndex) + (d/count) + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
									}										
								}
							}
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(", beginIndex + 1);	
		}
		return str;	
	}
	
	// Replaces every maxif([subForm.field], $[condition]$) with the largest field value among the matching sub-form rows
	private String getMaxIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		// Same parsing and row test as getSumIfVal; the call becomes the largest matched value, or
		// 0.0 when no row matches.
		String methodName = "maxif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			double d = 0.0d;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();	

				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$", beginIndex + methodName.length() + num1 + num2 + 1) + 2);
					conditionStr = conditionStr.trim();		
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {		
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) {		
									List<Double> numList = new ArrayList<Double>();
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											flag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
										}
										if(flag && flag != null) {	
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												numList.add(value);	
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}
				                    }
									// Starting from the first match lets all-negative matches
									// return their real maximum rather than 0.0.
									if(numList.size() > 0) {
										d = numList.get(0);
										for(int i=1; i< numList.size(); i++) {
											double temp = numList.get(i);
											if(temp > d) {
												d = temp;
											}
										}								 
									} 	
									str = str.substring(0, beginIndex)+ d + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
								}
							}
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(", beginIndex + 1);	
		}
		return str;
	}
	
	// Replaces every minif([subForm.field], $[condition]$) with the smallest field value among the matching sub-form rows
	private String getMinIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		// Same parsing and row test as getSumIfVal; the call becomes the smallest matched value,
		// or 0.0 when no row matches.
		String methodName = "minif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			double d = 0.0d;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();	

				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$", beginIndex + methodName.length() + num1 + num2 + 1) + 2);
					conditionStr = conditionStr.trim();		
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {		
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) 	{				
									
									List<Double> numList = new ArrayList<Double>();
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											flag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
										}
										if(flag && flag != null) {	
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												numList.add(value);	
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}
				                    }
									// Starting from the first match lets all-positive matches
									// return their real minimum rather than 0.0.
									if(numList.size() > 0) {
										d = numList.get(0);
										for(int i=1; i< numList.size(); i++) {
											double temp = numList.get(i);
											if(temp < d) {
												d = temp;
											}
										}								 
									} 
									str = str.substring(0, beginIndex)+ d + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
								}
							}
						}	
					}
				}
			}			
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(", beginIndex + 1);	
		}
		return str;	
	}
	
	 // Replaces every containRole(roleId) with "true" or "false" depending on the current user's roles
	 private String containRole(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
		 // Replaces each containRole(role) with true or false, according to whether the current
		 // user's getTotalRoleIds contains the role ID. The ID is the quoted or bare literal, or a
		 // [keyName.field] of the sub-form row read as a string.
		 String methodName = "containRole";
		 int beginIndex = str.indexOf(methodName + "(");
		 String value = null;
		 while (beginIndex >= 0) {
			 int endIndex = str.substring(beginIndex + methodName.length() + 1).indexOf(")");
			 if (endIndex >= 0) {
				 String param = str.substring(beginIndex + methodName.length() + 1,
						 beginIndex + methodName.length() + 1 + endIndex);
				 param = param.trim();
				 // Surrounding single quotes are removed, so containRole('r1') and containRole(r1)
				 // test the same ID.
				 if (param.startsWith("'") && param.endsWith("'")) {
					 param = param.substring(1, param.length() - 1);
				 }
				 String roleId = null;
				 if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
						 && param.contains(".")) {
					 param = param.substring(1, param.length() - 1);
					 String[] strs = param.split("\\.");
					 if (strs.length == 2 && keyName.equals(strs[0])) {
						 Property pro = subFormObj.getType().getProperty(strs[1]);
						 if(pro != null) {
							 roleId = subFormObj.getString(strs[1]);
						 }else {
							 throw new FormulaConvertException();
						 }
					 }
				 } else {
					 roleId = param;
				 }
				 if (roleId != null) {
					 boolean flag = false;
					 MFUser user = MFormContext.getUser();
					 // Roles are compared by exact string equality, and the first match ends the
					 // scan.
					 List<String> roleIds = user.getTotalRoleIds();
					 for (String string : roleIds) {
						if (roleId.equals(string)) {
							flag = true;
							break;
						}
					 }
					 if (flag) {
						 value = "true";
					 } else {
						 value = "false";
					 }
				 } else {
					 // A call that yields no role ID, including a field reference that names
					 // another form, aborts with FormulaConvertException.
					 throw new FormulaConvertException();
				}
			 }	
			 ValueValidator.validateValue(value);
			 // The replaced span ends one past the parenthesis found after containRole(, and the
			 // search restarts from the beginning.
			 str = str.substring(0, beginIndex)+value+str.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			 beginIndex = str.indexOf(methodName + "(");				
		 }
		 return str;
	}
	 
	// Replaces every isNull(param) with "true" or "false"
	private String isNull(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
		// Replaces each isNull(x) with true or false. For a plain argument, the text null, two
		// single quotes, or an empty argument give true, and anything else gives false. Because
		// getVarValue runs earlier in both chains, a null or unresolved reference arrives here as
		// the text null.
		String methodName = "isNull";
		int beginIndex = str.indexOf(methodName + "(");
		String value = null;
		while (beginIndex >= 0) {
			int endIndex = str.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = str.substring(beginIndex + methodName.length() + 1,
						beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
						&& param.contains(".")) {
					String[] strs = param.split("\\.");
					if (strs.length == 2 && keyName.equals(strs[0])) {
						Property pro = subFormObj.getType().getProperty(strs[1]);
						if (pro != null) {
							Object obj = subFormObj.get(strs[1]);
							if (obj == null || "''".equals(obj)) {
								value = "true";
							} else {
								value = "false";
							}
						}else {
							throw new FormulaConvertException();
						}
					}
				}else {
					if (param != null && !"null".equals(param) && !"''".equals(param)) {
						if (param != null && param.length() > 0) {
							value = "false";
						} else {
							value = "true";
						}
					}else {
						value = "true";
					}
				}	
			}
			ValueValidator.validateValue(value);
			// The splice removes isNull( through its closing parenthesis, and the search restarts
			// from the beginning.
			str = str.substring(0, beginIndex)+value+str.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = str.indexOf(methodName + "(");
		}
		return str;
	}


	/**
	 * Rewrites target expressions by replacing built-in function calls with their computed values.
	 */

	
	public static class Chn_Name_value {
		/**
		 * One multiplier unit for ChnStringToNumber: its character text, its numeric value, and
		 * whether it closes a section.
		 */
		String name;
		BigInteger value;
		/**
		 * True for the section units 10^4, 10^8 and 10^12, which multiply the whole pending
		 * section and add it to the result; false for 10, 100 and 1000, which only scale the
		 * pending digit.
		 */
		Boolean secUnit;
		public Chn_Name_value(String name, BigInteger value, Boolean secUnit) {
			this.name = name;
			this.value = value;
			this.secUnit = secUnit;
		}
	}

		/**
		 * Multiplier units in ascending value: three within-section units for 10, 100 and 1000,
		 * and three section units for 10^4, 10^8 and 10^12. ChnUnitToValue returns an index into
		 * this array.
		 */
		static Chn_Name_value[] chnNameValue = { new Chn_Name_value("拾",
				BigInteger.valueOf(10L), false), new Chn_Name_value("佰",
						BigInteger.valueOf(100L), false),
				new Chn_Name_value("仟", BigInteger.valueOf(1000L), false),
				new Chn_Name_value("万", BigInteger.valueOf(10000L), true),
				new Chn_Name_value("亿", BigInteger.valueOf(100000000L), true),
				new Chn_Name_value("万亿", new BigInteger("1000000000000"), true)};


		/**
		 * Mirror of isNull. A plain argument gives true unless it is empty, the text null or two
		 * single quotes, so an unresolved reference substituted by getVarValue gives false.
		 */
		private String isNotNull(String text, String keyName, DataObject subFormObj) throws FormulaConvertException {
			String methodName = "isNotNull";
			int beginIndex = text.indexOf(methodName + "(");
			String value = null;
			while(beginIndex>=0){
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
								if (pro == null)
									throw new FormulaConvertException();
								Object obj = subFormObj.get(parts[1]);
								// A field counts as present when its value is non-null, non-blank
								// after trimming, and not two single quotes.
								if (obj != null && obj.toString().trim().length() > 0 && (!"''".equals(obj))) {
									value = "true";
								}
								else
									value = "false";
							}
						}
					}
					else {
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
		 * Replaces each include(a,b) with true when the second part occurs in the first argument's
		 * value. The argument text is split at commas and must have exactly two parts. A bracketed
		 * first part with a dot reads a String property of obj named after the dot. The result is
		 * inserted between two spaces.
		 */
		private String include(String text, DataObject obj) throws FormulaConvertException{
			String methodName = "include";
			int beginIndex = text.indexOf(methodName+"(");
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex).indexOf(")");
				boolean result = false;
				if(endIndex>=0){
					String param = text.substring(beginIndex+methodName.length()+1, beginIndex+endIndex);
					param = param.trim();
					// A value containing a comma splits into more than two parts and so gives
					// false.
					String[] params = param.split("\\,");
					
					if(params.length!=2)
						result = false;
					else{
						param = params[0];
						String strValue = params[1];		//strValue = "'xxx'" || "[table1.xxx]"
						
						// The default value of the first argument is its text minus its first and
						// last characters, such as a quoted literal without its quotes.
						String paramValue = param.substring(1, param.length()-1);
						if ((param.indexOf("[")==0) && (param.endsWith("]")) && (param.contains("."))) {
							//		e.g.
							//		include([t_table1.cusername],'male')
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
						
						if(paramValue!=null && paramValue.indexOf(strValue)>=0)
							result = true;
					}
					// Spaces on both sides keep the inserted word apart from neighbouring
					// operators.
					text = text.substring(0, beginIndex) + " " +result + " " + text.substring(beginIndex + endIndex + 1);
				}
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Opposite of include: true when the second part does not occur in the first argument's
		 * value, and false when it does, when the value is null, or when there are not exactly two
		 * parts.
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
		 * Replaces each getNextSeqNo('name') with the next sequence ID for that name from the
		 * execution service.
		 */
		private String getSeqId(String text) {
			String methodName = "getNextSeqNo";
			int beginIndex = text.indexOf(methodName+"(");
			String value = null;
			while(beginIndex>=0){
				int endIndex = text.substring(beginIndex+methodName.length()+1).indexOf(")");
				
				// The substring drops the first and last characters inside the parentheses, which
				// for a quoted name are the quotes, so getNextSeqNo('inv') yields inv.
				String param = text.substring(beginIndex+methodName.length()+2, beginIndex + methodName.length() + 1 + endIndex - 1);
				param = param.trim();
				if (param.startsWith("'")) {
					param = param.substring(1);
				}
				if (param.endsWith("'")) {
					param = param.substring(0, param.length()-1);
				}
				// Each call found in the text makes its own request to getNextSeqId.
				value = MFormContext.getExecutionService().getNextSeqId(param);

				text = text.substring(0, beginIndex)+ value +text.substring(beginIndex+methodName.length()+1+endIndex+1);
				beginIndex = text.indexOf(methodName+"(");
			}
			return text;
		}

		/**
		 * Replaces each getConvertToUpNum(x) with the Chinese numeral text that NumberToChn
		 * produces for x; a non-empty plain argument is converted directly.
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
		 * Replaces each getConvertToLowNum(x) with the digit string that ChnStringToNumber reads
		 * from Chinese numeral text.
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
		 * Replaces each call found by methodName with the money text from NumToMoney; a sub-form
		 * field is converted from its toString value.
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
		 * Converts a decimal string into Chinese numeral text: the integer part through
		 * BigInteger, in four-digit sections from the right, and the fraction digit by digit after
		 * the decimal marker. Any failure returns the input unchanged, and 0 gives CHN_NUMBER[0]
		 * alone.
		 */
		public static String NumberToChn(String number) {
			String head = null;
			String end = null;
			try {
				if (number.contains(".")) {
					head = number.substring(0, number.indexOf("."));
					end = number.substring(number.indexOf(".")+1, number.length());
					// Fraction digits are mapped one for one, with no units: 05 becomes
					// CHN_NUMBER[0] followed by CHN_NUMBER[5].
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
				if (tempNumber.compareTo(new BigInteger("0")) == 0)
					returnStr.insert(0, CHN_NUMBER[0]);
				while (tempNumber.compareTo(new BigInteger("0")) == 1) {
					// mod 10000 takes the lowest remaining four-digit section: for 10005 the first
					// pass sees 5 and the second sees 1.
					int section = Integer.parseInt(tempNumber.mod(new BigInteger("10000")).toString());
					
					// the lower section had fewer than four digits, so a single '零' separates it
					if (needZero) {
						// For 10005, the section 5 was built first with needZero true, so a zero
						// goes before it and the result reads CHN_NUMBER[1], CHN_UNIT_SECTION[1],
						// CHN_NUMBER[0], CHN_NUMBER[5].
						returnStr.insert(0, CHN_NUMBER[0]);
					}
					String sectionToChn = SectionNumToChn(section);
					// A non-zero section gets the suffix for its position; an all-zero section
					// adds nothing, so 10^8 becomes CHN_NUMBER[1] followed by CHN_UNIT_SECTION[2]
					// only.
					sectionToChn += section != 0 ? CHN_UNIT_SECTION[pos]
							: CHN_UNIT_SECTION[0];
					returnStr.insert(0, sectionToChn);
					
					needZero = (section < 1000) && (section > 0);
					// Integer division drops the section just handled, and pos moves on to the
					// next suffix.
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
		 * Converts 0 to 9999 into numeral text, reading digits from the right. A non-zero digit is
		 * written with its position unit from CHN_UNIT, and a zero is written once, only when the
		 * digit to its right was non-zero. Trailing zeros and runs of zeros therefore collapse:
		 * 1050 gives CHN_NUMBER[1] CHN_UNIT[3] CHN_NUMBER[0] CHN_NUMBER[5] CHN_UNIT[1]. Zero gives
		 * an empty string.
		 */
		public static String SectionNumToChn(int section) {
			StringBuffer returnStr = new StringBuffer();
			int unitPos = 0;
			Boolean zero = true;
			while (section > 0) {
				int v = section % 10;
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

		/**
		 * Index of the numeral character, which equals its digit value, or -1 when the text is not
		 * a numeral.
		 */
		public static int ChnNumToValue(String text) {
			for (int i = 0; i < CHN_NUMBER.length; i++) {
				if (text.equals(CHN_NUMBER[i]))
					return i;
			}
			return -1;
		}

		/**
		 * Index into chnNameValue, or -1; ChnStringToNumber uses the index directly, so -1 ends in
		 * the catch there.
		 */
		public static int ChnUnitToValue(String text) {
			for (int i = 0; i < chnNameValue.length; i++) {
				if (text.equals(chnNameValue[i].name))
					return i;
			}
			return -1;
		}

		/**
		 * Parses Chinese numeral text back into a decimal string. A numeral sets the pending
		 * digit, a within-section unit multiplies it into the running section, and a section unit
		 * multiplies section plus pending digit and adds it to the result. Numeral 3, 仟, numeral
		 * 5, 佰 gives 3500; numeral 2, 万, numeral 3 adds 20000 at 万 and returns 20003.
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
				// Fraction digits after the decimal marker are mapped back one for one and
				// appended after a dot.
				if (text1.contains("点")) {
					head = text1.substring(0, text1.indexOf("点"));
					end = text1.substring(text1.indexOf("点")+1, text1.length());
					for (int i = 0; i < 10; i++) {
						end = end.replace(CHN_NUMBER[i], ""+i);
					}
				}
				else
					head = text1;
				while (pos < head.length()) {
					int num = ChnNumToValue(head.substring(pos, pos + 1));
					if (num >= 0) {
						number = BigInteger.valueOf(num);
						if (++pos < head.length())
							continue;
						else {
							// A numeral that ends the text is added to the section, and the
							// section is added to the result.
							section = section.add(number);
							returnNumber = returnNumber
									.add(new BigInteger(String.valueOf(section)));
							break;
						}
					}
					
					int chnNameValueIndex = 0;
					if ("万".equals(head.substring(pos, pos+1))) {
						// deal with the '万亿'
						if (head.length() >= (pos+2)
								&& "亿".equals(head.substring(pos+1, pos+2))) {
							// A 万 directly followed by 亿 is looked up as the single 10^12 unit
							// instead of 10^4.
							chnNameValueIndex = ChnUnitToValue("万亿");
						}
						else
							chnNameValueIndex = ChnUnitToValue(head.substring(
									pos, pos + 1));
					}
					else
						chnNameValueIndex = ChnUnitToValue(head.substring(
							pos, pos + 1));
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
					// A unit at the end of the text flushes the current section into the result.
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
	     * Formats a decimal amount as Chinese money text: the integer part as numerals with
	     * position and group units, then 元 and the jiao and fen digits. The amount is multiplied
	     * by 100 and truncated, so digits past the second decimal are dropped and 1.239 is read as
	     * 1.23.
	     */
	    public static String NumToMoney(String number) {
	    	if ("0".equals(number))
	    		return "零元整";
	    	try {
		        if (number != null && number.length() > 0) {
		        	BigDecimal bigDecimal = new BigDecimal(number);
		        	bigDecimal = bigDecimal.multiply(new BigDecimal(100));
		            // 1234567.66
		        	String strVal = String.valueOf(bigDecimal.toBigInteger());	//123456766
		             
		            // head holds every digit but the last two and end holds the last two, the jiao
		            // and fen digits: 1405 from 14.05 gives head 14 and end 05.
		            String head = strVal.substring(0, strVal.length()-2);	//1234567
		            String end = strVal.substring(strVal.length()-2);		//66
		            
		            String endMoney = "";
		            String headMoney = "";
		            String middleMoney = "";
		            // A whole amount ends with 元整 and has no jiao or fen part.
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
		                
		                // The fen digit is written only when non-zero, so 14.50 ends with the jiao
		                // digit, 角 and 整.
		                if (!end.substring(1, 2).equals("0")) {
		                    endMoney = endMoney + CHN_NUMBER[Integer.valueOf(end.substring(1, 2))] + "分";
		                } 
		            }
		            char[] chars = head.toCharArray();
		            Map<String, Boolean> map = new HashMap<String, Boolean>();
		            boolean zeroKeepFlag = false;
		            int vidxtemp = 0;
		            for (int i = 0; i < chars.length; i++) {
		                // idx is the digit's position within its four-digit group and vidx the
		                // group number counted from the right; for head 14, the 1 has idx 1, the 4
		                // has idx 0, and both are in group 0.
		                int idx = (chars.length - 1 - i) % 4;
		                int vidx = (chars.length - 1 - i) / 4;
		                String s = CHN_NUMBER[Integer.valueOf(String.valueOf(chars[i]))];
		 
		                // A digit whose character is not 零 is written with its position unit and
		                // its group suffix.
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
		                // At a group change or at the last digit, every copy of that group's
		                // suffix written so far is removed and one copy is appended.
		                if (vidxtemp != vidx || i == chars.length - 1) {
		                	headMoney = headMoney.replaceAll(CHN_UNIT_SECTION[vidx], "");
		                	headMoney = headMoney + CHN_UNIT_SECTION[vidx];
		                }
		                // When a 零 has been kept and this digit closes a group, every 零 written so
		                // far is removed.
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

		/**
		 * Replaces occurrences of getCurActId with the request parameter adid, which is read once
		 * through MFormContext.getParameter before the loop.
		 */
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


	/**
	 * 表单触发计算类
	 *         实现对包含biz功能函数公式的支持
	 */

	
	/**
	 * 解析differTimeBiz函数表达式段
	 */
private String getDifferTimeBiz(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{
		// Replaces each differTimeBiz(a, b) with the working time between the two moments from the
		// execution service's calendar service, in 8-hour days with five decimals. Arguments
		// resolve as in getDifferTime and keep their times of day. A later b gives a leading
		// minus, equal moments give 0.00000, and a missing value gives an empty string.
		String method = "differTimeBiz";
		int pos = formula.indexOf(method+"(");
		while(pos>=0){
			Long value1 = null;
			Long value2 = null;
			String valueStr1 = "";
			String valueStr2 = "";
			// dotPos is the comma offset after the opening parenthesis, and bracePos is the
			// closing-parenthesis offset measured from the comma.
			int dotPos = formula.substring(pos+method.length()+1).indexOf(",");
			if(dotPos>=0){
				valueStr1 = formula.substring(pos+method.length()+1,pos+method.length()+1+dotPos);
				valueStr1 = valueStr1.trim();
				int bracePos = formula.substring(pos+method.length()+1+dotPos).indexOf(")");
				if(bracePos>=0){
					valueStr2 = formula.substring(pos+method.length()+1+dotPos+1,pos+method.length()+1+dotPos+bracePos);
					valueStr2 = valueStr2.trim();
					//第一个参数
					if(keyName!= null && subFormObj != null && valueStr1.indexOf("[")==0 && valueStr1.endsWith("]") &&valueStr1.contains(".")){
						//明细表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						String[] strs =valueStr1.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							Calendar calendar = Calendar.getInstance();
							if(fieldVal!=null){
								calendar.setTime(fieldVal);
								value1 = calendar.getTime().getTime();
							}
						}
					}else if(valueStr1.indexOf("[")==0 && valueStr1.endsWith("]")){
						//主表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr1.equals(str)){
								isContains = true;
								break;
							}
						}
						// Only names listed by Formula.getDateValList produce a value; any other
						// bracketed name leaves value1 null.
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr1.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
										    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						  //获取转换后的值
						    value1 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr1.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date date = df.parse(valueStr1);
								value1 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					if(keyName!= null && subFormObj != null && valueStr2.indexOf("[")==0 && valueStr2.endsWith("]") &&valueStr2.contains(".")){
						//明细表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						String[] strs =valueStr2.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							Calendar calendar = Calendar.getInstance();
							if(fieldVal!=null){
								calendar.setTime(fieldVal);
								value2 = calendar.getTime().getTime();
							}
						}
					}else if(valueStr2.indexOf("[")==0 && valueStr2.endsWith("]")){
						//主表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr2.equals(str)){
								isContains = true;
								break;
							}
						}
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr2.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						  //获取转换后的值
						    value2 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr2.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date date = df.parse(valueStr2);
								value2 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					
					//返回结果
					ValueValidator.validateValue(value1,value2);
					String result = "";
					if(value1!=null && value2!=null){
						if(value1>value2){
							//计算第一个参数减去第二个参数得到的结果值
							MFExecutionService mfExecutionService = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
							//返回通过计算得到的时间间隔差值，单位为分钟
							String calendarId = "calendar";
							// The calendar service always receives the earlier moment first, with
							// the fixed calendar ID calendar; 600 working minutes become 1.25000
							// through getTimeFormatBiz.
							long timeDuration = mfExecutionService.getCalendarService().getWorkTimeDuration(calendarId, new Timestamp(value2), new Timestamp(value1));
							result = getTimeFormatBiz((int)timeDuration);
						}else if(value1<value2){
							//计算第二个参数减去第一个参数得到的结果值
							MFExecutionService mfExecutionService = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
							//返回通过计算得到的时间间隔差值，单位为分钟
							String calendarId = "calendar";
							long timeDuration = mfExecutionService.getCalendarService().getWorkTimeDuration(calendarId, new Timestamp(value1), new Timestamp(value2));
							// With the order reversed, the duration from a to b is computed in the
							// same way and negated in the text.
							result = "-"+getTimeFormatBiz((int)timeDuration);
						}else if(value2.longValue()==value1.longValue()){
							long timeDuration = 0;
							result = getTimeFormatBiz((int)timeDuration);
						}
					}
					StringBuffer bfr = new StringBuffer(formula.substring(0, pos));
					bfr.append(result);
					// The resumed offset pos + method length + dotPos + bracePos + 2 is one past
					// the closing parenthesis: one for the opening parenthesis after the name and
					// one to pass the closing one.
					bfr.append(formula.substring(pos+method.length()+dotPos+bracePos+2));
					formula = bfr.toString();
				}
			}
			ValueValidator.validateValue(value1,value2);
			pos = formula.indexOf(method+"(");
		}
		return formula;
	}
	
	/**
	 * 解析differDateBiz函数表达式段
	 * 
	 * @param formula
	 * @throws FormulaConvertException
	 */
	private String getDifferDateBiz(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{
		// Replaces each differDateBiz(a, b) with the working days from b to a reported by the
		// calendar service's getWorkDayDuration, written as a double such as 3.0. Date variables
		// and the second argument's field are set to 10:00:00 first. Literals are read with their
		// quotes stripped and date-only text completed with 00:00:00, and missing values give 0.0.
		String method = "differDateBiz";
		int pos = formula.indexOf(method+"(");
		while(pos>=0){
			Long value1 = null;
			Long value2 = null;
			String valueStr1 = "";
			String valueStr2 = "";
			int dotPos = formula.substring(pos+method.length()+1).indexOf(",");
			if(dotPos>=0){
				valueStr1 = formula.substring(pos+method.length()+1,pos+method.length()+1+dotPos);
				valueStr1 = valueStr1.trim();
				int bracePos = formula.substring(pos+method.length()+1+dotPos).indexOf(")");
				if(bracePos>=0){
					valueStr2 = formula.substring(pos+method.length()+1+dotPos+1,pos+method.length()+1+dotPos+bracePos);
					valueStr2 = valueStr2.trim();
					//第一个参数
					if(keyName!= null && subFormObj != null && valueStr1.indexOf("[")==0 && valueStr1.endsWith("]") &&valueStr1.contains(".")){
						//明细表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						String[] strs =valueStr1.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							if(fieldVal!=null){
								// The first argument's field keeps its stored time of day; only
								// the second argument's field is moved to 10:00.
								value1 = fieldVal.getTime();
							}
						}
					}else if(valueStr1.indexOf("[")==0 && valueStr1.endsWith("]")){
						//主表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr1.equals(str)){
								isContains = true;
								break;
							}
						}
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr1.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //将时间调整到10点
						    calendar.set(Calendar.HOUR_OF_DAY, 10);
						    calendar.set(Calendar.MINUTE, 0);
						    calendar.set(Calendar.SECOND, 0);
						    
						  //获取转换后的值
						    value1 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr1.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							//去除最外层的单引号
							valueStr1 = valueStr1.trim();
							if(valueStr1.startsWith("'")){
								valueStr1 = valueStr1.substring(1);
							}
							if(valueStr1.endsWith("'")){
								valueStr1 = valueStr1.substring(0,valueStr1.length()-1);
							}
							if(valueStr1.length()==10){
								valueStr1 += " 00:00:00";
							}
							try {
								Date date = df.parse(valueStr1);
								value1 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					if(keyName!= null && subFormObj != null && valueStr2.indexOf("[")==0 && valueStr2.endsWith("]") &&valueStr2.contains(".")){
						//明细表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						String[] strs =valueStr2.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							if(fieldVal!=null){
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(fieldVal);
								
								//将时间调整到10点
								calendar.set(Calendar.HOUR_OF_DAY, 10);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								value2 = calendar.getTime().getTime();
							}
						}
					}else if(valueStr2.indexOf("[")==0 && valueStr2.endsWith("]")){
						//主表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr2.equals(str)){
								isContains = true;
								break;
							}
						}
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr2.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.JANUARY);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						    	calendar.set(Calendar.DAY_OF_MONTH, 31);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //将时间调整到10点
						    calendar.set(Calendar.HOUR_OF_DAY, 10);
						    calendar.set(Calendar.MINUTE, 0);
						    calendar.set(Calendar.SECOND, 0);
						    
						  //获取转换后的值
						    value2 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr2.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							//去除最外层的单引号
							valueStr2 = valueStr2.trim();
							if(valueStr2.startsWith("'")){
								valueStr2 = valueStr2.substring(1);
							}
							if(valueStr2.endsWith("'")){
								valueStr2 = valueStr2.substring(0,valueStr2.length()-1);
							}
							if(valueStr2.length()==10){
								valueStr2 += " 00:00:00";
							}
							try {
								Date date = df.parse(valueStr2);
								value2 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					
					//返回结果
					ValueValidator.validateValue(value1,value2);
					// The execution service is read from the session attribute ExecutionService on
					// every call, whether or not both values resolved.
					MFExecutionService mfExecutionService = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
					String calendarId = "calendar";
					long duration = 0;
					double result = 0;
					if(value1!=null && value2!=null){
						// The arguments go to getWorkDayDuration in the order b then a, using the
						// fixed calendar ID calendar.
						duration = mfExecutionService.getCalendarService().getWorkDayDuration(calendarId, new Timestamp(value2), new Timestamp(value1));
						result = duration;
					}
					StringBuffer bfr = new StringBuffer(formula.substring(0, pos));
					bfr.append(result);
					// The resumed offset is one past the closing parenthesis, as in
					// getDifferTimeBiz.
					bfr.append(formula.substring(pos+method.length()+dotPos+bracePos+2));
					formula = bfr.toString();
				}
			}
			ValueValidator.validateValue(value1,value2);
			pos = formula.indexOf(method+"(");
		}
		return formula;
	}



	/**
	 * Substitutes #{var.prop} tokens for every form variable of the current form model whose
	 * request-map entry is a DataObject. String properties become the value escaped by
	 * escapeLiteral and single-quoted; Date properties become the value formatted yyyy-MM-dd
	 * HH:mm:ss and quoted. A null gives an empty quoted string, and other property types are left
	 * untouched.
	 */
	public String convertDateFormatAndStr(String expression) {
		DataObject mainObj = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		// 1)获取主表Id,和子表ID,获取前台传递的数据
		List<FormVariable> formVars = formModel.getFormVariables();

		for (FormVariable variable : formVars) {
			Object formVarObj = context.getExternalContext().getRequestMap()
					.get(variable.getId());

			// Variables whose request entry is missing or is not a DataObject contribute no
			// replacements.
			if (formVarObj != null && formVarObj instanceof DataObject) {
				mainObj = (DataObject) formVarObj;

				List properties = mainObj.getType().getProperties();
				String replaceStr = "";// #{formVariable.filed}
				for (Iterator it = properties.iterator(); it.hasNext();) {
					Property property = (Property) it.next();
					replaceStr = "#{" + variable.getId() + "."
							+ property.getName() + "}";

					// Type names are compared against the SDO names String and Date, not Java
					// class names.
					if ("String".equals(property.getType().getName())) {
						if (expression.contains(replaceStr)) {
							int beginIndex = expression.indexOf(replaceStr);
							int length = replaceStr.length();
							// 把字段替换成真实值
							String values = mainObj.getString(property
									.getName());
							if (values == null) {
								values = "";
							}
							values = escapeLiteral(values);
							expression = expression.substring(0, beginIndex)
									+ "'" + values + "'"
									+ expression.substring(length + beginIndex);
							// The first occurrence is replaced above; any others lie after the
							// quoted value, so their index is above 0 and this loop replaces all
							// of them.
							while (expression.indexOf(replaceStr) > 0) {
								beginIndex = expression.indexOf(replaceStr);
								expression = expression.substring(0,
										beginIndex)
										+ "'"
										+ values
										+ "'"
										+ expression.substring(length
												+ beginIndex);
							}
						}
					} else if ("Date".equals(property.getType().getName())) {
						if (expression.contains(replaceStr)) {
							int beginIndex = expression.indexOf(replaceStr);
							int length = replaceStr.length();
							// 把字段替换成真实值
							String values = "";
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							// A null date leaves values empty, so the token becomes two single
							// quotes.
							if (mainObj.getDate(property.getName()) != null) {
								values = format.format(mainObj.getDate(property
										.getName()));
							}

							expression = expression.substring(0, beginIndex)
									+ "'" + values + "'"
									+ expression.substring(length + beginIndex);

							while (expression.indexOf(replaceStr) > 0) {
								beginIndex = expression.indexOf(replaceStr);
								expression = expression.substring(0,
										beginIndex)
										+ "'"
										+ values
										+ "'"
										+ expression.substring(length
												+ beginIndex);
							}
						}
					}
				}
			}
		}
		return expression;
	}

	// 将表达式中的字符串字段引用替换为带单引号的真实值
	public String convertStringValue(String expression) {
		DataObject mainObj = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		// 1)获取主表Id,和子表ID,获取前台传递的数据
		List<FormVariable> formVars = formModel.getFormVariables();

		for (FormVariable variable : formVars) {
			Object formVarObj = context.getExternalContext().getRequestMap()
					.get(variable.getId());

			if (formVarObj != null && formVarObj instanceof DataObject) {
				mainObj = (DataObject) formVarObj;

				List properties = mainObj.getType().getProperties();
				String replaceStr = "";// #{formVariable.filed}
				for (Iterator it = properties.iterator(); it.hasNext();) {
					Property property = (Property) it.next();
					replaceStr = "#{" + variable.getId() + "."
							+ property.getName() + "}";

					if ("String".equals(property.getType().getName())) {
						if (expression.contains(replaceStr)) {
							int beginIndex = expression.indexOf(replaceStr);
							int length = replaceStr.length();
							// 把字段替换成真实值
							String values = mainObj.getString(property
									.getName());
							if (values == null) {
								values = "";
							}
							values = escapeLiteral(values);
							expression = expression.substring(0, beginIndex)
									+ "'" + values + "'"
									+ expression.substring(length + beginIndex);

							while (expression.indexOf(replaceStr) > 0) {
								beginIndex = expression.indexOf(replaceStr);
								expression = expression.substring(0,
										beginIndex)
										+ "'"
										+ values
										+ "'"
										+ expression.substring(length
												+ beginIndex);
							}
						}
					}
				}
			}
		}

		return expression;
	}

	// 转义单引号字符串中的反斜杠和单引号
	private static String escapeLiteral(String value) {
		// Prefixes each backslash and single quote with a backslash, so a\b becomes a\\b and it's
		// becomes it\'s; every other character is copied unchanged.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 根据分钟数计算天数,保留5位小数,一天按24小时,1小时60分钟计算
	 * 
	 * @param minutes
	 * @return
	 */

	public String getTimeFormat(int minutes) {

		// Divides minutes by 1440 and rounds half up to five decimals: 90 gives 0.06250 and 1440
		// gives 1.00000.
		String days = "";
		double value = minutes / 1440.0;
		BigDecimal b = new BigDecimal(value);
		BigDecimal result2Value = b.setScale(5, BigDecimal.ROUND_HALF_UP);
		days = result2Value.toString();
		return days;
	}

	// 按工作日计算天数,一个工作日按8小时计算
	public String getTimeFormatBiz(int minutes) {
		// Working-day variant with 480 minutes per day: 600 gives 1.25000 and 240 gives 0.50000.
		String days = "";
		double value = minutes / (8 * 60.0);
		BigDecimal b = new BigDecimal(value);
		BigDecimal result2Value = b.setScale(5, BigDecimal.ROUND_HALF_UP);
		days = result2Value.toString();
		return days;
	}

	/**
	 * Decides a condition string. Null or blank counts as true, true and false in any letter case
	 * are read directly, and anything else is evaluated by a new JEXL engine with an empty
	 * context. A non-Boolean result or any exception gives false.
	 */
	public static boolean getFlag(String conditionstr) {
		try {
			if (conditionstr == null || conditionstr.trim().length() == 0) {
				return true;
			}
			String condition = conditionstr;
			if ("true".equalsIgnoreCase(condition)) {
				return true;
			}
			if ("false".equalsIgnoreCase(condition)) {
				return false;
			}
			JexlContext jc = new MapContext();
			JexlEngine jexl = new JexlBuilder().create();
			JexlExpression e = jexl.createExpression(condition);
			Object result = e.evaluate(jc);
			if (result == null || !(result instanceof Boolean)) {
				return false;
			}
			return (Boolean) result;
		} catch (Exception e) {
			return false;
		}

	}

	// 解析并执行ifAnyRow
	public String anyRow(String expression, String mainVar, DataObject mainObj)
			throws Exception {
		// Replaces each ifAnyRow(condition) with true when the condition holds for at least one
		// row of the sub-form named by the first [sub.field] in it, and false otherwise. The
		// condition is wrapped in $[...]$ and passed with each row through getConditionResult; the
		// first true row ends the loop. A missing or empty row list leaves the call in the text.
		String methodName = "ifAnyRow";
		// ifAnyRow(条件表达式)
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			// beginIndex now points at the first character of the condition.
			beginIndex = beginIndex + methodName.length() + 1;

			String lastStr = expression.substring(beginIndex);
			int endIndex = lastStr.indexOf(")");
			// abs()中间如果有()括号,那endIndex就不对了
			int preIndex = lastStr.indexOf("(");
			while (preIndex >= 0 && (preIndex < endIndex)) {
				lastStr = lastStr.substring(0, preIndex) + "_"
						+ lastStr.substring(preIndex + 1);
				lastStr = lastStr.substring(0, endIndex) + "_"
						+ lastStr.substring(endIndex + 1);
				preIndex = lastStr.indexOf("(");
				endIndex = lastStr.indexOf(")");
			}
			endIndex = beginIndex + endIndex;
			// An empty condition, or a call with no closing parenthesis, stops the whole pass,
			// leaving this call and any later ones unreplaced.
			if (endIndex <= beginIndex) {
				break;
			}
			String conditionStr = expression.substring(beginIndex, endIndex);
			// 截取条件表达式中的字段主键,用于获取子表名称
			conditionStr = conditionStr.trim();
			// The first bracketed reference names the sub-form whose rows are tested, so it must
			// have the form [sub.field].
			int colBegin = conditionStr.indexOf("[");
			String fieldStr = conditionStr.substring(colBegin,
					conditionStr.indexOf("]") + 1);
			fieldStr = fieldStr.trim();
			// 此处校验表达式合法性,
			if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]")
					&& fieldStr.contains(".")) {
				fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
				String[] strs = fieldStr.split("\\.");
				if (strs.length == 2) {
					String keyName = strs[0];
					conditionStr = "$[" + conditionStr + "]$";

					List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
							.getRequest().getAttribute(keyName);
					if (subFormList != null && subFormList.size() > 0) {
						// 循环判断是否有一条满足该条件
						boolean flag = false;
						String conditionVal = null;
						boolean rowFlag = false;
						for (DataObject subFormObj : subFormList) {
							// 获取条件表达式执行结果
							conditionVal = getConditionResult(conditionStr,
									keyName, subFormObj, mainVar, mainObj);
							rowFlag = false;

							if (conditionVal == null) {
								rowFlag = false;
							}
							if ("true".equals(conditionVal.trim())) {
								rowFlag = true;
							} else if ("false".equals(conditionVal.trim())) {
								rowFlag = false;
							} else {
								// 执行表达式result
								rowFlag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
							}
							if (rowFlag) {
								flag = true;
								break;
							}
						}
						// The replaced span starts at ifAnyRow itself, methodName.length() + 1
						// before the condition, and ends one past the closing parenthesis.
						expression = expression.substring(0, beginIndex
										- methodName.length() - 1)
								+ flag
								+ expression.substring(endIndex + 1);

					}
				}
			}
			// beginIndex - methodName.length() equals the call's start plus one, so an unreplaced
			// call is passed over on the next search.
			beginIndex = expression.indexOf(methodName + "(", beginIndex - methodName.length());
		}
		return expression;
	}

	private String allRow(String expression, String mainVar, DataObject mainObj)
			throws Exception {
		// Same parsing as anyRow, for ifAllRow(condition), but the result is true only when every
		// row's condition holds. The first false row stops the loop and gives false, and a
		// non-Boolean JEXL result counts as false.
		String methodName = "ifAllRow";
		// ifAllRow(条件表达式)
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			beginIndex = beginIndex + methodName.length() + 1;

			String lastStr = expression.substring(beginIndex);
			int endIndex = lastStr.indexOf(")");
			// abs()中间如果有()括号,那endIndex就不对了
			int preIndex = lastStr.indexOf("(");
			while (preIndex >= 0 && (preIndex < endIndex)) {
				lastStr = lastStr.substring(0, preIndex) + "_"
						+ lastStr.substring(preIndex + 1);
				lastStr = lastStr.substring(0, endIndex) + "_"
						+ lastStr.substring(endIndex + 1);
				preIndex = lastStr.indexOf("(");
				endIndex = lastStr.indexOf(")");
			}
			endIndex = lastStr.indexOf(")");
			int endIndex2 = beginIndex + endIndex;
			if (endIndex2 <= beginIndex) {
				break;
			}
			String conditionStr = expression.substring(beginIndex, endIndex2);
			// 截取条件表达式中的字段主键,用于获取子表名称
			conditionStr = conditionStr.trim();
			int colBegin = conditionStr.indexOf("[");
			String fieldStr = conditionStr.substring(colBegin,
					conditionStr.indexOf("]") + 1);

			fieldStr = fieldStr.trim();
			// 此处校验表达式合法性,
			if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]")
					&& fieldStr.contains(".")) {
				fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
				String[] strs = fieldStr.split("\\.");
				if (strs.length == 2) {
					String keyName = strs[0];
					conditionStr = "$[" + conditionStr + "]$";

					List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
							.getRequest().getAttribute(keyName);
					if (subFormList != null && subFormList.size() > 0) {

						// 循环判断是否所有行都符合条件
						boolean flag = false;
						String conditionVal = null;
						boolean rowFlag = false;
						for (DataObject subFormObj : subFormList) {
							// 获取条件表达式执行结果
							conditionVal = getConditionResult(conditionStr,
									keyName, subFormObj, mainVar, mainObj);
							rowFlag = false;

							if (conditionVal == null) {
								rowFlag = false;
							}
							if ("true".equals(conditionVal.trim())) {
								rowFlag = true;
							} else if ("false".equals(conditionVal.trim())) {
								rowFlag = false;
							} else {
								// 执行表达式result
								JexlContext jc = new MapContext();
								JexlEngine jexl = new JexlBuilder().create();
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object evalResult = e.evaluate(jc);
								if (evalResult != null
										&& evalResult instanceof Boolean) {
									rowFlag = (Boolean) evalResult;
								} else {
									rowFlag = false;
								}
							}
							if (!rowFlag) {
								flag = false;
								break;
							}
							flag = true;

						}
						// The replaced span runs from ifAllRow itself to one past the parenthesis
						// found at endIndex2.
						expression = expression.substring(0, beginIndex
										- methodName.length() - 1) + flag
								+ expression.substring(endIndex2 + 1);
					}
				}
			}
			beginIndex = expression.indexOf(methodName + "(", beginIndex - methodName.length());
		}
		return expression;
	}

	// 存在满足条件的记录
	public String exists(String expression, String mainVar, DataObject mainObj)
			throws Exception {
		// Replaces each exists(sub, $[condition]$) with true when any row of the sub-form list
		// named by the first argument satisfies the condition. Unlike sumif, the sub-form is given
		// as a bare ID and $[ may follow the comma after other characters; rows undecided by a
		// literal true or false are evaluated by a fresh JEXL engine.
		String methodName = "exists";
		boolean result = false;
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			// 找出子表变量名
			int separatorIndex = expression.substring(
					beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				// The first argument is the request attribute name under which the rows are
				// stored; it is trimmed before use.
				String subVarId = expression
						.substring(beginIndex + methodName.length() + 1,
								beginIndex + methodName.length()
										+ separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();
				// Measured from the comma, so conditionBegin >= 1 only requires $[ to appear
				// somewhere after it.
				int conditionBegin = expression.substring(
						beginIndex + methodName.length() + separatorIndex + 1)
						.indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = expression.substring(beginIndex
							+ methodName.length() + separatorIndex
							+ conditionBegin + 1, expression.indexOf("]$", beginIndex
							+ methodName.length() + separatorIndex + conditionBegin + 1) + 2);
					conditionStr = conditionStr.trim();
					int endIndex = expression.substring(
							beginIndex + methodName.length() + separatorIndex
									+ conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(keyName);

						// With a missing or empty list the call stays in the text and the search
						// moves on from beginIndex + 1.
						result = false;
						if (subFormList != null && subFormList.size() > 0) {
							String conditionVal = null;
							Boolean flag = null;
							// 循环判断是否存在满足条件的记录
							for (DataObject subFormObj : subFormList) {
								// 获取条件表达式执行结果
								conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj,
										mainVar, mainObj);

								// A literal true ends the loop; a literal false moves on to the
								// next row without a JEXL evaluation.
								if ("true".equals(conditionVal)) {
									result = true;
									break;
								} else if ("false".equals(conditionVal)) {
									result = false;
									continue;
								}
								// 执行表达式result
								JexlContext jc = new MapContext();
								JexlEngine jexl = new JexlBuilder().create();
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object evalResult = e.evaluate(jc);
								if (evalResult != null
										&& evalResult instanceof Boolean) {
									result = (Boolean) evalResult;
								} else {
									result = false;
								}

								if (result) {
									break;
								}
							}
							expression = expression.substring(0, beginIndex)
									+ result
									+ expression
											.substring(beginIndex
													+ methodName.length() + 1
													+ separatorIndex
													+ conditionStr.length()
													+ endIndex + 1);

						}
					}
				}
			}

			beginIndex = expression.indexOf(methodName + "(", beginIndex + 1);
		}
		return expression;
	}

	/**
	 * 所有记录都满足条件
	 * 
	 * @param expression
	 * @param mainVar
	 * @param mainObj
	 * @return
	 * @throws Exception
	 */
	public String existsAll(String expression, String mainVar,
			DataObject mainObj) throws Exception {
		// Like exists, but true only when no row fails the condition: a literal false or a
		// non-true JEXL result ends the loop with false, and rows that all pass leave it true.
		String methodName = "existsAll";
		boolean result = false;
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			// 找出子表变量名
			int separatorIndex = expression.substring(
					beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = expression
						.substring(beginIndex + methodName.length() + 1,
								beginIndex + methodName.length()
										+ separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();
				int conditionBegin = expression.substring(
						beginIndex + methodName.length() + separatorIndex + 1)
						.indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = expression.substring(beginIndex
							+ methodName.length() + separatorIndex
							+ conditionBegin + 1, expression.indexOf("]$", beginIndex
							+ methodName.length() + separatorIndex + conditionBegin + 1) + 2);
					conditionStr = conditionStr.trim();
					int endIndex = expression.substring(
							beginIndex + methodName.length() + separatorIndex
									+ conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(keyName);

						// result starts true so that a list whose rows all pass keeps it; it is
						// only written into the text when the list has rows.
						result = true;// 存在所有记录都是true
						if (subFormList != null && subFormList.size() > 0) {
							String conditionVal = null;
							Boolean flag = null;
							// 循环判断是否所有记录都满足条件
							for (DataObject subFormObj : subFormList) {
								// 获取条件表达式执行结果
								conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj,
										mainVar, mainObj);
								if ("true".equals(conditionVal)) {
									result = true;
									continue;
								} else if ("false".equals(conditionVal)) {
									result = false;
									break;
								}
								// 执行表达式result
								JexlContext jc = new MapContext();
								JexlEngine jexl = new JexlBuilder().create();
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object evalResult = e.evaluate(jc);
								if (evalResult != null
										&& evalResult instanceof Boolean) {
									result = (Boolean) evalResult;
								} else {
									result = false;
								}

								if (!result) {
									break;
								}
							}
							expression = expression.substring(0, beginIndex)
									+ result
									+ expression
											.substring(beginIndex
													+ methodName.length() + 1
													+ separatorIndex
													+ conditionStr.length()
													+ endIndex + 1);

						}
					}
				}
			}

			beginIndex = expression.indexOf(methodName + "(", beginIndex + 1);
		}
		return expression;
	}

	/**
	 * @param expression
	 * @param mainVar
	 * @param mainObj
	 * @return
	 * @throws Exception
	 */

	public String notExists2(String expression, String mainVar,
			DataObject mainObj) throws Exception {
		// Replaces each notExists(sub, $[condition]$) with true when no row of the named sub-form
		// satisfies the condition, and false as soon as one does. Here $[ must follow the comma
		// directly and ) must follow ]$ directly, as in sumif.
		String methodName = "notExists";
		boolean result = false;
		int beginIndex = expression.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			// 找出子表变量名
			int separatorIndex = expression.substring(
					beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = expression
						.substring(beginIndex + methodName.length() + 1,
								beginIndex + methodName.length()
										+ separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();
				int conditionBegin = expression.substring(
						beginIndex + methodName.length() + separatorIndex + 1)
						.indexOf("$[");
				if (conditionBegin == 1) {
					String conditionStr = expression.substring(beginIndex
							+ methodName.length() + separatorIndex
							+ conditionBegin + 1, expression.indexOf("]$", beginIndex
							+ methodName.length() + separatorIndex + conditionBegin + 1) + 2);
					conditionStr = conditionStr.trim();
					int endIndex = expression.substring(
							beginIndex + methodName.length() + separatorIndex
									+ conditionStr.length() + 1).indexOf(")");
					if (endIndex == 1) {
						String keyName = subVarId;

						List<DataObject> subFormList = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(keyName);

						result = true;
						if (subFormList != null && subFormList.size() > 0) {
							String conditionVal = null;
							Boolean flag = null;
							// 如果存在满足条件的记录,则跳出循环
							for (DataObject subFormObj : subFormList) {
								// 获取条件表达式执行结果
								conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj,
										mainVar, mainObj);
								// A literal true settles the call as false at once; a literal
								// false keeps result true and moves on to the next row.
								if ("true".equals(conditionVal)) {
									result = false;
									break;
								} else if ("false".equals(conditionVal)) {
									result = true;
									continue;
								}
								// 执行表达式result
								flag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
								result = flag;
								if (result) {
									result = false;
									break;
								}
							}
							expression = expression.substring(0, beginIndex)
									+ result
									+ expression
											.substring(beginIndex
													+ methodName.length() + 1
													+ separatorIndex
													+ conditionStr.length()
													+ endIndex + 1);

						}
					}
				}
			}

			beginIndex = expression.indexOf(methodName + "(", beginIndex + 1);
		}
		return expression;
	}

}
