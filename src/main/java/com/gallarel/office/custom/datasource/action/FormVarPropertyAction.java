/*
 * Backs a form designer's editor for the fields (EntityProperty objects) of a form's data-source
 * variables, which live in the HTTP session rather than in a database. Every action reads two
 * shared session entries: the FormModel under ActionConstants.FORM_MODEL, and under
 * "DataSourceModel" a map from a form-variable id (the parent node id) to that variable's property
 * list. The session must already hold the form model, because each action dereferences it without
 * a null check. controlLoadProperty and loadPropertyInfo fill request attributes for an editing
 * view, generating a mid for new fields. saveOrUpdatePropertyInfo writes the result back into the
 * session map, the form's component tree and FormDesignerBizHelper, while the move, delete and
 * duplicate-name actions act on the same lists. The AJAX-style actions write their reply straight
 * to the response and return null.
 */
package com.gallarel.office.custom.datasource.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerBizHelper;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.custom.datasource.service.FormVarPropertyService;
import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 
 * 实体属性Action  
 *
 */
@Controller
@Scope("prototype")
public class FormVarPropertyAction extends BaseAction{
	@Resource
	FormVarPropertyService formVarPropertyService;
	/**
	 * Besides the setters, validataUpdate and saveOrUpdatePropertyInfo assign mid, name, type,
	 * length, precision, uiType and uuid from posted JSON, so these fields are per-request working
	 * state. Spring's prototype scope gives each lookup a fresh instance, so requests do not share
	 * them.
	 */
	private String uuid;			//实体属性Id
	private String entityUuid;		//实体Id
	private String mid;				//英文标识
	private String name;			//名称
	private Integer type;			//类型
	private Integer length;			//长度
	private Integer precision;		//精度
	private Integer uiType;			//组件类型
	/**
	 * Evaluated once when the class loads and shared by every instance. The load actions hand it
	 * to their views unchanged.
	 */
	private static Integer phase = CommonUtil.getCurPhase();
	/**
	 * 控制属性加载
	 */
	public String controlLoadProperty(){
		// Translates the componentType parameter into the numeric code exposed to the view as
		// "type". The codes mirror the uiType-to-editorType table in saveOrUpdatePropertyInfo:
		// "comboBox" is 5 in both places and "userSelect" is 23. A missing or unrecognised
		// componentType leaves 0.
		int type =0;
		String componentType = request.getParameter("componentType");
		if(componentType != null){
			if(componentType.equals("input")){
				type =1;
			}else if(componentType.equals("numberSpinner")){
				type = 4;
			}else if(componentType.equals("inputTextArea")){
				type = 10;
			}else if(componentType.equals("inputDate")){
				type =2;
			}else if(componentType.equals("inputTime")){
				type =3;
			}else if(componentType.equals("multiFilteringSelect")){
				type=22;
			}else if(componentType.equals("comboBox")){
				type =5;
			}else if(componentType.equals("checkBoxGroup")){
				type =9;
			}
			else if(componentType.equals("checkBox")){
				type =7;
			}else if(componentType.equals("listBox")){
				type =11;
			}else if(componentType.equals("userSelect")){
				type =23;
			}else if(componentType.equals("usersSelect")){
				type =24;
			}else if(componentType.equals("depSelect")){
				type =25;
			}else if(componentType.equals("depsSelect")){
				type =26;
			}else if(componentType.equals("singleFile")){
				type =27;
			}else if(componentType.equals("multiFile")){
				type =28;
			}else if(componentType.equals("flowComment")){
				type =29;
			}else if(componentType.equals("radioGroup")){
				type=8;
			}
		}
		// The posted mid is kept unless the add/DataObject branch below generates a new one.
		String editType = request.getParameter("editType");
		String mid = request.getParameter("mid");
		String mainFormVarType = request.getParameter("mainFormVarType");
		EntityProperty property = null;
		// Starts empty and is filled in only on the add/DataObject path, where it takes the id of
		// the first form variable in the model's list, whatever that variable's type is.
		String parentNodeId = "";
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		String fdid = model.getId();
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		// Stays null when the session has no "DataSourceModel" entry. The add path calls map.get,
		// so that entry must already exist.
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		List<FormVariable> formVariables = model.getFormVariables();
		// This action only builds a fresh property, and only for editType "add". loadPropertyInfo
		// is the variant that also looks up an existing property for "update".
		if(editType != null && "add".equals(editType)){
			property = new EntityProperty();
			// A new field starts as type 1 and uiType 1, which saveOrUpdatePropertyInfo maps to
			// the "input" editor.
			property.setType(1);
			property.setUiType(1);
			if("DataObject".equals(mainFormVarType)){
				for(FormVariable formVar : formVariables){
					// The blank check makes the first form variable's id win, so later variables
					// never overwrite parentNodeId.
					if(parentNodeId.trim().equals("")){
						parentNodeId= formVar.getId();
					}
					// Only the first variable of type DataObject is used for numbering; the break
					// after the block ends the search.
					if("DataObject".equals(formVar.getType())){
						// Main-table mids have the form "m" + form id + "field" + number; with
						// form id "F1" the prefix is "mF1field".
						mid = "m"+fdid+"field";
						List<String> numList = new ArrayList<String>();
						List<EntityProperty> mainEntityProperties = map.get(formVar.getId());
						if(mainEntityProperties!=null && mainEntityProperties.size()>0){
							for(EntityProperty pro : mainEntityProperties){
								String proMid = pro.getMid();
								// Properties whose mid does not contain the form id take no part
								// in numbering.
								if(!proMid.contains(fdid)){
									continue;
								}
								// Takes the text after the last "field". For example,
								// "mF1field3Id" splits into ["mF1", "3Id"] and gives "3Id".
								String[] numArr = proMid.split("field");
								String lastOne = numArr[numArr.length-1];
								// Companion fields ending in "Id" or "Url" count toward their base
								// field's number, so "mF1field3" and "mF1field3Id" both contribute
								// "3".
								if(lastOne.endsWith("Id")){
									lastOne = lastOne.replace("Id", "");
								}else if(lastOne.endsWith("Url")){
									lastOne = lastOne.replace("Url", "");
								}
								numList.add(lastOne);
							}
							// getNextSuffix returns the highest number plus one. For ["0", "3",
							// "3"] it returns 4, so the mid becomes "mF1field4".
							int  suffix = this.getNextSuffix(numList);
							mid += suffix;
						}else{
							// When the variable has no properties yet, the first field becomes
							// "mF1field0". An empty numList from skipped entries also yields 0 via
							// getNextSuffix.
							mid += 0;
						}
						break;
					}
				}
			}
			// When mainFormVarType is not DataObject, or the model has no DataObject variable, the
			// posted mid is stored as it stands.
			property.setMid(mid);
		}
		// The stored default expression is turned into its short key for the view's selector; for
		// example "#{FormValue.userId}" becomes "_0". A null, "null" or "undefined" becomes empty.
		String value = property.getDefaultValue();
		String defaultValue = this.getDefaultKey(value);
		request.setAttribute("defaultValue", this.removeNullOrUndefined(defaultValue));
		request.setAttribute("type", type);
		request.setAttribute("phase", phase);
		request.setAttribute("parentNodeId", parentNodeId);
		request.setAttribute("editType", editType);
		request.setAttribute("mainFormVarType", mainFormVarType);
		request.setAttribute("property", property);
		return "h5ControlLoadFormVarProInfo";
	}

	/**
	 * 加载实体属性信息（h5）
	 * @return
	 */
	public String loadPropertyInfo(){
		String editType = request.getParameter("editType");
		String mid = request.getParameter("mid");
		String mainFormVarType = request.getParameter("mainFormVarType");
		String parentNodeId = request.getParameter("parentNodeId");
		// The suffix of parentNodeId overrides the posted mainFormVarType. "RAllListVar" is tested
		// before "AllListVar" because every id ending in the first also ends in the second. Any
		// other suffix keeps the posted value, and parentNodeId must be present because endsWith
		// is called on it.
		if(parentNodeId.endsWith("parentNodeId")){
			mainFormVarType = "DataObject";
		}else if(parentNodeId.endsWith("RAllListVar")){
			mainFormVarType = "RList";
		}else if(parentNodeId.endsWith("AllListVar")){
			mainFormVarType = "List";
		}
		EntityProperty property = null;
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		String fdid = model.getId();
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		List<FormVariable> formVariables = model.getFormVariables();
		// For "update", the property is looked up by mid in the parent variable's session list.
		// The first match is used, and property stays null if there is none.
		if(editType != null && "update".equals(editType)){
			if(map.containsKey(parentNodeId)){
				List<EntityProperty> props = map.get(parentNodeId);
				if(props!=null && props.size()>0){
					for(EntityProperty pro : props){
						if(pro.getMid().equals(mid)){
							property = pro;
							break;
						}
					}
				}
			}
		}else if(editType != null && "add".equals(editType)){
			property = new EntityProperty();
			property.setType(1);
			property.setUiType(1);
			// Same main-table numbering as controlLoadProperty, except that parentNodeId here
			// comes from the request and is not derived.
			if("DataObject".equals(mainFormVarType)){
				for(FormVariable formVar : formVariables){
					if("DataObject".equals(formVar.getType())){
						mid = "m"+fdid+"field";
						List<String> numList = new ArrayList<String>();
						List<EntityProperty> mainEntityProperties = map.get(formVar.getId());
						if(mainEntityProperties!=null && mainEntityProperties.size()>0){
							for(EntityProperty pro : mainEntityProperties){
								String proMid = pro.getMid();
								if(!proMid.contains(fdid)){
									continue;
								}
								String[] numArr = proMid.split("field");
								String lastOne = numArr[numArr.length-1];
								if(lastOne.endsWith("Id")){
									lastOne = lastOne.replace("Id", "");
								}else if(lastOne.endsWith("Url")){
									lastOne = lastOne.replace("Url", "");
								}
								numList.add(lastOne);
							}
							int  suffix = this.getNextSuffix(numList);
							mid += suffix;
						}else{
							mid += 0;
						}
						break;
					}
				}
			}else if("List".equals(mainFormVarType) || "RList".equals(mainFormVarType)){
				// Detail-table mids use the "s" prefix. Numbers are pooled across every List and
				// RList variable, so detail fields are unique form-wide. For example, "sF1field0"
				// in one variable and "sF1field2Url" in another give a maximum of 2 and a new mid
				// of "sF1field3".
				mid = "s"+fdid+"field";
				List<EntityProperty> subEntityProperties = new ArrayList<EntityProperty>();
				for(FormVariable formVar : formVariables){
					if("List".equals(formVar.getType()) || "RList".equals(formVar.getType())){
						List<EntityProperty> props = map.get(formVar.getId());
						if(props!=null && props.size()>0){
							subEntityProperties.addAll(props);
						}
					}
				}
				List<String> numList = new ArrayList<String>();
				// subEntityProperties is never null here, so this only tests for emptiness; an
				// empty pool gives suffix 0.
				if(subEntityProperties!=null && subEntityProperties.size()>0){
					for(EntityProperty subPro : subEntityProperties){
						String proMid = subPro.getMid();
						if(!proMid.contains(fdid)){
							continue;
						}
						String[] numArr = proMid.split("field");
						String lastOne = numArr[numArr.length-1];
						if(lastOne.endsWith("Id")){
							lastOne = lastOne.replace("Id", "");
						}else if(lastOne.endsWith("Url")){
							lastOne = lastOne.replace("Url", "");
						}
						numList.add(lastOne);
					}
					int suffix = this.getNextSuffix(numList);
					mid += suffix;
				}else{
					mid +=0;
				}
			}
			property.setMid(mid);
		}
		String value = property.getDefaultValue();
		String defaultValue = this.getDefaultKey(value);
		request.setAttribute("defaultValue", this.removeNullOrUndefined(defaultValue));
		
		// Unlike controlLoadProperty, this view receives no "type" or "parentNodeId" attribute.
		request.setAttribute("phase", phase);
		request.setAttribute("editType", editType);
		request.setAttribute("mainFormVarType", mainFormVarType);
		request.setAttribute("property", property);
		return "h5loadFormVarProInfo";
	}
	
	/**
	 * 将字符串中的null,undefined这类字符换成""
	 * @param str
	 * @return
	 */
	private String removeNullOrUndefined(String str){
		// Treats the literal text "null" or "undefined" like a Java null, so neither ever reaches
		// the view.
		if(str==null || "null".equals(str) || "undefined".equals(str) ){
			str = "";
		}
		return str;
	}
	
	/**
	 * 获取要使用的后缀
	 * @param numList
	 * @return
	 */
	private int getNextSuffix(List<String> numList){
		// Compares the entries as integers, not as text: ["2", "10", "7"] yields 11, whereas a
		// text comparison would pick "7". A non-numeric entry makes Integer.valueOf throw
		// NumberFormatException, which propagates to the caller. A null or empty list gives 0.
		if (numList != null && numList.size() > 0) {
			String max = numList.get(0);
			String current = null;
			for (int i = 0; i < numList.size(); i++) {
				current = numList.get(i);
				if (Integer.valueOf(max) < Integer.valueOf(current)) {
					max = current;
				}
			}
			return Integer.valueOf(max) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Maps a "#{FormValue.…}" default expression to the short key used by the editor. Any other
	 * value, including null and literal defaults, is returned unchanged. getDefaultValue is the
	 * exact inverse, so the two tables must be edited together.
	 */
	private String getDefaultKey(String value){
		if("#{FormValue.userId}".equals(value)){
			value = "_0";
		}else if("#{FormValue.userName}".equals(value)){
			value = "_1";
		}else if("#{FormValue.depId}".equals(value)){
			value = "_2";
		}else if("#{FormValue.depName}".equals(value)){
			value = "_3";
		}else if("#{FormValue.topDepId}".equals(value)){
			value = "_10";
		}else if("#{FormValue.topDepName}".equals(value)){
			value = "_11";
		}else if("#{FormValue.secondDepId}".equals(value)){
			value = "_20";
		}else if("#{FormValue.secondDepName}".equals(value)){
			value = "_21";
		}else if("#{FormValue.parentDepId}".equals(value)){
			value = "_12";
		}else if("#{FormValue.parentDepName}".equals(value)){
			value = "_13";
		}else if("#{FormValue.orgId}".equals(value)){
			value = "_4";
		}else if("#{FormValue.orgName}".equals(value)){
			value = "_5";
		}else if("#{FormValue.date}".equals(value)){
			value = "_6";
		}else if("#{FormValue.time}".equals(value)){
			value = "_7";
		}else if("#{FormValue.dateTime}".equals(value)){
			value = "_8";
		}else if("#{FormValue.seqId}".equals(value)){
			value = "_9";
		}
		return value;
	}
	
	/**
	 * Inverse of getDefaultKey. Matching is exact, so "_1" maps to userName and "_10" maps to
	 * topDepId without the two colliding. Unknown keys pass through as literal defaults.
	 */
	private String getDefaultValue(String value){
		if("_0".equals(value)){
			value = "#{FormValue.userId}";
		}else if("_1".equals(value)){
			value = "#{FormValue.userName}";
		}else if("_2".equals(value)){
			value = "#{FormValue.depId}";
		}else if("_3".equals(value)){
			value = "#{FormValue.depName}";
		}else if("_10".equals(value)){
			value = "#{FormValue.topDepId}";
		}else if("_11".equals(value)){
			value = "#{FormValue.topDepName}";
		}else if("_20".equals(value)){
			value = "#{FormValue.secondDepId}";
		}else if("_21".equals(value)){
			value = "#{FormValue.secondDepName}";
		}else if("_12".equals(value)){
			value = "#{FormValue.parentDepId}";
		}else if("_13".equals(value)){
			value = "#{FormValue.parentDepName}";
		}else if("_4".equals(value)){
			value = "#{FormValue.orgId}";
		}else if("_5".equals(value)){
			value = "#{FormValue.orgName}";
		}else if("_6".equals(value)){
			value = "#{FormValue.date}";
		}else if("_7".equals(value)){
			value = "#{FormValue.time}";
		}else if("_8".equals(value)){
			value = "#{FormValue.dateTime}";
		}else if("_9".equals(value)){
			value = "#{FormValue.seqId}";
		}
		return value;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param str
	 * @return
	 */
	private String escapeSqlLiteral(String str){
		// Doubles each single quote, the standard way to embed a quote in an SQL string literal;
		// for example a'b becomes a''b. Null passes through as null.
		if(str == null){
			return null;
		}
		return str.replace("'", "''");
	}

	/**
	 * Checks whether changing a field's type is allowed. It writes "error" when the field's column
	 * exists in one of the form's tables and that table has rows. It writes "{'data':'true'}" when
	 * the row count query fails, and it writes nothing when the type is unchanged or no such
	 * column exists, so the client has to tell these cases apart by the body.
	 */
	public void validataUpdate(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		
		// The "data" parameter is a JSON text whose "data" object must carry parentNodeId, mid,
		// length (an integer) and type (a numeric string).
		String data = request.getParameter("data");
		JSONObject jsonObj = null;
		if (data != null) {
			jsonObj = JSONObject.fromObject(data);
		}
			if(jsonObj!=null && jsonObj.has("data")){
				JSONObject currentNodeData = jsonObj.getJSONObject("data");
				String parentNodeId = currentNodeData.getString("parentNodeId");
				// These assignments overwrite the instance fields with the posted values.
				mid = currentNodeData.getString("mid");
				length = currentNodeData.getInt("length");
				type = Integer.valueOf(currentNodeData.getString("type"));
				String newId = null;
				Integer count = 0;
				Integer countInt = 0;
				List<EntityProperty> props = map.get(parentNodeId);
				if(props!=null && props.size()>0){
					for(EntityProperty pro : props){
						if(pro.getMid().equals(mid)){
							// Appending "" and parsing compares the stored type as a number,
							// whatever type the getter returns. Properties with an unchanged type
							// need no check.
							if(type==Integer.parseInt(pro.getType()+"")){//类型不变
								continue;
							}else{//类型变了
								List<FormVariable> formVariables = model.getFormVariables();
								String isExist = null;
								//判断主表或明细表的物理表中是否存在该列
								for (FormVariable formVariable : formVariables) {
									// Derives a physical table name from the variable id by
									// removing its marker and adding "mb_"; "F1EntityVar" becomes
									// "mb_F1". "RAllListVar" is tested before "AllListVar" since
									// it contains it, and ids with no marker are skipped.
									String ID = formVariable.getId();
									newId = null;
									if (ID.indexOf("EntityVar") >= 0) {
										newId = "mb_"+ID.replace("EntityVar", "");
									} else if (ID.indexOf("RAllListVar") >= 0) {
										newId = "mb_"+ID.replace("RAllListVar", "");
									} else if (ID.indexOf("AllListVar") >= 0) {
										newId = "mb_"+ID.replace("AllListVar", "");
									}
									if(newId!=null){
										count = 0;
										countInt=0;
										isExist = null;
										// Oracle is checked through USER_TAB_COLUMNS with
										// upper-cased names. Other databases use
										// information_schema.columns, limited to the configured
										// schema when one is set.
										if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
											String upNewId = newId.toUpperCase();
											String upMid = escapeSqlLiteral(mid.toUpperCase());
											isExist = "select count(*) from USER_TAB_COLUMNS where upper(table_name) = '"+upNewId+"' and upper(COLUMN_NAME) = '"+upMid+"'";
										}else{
											String schema = MFSystemProperties.getInstance().getSchema();
											if(schema!=null && schema.length()>0){
												isExist = "SELECT count(*) FROM information_schema.columns WHERE TABLE_SCHEMA = '"+ schema +"' and table_name ='"+newId+"' and COLUMN_NAME = '"+escapeSqlLiteral(mid)+"'";
											}else{
												isExist = "SELECT count(*) FROM information_schema.columns WHERE table_name ='"+newId+"' and COLUMN_NAME = '"+escapeSqlLiteral(mid)+"'";
											}
										}
										// The query result is converted through its string form to
										// an int; a nonzero count means the column exists.
										count = Integer.parseInt(dataService.querySqlValue(isExist,null,null)+"");
										if(count!=0){//列存在的情况下
												//计算表里有多少条数据
												String sql = "select count(*) from "+newId;
												countInt=0;
												try {
													// A failing row count is taken to mean the table
													// itself is missing: the client gets
													// "{'data':'true'}" and the row count is treated as
													// 0.
													countInt = Integer.parseInt(dataService.querySqlValue(sql,null,null)+"");
												}catch(Exception e){//没有这张表,但是有这个列
													countInt = 0;
													Writer writer=null;
													try {
														writer  = response.getWriter();
														writer.write("{'data':'true'}");
														writer.close();
													} catch (IOException ioe) {
														ioe.printStackTrace();
													}
												}
												// A table that already holds rows makes the type
												// change unsafe for existing data, so "error" is
												// written.
												if(countInt!=0){
													try {
														Writer writer  = response.getWriter();
														writer.write("error");
														writer.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
										}
									}
								}
							}
						}
					}
				}
			}
	}
	/**
	 * 保存或更新实体信息
	 * 
	 * @return
	 */
	public String saveOrUpdatePropertyInfo() {
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		String fdid = model.getId();
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		
		// The posted JSON "data" object supplies every field of the editor form. length and
		// precision may be blank; the other keys are read as present values.
		String data = request.getParameter("data");
		JSONObject jsonObj = null;
		if (data != null) {
			jsonObj = JSONObject.fromObject(data);
		}
		
			if(jsonObj!=null && jsonObj.has("data")){
				JSONObject currentNodeData = jsonObj.getJSONObject("data");
				mid = currentNodeData.getString("mid");
				name = currentNodeData.getString("name");
				String parentNodeId = currentNodeData.getString("parentNodeId");
				String editType = currentNodeData.getString("editType");
				String options = currentNodeData.getString("options");
				String displayFormat = currentNodeData.getString("displayFormat");
				type = Integer.valueOf(currentNodeData.getString("type"));
				// A blank length or precision leaves the field with whatever value it already held
				// instead of clearing it.
				String len = currentNodeData.getString("length");
				if (len != null && len.trim().length() > 0) {
					length = Integer.valueOf(len);
				}
				String isRequired = currentNodeData.getString("isRequired");
				String defaultValue = currentNodeData.getString("defaultValue");
				// The literal text "null" sent by the client is normalised to an empty default.
				if(defaultValue==null || "null".equals(defaultValue)){
					defaultValue = "";
				}
				String prec = currentNodeData.getString("precision");
				if (prec != null && prec.trim().length() > 0) {
					precision = Integer.valueOf(prec);
				}
				uiType = Integer.valueOf(currentNodeData.getString("uiType"));
				if (currentNodeData.has("uuid")) {
					uuid = currentNodeData.getString("uuid");
				}
				List<FormVariable> formVariables = model.getFormVariables();
				// For "add", the properties of every form variable are gathered so that the new
				// number is computed across the whole form.
				List<EntityProperty> properties = new ArrayList<EntityProperty>();
				if (editType != null && "add".equals(editType)) {
					if (formVariables != null && formVariables.size() > 0) {
						for (FormVariable formVar : formVariables) {
							String id = formVar.getId();
							List<EntityProperty> entityPros = map.get(id);
							if(entityPros!=null && entityPros.size()>0){
								properties.addAll(entityPros);
							}
						}
					}
					int maxNum = 0;
					List<String> numList = new ArrayList<String>();
					if(properties!=null && properties.size()>0){
						for(EntityProperty pro : properties){
							String proMid = pro.getMid();
							String prefix = null;
							String fieldNum = null;
							// A parent id containing "EntityVar" counts main-table mids ("m"
							// prefix); any other parent counts detail mids ("s" prefix). Companion
							// "Id" and "Url" fields are left out here, whereas the load actions
							// strip the suffix and count them.
							if(parentNodeId.contains("EntityVar")){
								prefix = "m"+fdid+"field";
								if(proMid.indexOf(prefix)>=0){
									fieldNum = proMid.replace(prefix, "");
									if(!fieldNum.endsWith("Id") && !fieldNum.endsWith("Url")){
										numList.add(fieldNum);
									}
								}
							}else{
								prefix = "s"+fdid+"field";
								if(proMid.indexOf(prefix)>=0){
									fieldNum = proMid.replace(prefix, "");
									if(!fieldNum.endsWith("Id") && !fieldNum.endsWith("Url")){
										numList.add(fieldNum);
									}
								}
							}
						}
						// A non-numeric first entry leaves maxNum at 0, and later non-numeric
						// entries count as 0. The swallowed exceptions keep one malformed mid from
						// aborting the save.
						if(numList!=null && numList.size()>0){
							try {
								maxNum = Integer.valueOf(numList.get(0));
							} catch (Exception e){}
							for(int i=0;i<numList.size();i++){
								int curNum = 0;
								try {
									curNum = Integer.valueOf(numList.get(i));
								} catch (Exception e){}
								String num = numList.get(i);
								if(maxNum<curNum){
									maxNum = curNum;
								}
							}
						}
						// For example, ["0", "4"] gives 5, so the mid becomes "mF1field5". This
						// recomputation replaces the posted mid whenever the form has any
						// property; the posted mid survives only when the form has none.
						maxNum = maxNum + 1;
						mid = fdid+"field"+maxNum;
						// The prefix chosen here differs from the counting above: a parent
						// containing neither "EntityVar" nor "AllListVar" gets a mid with no
						// letter prefix.
						if(parentNodeId.contains("EntityVar")){
							mid = "m" + mid;
						}else if(parentNodeId.contains("AllListVar")){
							mid = "s" + mid;
						}
					}
				}
				try {
					PrintWriter out = response.getWriter();
					EntityProperty entityPro = null;
					// Null when the parent variable has no entry in the session map yet; the add
					// branch then creates the list.
					List<EntityProperty> list = map.get(parentNodeId);
					if (editType != null && "update".equals(editType)) {
						// Updates the cached objects in place, so the session list sees the change
						// at once. The loop has no break, so every entry with this mid is updated.
						if(map.containsKey(parentNodeId)){
				    		List<EntityProperty> props = map.get(parentNodeId);
				    		if(props!=null && props.size()>0){
				    			for(EntityProperty pro : props){
				    				if(pro.getMid().equals(mid)){
				    					entityPro = pro;
				    					entityPro.setMid(mid);
				    					entityPro.setName(name);
				    					entityPro.setType(type);
				    					entityPro.setUiType(uiType);
				    					entityPro.setLength(length);
				    					entityPro.setOptions(options);
				    					entityPro.setDisplayFormat(displayFormat);
				    					if(uiType!=12 && uiType!=27 && uiType!=28 && uiType!=29){//物理列控制组件、物理列附件组件、流程意见文件、审批意见
				    						//添加物理列
				    						entityPro.setIsCol(true);
				    						// The column name is the upper-cased mid; "mF1field5"
				    						// becomes "MF1FIELD5".
				    						entityPro.setColName(mid.toUpperCase());
				    						entityPro.setPrecision(precision);
				    						entityPro.setIsRequired(("1").equals(isRequired)?true:false);
				    						entityPro.setDefaultValue(getDefaultValue(defaultValue==null?"":defaultValue));
				    					}else{
				    						//不添加物理列
				    						entityPro.setIsCol(false);
				    					}
				    				}
				    			}
				    		}
				    	}
						//修改组件属性
						Object object = getComponentById(model.getViewRoot(),mid);
						if(object instanceof CustomComponent){
							// CustomComponent keeps its default in propertyB and its required flag
							// in propertyC, the latter as the text "true" or "false".
							CustomComponent component = (CustomComponent)object;
							if(component != null){
								component.setPropertyB(getDefaultValue(defaultValue==null?"":defaultValue));
								component.setPropertyC(""+(("1").equals(isRequired)?true:false));
								component.setName(name);
							}
						}else if (object instanceof MUIInput){
							MUIInput component = (MUIInput)object;
							if(component != null){
								component.setDefaultValue(getDefaultValue(defaultValue==null?"":defaultValue));
								component.setRequired(("1").equals(isRequired)?true:false);
								component.setName(name);
								boolean isBigDecimal = false;
								// Type code 9 turns on big-decimal handling, but only for
								// InputText and NumberSpinner widgets.
								if(type == 9){
									isBigDecimal = true;
								}
								
								if(component instanceof InputText){
									((InputText)component).setIsBigDecimal(isBigDecimal);
								}else if(component instanceof NumberSpinner){
									((NumberSpinner)component).setIsBigDecimal(isBigDecimal);
								}
								if(component instanceof NumberSpinner){
									((NumberSpinner)component).setFormatPattern(displayFormat);
								}else if(component instanceof DateTextBox){
									((DateTextBox)component).setDatePattern(displayFormat);
								}
								//设置下拉框的字典值
								if((component instanceof ComboBox || component instanceof ListBox || component instanceof CheckBoxGroup || component instanceof RadioGroup) 
										&& options!=null && options.trim().length()>0){
									// Options text of the form "Name(CODE)" yields the catalog id
									// between the first "(" and the last character;
									// "Colors(COLOR)" gives "COLOR". A "(" at position 0 or
									// missing skips the update. Text containing the marker tested
									// below selects data type "code"; any other text selects
									// "custom".
									options = options.trim();
									int startIndex = options.indexOf("(");
									if(startIndex>0 && options.trim().endsWith("")){
										String code = options.substring(startIndex+1,options.length()-1);
										SelectItems selectItems = new SelectItems();
										selectItems.setCatalogId(code);
										if(options.indexOf("基本代码")>=0){
											selectItems.setDataType("code");
										}else{
											selectItems.setDataType("custom");;
										}
										// Only the first existing SelectItems child is replaced.
										// Removing it and breaking straight away keeps the open
										// iterator from being advanced after the list has changed.
										List childs = component.getChildren();
										Iterator itemIterator = childs.iterator();
										Object obj = null;
										while(itemIterator.hasNext()){
											obj = itemIterator.next();
											if(obj instanceof SelectItems){
												component.getChildren().remove(obj);
												break;
											}
										}
										component.getChildren().add(selectItems);
									}
								}
							}
						}
						// The designer helper receives the resolved "#{FormValue…}" expression and
						// a Boolean required flag, not the editor's short key or "1".
						defaultValue = getDefaultValue(defaultValue==null?"":defaultValue);
						Boolean required = ("1").equals(isRequired)?true:false;
						
						FormDesignerBizHelper.updateDataCell(parentNodeId,mid,name,type,uiType,defaultValue,required,displayFormat,options);
					} else if (editType != null && "add".equals(editType)) {
						// A new property gets an index one above the highest in its list; it gets
						// 0 when the list is empty or missing, in which case a new list is created
						// and stored by the map.put below.
						entityPro = new EntityProperty();
						entityPro.setMid(mid);
						entityPro.setName(name);
						entityPro.setType(type);
						entityPro.setUiType(uiType);
						entityPro.setOptions(options);
						entityPro.setDisplayFormat(displayFormat);
						if(uiType!=12 && uiType!=27 && uiType!=28 && uiType!=29){//物理列控制组件、物理列附件组件、流程意见文件、审批意见
							//添加物理列
							entityPro.setIsCol(true);
							entityPro.setColName(mid.toUpperCase());
							entityPro.setLength(length);
							entityPro.setPrecision(precision);
							entityPro.setIsRequired(("1").equals(isRequired)?true:false);
							entityPro.setDefaultValue(getDefaultValue(defaultValue==null?"":defaultValue));
						}else{
							//不添加物理列
							entityPro.setIsCol(false);
						}
						if (list != null && list.size() > 0) {
							entityPro.setIndex(this.getNextIndex(list));
							list.add(entityPro);
						} else {
							entityPro.setIndex(0);
							list = new ArrayList<EntityProperty>();
							list.add(entityPro);
						}
						defaultValue = getDefaultValue(defaultValue==null?"":defaultValue);
						Boolean required = ("1").equals(isRequired)?true:false;
						FormDesignerBizHelper.addDataCell(parentNodeId,mid,name,type,uiType,defaultValue,required,displayFormat,options);
					}
					
					// Besides dropping companions, this branch builds a mid-to-property map of the
					// list so that both "Id" and "Url" companions are found in one pass. A field
					// changed from a person or department widget to a plain one thus loses its
					// stale code column.
					if(uiType!=23 && uiType!=24 && uiType!=25 && uiType!=26 && uiType!=31){
						//非人员、部门类组件：删除已存在的编码字段
						String id = mid+"Id";
						String urlId = mid+"Url";
						Map<String,EntityProperty> proMap = new HashMap<String,EntityProperty>();
						if(list!=null && list.size()>0){
							for(EntityProperty pro : list){
								String proMid = pro.getMid();
								proMap.put(proMid, pro);
							}
						}
						if(proMap!=null && (proMap.containsKey(id) || proMap.containsKey(urlId))){
							EntityProperty obj1 = proMap.get(id);
							EntityProperty obj2 = proMap.get(urlId);
							if(obj1!=null){
								list.remove(obj1);//如果已经存在就先删除
							}
							if(obj2!=null){
								list.remove(obj2);//如果已经存在就先删除
							}
						}
					}else{//人员、部门类组件：生成编码字段
						// Person and department widgets (23–26) get a companion "Id" field, and
						// uiType 31 a companion "Url" field, unless one already exists. The
						// companion is a type 1 column with uiType 20, length 255 for 23 and 25
						// and 500 otherwise, placed at the next index. For mid "mF1field5" it is
						// "mF1field5Id", column "MF1FIELD5ID".
						Boolean hasContainId = false;
						String id = mid+"Id";
						if(uiType == 31){
							id = mid+"Url";
						}
						if(list!=null && list.size()>0){
				    		for(EntityProperty pro : list){
				    			if(pro.getMid().equals(id)){
				    				hasContainId = true;
				    				break;
				    			}
				    		}
				    	}
						if(!hasContainId){
							EntityProperty p = new EntityProperty();
							p.setMid(id);
							p.setName(name+"编码");
							p.setColName(id.toUpperCase());
							p.setType(1);
							if(uiType==23 || uiType==25){
								p.setLength(255);
							}else{
								p.setLength(500);
							}
							p.setIsCol(true);
							p.setIsKey(false);
							p.setUiType(20);
							p.setIsRequired(("1").equals(isRequired)?true:false);
							p.setIndex(this.getNextIndex(list));
							list.add(p);
						}
					}
					//保存到缓存
					map.put(parentNodeId, list);
					
					// Inverse of the componentType table in controlLoadProperty. An unlisted
					// uiType leaves editorType null, which the reply below renders as the text
					// null.
					String editorType = null;
					if (uiType != null) {
						if(uiType==1){//input
							editorType = "input";
						}else if(uiType==4){//numberspinner
							editorType = "numberSpinner";
						}else if(uiType==10){//textarea
							editorType = "inputTextArea";
						}else if(uiType==2){//date
							editorType = "inputDate";
						}else if(uiType==3){//time
							editorType = "inputTime";
						}else if(uiType==22){//multiFilteringSelect
							editorType = "multiFilteringSelect";
						}else if(uiType==5){//combobox
							editorType = "comboBox";
						}else if(uiType==9){//checkBoxGroup
							editorType = "checkBoxGroup";
						}else if(uiType==7){//checkBox
							editorType = "checkBox";
						}else if(uiType==11){//listBox
							editorType = "listBox";
						}else if(uiType==23){//user
							editorType = "userSelect";
						}else if(uiType==24){//users
							editorType = "usersSelect";
						}else if(uiType==25){//department
							editorType = "depSelect";
						}else if(uiType==26){//departments
							editorType = "depsSelect";
						}else if(uiType==27){//附件
							editorType = "singleFile";
						}else if(uiType==28){//附件
							editorType = "multiFile";
						}else if(uiType==29){//流程意见
							editorType = "flowComment";
						}else if(uiType==8){//radioGroup
							editorType = "radioGroup";
						}
					}
					// The reply is JSON-like with single quotes, for example
					// {'result':true,'editorType':'comboBox'}.
					out.write("{'result':true,'editorType':'"+editorType+"'}");
				} catch (Exception e) {
					// Any failure is only printed, and no reply is written, so the client receives
					// an empty body.
					e.printStackTrace();
				}
			}
		// Returning null tells the framework to render no view, because the reply was written
		// directly.
		return null;
	}
	
    /**
	 * 根据组件id获取组件
	 * @param component
	 * @param id
	 * @return
	 */
	private MUIComponent getComponentById(MUIComponent component,String id){
		// Depth-first, pre-order search that returns the first component whose id equals the given
		// id. Children that are not MUIComponent instances are skipped, and null is returned when
		// nothing matches.
		if(component == null){
			return null;
		}
		if(id.equals(component.getId())){
			return component;
		}else{
			List children = component.getChildren();
			Iterator iter = children.iterator();
			Object obj = null;
			MUIComponent result = null;
			MUIComponent curCom = null;
			while(iter.hasNext()){
				obj = iter.next();
				if(obj instanceof MUIComponent){
					curCom = (MUIComponent)obj;
					if(id.equals(curCom.getId())){
						return curCom;
					}else{
						result = getComponentById(curCom,id);
						if(result != null){
							return result;
						}
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the highest index in the list plus one; indexes [0, 2, 1] give 3. A null or empty
	 * list gives 1.
	 */
	private int getNextIndex(List<EntityProperty> list){
		int index = 0;
		if(list!=null && list.size()>0){
			index = list.get(0).getIndex();
			for(int x=0;x<list.size();x++){
				EntityProperty pro = list.get(x);
				if(index<pro.getIndex()){
					index = pro.getIndex();
				}
			}
		}
		return index + 1;
	}
	
	/**
	 * 实体属性下移
	 * 
	 * @return
	 */
	public String moveDownEntityProperty() {
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		model.getId();
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		
		// entityId is the mid of the property to move, looked up in the parent variable's session
		// list.
		String entityId = request.getParameter("entityId");
		String parentNodeId = request.getParameter("parentNodeId");
		try {
			PrintWriter out = response.getWriter();
			boolean flag = false;
			EntityProperty nextPro = null;
			if(entityId!=null && entityId.trim().length()>0){
		    	if(map.containsKey(parentNodeId)){
		    		List<EntityProperty> properties = map.get(parentNodeId);
		    		if(properties!=null && properties.size()>0){
		    			EntityProperty property = null;
		    			for(int i=0;i<properties.size();i++){
		    				property = properties.get(i);
		    				if(property.getMid().equals(entityId)){
		    					// The last entry cannot move down; flag stays false and nothing is
		    					// written.
		    					if(property.getMid().equals(properties.get(properties.size()-1).getMid()) || i==properties.size()-1){ //最下一个不用再往下移了
		    						break;
		    					}else{
		    						int index = property.getIndex();
		    						// The neighbour is found by skipping companion code fields,
		    						// which saveOrUpdatePropertyInfo creates with uiType 20.
		    						// Skipping stops before the last position: with 5 entries, i =
		    						// 2 and companions at 3 and 4, the position reaches 4, fails
		    						// the bound test, and the reply is {'result':false}.
		    						int beforeNum = i + 1;
		    						nextPro = properties.get(beforeNum);
		    						//跳过编码字段
		    						while(nextPro.getUiType()==20){
		    							beforeNum = beforeNum + 1;
		    							if(beforeNum<properties.size()-1){
		    								nextPro = properties.get(beforeNum);
		    							}else{
		    								out.write("{'result':"+flag+"}");
		    								return null;
		    							}
		    						}
		    						// Swaps the index values first; the copy of nextPro therefore
		    						// carries the moved property's old index. Then the list slots
		    						// are swapped, so positions and index values change together.
		    						// Only the fields listed are carried into the copy.
		    						int nextIndex = nextPro.getIndex();
		    						property.setIndex(nextIndex);
		    						nextPro.setIndex(index);
		    						EntityProperty temp = new EntityProperty();
		    						temp.setColName(nextPro.getColName());
		    						temp.setUiType(nextPro.getUiType());
		    						temp.setCalculate(nextPro.getCalculate());
		    						temp.setCreatedDate(nextPro.getCreatedDate());
		    						temp.setCreatedUser(nextPro.getCreatedUser());
		    						temp.setDefaultValue(nextPro.getDefaultValue());
		    						temp.setEnabled(nextPro.getEnabled());
		    						temp.setEntityType(nextPro.getEntityType());
		    						temp.setEntityUuid(nextPro.getEntityUuid());
		    						temp.setIndex(nextPro.getIndex());
		    						temp.setIsCol(nextPro.getIsCol());
		    						temp.setIsKey(nextPro.getIsKey());
		    						temp.setIsRequired(nextPro.getIsRequired());
		    						temp.setIsSystemCol(nextPro.getIsSystemCol());
		    						temp.setLength(nextPro.getLength());
		    						temp.setMid(nextPro.getMid());
		    						temp.setName(nextPro.getName());
		    						temp.setPhase(nextPro.getPhase());
		    						temp.setPrecision(nextPro.getPrecision());
		    						temp.setState(nextPro.getState());
		    						temp.setType(nextPro.getType());
		    						temp.setUiExtType(nextPro.getUiExtType());
		    						properties.set(beforeNum, property);
		    						properties.set(i, temp);
		    						map.put(parentNodeId, properties);
		    						flag = true;
		    					}
		    					break;
		    				}
		    			}
		    		}
		    	}
		    	// A successful move replies {'result':true}; a move that found nothing to do
		    	// writes nothing.
		    	if(flag){
		    		out.write("{'result':"+flag+"}");
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 实体属性上移
	 * 
	 * @return
	 */
	public String moveUpEntityProperty() {
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		model.getId();
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		
		String entityId = request.getParameter("entityId");
		String parentNodeId = request.getParameter("parentNodeId");
		try {
			PrintWriter out = response.getWriter();
			boolean flag = false;
			EntityProperty beforePro = null;
			if(entityId!=null && entityId.trim().length()>0){
		    	if(map.containsKey(parentNodeId)){
		    		List<EntityProperty> properties = map.get(parentNodeId);
		    		if(properties!=null && properties.size()>0){
		    			EntityProperty property = null;
		    			for(int i=0;i<properties.size();i++){
		    				property = properties.get(i);
		    				if(property.getMid().equals(entityId)){
		    					// The first entry cannot move up; nothing is written.
		    					if(property.getMid().equals(properties.get(0).getMid()) || i==0){ //第一个不用再往上移了
		    						break;
		    					}else{
		    						int index = property.getIndex();
		    						// Mirror of the downward skip over uiType 20 companions, but
		    						// the search stops once the position reaches 1. With i = 3 and
		    						// a companion at 2, the position drops to 1, fails the bound
		    						// test, and the reply is {'result':false}.
		    						int beforeNum = i - 1;
		    						beforePro = properties.get(beforeNum);
		    						//跳过编码字段
		    						while(beforePro.getUiType()==20){
		    							beforeNum = beforeNum - 1;
		    							if(beforeNum>1){
		    								beforePro = properties.get(beforeNum);
		    							}else{
		    								out.write("{'result':"+flag+"}");
		    								return null;
		    							}
		    						}
		    						int beforeIndex = beforePro.getIndex();
		    						property.setIndex(beforeIndex);
		    						beforePro.setIndex(index);
		    						EntityProperty temp = new EntityProperty();
		    						temp.setColName(beforePro.getColName());
		    						temp.setUiType(beforePro.getUiType());
		    						temp.setCalculate(beforePro.getCalculate());
		    						temp.setCreatedDate(beforePro.getCreatedDate());
		    						temp.setCreatedUser(beforePro.getCreatedUser());
		    						temp.setDefaultValue(beforePro.getDefaultValue());
		    						temp.setEnabled(beforePro.getEnabled());
		    						temp.setEntityType(beforePro.getEntityType());
		    						temp.setEntityUuid(beforePro.getEntityUuid());
		    						// The copy gets the moved property's old index directly; the
		    						// extra setIndex on property further down repeats the earlier
		    						// assignment.
		    						temp.setIndex(index);
		    						temp.setIsCol(beforePro.getIsCol());
		    						temp.setIsKey(beforePro.getIsKey());
		    						temp.setIsRequired(beforePro.getIsRequired());
		    						temp.setIsSystemCol(beforePro.getIsSystemCol());
		    						temp.setLength(beforePro.getLength());
		    						temp.setMid(beforePro.getMid());
		    						temp.setName(beforePro.getName());
		    						temp.setPhase(beforePro.getPhase());
		    						temp.setPrecision(beforePro.getPrecision());
		    						temp.setState(beforePro.getState());
		    						temp.setType(beforePro.getType());
		    						temp.setUiExtType(beforePro.getUiExtType());
		    						property.setIndex(beforeIndex);
		    						properties.set(beforeNum, property);
		    						properties.set(i, temp);
		    						map.put(parentNodeId, properties);
		    						flag = true;
		    					}
		    					break;
		    				}
		    			}
		    		}
		    	}
		    	if(flag){
		    		out.write("{'result':"+flag+"}");
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除实体属性
	 * 
	 * @return
	 */
	public String deleteEntityProperty() {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String entityId = request.getParameter("entityId");
		String parentNodeId = request.getParameter("parentNodeId");
		Writer writer =null;
		String hql = null;
		try {
			writer = response.getWriter();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// A query against the Measure entity that counts references by entityProId. Any reference
		// blocks deletion and the reply is "hasMeasure".
		hql = "select count(*) from Measure where entityProId = '" + escapeSqlLiteral(entityId) + "'";
		Integer countMeasure = Integer.parseInt(dataService.queryValue(hql,null)+"");
		if (countMeasure != 0) {//有指标在引用该字段
			try {
				writer.write("hasMeasure");
				writer.close();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		model.getId();
		boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
		Map<String,List> map = null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>)curSession.get("DataSourceModel");
		}
		List<FormVariable> formVariables = model.getFormVariables();
		
		// 先判断该列有没有在数据库中存在，且该列有数据，如果有，不让删除(不分主表和明细表)
				String newId = null;
				String sql = null;
				String sqlData = null;
				Integer isHave = 0;
				Integer countInt = 0;
				// Each form variable is mapped to its "mb_" table, as in validataUpdate, and
				// checked for a column named after the property that already holds rows.
				for(FormVariable formVariable :formVariables){
					String ID = formVariable.getId();
					newId = null;
					if(ID.indexOf("EntityVar")>=0){
						newId = "mb_"+ID.replace("EntityVar", "");
					}else if(ID.indexOf("RAllListVar")>=0){
						newId = "mb_"+ID.replace("RAllListVar", "");
					}else if(ID.indexOf("AllListVar")>=0){
						newId = "mb_"+ID.replace("AllListVar", "");
					}
					sqlData = "";
					if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
						String upEntityId = escapeSqlLiteral(entityId.toUpperCase());
						String upNewId = newId.toUpperCase();
						sqlData = "select count(*) from USER_TAB_COLUMNS where upper(TABLE_NAME) = '"+upNewId+"' AND upper(COLUMN_NAME) = '"+upEntityId+"'";
					}else{
						String schema = MFSystemProperties.getInstance().getSchema();
						if(schema!=null && schema.length()>0){
							sqlData = "select count(*) from information_schema.columns where TABLE_SCHEMA = '"+schema+"' and table_name = '"+newId+"' and column_name = '"+escapeSqlLiteral(entityId)+"'";
						}else{
							sqlData = "select count(*) from information_schema.columns where table_name = '"+newId+"' and column_name = '"+escapeSqlLiteral(entityId)+"'";
						}
					}
					// When the row count fails, the table is treated as missing and the loop moves
					// on to the next variable, unlike validataUpdate, which replies in that case.
					// Rows present give "hasData" and stop the deletion.
					isHave = Integer.parseInt(dataService.querySqlValue(sqlData,null,null)+"");
					if(isHave != 0){
						sql = "select count(*) from "+newId;
						countInt=0;
						try{
							countInt = Integer.parseInt(dataService.querySqlValue(sql,null,null)+"");
						}catch (Exception e){//没有这张表,但是有这个列
							countInt = 0;
							continue;
						}

						if(countInt!=0){
							try {
								writer.write("hasData");
								writer.close();
								return null;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
				}
		
    	if(map!=null && map.size()>0){
    		if(map.containsKey(parentNodeId)){
    			List<EntityProperty> list = map.get(parentNodeId);
        		// The mid-to-property map is built before anything is removed, so companion fields
        		// can still be found by mid after the main entry leaves the list.
        		Map<String,EntityProperty> midMap = new HashMap<String,EntityProperty>();
        		if(list!=null && list.size()>0){
    				for(EntityProperty pro : list){
    					midMap.put(pro.getMid(), pro);
    				}
    				EntityProperty pro = null;
        			for(Iterator iterator = list.iterator() ; iterator.hasNext();){
        				pro = (EntityProperty)iterator.next();
        				if(pro.getMid().equals(entityId)){
        					int index = pro.getIndex();
                			if(index<=list.size()-1){
            					for(int i=index+1; i<list.size()-1; i++){
            						EntityProperty prop = list.get(i);
            						int otherIndex = prop.getIndex();
            						prop.setIndex(otherIndex-1);
            					}
            				}
        					// System columns are refused with the reply "sysCol" and remain in the
        					// list.
        					if(pro.getIsSystemCol()){//系统字段不让删
        						try {
        							writer.write("sysCol");
        							writer.close();
        						} catch (IOException e) {
        							e.printStackTrace();
        						}
        						break;
        					}
        					int uiType = pro.getUiType();
        					// Deleting a person or department field also removes its "Id"
        					// companion, and uiType 31 removes its "Url" companion.
        					if(uiType==23 || uiType==24 || uiType==25 || uiType==26){
        						EntityProperty propertyIdObj = midMap.get(pro.getMid()+"Id");
        						list.remove(propertyIdObj);
        					}
        					if(uiType==31){
        						EntityProperty propertyIdObj = midMap.get(pro.getMid()+"Url");
        						list.remove(propertyIdObj);
        					}
        					list.remove(pro);
        					// The designer's data cell is removed too. The break right after the
        					// removals ends the loop, so the iterator is never advanced over the
        					// changed list.
        					FormDesignerBizHelper.deleteDataCell(parentNodeId,entityId);
        					break;
        				}
        			}
    			}
    		}
    	}
		// A successful deletion writes no reply; the client sees an empty body.
		return null;
	}
	
	/**
	 * 判断当前表单下是否包含当前属性
	 * @return
	 */
	public String hasContainsThisPropertyInCurForm(){
		String name = request.getParameter("name");
		String mid = request.getParameter("mid");
		request.getParameter("formVarId");
		request.getParameter("editType");
		Boolean repeat = false;
		// A blank name skips all lookups and replies {'result':false}.
		if(name!=null && name.trim().length()>0){
			Map<String, Object> curSession = ActionContext.getContext().getSession();
			boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
			FormModel model = null;
			if(isContainFormModel){
				model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
			}
			String fdid = model.getId();
			boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
			Map<String,List> map = null;
			if(isContainFormDataSourceModel){
				map = (Map<String,List>)curSession.get("DataSourceModel");
			}
			
			// Expects the data-source map to hold, under the form id itself, a list of
			// FormVariable objects, and under each variable id that variable's property list.
			List<FormVariable> formVars = map.get(fdid);
			if(formVars!=null && formVars.size()>0){
				for(FormVariable formVar : formVars){
					String formVarId = formVar.getId();
					List<EntityProperty> properties = map.get(formVarId);
					if(properties!=null && properties.size()>0){
						for(EntityProperty pro : properties){
							String proName = pro.getName();
							// The property being edited (same mid) is excluded, so saving a field
							// under its own name is not flagged. Any other property in any
							// variable with the same name sets repeat to true.
							if(!pro.getMid().equals(mid)){
								if(name.equals(proName)){
									repeat = true;
									break;
								}
							}
						}
					}
					if(repeat){
						break;
					}
				}
			}
		}
		PrintWriter out;
		try {
			out = response.getWriter();
			out.write("{'result':"+repeat+"}");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEntityUuid() {
		return entityUuid;
	}

	public void setEntityUuid(String entityUuid) {
		this.entityUuid = entityUuid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}


}
