/*
 * Builds the list of form fields that can be ticked for a combined key, and marks as checked those
 * already named in the submitted unionPKText. It serves both a JSP view and an H5 client. Each
 * entry point splits the submitted text into tokens and walks every variable of the current
 * FormModel. It drops fields through filtField and by uiType 12 or 28, then emits one row per
 * remaining field with a label, a variable-dot-mid id and a check flag. The loadData variants run
 * when the text is empty and mark every row unchecked.
 */
package com.gallarel.form.admin.custom.unionpk.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.chinese.util.ChineseUtill;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class UnionPkAction extends BaseAction {

	/**
	 * 获得 场界面
	 */
	@SuppressWarnings({ "unchecked" })
	public String getUnionPk() throws UnsupportedEncodingException {

		// The parameter is converted by ChineseUtill.toChinese before the empty check, so
		// emptiness is judged on the converted value.
		String unionpk = ChineseUtill.toChinese(request.getParameter("unionPKText"));//数据
		if(unionpk == null || unionpk.isEmpty()){
			loadData();
			// With no key text, loadData fills source with every field unchecked, and the same
			// view name is returned.
			return "unionpk";
		}
		List<String> list = new ArrayList<String>();
		// A field is checked only when the converted text contains exactly #{var.mid} for a
		// DataObject variable, or [var.mid] for any other variable.
		String formData = Formula.convertTextToValue(unionpk);


		// [主表].[领导批示]
		// [明细表].[外部单位]
		// #{m_work.ss_biaoji0}
		// [Optional-名称]


		String[] propertyName = formData.split(" ");


		// Tokens are split on spaces and then on commas, so "a,b c" yields a, b and c; inner empty
		// pieces from doubled separators are kept but never equal a field token.
		for (int i = 0, size = propertyName.length; i < size; i++) {

			String[] data = propertyName[i].split(",");
			for (int j = 0, sizedata = data.length; j < sizedata; j++) {

				list.add(data[j]);
			}
	    }


		// Rows are appended as {'formData':...,'propertyId':...,'check':...}, and each row is
		// followed by a comma.
		StringBuilder   str=new StringBuilder();//要返回的字符串

		str.append("[");//开始
    	// The model comes from CommonHelper here, whereas the H5 methods read it from the session
    	// attribute ActionConstants.FORM_MODEL.
    	FormModel model = CommonHelper.getFormModel();
    	List<FormVariable> formVars = model.getFormVariables();//获取fromModel的所有变量
	    	for (FormVariable formVar : formVars) {
	    	List<PropertyBasicInfo> properties=CommonHelper.getEntityProps(formVar.getId());//根据表实体名称，得到该表的所有属性列表
	    	// Hidden-editor fields are removed before the loop, so they never become rows.
	    	properties=filtField(properties);
	    	// DataObject variables get the [主表] label and a #{id.mid} comparison token; every
	    	// other variable gets [重复表] or [重复节] and an [id.mid] token.
	    	if(formVar.getType().equals("DataObject")){  //说明是主表
	    		for(Iterator iter=properties.iterator();iter.hasNext();){
	    			PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
	    			     if(12==basicInfo.getUiType() ||28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
	   			     continue;
	   				   }
	    			     str.append("{'formData':'[主表]"+basicInfo.getName()+"");//name
	    			     str.append("',");
	    			     // propertyId joins variable id and field mid with a dot: variable m_work
	    			     // and mid ss_biaoji0 give m_work.ss_biaoji0, and the comparison text is
	    			     // then #{m_work.ss_biaoji0}.
	    			     str.append("'propertyId':'"+formVar.getId()+"."+basicInfo.getMid()+""); // id
	    			     String text="#{"+formVar.getId()+"."+basicInfo.getMid()+"}";//得到前台需要对比的 字符串
	    				 str.append("',");
	    				 str.append("'check':");//value
	   				     boolean checkVal=false;
	   				     // Linear scan over all tokens; a duplicate token only sets the flag
	   				     // again, so any single exact match checks the row.
	   				     for(int i=0;i<list.size();i++){
	   				    	 String sign= list.get(i);
	   				    	 if(text.equals(sign)){
	   				    		 checkVal=true;
	   				    	 }
	   				     }

	   				     str.append(checkVal);
	   				     str.append("},");
	    			}
	    	}else {
	    		for(Iterator iter=properties.iterator();iter.hasNext();){
	    			 PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
				     if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
					 continue;
					}
				     // Ids ending in AllListVar are labelled [重复表], except those ending in
				     // RAllListVar, which fall to [重复节] like every other non-DataObject variable;
				     // fooAllListVar gives [重复表], fooRAllListVar gives [重复节].
				     if(formVar.getId().endsWith("AllListVar") && !(formVar.getId().endsWith("RAllListVar"))){
				    	 str.append("{'formData':'[重复表]"+basicInfo.getName()+""); //name
				     }else{
				    	 str.append("{'formData':'[重复节]"+basicInfo.getName()+"");
				     }

				     str.append("',");
				     str.append("'propertyId':'"+formVar.getId()+"."+basicInfo.getMid()+""); // id
				     // Non-DataObject fields are compared in the bracket form [id.mid], not the
				     // #{...} form used for DataObject fields.
				     String text="["+formVar.getId()+"."+basicInfo.getMid()+"]";//得到前台需要对比的 字符串
				     str.append("',");
				     str.append("'check':");//value

				     boolean checkVal=false;
				     for(int i=0;i<list.size();i++){
				    	 String sign= list.get(i);
				    	 if(text.equals(sign)){
				    		 checkVal=true;
				    	 }
				     }

				     str.append(checkVal);
				     str.append("},");
			}
	    	}
	    		}

		 str.append("]");//结束
		 // The StringBuilder object itself, not a String, is stored under the attribute source.
		 request.setAttribute("source", str);


		return "unionpk";
	}

	/**
	 * Same walk and labels as getUnionPk but with no token list, so every row gets 'check':false.
	 */
	private void loadData() {

		StringBuilder   str=new StringBuilder();//要返回的字符串

		     str.append("[");//开始
		    	 FormModel model = CommonHelper.getFormModel();
		    	 List<FormVariable> formVars = model.getFormVariables();//获取fromModel的所有变量

			    	for (FormVariable formVar : formVars) {
			    		List<PropertyBasicInfo> properties=CommonHelper.getEntityProps(formVar.getId());//根据表实体名称，得到该表的所有属性列表
			    		properties=filtField(properties);

			    		if(formVar.getType().equals("DataObject")){   //	说明是主表
			    		  for(Iterator iter=properties.iterator();iter.hasNext();){
			    			   PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
			    			   if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
											 continue;
										}
			    			             str.append("{'formData':'[主表]"+basicInfo.getName()+"");
			    			             str.append("',");
			    			             str.append("'propertyId':'"+formVar.getId()+"."+basicInfo.getMid()+"");
			    						 str.append("',");
			    						 str.append("'check':false");
			    						 str.append("},");
			    			   }

			    		  }
			    		else{
			    			for(Iterator iter=properties.iterator();iter.hasNext();){
				    			   	 PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
						     if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
										 continue;
									}

						           if(formVar.getId().endsWith("AllListVar") && !(formVar.getId().endsWith("RAllListVar"))){
						        	  str.append("{'formData':'[重复表]"+basicInfo.getName()+""); //name
						        	   }
						           else{
						        	   str.append("{'formData':'[重复节]"+basicInfo.getName()+"");

						           }
						           str.append("',");
						             str.append("'propertyId':'"+formVar.getId()+"."+basicInfo.getMid()+"");
						              	 str.append("',");
											 str.append("'check':false");
											 str.append("},");
						              }
			    		}

			    		}

			      str.append("]");//结束
											 request.setAttribute("source", str);



	}


	/**
	 * H5界面出场
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@SuppressWarnings({ "unchecked" })
	public String getH5UnionPk() throws UnsupportedEncodingException {

		// Here the blank check runs on the raw parameter with trim, before ChineseUtill.toChinese,
		// so whitespace-only text counts as empty.
		String unionpk = request.getParameter("unionPKText");//数据
		if(unionpk ==null || unionpk.trim().length()<=0){
			h5LoadData();
			// h5LoadData has already written the response body; null is returned instead of a view
			// name.
			return null;
		}

		unionpk = ChineseUtill.toChinese(unionpk);//数据


		List<String> list = new ArrayList<String>();
		String formData = Formula.convertTextToValue(unionpk);


		// [主表].[领导批示]
		// [明细表].[外部单位]
		// #{m_work.ss_biaoji0}
		// [Optional-名称]


		String[] propertyName = formData.split(" ");


		for (int i = 0, size = propertyName.length; i < size; i++) {

			String[] data = propertyName[i].split(",");
			for (int j = 0, sizedata = data.length; j < sizedata; j++) {

				list.add(data[j]);
			}
	    }


		StringBuffer   str=new StringBuffer();//要返回的字符串

		// The output has the shape {"total":"","rows":[...]}, and total is always an empty string.
		str.append("{");//开始
		//设置Json数据
		str.append("\"total\":");
  		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");

		// The FormModel is read from the session under ActionConstants.FORM_MODEL rather than
		// through CommonHelper.
		FormModel model = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
    	List<FormVariable> formVars = model.getFormVariables();//获取fromModel的所有变量
	    	for (FormVariable formVar : formVars) {
	    	List<PropertyBasicInfo> properties=CommonHelper.getEntityProps(formVar.getId());//根据表实体名称，得到该表的所有属性列表
	    	properties=filtField(properties);
	    	if(formVar.getType().equals("DataObject")){  //说明是主表
	    		for(Iterator iter=properties.iterator();iter.hasNext();){
	    			PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
	    			     if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
	   			     continue;
	   				   }
	    			     str.append("{\"formData\":\"[主表]"+basicInfo.getName()+"\",");//name
	    			     str.append("\"propertyId\":\""+formVar.getId()+"."+basicInfo.getMid()+"\",");; // id
	    			     String text="#{"+formVar.getId()+"."+basicInfo.getMid()+"}";//得到前台需要对比的 字符串
	    				 str.append("\"check\":");//value
	   				     boolean checkVal=false;
	   				     for(int i=0;i<list.size();i++){
	   				    	 String sign= list.get(i);
	   				    	 if(text.equals(sign)){
	   				    		 checkVal=true;
	   				    	 }
	   				     }

	   				     // check is written as the quoted string "true" or "false", not as a JSON
	   				     // boolean.
	   				     str.append("\""+checkVal+"\"");
	   				     str.append("},");
	    			}
	    	}else {
	    		for(Iterator iter=properties.iterator();iter.hasNext();){
	    			 PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
				     if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
					 continue;
					}
				     // Same label rule as the JSP path: AllListVar but not RAllListVar gives
				     // [重复表], anything else gives [重复节].
				     if(formVar.getId().endsWith("AllListVar") && !(formVar.getId().endsWith("RAllListVar"))){
				    	 str.append("{\"formData\":\"[重复表]"+basicInfo.getName()+"\","); //name
				     }else{
				    	 str.append("{\"formData\":\"[重复节]"+basicInfo.getName()+"\",");
				     }

				     str.append("\"propertyId\":\""+formVar.getId()+"."+basicInfo.getMid()+"\","); // id
				     String text="["+formVar.getId()+"."+basicInfo.getMid()+"]";//得到前台需要对比的 字符串
				     str.append("\"check\":");//value

				     boolean checkVal=false;
				     for(int i=0;i<list.size();i++){
				    	 String sign= list.get(i);
				    	 if(text.equals(sign)){
				    		 checkVal=true;
				    	 }
				     }

				     str.append("\""+checkVal+"\"");
				     str.append("},");
			}
	    	}
	    		}

	    	// Removes the comma after the last row; with no rows the last character is '[', so
	    	// nothing is removed and the result is {"total":"","rows":[]}.
	    	if (str.charAt(str.length() -1) == ',') {
				str = str.deleteCharAt(str.length() -1);
			}

		 str.append("]}");//结束

		 //回传数据
		 PrintWriter out = null;
		 // Any failure while getting or writing the response is printed and otherwise ignored; the
		 // method still returns null.
		 try {
			  out = response.getWriter();
			  out.write(str.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * H5 counterpart of loadData: the same rows with "check":"false" and the same trailing-comma
	 * trim, written straight to the response.
	 */
	private void h5LoadData() {

		StringBuilder   str=new StringBuilder();//要返回的字符串

		//设置Json数据
		str.append("{");//开始
		str.append("\"total\":");
  		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");

		    	 FormModel model = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		    	 List<FormVariable> formVars = model.getFormVariables();//获取fromModel的所有变量

			    	for (FormVariable formVar : formVars) {
			    		List<PropertyBasicInfo> properties=CommonHelper.getEntityProps(formVar.getId());//根据表实体名称，得到该表的所有属性列表
			    		properties=filtField(properties);

			    		if(formVar.getType().equals("DataObject")){   //	说明是主表
			    		  for(Iterator iter=properties.iterator();iter.hasNext();){
			    			   PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
			    			   if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
											 continue;
										}
			    			             str.append("{\"formData\":\"[主表]"+basicInfo.getName()+"\",");
			    			             str.append("\"propertyId\":\""+formVar.getId()+"."+basicInfo.getMid()+"\",");
			    						 str.append("\"check\":\"false\"");
			    						 str.append("},");
			    			   }

			    		  }
			    		else{
			    			for(Iterator iter=properties.iterator();iter.hasNext();){
				    			   	 PropertyBasicInfo basicInfo=(PropertyBasicInfo) iter.next();
						     if(12==basicInfo.getUiType() || 28==basicInfo.getUiType()){ //如果是分割线或者是附件，就不要了
										 continue;
									}

						           if(formVar.getId().endsWith("AllListVar") && !(formVar.getId().endsWith("RAllListVar"))){
						        	  str.append("{\"formData\":\"[重复表]"+basicInfo.getName()+"\","); //name
						        	   }
						           else{
						        	   str.append("{\"formData\":\"[重复节]"+basicInfo.getName()+"\",");
						           }

						             str.append("\"propertyId\":\""+formVar.getId()+"."+basicInfo.getMid()+"\",");
						              	 str.append("\"check\":\"false\"");
											 str.append("},");
						              }
			    		}

			    		}

			    	// The same trim as in getH5UnionPk keeps the rows array valid JSON when at
			    	// least one row was written.
			    	if (str.charAt(str.length() -1) == ',') {
						str = str.deleteCharAt(str.length() -1);
					}

			      str.append("]}");//结束

			      PrintWriter out = null;
				  try {
					  out = response.getWriter();
					  out.write(str.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

	}

	/**
	 * Removes every InputHidden entry in place and returns the same list object, so the caller's
	 * list is changed. Stepping i back after a remove keeps the element that slid into position i
	 * from being skipped: with hidden entries at 0 and 1, both are removed.
	 */
	public List<PropertyBasicInfo> filtField(List<PropertyBasicInfo> properties){

			for (int i = 0; i < properties.size(); i++) {
				PropertyBasicInfo  basicInfo  = properties.get(i);
				if ("InputHidden".equals(basicInfo.getEditorType())) {
					properties.remove(i);
					i--;
				}
			}
			return properties;
		}


}
