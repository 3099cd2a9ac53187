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

public class TargetExpressionHelper implements Servlet {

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
	 * These three arrays are static and package-visible, so any class in the package shares and
	 * can modify them.
	 */
	static String[] CHN_NUMBER = {"\u96f6", "\u58f9", "\u8d30", "\u53c1", "\u8086", "\u4f0d", "\u9646", "\u67d2",
			"\u634c", "\u7396"};
	static String[] CHN_UNIT = {"", "\u62fe", "\u4f70", "\u4edf"};
	static String[] CHN_UNIT_SECTION = {"", "\u4e07", "\u4ebf", "\u4e07\u4ebf"};

	// ------------------------------------------------------------- Public Methods

	/**
	 * <p>
	 * Release any resources being held by this servlet.
	 * </p>
	 */
	public void destroy() {

		// Dropping these references after destroy means any later service call fails instead of
		// using a released context.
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
			// The factory is looked up once per servlet instance and reused for every request.
			facesContextFactory = (MFacesContextFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		} catch (MFacesException f) {
			Throwable cause = f.getCause();
			// An exception without a cause is rethrown unchanged. One with a cause is wrapped so
			// the container receives a ServletException.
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
			String lifecycleId = servletConfig
					.getInitParameter(LIFECYCLE_ID_ATTR);
			// The lifecycle ID is taken from the servlet init parameter first, then from the
			// context init parameter, and finally falls back to "DEFAULT".
			if (lifecycleId == null) {
				lifecycleId = servletConfig.getServletContext()
						.getInitParameter(LIFECYCLE_ID_ATTR);
			}
			if(lifecycleId == null){
				lifecycleId = "DEFAULT";
			}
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
		List<String> testFormulaStrs = new ArrayList<String>();
		testFormulaStrs.add("sumif : sumif([test1BO.intField1],$[getMod([test1BO.intField1],2)==1]$)");
		// This relies on init having run. Before init or after destroy, the factory is null.
		MFacesContext context = facesContextFactory.getFacesContext(
				servletConfig.getServletContext(), request, response,
				lifecycle);

		// The entity name must resolve to a registered type, and the date field is cleared before
		// the object is published.
		DataObject obj = DataObjectHelper.getDataObjectOfEntity("comprehensive.discuss.discussmodule.test2BO");
		obj.setDate("date", null);
		// These request-map entries are string values. "currentYear" holds a full date-time text,
		// not a year number.
		context.getExternalContext().getRequestMap().put("currentYear", "2016-02-22 00:00:00");
		context.getExternalContext().getRequestMap().put("carea_", "obj.get");
		context.getExternalContext().getRequestMap().put("param2", "8");
		context.getExternalContext().getRequestMap().put("test2BO", obj);

	}

	public String getConditionResult(String str, String keyName, DataObject subFormObj, String mainVar, DataObject mainObj) throws FormulaConvertException{
		// Strips a two-character opening marker and everything from the first "]$" on, so
		// "$[a==1]$" becomes "a==1". If "]$" is absent, indexOf returns -1 and substring throws.
		str = str.substring(2,str.indexOf("]$"));
		return getSubConditionResult(str, keyName, subFormObj, mainVar, mainObj);
	}

	public String getSubConditionResult(String str, String keyName, DataObject subFormObj, String mainVar, DataObject mainObj) throws FormulaConvertException{
				// Main-object properties are replaced first, so every later function step sees
				// literal values rather than #{var.prop} placeholders.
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
				
				// The null checks run after all value-producing steps, so they test the
				// substituted text.
				str = isNull(str,keyName,subFormObj);
				str = isNotNull(str,keyName,subFormObj);
				return str;
	}
	//将公式中的#{主变量.属性}替换为数值属性的值（非空值后加b）
	public String convertProperties(String str,String mainEntityVar,DataObject obj){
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
				// Only numeric property types are substituted here. For any other type the loop
				// breaks and the key is left in place for convertStrAndDateProperties.
				if("java.lang.Long".equals(instanceClass)
						|| "java.lang.Integer".equals(instanceClass)
						|| "java.lang.Float".equals(instanceClass)
						|| "java.lang.Double".equals(instanceClass) 
						|| "java.math.BigDecimal".equals(instanceClass)){
					Object text = value;
					// A non-blank numeric value gets a trailing "b", so 12 becomes "12b". A null
					// value is concatenated as the text "null".
					if(value!=null && value.toString().trim().length()>0)
						text = value.toString().trim() + "b";
					str = str.substring(0,index) + text 
							+str.substring(index + key.length());
					// The search restarts from the beginning of the rewritten string, so every
					// occurrence of the key is replaced.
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
					// Dates are formatted as yyyy-MM-dd HH:mm:ss, and a null date becomes an empty
					// string. A new SimpleDateFormat is created on each use.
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
						// Non-blank strings are trimmed and wrapped in single quotes, so " ab "
						// becomes "'ab'". A blank value is inserted as it is, and null becomes
						// "null".
						if(value!=null && value.toString().trim().length()>0)
							text = "'"+value.toString().trim()+"'";
						str = str.substring(0,index) + text 
								+str.substring(index + key.length());
						index = str.indexOf(key);
						continue;
					}else{
						// Types other than Date and String leave the key untouched.
						break;
					}
				}
			}
	        
	        return str;
	    }
		
		
		public String getFormulaResult(String str,String keyName,DataObject subObj,String mainVar,DataObject mainObj) throws Exception{
					// Same property substitution first. The conditional aggregates (sumif, averif,
					// maxif, minif) come before the plain sum, aver, max and min steps, and the
					// business-day and time variants come before the plain date and time
					// differences.
					str = convertProperties(str,mainVar,mainObj);
					str = getSystemValue(str);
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
					str = getSum(str);
					str = getAver(str);
					str = getMax(str);
					str = getMin(str);
					str = anyRow(str,mainVar,mainObj);
					str = allRow(str,mainVar,mainObj);
					str = getVarValue(str,keyName,subObj);
					str = getSeqId(str);
					str = isNull(str,keyName,subObj);
					str = isNotNull(str,keyName,subObj);
					str = containRole(str,keyName,subObj);
					// The number-to-text conversions run last, after every other function has been
					// reduced to a value.
					str = getConvertToLowNum(str,keyName,subObj);
					str = getConvertToMonNum(str,keyName,subObj);
					return str;
		}
		//用子表对象的属性值替换公式中的[列表变量.属性]，空值替换为0
			private String getcurSubListConvert(String str,DataObject subObj) {
				if(subObj!=null){
		        	MFacesContext context = MFacesContext.getCurrentInstance();
			        FormModel model0 = null;
					try {
						model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<FormVariable> formVars = model0.getFormVariables();
					FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
					for(FormVariable formInfo : formVars){
						List properties = formStore.getEntityPropsByName(formInfo.getEntity());
						// Only variables of type "List" are considered. Placeholders take the form
						// [variableId.propertyMid].
						if(formInfo.getType().equals("List")){
							Iterator iter = properties.iterator();
							while(iter.hasNext()){
								PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
								String optValue = formInfo.getId() + "." + basicInfo.getMid();
								basicInfo.getEditorType();
								String replaceStr = "["+optValue+"]";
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
		                						// This uses the same formatting as the main-object
		                						// conversion: numbers get a "b" suffix and strings
		                						// are quoted. Other types use their toString value.
		                						if(value!=null && value.toString().trim().length()>0)
		                							value = value.toString().trim() + "b";
		                	        }else if("java.lang.String".equals(instanceClass)){
		                	        			if(value!=null && value.toString().trim().length()>0)
		                	        				value = "'"+value.toString().trim()+"'";
		                	        }
									// String.replace substitutes every occurrence, not just the
									// first.
									str = str.replace(replaceStr, value);
								}else{
									// A missing sub-row value is written as the literal 0, unlike
									// the main-object conversion, which writes "null".
									str = str.replace(replaceStr, "0");
								}
							}
						}
					}
		        }
				return str;
			}
			
}
