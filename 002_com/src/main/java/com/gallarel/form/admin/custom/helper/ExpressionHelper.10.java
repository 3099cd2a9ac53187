package com.gallarel.form.admin.custom.helper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;

public class ExpressionHelper {

	public String convertDateFormatAndStr(String s) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = null;
		if(context!=null){
			formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		}else{
			String formIdentifier = SessionContextHolder.getRequest().getParameter("formId");
			// escape quotes so the request parameter cannot break out of the SQL literal
			if(formIdentifier != null){
				formIdentifier = formIdentifier.replace("'", "''");
			}
			DataService dataServiceTemp = (DataService) MFormContext.getService("DataService");
			String formUUID = (String) dataServiceTemp.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + formIdentifier + "' and m_version =(select max(m_version) from mf_tmpl_form where  m_id = '" + formIdentifier + "' ) ", null,null);
			FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
			FormPathContent formFilePathContent = FormPathContent.getInstance();
			String entity = formFilePathContent.getEntityFromPath(formUUID);
			formModel = formInfoService.getFormModelByFormTmplId(formUUID, entity);
		}
		
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context.getExternalContext().getRequestMap().get(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
					if("String".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("Date".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = "";
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							if(formVariable.getDate(p.getName())!=null){
								values = df.format(formVariable.getDate(p.getName()));
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("LongObject".equals(p.getType().getName())||"IntObject".equals(p.getType().getName())||"Decimal".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "0";
							}
							s = s.substring(0, i) + values + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + values + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}
				}
			}
		}
		return s;
	}
	
	public String convertFlowDateFormatAndStr(String s) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = null;
		if(context!=null){
			formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		}else{
			String formIdentifier = SessionContextHolder.getRequest().getParameter("formId");
			// escape quotes so the request parameter cannot break out of the SQL literal
			if(formIdentifier != null){
				formIdentifier = formIdentifier.replace("'", "''");
			}
			DataService dataServiceTemp = (DataService) MFormContext.getService("DataService");
			String formUUID = (String) dataServiceTemp.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + formIdentifier + "' and m_version =(select max(m_version) from mf_tmpl_form where  m_id = '" + formIdentifier + "' ) ", null,null);
			FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
			FormPathContent formFilePathContent = FormPathContent.getInstance();
			String entity = formFilePathContent.getEntityFromPath(formUUID);
			formModel = formInfoService.getFormModelByFormTmplId(formUUID, entity);
		}
		
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context.getExternalContext().getRequestMap().get(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
					if("String".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(formVariable.getType().getProperty(p.getName()+"Id") != null){
								values = formVariable.getString(p.getName()+"Id");
							}
							if(values==null){
								values = "";
							}
							
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("Date".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = "";
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							if(formVariable.getDate(p.getName())!=null){
								values = df.format(formVariable.getDate(p.getName()));
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}
				}
			}
		}
		return s;
	}
	
	@SuppressWarnings("unchecked")
	public String convertFormDataValue(String s){
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = null;
		if(context!=null){
			formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		}else{
			String formIdentifier = SessionContextHolder.getRequest().getParameter("formId");
			// escape quotes so the request parameter cannot break out of the SQL literal
			if(formIdentifier != null){
				formIdentifier = formIdentifier.replace("'", "''");
			}
			DataService dataServiceTemp = (DataService) MFormContext.getService("DataService");
			String formUUID = (String) dataServiceTemp.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + formIdentifier + "' and m_version =(select max(m_version) from mf_tmpl_form where  m_id = '" + formIdentifier + "' ) ", null,null);
			FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
			FormPathContent formFilePathContent = FormPathContent.getInstance();
			String entity = formFilePathContent.getEntityFromPath(formUUID);
			formModel = formInfoService.getFormModelByFormTmplId(formUUID, entity);
		}
		
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context.getExternalContext().getRequestMap().get(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
					if("String".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							s = s.substring(0, i) + values + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + values + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("Date".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = "";
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							MUIComponent component = FacesUtils.findComponentById(formModel.getViewRoot(),p.getName());
							if(component != null && component instanceof DateTextBox){
								 String pattern = ((DateTextBox) component).getDatePattern();
								 if(pattern != null && pattern.trim().length() >0){
									 df = new SimpleDateFormat(pattern);
								 }
							}
							if(formVariable.getDate(p.getName())!=null){
								values = df.format(formVariable.getDate(p.getName()));
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else{
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + values + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					} 
				}
			}
		}
		return s;
	}
	
	public String convertStringValue(String s) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context.getExternalContext().getRequestMap().get(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					if("String".equals(p.getType().getName())){
						String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
						
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					} 
				}
			}
		}
		return s;
	}
	
	/**
	 * 根据分钟数获取 天数
	 *
	 */
	public String getTimeFormat(int minute) {
		double a = minute / 1440.00;
		BigDecimal decimal = new BigDecimal(a);
		BigDecimal result2Value = decimal.setScale(5, BigDecimal.ROUND_HALF_UP);
		return result2Value.toString();
	}

	public String getTimeFormatBiz(int minute) {
		String result2Value = "";
		double a = minute / 480.00;
		BigDecimal decimal = new BigDecimal(a);
		result2Value = decimal.setScale(5, BigDecimal.ROUND_HALF_UP)
				.toString();
		return result2Value;

	}
	
	//根据条件返回true或者false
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
			JexlContext jexlContext = new MapContext();
			JexlEngine jexlEngine = createJexlEngine();
			condition = condition.replace("<>", "!=");
			JexlExpression expression = jexlEngine
					.createExpression(condition);
			Object result = expression.evaluate(jexlContext);
			if (result != null && result instanceof Boolean) {
				return (Boolean) result;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}
	
	private static JexlEngine createJexlEngine() {
		JexlSandbox sandbox = new JexlSandbox(false);
		sandbox.white(String.class.getName());
		return new JexlBuilder().sandbox(sandbox).create();
	}
	
	public String anyRow(String expressionVal) throws Exception {
		String anyRowStr = "ifAnyRow";
		String s = expressionVal;
		int i = s.indexOf(anyRowStr + "(");
		int jj = 0;
		while (i >= 0 && jj < 10) {
			String left = s.substring(i + anyRowStr.length() + 1);
			int j = left.indexOf(")");
			j = (i + anyRowStr.length() + 1) + j;
			if (j > i) {
				//防止括号中还有括号的问题
				String needStr = s.substring(i + anyRowStr.length() + 1, j);
				String leftStr = needStr;
				while (leftStr.indexOf("(")>=0){
					int kk = leftStr.indexOf("(");
					leftStr = leftStr.substring(0, kk) + "§" + leftStr.substring(kk+1);
					int lll = s.substring(j+1).indexOf(")");
					leftStr = leftStr + s.substring(j, j+lll+1);
					j = j+lll+1;
				}
				leftStr = leftStr.replaceAll("§", "(");
				//如leftStr中还有(
				if(leftStr.indexOf("(")>=0){
					int lll = s.substring(j+1).indexOf(")");
					j = j+lll+1;
					leftStr = s.substring(i + anyRowStr.length() + 1, j);
					if(leftStr.substring(leftStr.indexOf("(")+1).indexOf("(")>=0){
						int lll2 = s.substring(j+1).indexOf(")");
						j = j+lll2+1;
						leftStr = s.substring(i + anyRowStr.length() + 1, j);
					}
				}
				String needStrWithBk1 = leftStr; 
				String needStr1 = needStrWithBk1.trim();
				int temp = needStr1.indexOf("[");
				//本表单的情况
				if(temp<0){
					boolean flag = false;
					boolean tt = false;
					String aa1 = this.getConditionResult(needStr1);
					if(aa1 == null){
						tt = false;
					}
					
					if ("true".equals(aa1.trim())) {
							tt = true;
					} else if ("false".equals(aa1.trim())) {
							tt = false;
					} else {
						JexlContext jexlContext = new MapContext();
						JexlEngine jexlEngine = createJexlEngine();
						aa1 = aa1.replace("<>", "!=");
						JexlExpression expression = jexlEngine
								.createExpression(aa1);
						Object result = expression.evaluate(jexlContext);
						if (result != null && result instanceof Boolean) {
							tt = (Boolean) result;
						} else {
							tt = false;
						}
					}
					if(tt){
						flag=true;
					}
					
					s = s.substring(0, i) + flag + s.substring(j+1);
					return s;
				}else{
				
					String keyStr = needStr1.substring(temp, needStr1.indexOf("]")+1);
					keyStr = keyStr.trim();
					if(keyStr.indexOf("[")==0 && keyStr.endsWith("]")&& keyStr.contains(".")){
						keyStr = keyStr.substring(1, keyStr.length()-1);
						String[] keys = keyStr.split("\\.");
						// only a "[subForm.field]" reference is evaluated per sub-form row
						if(keys.length==2){
							String keyName = keys[0];
							needStr1 = "$["+ needStr1+"]$";
							List<DataObject> tobeCondensed = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
							if(tobeCondensed!=null && tobeCondensed.size()>0){
								boolean flag = false;
								for (DataObject subRow : tobeCondensed) {
									boolean tt = false;
									String aa1 = this.getConditionResult(needStr1,keyName,subRow);
									if(aa1 == null){
										tt = false;
									}
									
									if ("true".equals(aa1.trim())) {
										tt = true;
									} else if ("false".equals(aa1.trim())) {
										tt = false;
									} else {
										JexlContext jexlContext = new MapContext();
										JexlEngine jexlEngine = createJexlEngine();
										aa1 = aa1.replace("<>", "!=");
										JexlExpression expression = jexlEngine
										.createExpression(aa1);
										Object result = expression.evaluate(jexlContext);
										if (result != null && result instanceof Boolean) {
											tt = (Boolean) result;
										} else {
											tt = false;
										}
									}
									if(tt){
										flag=true;
										break;
									}
								}
								s = s.substring(0, i) + flag + s.substring(j+1);
							}
						}
							
					}
				}
			}else{
				//非法(返回
				break;
			}
			jj++;
			i = s.indexOf(anyRowStr + "(");
		}
		return s;
	}
}
