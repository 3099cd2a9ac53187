/*
 * Defines a date input component whose configured attributes are exposed to the renderer set in
 * the constructor. Most attributes resolve the same way: a locally set field wins, then a value
 * expression bound under the same name is evaluated in the current EL context, else null or a
 * default. getTagName picks the tag name from CommonUtil.isMatrixFormType(). saveState and
 * restoreState carry the fields between requests in one 20-slot array, so both must keep the same
 * slot numbers. getDefaultValue formats a date-valued default expression with the current date
 * pattern.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.abstracts.AbstractDateTextBox;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

public class DateTextBox extends AbstractDateTextBox {

	public static final String EDITOR_TYPE = "DateItem";

	public static final String defaultPatten = "yyyy-MM-dd";

	public static final String defaultTimePatten = "HH:mm:ss";

	public static final String defaultInvalidMessage = "无效的日期，请使用格式如:yyyy-MM-dd 的日期。";

	// 选择日期器
	// 选择日期
	public static final String SELECTOR_DATE = "date";
	// 选择日期与时间
	public static final String SELECTOR_DATE_AND_TIME = "datetime";

	/**
	 * 日期显示类型：中文
	 */
	public static final String DISPLAY_TYPE_CN = "CN";
	/**
	 * 日期显示类型：中文大写
	 */
	public static final String DISPLAY_TYPE_CNU = "CN-U";

	@MatrixUIAttribute
	private String name;
	@MatrixUIAttribute
	private String datePattern;
	@MatrixUIAttribute
	private String selector;
	@MatrixUIAttribute
	private String datePatternInvalidMessage;
	@MatrixUIAttribute
	private Boolean enforceDate;
	@MatrixUIAttribute
	private String prompt;
	@MatrixUIAttribute
	private String promptStyleClass;
	@MatrixUIAttribute
	private String textAlign;
	@MatrixUIAttribute
	private String hint;
	@MatrixUIAttribute
	private String hintStyleClass;
	@MatrixUIAttribute
	private Boolean showHintInField;
	@MatrixUIAttribute
	private String extentionAttribute;

	/**
	 * Read through getUseTextField by isUseTextFieldOfDate, but read as the raw field inside
	 * getDatePattern, so a value bound only by expression is not seen there.
	 */
	@MatrixUIAttribute
	private Boolean useTextField;
	@MatrixUIAttribute
	private String endDate;
	@MatrixUIAttribute
	private String startDate;

	@MatrixUIAttribute
	private String type;

	/**
	 * State array reused across saves; saveState allocates it only when it is missing or shorter
	 * than 20 slots, and restoreState replaces it with the array it receives.
	 */
	private Object[] values;

	@MatrixUIAttribute
	private String icon;
	
	@MatrixUIAttribute
	private String position;
	
	/**
	 * The renderer type set here, together with the family from getFamily, decides which renderer
	 * draws the component.
	 */
	public DateTextBox() {
		super();
		setRendererType("matrix.faces.InputDate");
	}
	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}
	@Override
	public String getTagName() {
		// The same component is exposed under two tag names, chosen per call from the form type
		// reported by CommonUtil.
		if (CommonUtil.isMatrixFormType()){
			return "inputDate";
		}else{
			return "DateTextBox";
		}
	}
	/**
	 * 是否用My97DatePicker日期控件显示
	 */
	public boolean isRenderByMy97DatePicker() {
		// True only for a non-empty pattern with no lowercase "d": "yyyy-MM" gives true,
		// "yyyy-MM-dd" gives false. An empty pattern gives false.
		if (!FacesUtils.isEmpty(getDatePattern())) {			
			if (getDatePattern().indexOf("d") ==-1){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Unset (null) counts as true; only an explicit false turns the text field off.
	 */
	public boolean isUseTextFieldOfDate() {
		Boolean useTextField = getUseTextField();
		if (useTextField != null) {
			if (!useTextField.booleanValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Returns the useTextField.
	 */
	public Boolean getUseTextField() {
		if (this.useTextField != null) {
			return this.useTextField;
		}

		// The expression result is cast to Boolean, so an expression yielding any other type
		// throws ClassCastException.
		ValueExpression _ve = getValueExpression("useTextField");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * @param useTextField
	 *            The useTextField to set.
	 */
	public void setUseTextField(Boolean useTextField) {
		this.useTextField = useTextField;
	}

	@Override
	public String getName() {
		if (this.name != null) {
			return this.name;
		}

		ValueExpression _ve = getValueExpression("name");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getDatePattern() {
		if (this.datePattern != null) {
			return this.datePattern;
		}

		// With no field and no expression the result is "yyyy-MM-dd" whether or not useTextField
		// is set, so getDatePattern only returns null when a bound expression evaluates to null.
		ValueExpression _ve = getValueExpression("datePattern");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		// 默认日期模式
		if (useTextField != null && useTextField) {
			return "yyyy-MM-dd";
			
		}
		
		return "yyyy-MM-dd";
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getSelector() {
		if (this.selector != null) {
			return this.selector;
		}

		ValueExpression _ve = getValueExpression("selector");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public String getDatePatternInvalidMessage() {
		if (this.datePatternInvalidMessage != null) {
			return this.datePatternInvalidMessage;
		}

		ValueExpression _ve = getValueExpression("datePatternInvalidMessage");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setDatePatternInvalidMessage(String invalidMessage) {
		datePatternInvalidMessage = invalidMessage;
	}

	public Boolean getEnforceDate() {
		if (this.enforceDate != null) {
			return this.enforceDate;
		}

		ValueExpression _ve = getValueExpression("enforceDate");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setEnforceDate(Boolean enforceDate) {
		this.enforceDate = enforceDate;
	}

	public String getPrompt() {
		if (this.prompt != null) {
			return this.prompt;
		}

		ValueExpression _ve = getValueExpression("prompt");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getPromptStyleClass() {
		if (this.promptStyleClass != null) {
			return this.promptStyleClass;
		}

		ValueExpression _ve = getValueExpression("promptStyleClass");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getTextAlign() {
		if (this.textAlign != null) {
			return this.textAlign;
		}

		ValueExpression _ve = getValueExpression("textAlign");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getHint() {
		if (this.hint != null) {
			return this.hint;
		}

		ValueExpression _ve = getValueExpression("hint");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getHintStyleClass() {
		if (this.hintStyleClass != null) {
			return this.hintStyleClass;
		}

		ValueExpression _ve = getValueExpression("hintStyleClass");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public Boolean getShowHintInField() {
		if (this.showHintInField != null) {
			return this.showHintInField;
		}

		ValueExpression _ve = getValueExpression("showHintInField");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setPromptStyleClass(String promptStyleClass) {
		this.promptStyleClass = promptStyleClass;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setHintStyleClass(String hintStyleClass) {
		this.hintStyleClass = hintStyleClass;
	}

	public void setShowHintInField(Boolean showHintInField) {
		this.showHintInField = showHintInField;
	}

	public String getExtentionAttribute() {
		if (this.extentionAttribute != null) {
			return this.extentionAttribute;
		}

		ValueExpression _ve = getValueExpression("extentionAttribute");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	@Override
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	@Override
	public Object saveState(MFacesContext context) {
		// When the existing array is long enough it is overwritten in place, including one handed
		// in by an earlier restoreState.
		if (values == null || values.length < 20) {
			values = new Object[20];
		}
		// Slot 0 holds the superclass state; slot 4 is left unused by both this method and
		// restoreState.
		values[0] = super.saveState(context);
		values[1] = datePattern;
		values[2] = datePatternInvalidMessage;
		values[3] = name;
		values[5] = selector;
		values[6] = enforceDate;
		values[7] = prompt;
		values[8] = promptStyleClass;
		values[9] = textAlign;
		values[10] = hint;
		values[11] = hintStyleClass;
		values[12] = showHintInField;
		values[13] = extentionAttribute;
		values[14] = useTextField;
		values[15] = startDate;
		values[16] = endDate;
		values[17] = type;
		values[18] = icon;
		values[19] = position;
		return values;
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		// Expects the array from saveState with at least 20 slots; every index below must match
		// the one written there, or fields are swapped or a ClassCastException is thrown.
		values = (Object[]) state;
		super.restoreState(context, values[0]);
		datePattern = (String) values[1];
		datePatternInvalidMessage = (String) values[2];
		name = (String) values[3];
		selector = (String) values[5];
		enforceDate = (Boolean) values[6];
		prompt = (String) values[7];
		promptStyleClass = (String) values[8];
		textAlign = (String) values[9];
		hint = (String) values[10];
		hintStyleClass = (String) values[11];
		showHintInField = (Boolean) values[12];
		extentionAttribute = (String) values[13];
		useTextField = (Boolean) values[14];
		startDate = (String) values[15];
		endDate = (String) values[16];
		type = (String) values[17];
		icon = (String) values[18];
		position = (String) values[19];

	}

	@Override
	public String getDefaultValue() {

		// defaultValue is inherited; a set value is returned as is, without date formatting.
		if (this.defaultValue != null) {
			return this.defaultValue;
		}

		ValueExpression _ve = getValueExpression("defaultValue");
		if (_ve != null) {
			Object obj = _ve.getValue(getFacesContext().getELContext());
            String value = null;
            // Formatting is tried only for a non-blank pattern; otherwise the raw value is used.
            if (getDatePattern() != null && getDatePattern().trim().length()>0) {
            	 try{
	                 // Timestamp is a subclass of Date, so it is tested first and formatted with
	                 // the pattern unchanged, while a plain Date goes to the next branch where
	                 // "hh" may be rewritten.
	                 if (obj instanceof java.sql.Timestamp) {
	                     java.sql.Timestamp dt =  (java.sql.Timestamp)obj;
	                     java.text.SimpleDateFormat sdf= new java.text.SimpleDateFormat(getDatePattern());                                  
	                     value = sdf.format(dt);
	                 } else if (obj instanceof java.util.Date) {

	                     java.util.Date dt =  (java.util.Date)obj;
	                     String datePatternDisValue = getDatePattern();
	                     // "hh" found after position 0 becomes 24-hour "HH": "yyyy-MM-dd hh:mm"
	                     // turns into "yyyy-MM-dd HH:mm", so 14:30 shows as "14:30" rather than
	                     // "02:30". An "hh" at position 0 is not rewritten.
	                     if(datePatternDisValue != null && datePatternDisValue.indexOf("hh") > 0) {
	                    	 datePatternDisValue =  datePatternDisValue.replace("hh", "HH");
	                     }
	                     java.text.SimpleDateFormat sdf= new java.text.SimpleDateFormat(datePatternDisValue);                                  
	                     value = sdf.format(dt);
	                     
	                 } 
            	 }catch(Exception e){ 
            		 // 格式化失败时按原值返回
            	 }
            }
            // This covers non-date values, blank patterns and formatting errors. The expression is
            // evaluated again and concatenated with "". A null result stays null.
            if ( value == null && obj != null) {
            	value = _ve.getValue(getFacesContext().getELContext())+"";
            }
            return value;
		}
		// Reached only when no expression is bound; the field was null at the top, so this returns
		// null.
		return defaultValue;
	}
	
	/**
	 * startDate, endDate, type, icon and position are plain properties with no value expression
	 * fallback.
	 */
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}


}
