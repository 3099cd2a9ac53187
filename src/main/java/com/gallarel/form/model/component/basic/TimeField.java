/*
 * Models a time input component that renders with the InputTime renderer and offers hour choices
 * for a dropdown. Each display property is read from its own field when set, and otherwise from a
 * bound value expression, so setters override bindings. getTimeStyle feeds both getTimeFormat and
 * hours2SelectItem. hours2SelectItem asks the static getHours for 24 labels in 12-hour or 24-hour
 * form. saveState packs the super state and the eight fields into a nine-slot array, and
 * restoreState unpacks it by the same indices.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractTimeField;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.model.MSelectItem;

/**
 * 时间输入框
 *
 */
public class TimeField extends AbstractTimeField {
	/**
     * The standard component type for this component.
     */
    public static final String EDITOR_TYPE = "TimeItem";
    public static final String TIME_STYLE_24H = "24H";
    public static final String TIME_STYLE_12H = "12H";
    /**
     * These two format names are the only values getTimeFormat returns: toTime for the 12H style
     * and to24HourTime otherwise.
     */
    public static final String TIME_FORMAT_12H = "toTime";
    public static final String TIME_FORMAT_24H = "to24HourTime";
    @MatrixUIAttribute
    private String timeStyle;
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
	public TimeField() {
		super();
		// The renderer type is fixed at construction, and getFamily supplies the family that goes
		// with it.
		this.setRendererType("matrix.faces.InputTime");
	}
	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}
	public String getTagName() {
		// The tag name depends on CommonUtil.isMatrixFormType: inputTime when it is true,
		// TimeField otherwise.
		if(CommonUtil.isMatrixFormType()){
			return "inputTime";
		}
		return "TimeField";
	}
	/**
	 * Any style other than exactly "12H" gives the 24-hour format, including a bound expression
	 * that yields null.
	 */
	public String getTimeFormat(){
		if(TIME_STYLE_12H.equals(this.getTimeStyle())){
			return TIME_FORMAT_12H;
		}else{
			return TIME_FORMAT_24H;
		}
	}
	public String getTimeStyle() {
		// A style given through setTimeStyle wins over any binding. Only when it is null is the
		// timeStyle expression consulted, and with neither the default is 24H.
		if(timeStyle!=null){
			return this.timeStyle;
		}
		ValueExpression vb = this.getValueExpression("timeStyle");
		if(vb != null){
			// A binding that evaluates to null is returned as null, not replaced by 24H.
			// getTimeFormat and getHours then both take the 24-hour path.
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return TIME_STYLE_24H;
	}
	public void setTimeStyle(String timeStyle) {
		this.timeStyle = timeStyle;
	}
	public String getPrompt() {
		// Same precedence as getTimeStyle but with no default: a set value, then the bound
		// expression, then null. The remaining string getters below follow this pattern.
		if(prompt!=null){
			return prompt;
		}
		ValueExpression vb = this.getValueExpression("prompt");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	public String getPromptStyleClass() {
		if(promptStyleClass!=null){
			return promptStyleClass;
		}
		ValueExpression vb = this.getValueExpression("promptStyleClass");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	
	public String getTextAlign() {
		if(textAlign!=null){
			return textAlign;
		}
		ValueExpression vb = this.getValueExpression("textAlign");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	public String getHint() {
		if(hint!=null){
			return hint;
		}
		ValueExpression vb = this.getValueExpression("hint");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	
	public String getHintStyleClass() {
		if(hintStyleClass!=null){
			return hintStyleClass;
		}
		ValueExpression vb = this.getValueExpression("hintStyleClass");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	
	public Boolean getShowHintInField() {
		if(showHintInField!=null){
			return showHintInField;
		}
		ValueExpression vb = this.getValueExpression("showHintInField");
		if(vb != null){
			// The cast requires the binding to yield a Boolean. When neither a value nor a binding
			// exists the method returns null, which is why the return type is Boolean rather than
			// boolean.
			return (Boolean)vb.getValue(getFacesContext().getELContext());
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
		if(extentionAttribute!=null){
			return extentionAttribute;
		}
		ValueExpression vb = this.getValueExpression("extentionAttribute");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}
	/*************************restoreState and saveState*********************************/
	private Object[] values;
	public Object saveState(MFacesContext context) {
		// A new array each save, so a held reference to an earlier returned state sees no later
		// writes.
		values = new Object[9];
		// The superclass state goes in slot 0 so that restoreState can hand it back before reading
		// the fields in slots 1 to 8.
		values[0] = super.saveState(context);
		values[1] = this.timeStyle;
		values[2] = this.prompt;
		values[3] = this.promptStyleClass;
		values[4] = this.textAlign;
		values[5] = this.hint;
		values[6] = this.hintStyleClass;
		values[7] = this.showHintInField;
		values[8] = this.extentionAttribute;
		return ((Object) (values));
	}
	public void restoreState(MFacesContext context, Object state) {
		// The slot layout must mirror saveState exactly. Adding a property means growing the array
		// and using the same new index in both methods.
		values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.timeStyle = (String)values[1];
		this.prompt = (String)values[2];
		this.promptStyleClass = (String)values[3];
		this.textAlign = (String)values[4];
		this.hint = (String)values[5];
		this.hintStyleClass = (String)values[6];
		this.showHintInField = (Boolean)values[7];
		this.extentionAttribute = (String)values[8];
	}
	/**
	 * 获取时制
	 */
	public static String[] getHours(String timeStyle){
		// The array always has 24 entries. In 12-hour mode, AM fills 0-11 and PM fills 12-23, each
		// starting at 12 and then running 01 to 11.
		String[] result = new String[24];
		String endStr = ":00";
		if(timeStyle!=null&&timeStyle.equals(TIME_STYLE_12H)){
			String endStrAM = endStr+" AM";
			String endStrPM = endStr+" PM";
			for(int i=0;i<12;i++){
				// Single-digit hours get a leading zero. For example, i=1 gives "01:00 AM" and
				// "01:00 PM" at index 13; i=0 gives "12:00 AM" and "12:00 PM" at index 12.
				int h = (i==0)?12:i;
				if(String.valueOf(h).length()<2){
					result[i] = "0"+h+endStrAM;
					result[i+12] = "0"+h+endStrPM;
				}else{
					result[i] = h+endStrAM;
					result[i+12] = h+endStrPM;
				}
			}
			
		}else{
			// Any style other than 12H, including null, yields 00:00 to 23:00, zero-padded below
			// 10. For example, i=7 gives 07:00.
			for(int i=0;i<24;i++){
				if(String.valueOf(i).length()<2){
					result[i] = "0"+i+endStr;
				}else{
					result[i] = i+endStr;
				}
			}
		}
		return result;
	}
	/**
	 * 将小时列表转换为item形态列表
	 */
	public List<MSelectItem> hours2SelectItem(){
		List<MSelectItem> result = new ArrayList<MSelectItem>();
		// The current style, whether bound or set, decides the labels. Each label is passed as
		// both arguments of MSelectItem, so 24 items result.
		for(String s:getHours(this.getTimeStyle())){
			MSelectItem item = new MSelectItem(s,s);
			result.add(item);
		}
		return result;
	}
}
