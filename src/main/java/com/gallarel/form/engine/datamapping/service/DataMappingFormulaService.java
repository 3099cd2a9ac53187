/*
 * Answers form-engine requests by working out what the browser must change after a field edit.
 * getDataMappingAndFormula picks the data-in mappings whose conditions use the changed component.
 * For each one it builds an HQL query from current form values and serialises the first matching
 * record into 'formdata' and 'griddata' entries, then recomputes every formula that mentions the
 * field. getSumFormular handles requests with no component id, and getSecurityById turns
 * conditional authorization rules into per-component secType and isRequired entries. All of them
 * read the FormModel and form variable values from the faces request map, evaluate expressions
 * with JEXL after ExpressionHelper substitutes values, and write the result through the ToolMgr
 * service.
 */
package com.gallarel.form.engine.datamapping.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * Has no fields, so nothing is kept between requests; every handler reads the current
 * MFacesContext request map again and builds its output from scratch.
 */
public class DataMappingFormulaService 
{

	/**
	 * Builds a new hand-made formula item on each call: its target is a property of an entity
	 * variable, its default result sums a grid column, and it has one if-branch.
	 */
	public FormulaItems getFormular() {
		FormulaItems item = new FormulaItems();
		item.setId("MyAppTestEntityVar.mfield0");
		
		FormulaModel fmodel = new FormulaModel();
		// The bracket form "[var.prop]" marks a List (grid) variable and "#{var.prop}" a
		// DataObject variable; the formula scans in getDataMappingAndFormula look for these same
		// two forms.
		fmodel.setElseResult("sum([MyAppTest0AllListVar.field0])");
		// setType "1" sends a formula down the conditional path that evaluates if-branches through
		// getFlag; "0" is the plain-expression path.
		fmodel.setSetType("1");
		
		List ifList = new ArrayList();
		IfModel ifmodel = new IfModel();
		ifmodel.setIfCondition("#{MyAppTestEntityVar.mfield2}==#{MyAppTestEntityVar.mfield1}");
		ifmodel.setIfResult("#{MyAppTestEntityVar.mfield2}");
		
		ifList.add(ifmodel);
		
		fmodel.setIfList(ifList);
		
		item.setFormulaModel(fmodel);
		return item;
	}	

	/**
	 * Builds a hand-made data-in mapping on each call, with mapping type "1", two condition
	 * mappings and one property mapping, all in "variable.property" form.
	 */
	public DataInMapping getDataInMapping() {
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		// Type "1" is the only mapping type getDataMappingAndFormula keeps; mappings of any other
		// type are removed before processing.
		datainmapping.setMappingType("1");
		List<DataMapping> propetyList = new ArrayList<DataMapping>();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		
		// Condition mappings pair a source field of the current form (fromId) with a field of the
		// target form (toId); each pair becomes one equality clause of the lookup query.
		DataMapping conmap = new DataMapping();
		conmap.setFromId("MyAppTestEntityVar.mfield0");
		conmap.setToId("TestForm1230AllListVar.field0");
		conditionList.add(conmap);
		
		DataMapping conmap2 = new DataMapping();
		conmap2.setFromId("MyAppTest0AllListVar.field0");
		conmap2.setToId("TestForm1230AllListVar.field0");
		conditionList.add(conmap2);
		
		// Property mappings say which field of the current form (fromId) gets the value of which
		// column of the matched record (toId).
		DataMapping map = new DataMapping();
		map.setFromId("MyAppTest0AllListVar.field0");
		map.setToId("TestForm123EntityVar.mfield0");
		
		datainmapping.setPropetyList(propetyList);
		propetyList.add(map);
		datainmapping.setPropetyList(propetyList);
		datainmapping.setConditionList(conditionList);
		return datainmapping;
	}
	
	/**
	 * 主表触发器处理
	 */
	private void handleMainPro(String comId,List<DataInMapping> dataInMappingList,List<DataInMapping> releInMappingList,List resultList)
	{
		// Handles the main-table trigger: a first pass collects the relevant mappings, and a
		// second pass queries each mapping's target entity and appends one result string per
		// mapping to resultList. releInMappingList and resultList come from the caller and are
		// only appended to.
		String fromId0;
		String fromId1;
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		// The form model must already be in the request map under ActionConstants.FORM_MODEL;
		// every method here reads the current form's variables from it.
		FormModel mainModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		// A mapping counts as relevant when at least one of its conditions has a source property
		// name equal to comId. The break stops at the first such condition, so this pass adds each
		// mapping at most once.
		for(int i=0;i<dataInMappingList.size();i++)
		{
			DataInMapping mapping = dataInMappingList.get(i);
			List<DataMapping> conditionList = mapping.getConditionList();
			for(int j=0;j<conditionList.size();j++)
			{
				DataMapping condition = conditionList.get(j);
				String fromId = condition.getFromId();
				// split takes a regex, so the dot is escaped. Every id must look like
				// "variable.property": an id with no dot gives a one-element array, and reading
				// index 1 then throws.
				String[] fromIdArr = fromId.split("\\.");
				fromId0 = fromIdArr[0];
				fromId1 = fromIdArr[1];
				if(fromId1.equals(comId))
				{
					releInMappingList.add(mapping);
					break;
				}
			}
		}

		// Each relevant mapping is handled on its own. The target form's latest model gives the
		// variable types that decide which entity is queried.
		for(int i=0;i<releInMappingList.size();i++)
		{
			DataInMapping mapping = releInMappingList.get(i);
			List<DataMapping> conditionList = mapping.getConditionList();
			List<DataMapping> propertyList = mapping.getPropetyList();
			String formId = mapping.getFormId();
			DataService dataService = (DataService)MFormContext.getService("DataService");
			FormModel model = null;
			try 
			{
				// A failed model lookup is only printed and model stays null; the exception is not
				// passed to the caller.
				model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
			} 
			catch (MFormException e) 
			{
				e.printStackTrace();
			}
			 List<FormVariable> formVars = model.getFormVariables();
			
			// Mappings with no condition entries produce no output at all.
			if(conditionList != null && conditionList.size()>0)
			{
				String mainFormVarId = "";
				String conFormVarId = "";
				String entityName = "";
				String subconEntity = "";
				String mainconEntity = "";
				boolean isOnlycondiMain = true;
				boolean isOnlycondiMaincur = true;
				String mainEntity = "";
				// Classifies every condition. A target variable of type List on the target form
				// means the query must use the sub-table entity, and a DataObject target gives the
				// main entity. On the source side, a List source clears isOnlycondiMaincur, which
				// sends processing to the per-row branch below. When several conditions hit the
				// same kind of variable, the last one sets the value.
				for(int j=0;j<conditionList.size();j++)
				{
					DataMapping conditionmap = conditionList.get(j);
					String fromIdcon = conditionmap.getFromId();
					String toIdcon = conditionmap.getToId();
					String[] fromcon = fromIdcon.split("\\.");
					String fromcon0 = fromcon[0];
					String[] tocon = toIdcon.split("\\.");
					String tocon0 = tocon[0];
					for(FormVariable variable : formVars)
					{
						if(tocon0.equals(variable.getId()) && "List".equals(variable.getType()))
						{
							subconEntity = variable.getEntity();
							isOnlycondiMain = false;
						}
						if(tocon0.equals(variable.getId()) && "DataObject".equals(variable.getType()))
						{
							mainconEntity = variable.getEntity();
						}
					}
					for(FormVariable variable : mainFormVars)
					{
						if(fromcon0.equals(variable.getId()) && "List".equals(variable.getType()))
						{
							conFormVarId = fromcon0;
							isOnlycondiMaincur = false;
						}
						if(fromcon0.equals(variable.getId()) && "DataObject".equals(variable.getType()))
						{
							mainFormVarId = fromcon0;
							mainEntity = variable.getEntity();
						}
					}
				}
				
				// The query entity is the target form's main entity when every condition targets a
				// DataObject variable. Otherwise it is the sub entity with "MQ" put before its
				// simple name: "a.b.Item" has its last dot at index 3, giving "a.b." + "MQ" +
				// "Item" = "a.b.MQItem". A name with no dot becomes "MQ" + name.
				if(isOnlycondiMain)
				{
					entityName = mainconEntity;
				}
				else
				{
					int index = subconEntity.lastIndexOf(".");
					String pre = subconEntity.substring(0,index+1);
					String post = subconEntity.substring(index+1,subconEntity.length());
					entityName = pre + "MQ" + post;
				}
				Object data2 = null;
				DataObject querydata = null;
				// The SDO type of the main source entity decides later whether a mapped source
				// property belongs to the main form (formdata) or to a grid (griddata).
				Type mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity).getType();

				// No condition reads from a grid of the current form, so one query built from the
				// main data object is enough.
				if(isOnlycondiMaincur)
				{
					StringBuffer hql1 = new StringBuffer();
					hql1.append("from " + entityName);
					hql1.append(" where ");
					StringBuffer hql2 = new StringBuffer();
					// Only conditions whose source is the main DataObject variable add a clause in
					// this branch; conditions from other variables are passed over.
					for(DataMapping conditionmap : conditionList)
					{
						String fromIdcon = conditionmap.getFromId();
						String toIdcon = conditionmap.getToId();
						String[] fromcon = fromIdcon.split("\\.");
						String[] tocon = toIdcon.split("\\.");
						String fromcon0 = fromcon[0];
						String fromcon10 = fromcon[1];
						String tocon1 = tocon[1];
						if(fromcon0.equals(mainFormVarId))
						{
							Object formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
							if(formVarObj != null && formVarObj instanceof DataObject)
							{
								DataObject infoObj = (DataObject)formVarObj;
								// When the source type has a sibling "<name>Id" property, both
								// sides switch to the Id-suffixed property, so the lookup compares
								// stored ids.
								if(infoObj.getType().getProperty(fromcon10+"Id") != null)
								{
									fromcon10 = fromcon10 + "Id";
									tocon1 = tocon1 + "Id";
								}
	
								Object fromconvalue = infoObj.get(fromcon10);
								
								if(infoObj.getType().getProperty(fromcon10+"Id") != null)
								{
									fromcon10 = fromcon10 + "Id";
									tocon1 = tocon1 + "Id";
								}
								// hql2 holds text only after a clause has been written, so " and "
								// goes in front of every clause except the first.
								if(new String(hql2) != null && new String(hql2).trim().length() > 0)
								{
									hql2.append(" and ");
								}
								// Date properties are compared by calendar day through date_format
								// on the target column, so any time on the same day matches; a
								// null source value becomes an "is null" test.
								if("Date".equals(infoObj.getType().getProperty(fromcon10).getType().getName()))
								{
									if(fromconvalue != null)
									{
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
										String dateStr= sdf.format(fromconvalue);
										hql2.append(" date_format("+tocon1+",'%Y-%m-%d')='"+dateStr+"'");
									}
									else
									{
										hql2.append(" "+tocon1+" is null");
									}
								}
								else
								{
									// Other types are compared as quoted strings, with single
									// quotes doubled. String.valueOf turns a null value into the
									// text "null".
									hql2.append(" "+tocon1+"='"+String.valueOf(fromconvalue).replace("'", "''") +"'");
								}
							}
						}
					}
					hql1.append(hql2);
					// Only the first row of the result is used; an empty or null result produces
					// nothing for this mapping.
					List queryResult = dataService.queryList(hql1.toString(), null);
					if(queryResult != null && queryResult.size()>0)
					{
						querydata = (DataObject)queryResult.get(0);
						if(propertyList != null && propertyList.size()>0)
						{
							String gridId = "";
							String frompro0;
							String frompro1;
							// gridId ends up as the last property-mapping source variable that is
							// a List on the main form. In this branch the variable id is used
							// unchanged, while the sub-row branches derive an edit-list id from
							// it.
							for(int h=0;h<propertyList.size();h++)
							{
								DataMapping mappro = propertyList.get(h);
								String frompro = mappro.getFromId();
								String[] fromproArr = frompro.split("\\.");
								frompro0 = fromproArr[0];
								frompro1 = fromproArr[1];
								for(FormVariable variable : mainFormVars)
								{
									if("List".equals(variable.getType()) && frompro0.equals(variable.getId()))
									{
										gridId = frompro0;
									}
								}
							}
							// str collects main-form entries (formdata) and str2 collects grid
							// entries (griddata). Both are single-quoted literals of the form
							// {'property':..,'value':..}.
							StringBuffer str = new StringBuffer();
							str.append("[");
							StringBuffer str2 = new StringBuffer();
							str2.append("[");
							for(int h=0;h<propertyList.size();h++)
							{
								DataMapping dataMapping = propertyList.get(h);
								String fromId = dataMapping.getFromId();	
								String toId = dataMapping.getToId();
								String[] fromIdArr = fromId.split("\\.");
								String[] toIdArr = toId.split("\\.");
								String fromProName = fromIdArr[1];
								String toProNam = toIdArr[1];
								
								// A source property that exists on the main entity type goes to
								// formdata; any other property is treated as a grid column.
								if(mainType.getProperty(fromProName)!=null)
								{
									// Length above 1 means something already follows the opening
									// "[", so a separating comma is needed.
									if(str.length()>1)
									{
										str.append(",");
									}
									str.append("{'property':'"+fromProName+"',");
									Object setValue = querydata.get(toProNam);
									/**如果queryData为时间变量，则格式化时间*/
									if(setValue != null &&  (setValue instanceof Timestamp))
									{
										// A Timestamp is formatted with the date pattern of the
										// DateTextBox whose component id equals the source
										// property name. When there is no such box, or it has an
										// empty pattern, "yyyy-MM-dd HH:mm:ss" is used.
										Date dateValue = new Date(((Timestamp)setValue).getTime());
										
										MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProName);
										
										String datePattern = "yyyy-MM-dd HH:mm:ss";
										
										if(component != null && component instanceof DateTextBox)
										{
											String pattern = ((DateTextBox)component).getDatePattern();
											
											if(pattern != null && pattern.trim().length()>0)
											{
												datePattern = pattern;
											}
										}
										
										// Replaces 12-hour "hh" with 24-hour "HH", e.g.
										// "yyyy-MM-dd hh:mm" becomes "yyyy-MM-dd HH:mm". Because
										// the test is > 0, only an "hh" after position 0 is found.
										if(datePattern != null && datePattern.indexOf("hh") > 0)
										{
											datePattern = datePattern.replace("hh", "HH");
										}
										
										SimpleDateFormat lformatDay2 = new SimpleDateFormat(datePattern); 
										setValue = lformatDay2.format(dateValue);
									}
									else if(setValue != null && (setValue instanceof Date))
									{
										MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProName);
										
										String datePattern = "yyyy-MM-dd HH:mm:ss";
										
										if(component != null && component instanceof DateTextBox)
										{
											String pattern = ((DateTextBox)component).getDatePattern();
											
											if(pattern != null && pattern.trim().length()>0)
											{
												datePattern = pattern;
											}
										}
										
										if(datePattern != null && datePattern.indexOf("hh") > 0)
										{
											datePattern = datePattern.replace("hh", "HH");
										}
										
										Date dateValue = (Date) setValue;
										SimpleDateFormat lformatDay2 = new SimpleDateFormat(datePattern); 
										setValue = lformatDay2.format(dateValue);
									}
									// In formdata a null value is sent as an empty string. The
									// griddata branch below writes the raw value, so a null there
									// shows up as the text "null".
									if (setValue == null) {
										setValue = "";
									}
									str.append("'value':'"+setValue+"'}");
									// getProperty removes a "#{...}" or "[...]" wrapper, and a
									// plain "var.prop" id comes back unchanged. Companion "<id>Id"
									// and "<id>Url" entries are added only when the property
									// exists both among the current form's entity properties and
									// in the target form.
									String fromproperty = getProperty(fromId); 
									if(fromproperty != null && fromproperty.trim().length()>0)
									{
										String frompropertyId = fromproperty+"Id";
										String fromvar = "";
										if(fromId.startsWith("#{")){
											fromvar = "#{" + frompropertyId + "}";
										}
										else if(fromId.startsWith("["))
										{
											fromvar = "[" + frompropertyId + "]";
										}
										
										// isExistProperty compares against "variable.mid" strings,
										// while istoExistProperty below takes the bare target
										// column name with the suffix added.
										boolean isExist = isExistProperty(frompropertyId);
										
										boolean istoExist = istoExistProperty(formId,toProNam+"Id");
										if(isExist && istoExist)
										{
											if(str.length()>1)
											{
												str.append(",");
											}
											str.append("{'property':'"+fromProName+"Id',");
											str.append("'value':'"+querydata.get(toProNam+"Id")+"'}");
										}
										frompropertyId = fromproperty+"Url";
										if(fromId.startsWith("#{")){
											fromvar = "#{" + frompropertyId + "}";
										}
										else if(fromId.startsWith("["))
										{
											fromvar = "[" + frompropertyId + "]";
										}
										isExist = isExistProperty(frompropertyId);
										
										istoExist = istoExistProperty(formId,toProNam+"Url");
										if(isExist && istoExist)
										{
											if(str.length()>1)
											{
												str.append(",");
											}
											str.append("{'property':'"+fromProName+"Url',");
											str.append("'value':'"+querydata.get(toProNam+"Url")+"'}");
										}
									}
								}
								else
								{
									// Grid entries use the same comma rule as formdata, but with
									// str2 as the buffer.
									if(str2.length()>1)
									{
										str2.append(",");
									}
									str2.append("{'property':'"+fromProName+"',");
									str2.append("'value':'"+querydata.get(toProNam)+"'}");
									
									String fromproperty = getProperty(fromId); 
									
									if(fromproperty != null && fromproperty.trim().length()>0)
									{
										String frompropertyId = fromproperty+"Id";
										String fromvar = "";
										if(fromId.startsWith("#{")){
											fromvar = "#{" + frompropertyId + "}";
										}
										else if(fromId.startsWith("["))
										{
											fromvar = "[" + frompropertyId + "]";
										}
										
										boolean isExist = isExistProperty(frompropertyId);
										
										boolean istoExist = istoExistProperty(formId,toProNam+"Id");
										if(isExist && istoExist)
										{
											if(str2.length()>1)
											{
												str2.append(",");
											}
											str2.append("{'property':'"+fromProName+"Id',");
											str2.append("'value':'"+querydata.get(toProNam+"Id")+"'}");
										}
										frompropertyId = fromproperty+"Url";
										if(fromId.startsWith("#{")){
											fromvar = "#{" + frompropertyId + "}";
										}
										else if(fromId.startsWith("["))
										{
											fromvar = "[" + frompropertyId + "]";
										}
										isExist = isExistProperty(frompropertyId);
										
										istoExist = istoExistProperty(formId,toProNam+"Url");
										if(isExist && istoExist)
										{
											if(str2.length()>1)
											{
												str2.append(",");
											}
											str2.append("{'property':'"+fromProName+"Url',");
											str2.append("'value':'"+querydata.get(toProNam+"Url")+"'}");
										}
									}
								}
							}
							str.append("]");
							str2.append("]");
							// One result per mapping:
							// {'gridId':..,'griddata':[..],'formdata':[..]}. Both arrays are
							// present even when one of them is empty.
							String result = "{'gridId':'"+gridId+"','griddata':"+str2.toString()+",'formdata':"+str.toString()+"}";
							resultList.add(result);
						}
					}
				}
				else
				{
					// At least one condition reads from a grid of the current form; data2 is that
					// grid's list of row objects in the request map. Nothing is produced when it
					// is not a List.
					data2 = context.getExternalContext().getRequestMap().get(conFormVarId);
					if(data2 instanceof List)
					{
						List dataList = (List)data2;
						String gridId = "";
						StringBuffer str = new StringBuffer();
						StringBuffer str2 = new StringBuffer();
						str.append("[");
						str2.append("[");
						// 子表每一行分别查询一次
						for(int k=0;k<dataList.size();k++)
						{
							// One lookup query per grid row. Every row adds one {'value':[...]}
							// element to both arrays, so position k in formdata and griddata
							// belongs to row k; a row with no match gets {'value':[]}.
							if(k > 0)
							{
								str.append(",");
								str2.append(",");
							}
							str.append("{'value':");
							str2.append("{'value':");
							// The query text is rebuilt for each row, because the row values
							// differ from row to row.
							StringBuffer hql1 = new StringBuffer();
							hql1.append("from " + entityName);
							hql1.append(" where ");
							StringBuffer hql2 = new StringBuffer();
							for(DataMapping conditionmap : conditionList)
							{
								String fromIdcon = conditionmap.getFromId();
								String toIdcon = conditionmap.getToId();
								String[] fromcon = fromIdcon.split("\\.");
								String[] tocon = toIdcon.split("\\.");
								String fromcon0 = fromcon[0];
								String fromcon10 = fromcon[1];
								String tocon1 = tocon[1];
								Object formVarObj = null;
								// Conditions sourced from the main DataObject read the form's main
								// object; every other condition reads the current row k.
								if(fromcon0.equals(mainFormVarId))
								{
									formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
								}
								else
								{
									formVarObj = dataList.get(k);
								}
								if(formVarObj != null && formVarObj instanceof DataObject)
								{
									DataObject infoObj = (DataObject)formVarObj;
									if(infoObj.getType().getProperty(fromcon10+"Id") != null)
									{
										fromcon10 = fromcon10 + "Id";
										tocon1 = tocon1 + "Id";
									}
									Object fromconvalue = infoObj.get(fromcon10);
									if(new String(hql2) != null && new String(hql2).trim().length() > 0)
									{
										hql2.append(" and ");
									}
									if("Date".equals(infoObj.getType().getProperty(fromcon10).getType().getName()))
									{
										if(fromconvalue != null)
										{
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
											String dateStr= sdf.format(fromconvalue);
											hql2.append(" date_format("+tocon1+",'%Y-%m-%d')='"+dateStr+"'");
										}
										else
										{
											hql2.append(" "+tocon1+" is null");
										}
									}
									else
									{
										hql2.append(" "+tocon1+"='"+String.valueOf(fromconvalue).replace("'", "''") +"'");
									}
								}
							}
							hql1.append(hql2);
							List queryResult = dataService.queryList(hql1.toString(), null);
							// Only the first matching record of this row's query is used.
							if(queryResult != null && queryResult.size()>0)
							{
								querydata = (DataObject)queryResult.get(0);
								if(propertyList != null && propertyList.size()>0)
								{
									String frompro0;
									String frompro1;
									
									for(int h=0;h<propertyList.size();h++)
									{
										DataMapping mappro = propertyList.get(h);
										String frompro = mappro.getFromId();
										String[] fromproArr = frompro.split("\\.");
										frompro1 = fromproArr[1];
										frompro0 = fromproArr[0];
										for(FormVariable variable : mainFormVars)
										{
											if("List".equals(variable.getType()) && frompro0.equals(variable.getId()))
											{
												// Derives the edit-list component id by dropping the
												// last 10 characters of the variable id and adding
												// "EditListD". For example, "MyAppTest0AllListVar"
												// becomes "MyAppTest0" + "EditListD". The variable
												// id must have at least 10 characters.
												gridId = frompro0.substring(0,frompro0.length()-10) + "EditListD";
											}
										}
									}
									str.append("[");
									str2.append("[");
									for(int h=0;h<propertyList.size();h++)
									{
										DataMapping dataMapping = propertyList.get(h);
										String fromId = dataMapping.getFromId();	
										String toId = dataMapping.getToId();
										String[] fromIdArr = fromId.split("\\.");
										String[] toIdArr = toId.split("\\.");
										String fromProName = fromIdArr[1];
										String toProNam = toIdArr[1];
										if(mainType.getProperty(fromProName)!=null)
										{
											// The buffers collect every row, so length no longer
											// shows whether the current row's array is empty; a
											// comma is added only when the previous character is
											// not the array's opening "[".
											if(str.charAt(str.length()-1) != '[')
											{
												str.append(",");
											}
											str.append("{'property':'"+fromProName+"',");
											Object setValue = querydata.get(toProNam);
											/**如果setValue为时间变量，则格式化时间*/
											if(setValue != null &&  (setValue instanceof Timestamp))
											{
												Date dateValue = new Date(((Timestamp)setValue).getTime());
												
												// This branch starts from a different default date
												// pattern than the main-object branch; a DateTextBox
												// pattern still overrides it.
												String datePattern = "yyyy\u5e74MM\u6708dd\u65e5";
												
												MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProName);
 
												if(component != null && component instanceof DateTextBox)
												{
													String pattern = ((DateTextBox)component).getDatePattern();
													
													if(pattern != null && pattern.trim().length()>0)
													{
														datePattern = pattern;
													}
												}
												
												if(datePattern != null && datePattern.indexOf("hh") > 0)
												{
													datePattern = datePattern.replace("hh", "HH");
												}
												
												SimpleDateFormat lformatDay2 = new SimpleDateFormat(datePattern); 
												setValue = lformatDay2.format(dateValue);
											}
											else if(setValue != null && (setValue instanceof Date))
											{
												Date dateValue = (Date) setValue;
												
												MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProName);
												
												String datePattern = "yyyy\u5e74MM\u6708dd\u65e5";
												
												if(component != null && component instanceof DateTextBox)
												{
													String pattern = ((DateTextBox)component).getDatePattern();
													
													if(pattern != null && pattern.trim().length()>0)
													{
														datePattern = pattern;
													}
												}
												if(datePattern != null && datePattern.indexOf("hh") > 0)
												{
													datePattern = datePattern.replace("hh", "HH");
												}
												SimpleDateFormat lformatDay2 = new SimpleDateFormat(datePattern); 
												setValue = lformatDay2.format(dateValue);
											}

											// Unlike the main-object branch, a null value is not
											// replaced with an empty string here.
											str.append("'value':'"+setValue+"'}");
											String fromproperty = getProperty(fromId); 
											if(fromproperty != null && fromproperty.trim().length()>0)
											{
												String frompropertyId = fromproperty+"Id";
												String fromvar = "";
												if(fromId.startsWith("#{")){
													fromvar = "#{" + frompropertyId + "}";
												}
												else if(fromId.startsWith("["))
												{
													fromvar = "[" + frompropertyId + "]";
												}
												
												boolean isExist = isExistProperty(frompropertyId);
												
												boolean istoExist = istoExistProperty(formId,toProNam+"Id");
												if(isExist && istoExist)
												{
													if(str.length()>1)
													{
														str.append(",");
													}
													str.append("{'property':'"+fromProName+"Id',");
													str.append("'value':'"+querydata.get(toProNam+"Id")+"'}");
												}
												frompropertyId = fromproperty+"Url";
												if(fromId.startsWith("#{")){
													fromvar = "#{" + frompropertyId + "}";
												}
												else if(fromId.startsWith("["))
												{
													fromvar = "[" + frompropertyId + "]";
												}
												isExist = isExistProperty(frompropertyId);
												
												istoExist = istoExistProperty(formId,toProNam+"Url");
												if(isExist && istoExist)
												{
													if(str.length()>1)
													{
														str.append(",");
													}
													str.append("{'property':'"+fromProName+"Url',");
													str.append("'value':'"+querydata.get(toProNam+"Url")+"'}");
												}
											}
										}
										else
										{
											if(str2.charAt(str2.length()-1) != '[')
											{
												str2.append(",");
											}
											str2.append("{'property':'"+fromProName+"',");
											str2.append("'value':'"+querydata.get(toProNam)+"'}");
											
											String fromproperty = getProperty(fromId);
											
											if(fromproperty != null && fromproperty.trim().length()>0)
											{
												String frompropertyId = fromproperty+"Id";
												String fromvar = "";
												if(fromId.startsWith("#{")){
													fromvar = "#{" + frompropertyId + "}";
												}
												else if(fromId.startsWith("["))
												{
													fromvar = "[" + frompropertyId + "]";
												}
												
												boolean isExist = isExistProperty(frompropertyId);
												
												boolean istoExist = istoExistProperty(formId,toProNam+"Id");
												if(isExist && istoExist)
												{
													if(str2.length()>1)
													{
														str2.append(",");
													}
													str2.append("{'property':'"+fromProName+"Id',");
													str2.append("'value':'"+querydata.get(toProNam+"Id")+"'}");
												}
												frompropertyId = fromproperty+"Url";
												if(fromId.startsWith("#{")){
													fromvar = "#{" + frompropertyId + "}";
												}
												else if(fromId.startsWith("["))
												{
													fromvar = "[" + frompropertyId + "]";
												}
												isExist = isExistProperty(frompropertyId);
												
												istoExist = istoExistProperty(formId,toProNam+"Url");
												if(isExist && istoExist)
												{
													if(str2.length()>1)
													{
														str2.append(",");
													}
													str2.append("{'property':'"+fromProName+"Url',");
													str2.append("'value':'"+querydata.get(toProNam+"Url")+"'}");
												}
											}
										}
									}
									str.append("]");
									str2.append("]");
								}
							}
							else
							{
								// A row whose query finds nothing still gets an empty array, which
								// keeps the row positions in line with the grid.
								str.append("[]");
								str2.append("[]");
							}
							str.append("}");
							str2.append("}");
						}
						str.append("]");
						str2.append("]");
						// A single result covers the whole grid; gridId comes from the last row
						// that had a match and mapped properties.
						String result = "{'gridId':'"+gridId+"','griddata':"+str2.toString()+",'formdata':"+str.toString()+"}";
						resultList.add(result);
					}
				}
			}
		}
		
	}
	/**
	 * Tells whether a property name appears in a formula of the model. It matches ".name}" or
	 * ".name]" after index 0 in a formula's default result or in an if-condition. If-results are
	 * not examined, and formulas with an empty default result are skipped completely. Example:
	 * pName "mfield1" matches "#{Var.mfield1}==1" because that text contains ".mfield1}".
	 */
	private boolean isCalulateItem(FormModel model , String pName)
	{
		boolean flag = false;
		// The leading dot and trailing bracket keep names that only share a prefix apart:
		// ".mfield1}" does not match "#{Var.mfield10}".
		String str1 = "." + pName +"}";
		String str2 = "." + pName +"]";
		List<FormulaItems> formulas = model.getFormulas();
		for(int i=0;i<formulas.size();i++)
		{
			FormulaItems formula = formulas.get(i);
			String id = formula.getId();
			
			FormulaModel fmodel = formula.getFormulaModel();
			String result = fmodel.getElseResult();
			 
			// The continue also skips this formula's if-conditions, so a formula whose default
			// result is empty is never reported.
			if(result == null || result.trim().length()==0)
			{
				continue;
			}
			if(result.indexOf(str1) > 0 || result.indexOf(str2) > 0)
			{
				flag = true;
				break;
			}
			// The break below leaves only the inner loop; the outer loop keeps going, but flag
			// stays true, so the result does not change.
			List list = fmodel.getIfList();
			if(list != null && list.size() >0)
			{
				Iterator iter = list.iterator();
				while(iter.hasNext())
				{
					IfModel ifModel = (IfModel)iter.next();
					String condition = ifModel.getIfCondition();
					if(condition == null || condition.trim().length() == 0)
					{
						continue;
					}
					if(condition.indexOf(str1) > 0 || condition.indexOf(str2) > 0)
					{
						flag = true;
						break;
					}
				}
			}
		}
		
		return flag;
		
	}
	
	/**
	 * Request handler for a changed field (request parameter comId). It sends
	 * {'datamapping':[...],'expression':[...]}, where datamapping holds the mapped record values
	 * and expression holds the results of every formula that mentions the field. The isMainTrigger
	 * parameter chooses between the main-object path and the edited-grid-row path.
	 */
	public void getDataMappingAndFormula()throws Exception
	{
		
		Timestamp time3 = new Timestamp(System.currentTimeMillis());
		
		DataService dataService = (DataService)MFormContext.getService("DataService");
		
		String isMainTrigger = MFormContext.getParameter("isMainTrigger");
		
		String comId = MFormContext.getParameter("comId");
		
		// With no component id, only the grid-sum formulas are recomputed and no data mappings are
		// processed.
		if(comId == null || comId.trim().length()==0)
		{
			getSumFormular();
			return;
		}
		List<DataInMapping> dataInMappingList = new ArrayList<DataInMapping>();
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		FormModel mainModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		
		List<FormulaItems> allFormulas = mainModel.getFormulas();
		
		// When a formId parameter names another form, that form's latest model has its formulas
		// and in-mappings added to the lists used below, so formulas and mappings from both forms
		// are handled in one pass.
		dataInMappingList = mainModel.getInMappings();
		String formDid2 = MFormContext.getParameter("formId");
		if(formDid2 != null && formDid2.trim().length() > 0)
		{
			FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
			if(subModel != null)
			{
				List<FormulaItems> subFormulas= subModel.getFormulas();

				//合并公式数据
				allFormulas.addAll(subFormulas);
				
				List subInMappings= subModel.getInMappings();
				
				//合并数据映射
				dataInMappingList.addAll(subInMappings);
			}
		}
		// Drops mappings whose type is not "1". After a removal, i is stepped back because the
		// next element has moved into the current index. Example: types ["1","2","2","1"] leave
		// two mappings, and neither "2" is skipped.
		for(int i=0;i<dataInMappingList.size();i++)
		{
			DataInMapping dataInMapping = dataInMappingList.get(i);
			
			String mappingType = dataInMapping.getMappingType();
			
			if(!"1".equals(mappingType))
			{
				dataInMappingList.remove(i);
				i--;
			}
		}
		List resultList = new ArrayList();
		
		List releInMappingList = new ArrayList();
		
		// isMainTrigger "1" hands over to handleMainPro; any other value, including a missing
		// parameter, uses the edited-row path here.
		if(!"1".equals(isMainTrigger))
		{
			// Same relevance rule as handleMainPro: a mapping is kept when one of its conditions'
			// source property names equals comId.
			for(int i=0;i<dataInMappingList.size();i++)
			{
				DataInMapping mapping = dataInMappingList.get(i);
				
				List<DataMapping> conditionList = mapping.getConditionList();
			
				for(int j=0;j<conditionList.size();j++)
				{
					DataMapping condition = conditionList.get(j);
					
					String fromId = condition.getFromId();
					
					String[] fromIdArr = fromId.split("\\.");
					
					String fromId0 = fromIdArr[0];
					
					String fromId1 = fromIdArr[1];
					
					if(fromId1.equals(comId))
					{
						releInMappingList.add(mapping);
						break;
					}
				}
			}
			
			// editRecordNum is the index of the edited row in the grid list, and curRowNum is
			// appended to the grid property ids in the output. Both default to 0, and text that is
			// not a number makes parseInt throw out of this method.
			String editRecordNumStr = MFormContext.getParameter("editRecordNum");
			
			int editRecordNum = 0;
			
			if(editRecordNumStr != null && editRecordNumStr.trim().length()>0)
			{
				editRecordNum = Integer.parseInt(editRecordNumStr);
			}
			
			String curRowNumStr = MFormContext.getParameter("curRowNum");
			
			int curRowNum = 0;
			
			if(curRowNumStr != null && curRowNumStr.trim().length()>0)
			{
				curRowNum = Integer.parseInt(curRowNumStr);
			}
	
			for(int i=0;i<releInMappingList.size();i++)
			{
				DataInMapping mapping = (DataInMapping)releInMappingList.get(i);
				
				List<DataMapping> conditionList = mapping.getConditionList();
				
				List<DataMapping> propertyList = mapping.getPropetyList();
				
				String formId = mapping.getFormId();
				
				// Unlike handleMainPro, a failed model lookup here propagates, because this method
				// declares Exception.
				FormModel model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				
				List<FormVariable> formVars = model.getFormVariables();
				
				if(conditionList != null && conditionList.size()>0)
				{
					String mainFormVarId = "";
					
					String conFormVarId = "";
					
					String entityName = "";
					
					String subconEntity = "";
					
					String mainconEntity = "";
					
					boolean isOnlycondiMain = true;
					
					String mainEntity = "";
					
					for(int j=0;j<conditionList.size();j++)
					{
						DataMapping conditionmap = conditionList.get(j);
						
						String fromIdcon = conditionmap.getFromId();
						
						String toIdcon = conditionmap.getToId();
						
						String[] fromcon = fromIdcon.split("\\.");
						
						String fromcon0 = fromcon[0];
						
						String[] tocon = toIdcon.split("\\.");
						
						String tocon0 = tocon[0];
						
						for(FormVariable variable : formVars)
						{
							if(tocon0.equals(variable.getId()) && "List".equals(variable.getType()))
							{
								subconEntity = variable.getEntity();
								
								isOnlycondiMain = false;
							}
							
							if(tocon0.equals(variable.getId()) && "DataObject".equals(variable.getType()))
							{
								mainconEntity = variable.getEntity();
							}
						}
						
						for(FormVariable variable : mainFormVars)
						{
							if(fromcon0.equals(variable.getId()) && "List".equals(variable.getType()))
							{
								conFormVarId = fromcon0;

							}
							
							if(fromcon0.equals(variable.getId()) && "DataObject".equals(variable.getType()))
							{
								mainFormVarId = fromcon0;
								
								mainEntity = variable.getEntity();
							}
						}
					}
					
					// The query entity is chosen by the same rule as in handleMainPro, e.g.
					// "a.b.Item" becomes "a.b.MQItem" when a condition targets a List variable.
					if(isOnlycondiMain)
					{
						entityName = mainconEntity;
					}
					else
					{
						int index = subconEntity.lastIndexOf(".");
						
						String pre = subconEntity.substring(0,index+1);
						
						String post = subconEntity.substring(index+1,subconEntity.length());
						
						entityName = pre + "MQ" + post;
					}
					
					Object data2 = null;
					
					Type mainType = null;
					
					// mainType stays null when no condition reads from a main DataObject; every
					// mapped property then goes through the grid branch below.
					if(mainEntity != null && mainEntity.trim().length()>0)
					{
						mainType = DataObjectHelper.getDataObjectOfEntity(mainEntity).getType();
					}
					
					// Output is produced only when conFormVarId names a List held in the request
					// map, so at least one condition must come from a grid of the current form.
					data2 = context.getExternalContext().getRequestMap().get(conFormVarId);
					
					if(data2 instanceof List)
					{
						List dataList = (List)data2;
	
						StringBuffer hql1 = new StringBuffer();
						
						hql1.append("from " + entityName);
						
						hql1.append(" where ");
						
						StringBuffer hql2 = new StringBuffer();
						
						for(DataMapping conditionmap : conditionList)
						{
							String fromIdcon = conditionmap.getFromId();
							
							String toIdcon = conditionmap.getToId();
							
							String[] fromcon = fromIdcon.split("\\.");
							
							String[] tocon = toIdcon.split("\\.");
							
							String fromcon0 = fromcon[0];
							
							String fromcon10 = fromcon[1];
							
							String tocon1 = tocon[1];
							
							Object formVarObj = null;
							
							// Only one query is built, from the edited row editRecordNum rather
							// than from every row. Without an editRecordNum parameter, conditions
							// that are not from the main object add no clause.
							if(fromcon0.equals(mainFormVarId))
							{
								formVarObj = context.getExternalContext().getRequestMap().get(fromcon0);
							}
							else if(editRecordNumStr != null && editRecordNumStr.trim().length()!=0)
							{
								// list.get throws when editRecordNum is not below the list size.
								formVarObj = dataList.get(editRecordNum);
							}
							if(formVarObj != null && formVarObj instanceof DataObject)
							{
								DataObject infoObj = (DataObject)formVarObj;
								
								if(infoObj.getType().getProperty(fromcon10+"Id") != null)
								{
									fromcon10 = fromcon10 + "Id";
									
									tocon1 = tocon1 + "Id";
								}
								
								if(new String(hql2) != null && new String(hql2).trim().length() > 0)
								{
									hql2.append(" and ");
								}
								
								Object fromconvalue = infoObj.get(fromcon10);
								
								if("Date".equals(infoObj.getType().getProperty(fromcon10).getType().getName()))
								{
									if(fromconvalue != null)
									{
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
										
										String dateStr= sdf.format(fromconvalue);
										
										hql2.append(" date_format("+tocon1+",'%Y-%m-%d')='"+dateStr+"'");
									}
									else
									{
										hql2.append(" "+tocon1+" is null");
									}
								}
								else
								{
									hql2.append(" "+tocon1+"='"+String.valueOf(fromconvalue).replace("'", "''") +"'");
								}
							}
						}
						hql1.append(hql2);
						
						List queryResult = dataService.queryList(hql1.toString(), null);
						
						DataObject querydata = null;
						
						// When nothing matches, a new empty object of the query entity is used
						// instead, so the mapped fields are still sent, with empty or null values.
						if(queryResult == null || queryResult.size() == 0)
						{
							//根据属性里的条件没有查到对应的记录，则新建一个dataobject
							DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
							queryResult.add(dataObj);
						}
						
						if(queryResult != null && queryResult.size()>0)
						{
							querydata = (DataObject)queryResult.get(0);
							
							if(propertyList != null && propertyList.size()>0)
							{
								String gridId = "";
								
								String frompro0;
								
								String frompro1;
								
								// The gridId found here can be overwritten by the grid branch
								// below, which sets it again from the property's source variable.
								for(int h=0;h<propertyList.size();h++)
								{
									DataMapping mappro = propertyList.get(h);
									
									String frompro = mappro.getFromId();
									
									String[] fromproArr = frompro.split("\\.");
									
									frompro0 = fromproArr[0];
									
									frompro1 = fromproArr[1];
									
									for(FormVariable variable : mainFormVars)
									{
										if("List".equals(variable.getType()) && frompro0.equals(variable.getId()))
										{
											gridId = frompro0.substring(0,frompro0.length()-10) + "EditListD";
										}
									}
								}
								StringBuffer str = new StringBuffer();
								
								str.append("[");
								
								StringBuffer str2 = new StringBuffer();
								
								str2.append("[");
								
								for(int h=0;h<propertyList.size();h++)
								{
									DataMapping dataMapping = propertyList.get(h);
									
									String fromId = dataMapping.getFromId();	
									
									String toId = dataMapping.getToId();
									
									String[] fromIdArr = fromId.split("\\.");
									
									String[] toIdArr = toId.split("\\.");
									
									String fromVarid = fromIdArr[0];
									
									String fromProName = fromIdArr[1];
									
									String toProNam = toIdArr[1];
									
									// Properties not on the main entity type are treated as
									// columns of the edited grid row; so is every property when
									// mainType is null.
									if(mainType == null || mainType.getProperty(fromProName)==null)
									{
										DataObject subObj = null;
										
										// Finds the edited row object in the source grid list so
										// the queried values can also be written into it on the
										// server side.
										for(FormVariable formInfo : mainFormVars)
										{
											if("List".equals( formInfo.getType()) && fromVarid.equals(formInfo.getId()))
											{
												gridId = fromVarid.substring(0,fromVarid.length()-10) + "EditListD";
												
												List list = (List)context.getExternalContext().getRequestMap().get(fromVarid);
												
												// When editRecordNum is at or past the list's end,
												// subObj stays null and nothing is written back to a
												// row.
												if(list != null && editRecordNum < list.size())
												{
													subObj = (DataObject)list.get(editRecordNum);
													
													break;
												}
											}
										}
										
										if(str2.length()>1)
										{
											str2.append(",");
										}
										
										// The row number is appended to the property id, e.g.
										// "field0" with curRowNum 3 becomes "field0_3".
										str2.append("{'property':'"+fromProName+"_"+curRowNum+"',");
										
										Object value = querydata.get(toProNam);
										
										if(value == null)
										{
											value = "";
										}
										
										// The flag comes from the target form's model and shows
										// whether some formula there uses the target property.
										boolean isCaculateItem = isCalulateItem(model , toProNam);
										
										if(isCaculateItem)
										{
											str2.append("'isCalulateItem':'true',");
										}
										else
										{
											str2.append("'isCalulateItem':'false',");
										}
										
										/**如果queryData为时间变量，则格式化时间*/
										if(value != null &&  (value instanceof Timestamp))
										{
											Date dateValue = new Date(((Timestamp)value).getTime());
											
											String datePattern = "yyyy-MM-dd HH:mm:ss";
											
											MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProName);

											if(component != null && component instanceof DateTextBox)
											{
												String pattern = ((DateTextBox)component).getDatePattern();
												
												if(pattern != null && pattern.trim().length()>0)
												{
													datePattern = pattern;
												}
											}
											
											if(datePattern != null && datePattern.indexOf("hh") > 0)
											{
												datePattern = datePattern.replace("hh", "HH");
											}
											
											SimpleDateFormat lformatDay2 = new SimpleDateFormat(datePattern); 
											
											value = lformatDay2.format(dateValue);
										}
										else if(value != null && (value instanceof Date))
										{
											Date dateValue = (Date) value;
											
											MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromProName);
											
											String datePattern = "yyyy-MM-dd HH:mm:ss";
											
											if(component != null && component instanceof DateTextBox)
											{
												String pattern = ((DateTextBox)component).getDatePattern();
												
												if(pattern != null && pattern.trim().length()>0)
												{
													datePattern = pattern;
												}
											}
											
											if(datePattern != null && datePattern.indexOf("hh") > 0)
											{
												datePattern = datePattern.replace("hh", "HH");
											}
											
											SimpleDateFormat lformatDay2 = new SimpleDateFormat(datePattern); 
											
											value = lformatDay2.format(dateValue);
										}
										
										str2.append("'value':'"+value+"'}");
										
										// The raw queried value, not the formatted date text, is
										// stored into the row, and only when the row type has that
										// property.
										if(subObj != null && subObj.getType().getProperty(fromProName)!=null)
										{
											subObj.set(fromProName, querydata.get(toProNam));
										}
											
										String fromproperty = getProperty(fromId); 
										
										if(fromproperty != null && fromproperty.trim().length()>0)
										{
											String frompropertyId = fromproperty+"Id";
											
											String fromvar = "";
											
											if(fromId.startsWith("#{")){
												fromvar = "#{" + frompropertyId + "}";
											}
											else if(fromId.startsWith("["))
											{
												fromvar = "[" + frompropertyId + "]";
											}
											
											boolean isExist = isExistProperty(frompropertyId);
											
											boolean istoExist = istoExistProperty(formId,toProNam+"Id");
											
											if(isExist && istoExist)
											{
												if(str.length()>1)
												{
													str.append(",");
												}
												
												// The Id companion of a grid property gets the row
												// suffix too, but it is appended to the formdata
												// array; its Url companion goes to griddata.
												str.append("{'property':'"+fromProName+"Id_"+curRowNum+"',");
												
												str.append("'value':'"+querydata.get(toProNam+"Id")+"'}");
												
												if(subObj != null && subObj.getType().getProperty(fromProName+"Id")!=null)
												{
													subObj.set(fromProName+"Id", querydata.get(toProNam+"Id"));
												}
											}
											
											frompropertyId = fromproperty+"Url";
											
											if(fromId.startsWith("#{")){
												fromvar = "#{" + frompropertyId + "}";
											}
											else if(fromId.startsWith("["))
											{
												fromvar = "[" + frompropertyId + "]";
											}
											
											isExist = isExistProperty(frompropertyId);
											
											istoExist = istoExistProperty(formId,toProNam+"Url");
											
											if(isExist && istoExist)
											{
												if(str2.length()>1)
												{
													str2.append(",");
												}
												
												str2.append("{'property':'"+fromProName+"Url_"+curRowNum+"',");
												
												str2.append("'value':'"+querydata.get(toProNam+"Url")+"'}");
												
												if(subObj != null && subObj.getType().getProperty(fromProName+"Url")!=null)
												{
													subObj.set(fromProName+"Url", querydata.get(toProNam+"Url"));
												}
											}
										}
									}
									else
									{
										// Properties of the main entity go to formdata without a
										// row suffix, and their values are written as they are,
										// with no date formatting or null replacement.
										if(str.length()>1)
										{
											str.append(",");
										}
										
										str.append("{'property':'"+fromProName+"',");
										
										boolean isCaculateItem = isCalulateItem(model , toProNam);
										
										if(isCaculateItem)
										{
											str.append("'isCalulateItem':'true',");
										}
										else
										{
											str.append("'isCalulateItem':'false',");
										}
										
										str.append("'value':'"+querydata.get(toProNam)+"'}");
										
										String fromproperty = getProperty(fromId); 
										
										if(fromproperty != null && fromproperty.trim().length()>0)
										{
											String frompropertyId = fromproperty+"Id";
											
											String fromvar = "";
											
											if(fromId.startsWith("#{")){
												fromvar = "#{" + frompropertyId + "}";
											}
											else if(fromId.startsWith("["))
											{
												fromvar = "[" + frompropertyId + "]";
											}
											
											boolean isExist = isExistProperty(frompropertyId);
											
											boolean istoExist = istoExistProperty(formId,toProNam+"Id");
											
											if(isExist && istoExist)
											{
												if(str.length()>1)
												{
													str.append(",");
												}
												
												str.append("{'property':'"+fromProName+"Id',");
												
												str.append("'value':'"+querydata.get(toProNam+"Id")+"'}");
											}
											
											frompropertyId = fromproperty+"Url";
											
											if(fromId.startsWith("#{")){
												fromvar = "#{" + frompropertyId + "}";
											}
											else if(fromId.startsWith("["))
											{
												fromvar = "[" + frompropertyId + "]";
											}
											
											isExist = isExistProperty(frompropertyId);
											
											istoExist = istoExistProperty(formId,toProNam+"Url");
											
											if(isExist && istoExist)
											{
												if(str.length()>1)
												{
													str.append(",");
												}
												
												str.append("{'property':'"+fromProName+"Url',");
												
												str.append("'value':'"+querydata.get(toProNam+"Url")+"'}");
											}
										}
									}
								}
								str.append("]");
								
								str2.append("]");
								
								String result = "{'gridId':'"+gridId+"','griddata':"+str2.toString()+",'formdata':"+str.toString()+"}";
								
								resultList.add(result);
							}
						}
					}
				}
			}
		}
		else
		{
			handleMainPro(comId,dataInMappingList,releInMappingList,resultList);
		}
		
		// Read again here because the earlier copies are local to the non-main branch, and the
		// formula part below needs them on both paths.
		String editRecordNumStr = MFormContext.getParameter("editRecordNum");
		
		int editRecordNum = 0;
		
		if(editRecordNumStr != null && editRecordNumStr.trim().length()>0)
		{
			editRecordNum = Integer.parseInt(editRecordNumStr);
		}
		String curRowNumStr = MFormContext.getParameter("curRowNum");
		
		int curRowNum = 0;
		
		if(curRowNumStr != null && curRowNumStr.trim().length()>0)
		{
			curRowNum = Integer.parseInt(curRowNumStr);
		}

		// idList2 collects the ids of the chosen formulas; the formulas themselves go into
		// releFormulas.
		List idList2 = new ArrayList();
		
		List releFormulas = new ArrayList();
		
		// Chooses the formulas that mention the changed field. A DataObject variable is looked for
		// as "#{var.comId}" and any other variable as "[var.comId]", in if-conditions, if-results
		// and the default result. Example: comId "mfield1" on variable MyAppTestEntityVar matches
		// the text "#{MyAppTestEntityVar.mfield1}".
		for(int i=0;i<allFormulas.size();i++)
		{
			FormulaItems formula = allFormulas.get(i);
			
			String id = formula.getId();
			
			FormulaModel fmodel = formula.getFormulaModel();
			
			String result = fmodel.getElseResult();
			
			if(result == null || result.trim().length()==0)
			{
				continue;
			}
			
			boolean flag = false;
			
			List ifList = fmodel.getIfList();
			
			if(ifList != null)
			{
				for(int k=0;k<ifList.size();k++)
				{
					IfModel ifmodel = (IfModel)ifList.get(k);
					
					String ifcondition = ifmodel.getIfCondition();
					
					String ifresult = ifmodel.getIfResult();
					
					for(FormVariable formInfo : mainFormVars)
					{
						// A reference found in any if-branch sets flag; the break only stops
						// scanning variables for the current branch.
						if(formInfo.getType().equals("DataObject") && formInfo != null)
						{
							String optValue = formInfo.getId() + "." +comId; 
							
							String replaceStr = "#{"+optValue+"}";
							
							if(ifcondition.contains(replaceStr) || ifresult.contains(replaceStr))
							{
								flag = true;
								
								break;
							}
						}
						else 
						{
							String optValue = formInfo.getId() + "." +comId; 
							
							String replaceStr = "["+optValue+"]";
							
							if(ifcondition.contains(replaceStr) || ifresult.contains(replaceStr))
							{
								flag = true;
								
								break;
							}
						}
					}
				}
			}
			// Also checks the default result, using the same reference forms.
			for(FormVariable formInfo : mainFormVars)
			{
				if(formInfo.getType().equals("DataObject") && formInfo != null)
				{
					String optValue = formInfo.getId() + "." +comId; 
					
					String replaceStr = "#{"+optValue+"}";
					
					if(result.contains(replaceStr))
					{
						flag = true;
						
						break;
					}
				}
				else 
				{
					String optValue = formInfo.getId() + "." +comId; 
					
					String replaceStr = "["+optValue+"]";
					
					if(result.contains(replaceStr))
					{
						flag = true;
						
						break;
					}
				}
			}
			
			// Formulas with an empty default result were skipped above, so they are never
			// recomputed even when an if-branch mentions the field.
			if(flag)
			{
				idList2.add(id);
				
				releFormulas.add(formula);
			}
		}
		
		List resultList2 = new ArrayList();
		
		for(int i=0;i<releFormulas.size();i++)
		{
			FormulaItems formula = (FormulaItems)releFormulas.get(i);
			
			String id = formula.getId();
			
			String instanceclass = "";
			
			Integer precision = 0;
			
			// A formula id has the form "variable.property"; the property part is the target field
			// reported in the output.
			String[] idArr = id.split("\\.");
			
			String variable0 = idArr[0];
			
			String fromId1 = idArr[1];
			
			FormulaModel fmodel = formula.getFormulaModel();
			
			String result = fmodel.getElseResult();
			
			String setType = fmodel.getSetType();
			
			String gridId = "";
			
			Object subObj = null;
			
			String subVarId = "";
			
			// When the target variable is a grid, gridId gets the edit-list id and subObj gets the
			// edited row, which gives the expression helper its row context. When the row index is
			// out of range, subObj stays null.
			for(FormVariable formInfo : mainFormVars)
			{
				if("List".equals( formInfo.getType()) && variable0.equals(formInfo.getId()))
				{
					gridId = variable0.substring(0,variable0.length()-10) + "EditListD";
					
					subVarId = formInfo.getId();
					
					List list = (List)context.getExternalContext().getRequestMap().get(variable0);
					
					if(list != null && editRecordNum < list.size())
					{
						subObj = list.get(editRecordNum);
						
						break;
					}
				}
			}
			// For a DataObject target, the Java class name of the property's SDO type is recorded.
			// Its decimal precision is read from the entity-property template table by entity name
			// and property id.
			for(FormVariable formInfo : mainFormVars)
			{
				if(formInfo.getType().equals("DataObject") && variable0.equals(formInfo.getId()))
				{
					DataObject formObj = ((DataObject)context.getExternalContext().getRequestMap().get(variable0));
					
					if(formObj.getType().getProperty(fromId1) !=null)
					{
						instanceclass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
						
						StringBuffer sql = new StringBuffer();
						
						sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
						
						sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+formInfo.getEntity()+"') and m_mid='"+fromId1+"'");
						
						// Adding "" turns a null query result into the text "null", which the next
						// check filters out; text that is not an integer makes Integer.valueOf
						// throw.
						String value = dataService.querySqlValue(sql.toString(), null,null)+"";
						
						if(value != null && value.trim().length()>0 && !"null".equals(value))
						{
							precision = Integer.valueOf(value);
						}
					}
					break;
				}
				else if(formInfo.getType().equals("List") && variable0.equals(formInfo.getId()))
				{
					Object obj = context.getExternalContext().getRequestMap().get(variable0);
					// For a grid target, the type and precision are taken from the first row; an
					// empty grid leaves instanceclass "" and precision 0.
					if(obj instanceof List)
					{
						List datalist = (List)obj;
						Iterator iter = datalist.iterator();
						while(iter.hasNext())
						{
							DataObject formObj = (DataObject)iter.next(); 
							instanceclass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
							StringBuffer sql = new StringBuffer();
							sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
							sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+formInfo.getEntity()+"') and m_mid='"+fromId1+"'");
							String value = dataService.querySqlValue(sql.toString(), null,null)+"";
							if(value != null && value.trim().length()>0 && !"null".equals(value))
							{
								precision = Integer.valueOf(value);
							}
							break;
						}
					}
				}
			}
			
			// mainObj is set only when the formula targets a DataObject variable; for grid targets
			// the helper gets an empty variable id and a null object.
			DataObject mainObj = null;
			
			String mainEntityVar = "";
			
			for(FormVariable formInfo : mainFormVars)
			{
				if(formInfo.getType().equals("DataObject") && variable0.equals(formInfo.getId()))
				{
					mainEntityVar = variable0;
					
					mainObj = ((DataObject)context.getExternalContext().getRequestMap().get(variable0));
					
					break;
				}
			}
			// setType "0" evaluates the default result as one expression; any other value runs the
			// if-branches first.
			if("0".equals(setType))
			{
				ExpressionHelper helper = new ExpressionHelper();
				
				// String and date properties are substituted first; the numeric substitution runs
				// only when the target property is numeric.
				result = helper.convertStrAndDateProperties(result, mainEntityVar, mainObj);
				
				boolean isNumber = false;
		
				// These five class names count as numeric targets.
				if("java.lang.Float".equals(instanceclass) || "java.lang.Integer".equals(instanceclass) || "java.lang.Long".equals(instanceclass) || "java.lang.Double".equals(instanceclass) || "java.math.BigDecimal".equals(instanceclass))
				{
					isNumber = true;
				}
				if(isNumber)
				{
					result = helper.convertProperties(result, mainEntityVar, mainObj);
				}
				//公式运算
				String result2 = helper.getFormulaResult(result, subVarId, (DataObject)subObj);
				
				// The substituted formula text is evaluated by JEXL in getCaculateResult; a
				// failure gives "" or the text itself.
				Object result2Value = getCaculateResult(result2);

				// Float, Double and BigDecimal targets are rounded half-up to the template
				// precision. For example, 2.345 with precision 2 gives 2.35, because
				// BigDecimal.valueOf keeps the decimal form 2.345.
				if("java.lang.Float".equals(instanceclass) || "java.lang.Double".equals(instanceclass) || "java.math.BigDecimal".equals(instanceclass))
				{
					if(result2Value!= null && result2Value.toString().trim().length()>0)
					{
						if(result2Value == null || "".equals(result2Value))
						{
							result2Value = 0;
						}
						try
						{
							Double f = Double.valueOf(result2Value+"");
							
							BigDecimal b = BigDecimal.valueOf(f);
							
							// A parse failure is swallowed, so the value that could not be parsed
							// is sent unrounded.
							result2Value = b.setScale(precision, BigDecimal.ROUND_HALF_UP);
						}catch(Exception e)
						{
							
						}
					}
				}
				else if("java.lang.Long".equals(instanceclass))
				{
					// Long targets are rounded to a whole number, with an empty result becoming 0;
					// for example, 7.5 gives 8 through Math.round.
					if(result2Value == null || "".equals(result2Value))
					{
						result2Value = 0;
					}
					try
					{
						Double f = Double.valueOf(result2Value+"");
						
						result2Value = Math.round(f);
					}catch(Exception e)
					{
						
					}
				}
				// Shows whether this formula's target property is itself used by some formula of
				// the main model.
				boolean isCalulateItem = isCalulateItem(mainModel , fromId1);

				// One single-quoted entry per formula, with the id, setType "0", the grid id
				// (empty for main fields), the result, the flag, the precision and the class name.
				String resultdata = "{'id':'"+fromId1+"','setType':'0','gridId':'"+gridId+"','result':'"+result2Value+"','isCalulateItem':'"+isCalulateItem+"','precision':'"+precision+"','instanceclass':'"+instanceclass+"'}";
				resultList2.add(resultdata);
			}
			else
			{
				StringBuffer str = new StringBuffer();
				
				List<IfModel> iflist = fmodel.getIfList();
				
				ExpressionHelper helper = new ExpressionHelper();
				
				result = helper.convertProperties(result, mainEntityVar, mainObj);
				
				// The default result is evaluated first, so it is ready when no if-branch holds.
				String result2 = helper.getFormulaResult(result, subVarId, (DataObject)subObj);
				
				List conditionList = new ArrayList();
				
				List resultsList = new ArrayList();
				
				if(iflist != null && iflist.size()>0)
				{
					for(IfModel ifmodel : iflist)
					{
						String ifcondition = ifmodel.getIfCondition();
						
						String ifresult = ifmodel.getIfResult();
						
						String ifconditionValue = "";
						// With an edited row, the condition is resolved against that row through
						// getSubConditionResult; otherwise getConditionResult resolves it against
						// the form.
						if(subObj != null)
						{
							ifconditionValue = helper.getSubConditionResult(ifcondition, subVarId, (DataObject)subObj);
						}
						else
						{
							ifconditionValue = helper.getConditionResult(ifcondition);
						}
						ifresult = helper.convertProperties(ifresult, mainEntityVar, mainObj);
						
						String ifresultValue = helper.getFormulaResult(ifresult, subVarId, (DataObject)subObj);
						
						conditionList.add(ifconditionValue);
						
						Object ifValue = getCaculateResult(ifresultValue);
						
						resultsList.add(ifValue);
						
					}
				}
				// getFlag evaluates the branch conditions in order, re-evaluates the result of the
				// first true branch, and uses the default result when none is true.
				Object result3 = getFlag(conditionList,resultsList,result2);
				
				// Here there is no try block, so a result that is not numeric makes Double.valueOf
				// throw out of the method.
				if("java.lang.Float".equals(instanceclass) || "java.lang.Double".equals(instanceclass) || "java.math.BigDecimal".equals(instanceclass))
				{
					if(result3!= null && result3.toString().trim().length()>0)
					{
						Double f = Double.valueOf(result3+"");
						
						BigDecimal b = BigDecimal.valueOf(f);
						
						result3 = b.setScale(precision, BigDecimal.ROUND_HALF_UP)+"";
					}
				}
				
				boolean isCalulateItem = isCalulateItem(mainModel , fromId1);

				String resultdata = "{'id':'"+fromId1+"','setType':'1','gridId':'"+gridId+"','result':'"+result3+"','isCalulateItem':'"+isCalulateItem+"','precision':'"+precision+"','instanceclass':'"+instanceclass+"'}";
				resultList2.add(resultdata);
			}
		}
		
		// Both lists of entry strings become JSON arrays, which are placed in the final response
		// object.
		JSONArray jsonArray = JSONArray.fromObject(resultList);
		
		JSONArray jsonArray2 = JSONArray.fromObject(resultList2);
		
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		
		// Response shape: {'datamapping':[mapping results],'expression':[formula results]}.
		toolMgr.outputData("{'datamapping':"+jsonArray+",'expression':"+jsonArray2+"}");
		
		Timestamp time4 = new Timestamp(System.currentTimeMillis());
	}
	/**
	 * Evaluates a fully substituted formula string with JEXL, using an empty context so there are
	 * no variables to resolve; e.g. "1+2" gives 3. A null result becomes "". When evaluation
	 * throws, text containing +, -, * or / gives "", and any other text is returned unchanged as
	 * the value.
	 */
	public Object getCaculateResult(String formula)
	{
		Object result;
		try
		{
			// A new JEXL engine is built for each evaluation; none is shared between calls.
			JexlEngine jexl = new JexlBuilder().create();
			JexlExpression e = jexl.createExpression(formula);
			JexlContext jc = new MapContext();
			result= e.evaluate(jc);
			
			if(result == null)
			{
				result = "";
			}
			return result;
		}
		catch(Exception e)
		{
			if(formula !=null && (formula.indexOf("+") >= 0 || formula.indexOf("-") >= 0 || formula.indexOf("*") >= 0 || formula.indexOf("/") >= 0))
			{
				return "";
			}
			else
			{
				return formula;
			}
		}
	}
	/**
	 * Picks a conditional formula's value. The conditions are tried in order, with "<>" rewritten
	 * as "!="; the result paired with the first true condition is re-evaluated and returned. When
	 * none holds, resultStr is evaluated. Example: conditions ["false","true"] with results [5,7]
	 * give 7, and empty lists give the value of resultStr.
	 */
	public Object getFlag(List conditionList, List resultList,String resultStr)
	{
		Boolean flag = false;
		Object result = null;
		for(int i=0;i<conditionList.size();i++)
		{
			Object conditionVal = conditionList.get(i);
			if(conditionVal != null && conditionVal instanceof String)
			{
				// JEXL does not know the "<>" operator, so it is rewritten to "!=" before
				// evaluation.
				conditionVal = (conditionVal+"").replaceAll("<>", "!=");
			}
			flag =evaluateCondition(conditionVal);
			if(flag != null && flag)
			{
				// The stored result was already computed once; its string form is evaluated again
				// here.
				result = getCaculateResult(resultList.get(i).toString());
				break;
			}
		}
		// evaluateCondition returns a primitive boolean, so flag is never null and reflects the
		// last condition tried.
		if(!flag)
		{
			result = getCaculateResult(resultStr);
		}
		return result;
	}
	/**
	 * Collects the current form's input components into a list, in depth-first tree order,
	 * starting from the form model's view root.
	 */
	public List getEditItems()
	{
		//存放所有输入组件
		List list = new ArrayList();
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List formulas = new ArrayList();

		handleSubComponent(model.getViewRoot(),list);
		
		return list;
	}
	/**
	 * Walks the children of a component recursively and adds the editable ones to list.
	 */
	private void handleSubComponent(MUIComponent component,List list)
	{
		List children = component.getChildren();
		
		Iterator iter = children.iterator();
		
		while(iter.hasNext())
		{
			MUIComponent subCom = (MUIComponent)iter.next();
			
			// Plain inputs are added and their children are not visited.
			if(subCom instanceof MUIInput)
			{
				list.add(subCom);
				continue;
			}
			
			// Edit lists are added and their children are still visited, so inputs inside grid
			// cells are collected as well.
			if(subCom instanceof EditList)
			{
				list.add(subCom);
			}
			
			if(subCom instanceof CustomComponent)
			{
				CustomComponent cusCom = (CustomComponent)subCom;

				// Only these custom types count as inputs; they are added and not visited further.
				// Other custom components are only visited.
				if("userSelect".equals(cusCom.getCustomType()) || "usersSelect".equals(cusCom.getCustomType()) || "depSelect".equals(cusCom.getCustomType()) || "depsSelect".equals(cusCom.getCustomType()) || "singleFile".equals(cusCom.getCustomType()) || "multiFile".equals(cusCom.getCustomType()) || "flowComment".equals(cusCom.getCustomType()))
				{
					list.add(subCom);
					continue;
				}
			}
			
			if(subCom.getChildCount()>0 )
			{
				handleSubComponent(subCom,list);
			}
		}
	}
	
	
	/**
	 * Builds a hand-made authorization with two opposite conditions on the same pair of fields,
	 * with condition security 0 when they are equal and 2 when they differ.
	 */
	public AuthorizationInfo getauth()
	{
		AuthorizationInfo auth = new AuthorizationInfo();
		
		auth.setComponentId("mfield0");
		
		List cond = new ArrayList();
		
		FormSecurityOperateSet conset = new FormSecurityOperateSet();
		
		conset.setCondition("#{TestForm123EntityVar.mfield0}==#{TestForm123EntityVar.mfield1}");
		
		conset.setRequired(false);
		
		conset.setConditionSecurity(0);
		
		cond.add(conset);
		
		FormSecurityOperateSet conset2 = new FormSecurityOperateSet();
		
		conset2.setCondition("#{TestForm123EntityVar.mfield0}<>#{TestForm123EntityVar.mfield1}");
		
		conset2.setRequired(false);	
		
		conset2.setConditionSecurity(2);
		
		cond.add(conset2);
		
		auth.setConditionSet(cond);
		
		return auth;
	}
	
	/**
	 * Request handler that sends a JSON array with one entry per input component that has a
	 * matching authorization. Each entry holds the component id, a component type code, an
	 * optional grid id, the secType and, when present, isRequired.
	 */
	public void getSecurityById() throws Exception
	{
		String comId = MFormContext.getParameter("comId");
		// The components are collected in tree order, and the output follows that order.
		List<MUIComponent> comList = getEditItems();
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		String formTid = MFormContext.getParameter("matrix_form_tid");
		
		FormSecurityInfo securityInfo = FormSecurityHelper.getFormSecurityInfo(formTid);
		
		FormModel mainModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		
		List resultList = new ArrayList();
		// With no security info for the form template, an empty array is sent and nothing else is
		// done.
		if(securityInfo == null)
		{
			((ToolMgr) MFormContext.getService("ToolMgr")).outputData(JSONArray.fromObject(resultList));
			return;
		}
		
		// The scope ids in effect for the current context decide which authorization entries
		// apply.
		Set validScopeIds = FormSecurityHelper.getValidScopeIds(context, securityInfo,formTid);

		for(int i=0;i<comList.size();i++)
		{
			MUIComponent com1 = comList.get(i);
			String componentId = com1.getId();

			Map setSecurity = new HashMap();

			List conList = new ArrayList();
			List secTypelist = new ArrayList();
			List isrequiredlist = new ArrayList();
			
			if(validScopeIds != null && validScopeIds.size() >0)
			{
				// Only the first id from the set's iterator is used; with several scopes, which
				// one that is depends on the set's iteration order.
				String scopeId = (String)validScopeIds.iterator().next();
				// Authorizations are keyed by "<scopeId>_<componentId>".
				String fullId = scopeId + "_" + componentId;
				AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
				boolean b = true;
				if(auInfo != null)
				{
					String componentauthId = auInfo.getComponentId();
					// The stored authorization must name this same component; otherwise it adds no
					// entries.
					if(componentId.equals(componentauthId))
					{
						List conditionSets = auInfo.getConditionSet();
						if(conditionSets != null && conditionSets.size()>0)
						{
							// With one condition set, the rule applies only when its condition
							// mentions the changed field (comId) on a form variable. Conditions
							// that do not mention it add nothing.
							if(conditionSets.size()==1)
							{
								 Iterator iter2 = conditionSets.iterator();
								while(iter2.hasNext())
								{
									FormSecurityOperateSet conditionSet = (FormSecurityOperateSet)iter2.next();
									String condition = conditionSet.getCondition();
									boolean containsid = false;
									for(FormVariable formInfo : mainFormVars)
									{
										List properties = formStore.getEntityPropsByName(formInfo.getEntity());
										if(formInfo != null && formInfo.getType().equals("DataObject"))
										{
											// The id is built from the request's comId, not from
											// the component being examined, so the check asks
											// whether the rule reacts to the field that changed.
											String id = "#{" + formInfo.getId() + "." + comId + "}";
											if(condition.contains(id))
											{
												int secType = conditionSet.getConditionSecurity();
												boolean isRequired = conditionSet.isRequired();
												ExpressionHelper helper = new ExpressionHelper();
												String conditionValue = helper.getConditionResult(condition); 
												boolean flag = evaluateCondition(conditionValue);
												// A true condition uses the rule's own security type
												// and required flag.
												if(flag)
												{
													conList.add("true");
													secTypelist.add(secType);
													isrequiredlist.add(isRequired);
												}
												else
												{
													// "true" is recorded in both outcomes, so getFlag
													// uses this entry unchanged. When the condition is
													// false, the authorization's base flags give the
													// type: not displayed gives 2, editable gives 1,
													// otherwise 0.
													conList.add("true");
													if(!auInfo.isDisplay())
													{
														secType = 2;
													}else if(auInfo.isEditable())
													{
														secType = 1;
													}else
													{
														secType = 0;
													}
													if(auInfo.isRequired())
													{
														isRequired = true;
													}
													else
													{
														isRequired = false;
													}
													secTypelist.add(secType);
													isrequiredlist.add(isRequired);
												}
												containsid = true;
												break;
											}	
										}
										else if(formInfo != null && formInfo.getType().equals("List"))
										{
											// Grid variables are referred to in bracket form,
											// "[var.comId]".
											String id = "[" + formInfo.getId() + "." + comId + "]";
											if(condition.contains(id))
											{
												int secType = conditionSet.getConditionSecurity();
												boolean isRequired = conditionSet.isRequired();
												ExpressionHelper helper = new ExpressionHelper();
												String conditionValue = helper.getConditionResult(condition); 
												boolean flag = evaluateCondition(conditionValue);
												if(flag)
												{
													conList.add("true");
													secTypelist.add(secType);
													isrequiredlist.add(isRequired);
												}
												else
												{
													conList.add("true");	
													if(!auInfo.isDisplay())
													{
														secType = 2;
													}else if(auInfo.isEditable())
													{
														secType = 1;
													}else
													{
														secType = 0;
													}
													if(auInfo.isRequired())
													{
														isRequired = true;
													}
													else
													{
														isRequired = false;
													}
													secTypelist.add(secType);
													isrequiredlist.add(isRequired);
												}
												containsid = true;
												break;
											}
										}
									}
								}
							}
							else
							{
								// With several condition sets, every set is evaluated in order
								// against the first DataObject or List variable. A true set is
								// recorded, and the last set is recorded whatever its outcome.
								boolean isMathed = false;
								for(int k=0;k<conditionSets.size();k++)
								{
									FormSecurityOperateSet conditionSet = (FormSecurityOperateSet)conditionSets.get(k);
									String condition = conditionSet.getCondition();
									boolean containsid = false;
									for(FormVariable formInfo : mainFormVars)
									{
										List properties = formStore.getEntityPropsByName(formInfo.getEntity());

										if(formInfo != null && formInfo.getType().equals("DataObject"))
										{
											String id = "#{" + formInfo.getId() + "." + comId + "}";
											int secType = conditionSet.getConditionSecurity();
											boolean isRequired = conditionSet.isRequired();
											ExpressionHelper helper = new ExpressionHelper();
											String conditionValue = helper.getConditionResult(condition); 
											boolean flag = evaluateCondition(conditionValue);
											// For a false set that is not the last, continue moves
											// to the next form variable and evaluates the same
											// condition again, so that set is never recorded.
											if(!flag && k != conditionSets.size()-1)
											{
												continue;
											}
											// The substituted condition text is stored, not its
											// outcome; getFlag evaluates it again.
											conList.add(conditionValue);
											secTypelist.add(secType);
											isrequiredlist.add(isRequired);
											containsid = true;
											isMathed = true;
											break;
										}
										else if(formInfo != null && formInfo.getType().equals("List"))
										{
											String id = "[" + formInfo.getId() + "." + comId + "]";
											int secType = conditionSet.getConditionSecurity();
											boolean isRequired = conditionSet.isRequired();
											ExpressionHelper helper = new ExpressionHelper();
											String conditionValue = helper.getConditionResult(condition); 
											
											boolean flag = evaluateCondition(conditionValue);
											if(!flag && k != conditionSets.size()-1)
											{
												continue;
											}
											conList.add(conditionValue);
											secTypelist.add(secType);
											isrequiredlist.add(isRequired);
											containsid = true;
											break;
										}
									}
								}
							}
						}

					}
				}
				// Calls the List-argument getFlag, which returns "secType,isRequired", or null
				// when no entry was recorded; a null value adds no output for this component.
				Object value = getFlag(conList,secTypelist,isrequiredlist);

				if(value !=null)
				{
					// The first part is the security type and the second part, when present, is
					// the required flag.
					String valuestr = (String)value;
					Object[] valuearr = valuestr.split(",");
					Object sectype = valuearr[0];
					String gridId = null;
					MUIComponent component = com1;
					// A component is counted as a grid cell when the DataList sits three or four
					// levels above it; gridId is then that DataList's id.
					if(component.getParent()!=null && component.getParent().getParent() !=null)
					{
						if(component.getParent().getParent().getParent() instanceof DataList)
						{
							DataList dataList = (DataList)component.getParent().getParent().getParent();
							gridId = dataList.getId();
						}
						else if(component.getParent().getParent().getParent().getParent() instanceof DataList)
						{
							DataList dataList = (DataList)component.getParent().getParent().getParent().getParent();
							gridId = dataList.getId();
						}
					}
					
					boolean isDate = false;
					
					// Type codes: 1 date box, 2 checkbox group, 3 radio group, 4 popup dialog, 6
					// file upload, 5 other custom types, and 0 for flow comments and every other
					// input. The first matching type test wins.
					int comType = 0;
					
					if(component instanceof DateTextBox)
					{
						comType = 1;
					}
					else if(component instanceof CheckBoxGroup)
					{
						comType = 2;
					}
					else if(component instanceof RadioGroup)
					{
						comType = 3;
					}
					else if(component instanceof PopupSelectDialog)
					{
						comType = 4;
					}
					else if(component instanceof CustomComponent)
					{
						if("singleFile".equals(((CustomComponent)component).getCustomType()) || "multiFile".equals(((CustomComponent)component).getCustomType()))
						{
							comType = 6;
						}
						else if("flowComment".equals(((CustomComponent)component).getCustomType()))
						{
							comType = 0;
						}
						else
						{
							comType = 5;
						}
					}

					String resultStr = "";
					// isRequired is included only when the value string has a second part; gridId
					// is included only for grid cells.
					if(valuearr.length > 1)
					{
						Object required = valuearr[1];
						
						if(gridId != null)
						{
							resultStr = "{'id':'"+componentId+"','comType':'"+comType+"','gridId':'"+gridId+"','secType':'"+sectype+"','isRequired':'"+required+"'}";
						}
						else
						{
							resultStr = "{'id':'"+componentId+"','comType':'"+comType+"','secType':'"+sectype+"','isRequired':'"+required+"'}";
						}
					}
					else
					{
						if(gridId != null)
						{
							resultStr = "{'id':'"+componentId+"','gridId':'"+gridId+"','comType':'"+comType+"','secType':'"+sectype+"'}";
						}
						else
						{
							resultStr = "{'id':'"+componentId+"','comType':'"+comType+"','secType':'"+sectype+"'}";
						}
					}
					resultList.add(resultStr);
				}
			}
		}

		// Unlike getDataMappingAndFormula, the array itself is sent, not wrapped in an object.
		JSONArray jsonArray = JSONArray.fromObject(resultList);
		
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");

		toolMgr.outputData(jsonArray);
	}
	/**
	 * Reads a condition as a boolean. Null counts as true, and the texts "true" and "false" are
	 * taken in any case. Otherwise the text is evaluated by JEXL, with "<>" rewritten to "!=";
	 * e.g. "3 <> 4" becomes "3 != 4", which is true. A result that is not a Boolean, or any
	 * exception, gives false.
	 */
	private static boolean evaluateCondition(Object conditionstr) {
	
		try
		{
			// A missing condition counts as satisfied, so callers treat it like an unconditional
			// rule.
			if(conditionstr == null)
			{
				return true;
				}
			String condition = (String)conditionstr;
			if("true".equalsIgnoreCase(condition))
			{
				return true;
			}
			else if("false".equalsIgnoreCase(condition))
			{
				return false;
			}
			String conditionCopy = condition.toLowerCase();
			// After spaces are removed, the exact texts "true==true" and "false==false" are taken
			// as true without JEXL; any other text containing these words still goes to JEXL.
			if(conditionCopy.indexOf("true")>=0 || conditionCopy.indexOf("false") >=0 )
			{
				conditionCopy = conditionCopy.replaceAll(" ", "");
				if(conditionCopy.equals("true==true")||conditionCopy.equals("false==false"))
				{
					return true;
				}
			}
			 	
	        JexlContext jc = new MapContext();
	        JexlEngine jexl = new JexlBuilder().create();

	        condition = condition.replaceAll("<>", "!=");
	        
	        JexlExpression e = jexl.createExpression(condition);
            
	        Object result = e.evaluate(jc);

	        // Numbers or strings returned by JEXL are not treated as truthy; they give false.
	        if(result != null && result instanceof Boolean)
            {
        	    return (Boolean)result;
            }
	        return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Reduces the security entries to "secType,isRequired". Only the first entry decides: when its
	 * condition holds, its values are used as they are; when it is false, its type is used with 0
	 * and 1 swapped. Example: a false first entry with type 0 and required false gives "1,false".
	 */
	public Object getFlag(List conditionList, List secTypelist,List isrequiredlist)
	{
		Boolean flag = false;
		Object secType = 0;
		Object isRequired = false;
		Object result = "";
		for(int i=0;i<conditionList.size();i++)
		{
			Object condition = conditionList.get(i);

			// evaluateCondition never gives null, so the "continue" branch below runs only for a
			// true flag, which the first branch has already taken; every non-empty list therefore
			// stops at index 0.
			flag =evaluateCondition(condition);
			if(flag != null && flag)
			{
				secType = secTypelist.get(i);
				isRequired = isrequiredlist.get(i);
				result = secType + "," +isRequired;
				break;
			}
			else if(flag == null || flag)
			{
				continue;
			}
			else
			{
				// The swap between 0 (read-only) and 1 (editable) works for Integer or String
				// types; type 2 and other values pass through unchanged, while isRequired keeps
				// its default false.
				secType = secTypelist.get(i);
				if(secType instanceof Integer)
				{
					int value = (Integer)secType;
					if(value == 0)
					{
						secType = 1;
					}
					else if(value ==1)
					{
						secType = 0;
					}
				}
				else if(secType instanceof String)
				{
					if("0".equals(secType))
					{
						secType = "1";
					}
					else if("1".equals(secType))
					{
						secType = "0";
					}
				}
				result = secType + "," +isRequired;
				break;
			}
		}
		
		// An empty list gives null, and callers then send no entry for the component.
		if(conditionList.size()==0)
		{
			result = null;
		}
		return result;
	}
	/**
	 * Removes an expression wrapper: "#{A.b}" and "[A.b]" both give "A.b". Wrapped content that
	 * has no dot or contains brackets or braces gives null. Any other text, such as a plain "A.b",
	 * is returned unchanged. The argument must not be null.
	 */
	public String getProperty(String attribute)
	{
		if(attribute.startsWith("#{") && attribute.endsWith("}"))
			{
				attribute =	attribute.substring(2, attribute.length() - 1);
				// For example, "#{A}" gives null because it has no dot, and "#{A.#{b}}" gives null
				// because of the nested braces.
				if(attribute.contains("{") || attribute.contains("}") || attribute.contains("[") || attribute.contains("]") || !attribute.contains("."))
				{
					return null;
				}
				else
				{
					return attribute;
				}
			}
		else if(attribute.startsWith("[") && attribute.endsWith("]"))
		{
			attribute = attribute.substring(1, attribute.length() - 1);
			if(attribute.contains("{") || attribute.contains("}") || attribute.contains("[") || attribute.contains("]") || !attribute.contains("."))
			{
				return null;
			}
			else
			{
				return attribute;
			}
		}
		else
		{
			// Unwrapped ids are returned as given; callers then append "Id" or "Url" to them.
			return attribute;
		}
	}
	/**
	 * Returns true when the attribute equals "<variableId>.<propertyMid>" for some property of
	 * some entity behind the current form's variables; the entity properties are fetched from the
	 * matrixFormStore service on each call.
	 */
	public boolean isExistProperty(String attribute)
	{
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		FormModel mainModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
				
		for(FormVariable formInfo :mainFormVars)
		{
			String formVarId = formInfo.getId();
			
			List properties = formStore.getEntityPropsByName(formInfo.getEntity());
			
			Iterator iter = properties.iterator();
			
			while(iter.hasNext())
			{
				PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
				
				String mid = basicInfo.getMid();
				
				// The variable id is prefixed, so the attribute must be in "variable.mid" form; a
				// bare name never matches.
				String property = formVarId + "." + mid;
				
				if(attribute.equals(property))
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns true when the latest published version of the given form has an entity property
	 * whose mid equals attribute exactly, a bare name with no variable prefix.
	 */
	private boolean istoExistProperty(String formId,String attribute)
	{
		DataService dataService = (DataService) MFormContext.getService("DataService");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		// Finds the template id of the newest version with state 1 by taking the highest published
		// date among those rows.
		String sql = "select m_ftid from mf_tmpl_form where m_id='" + formId + "' and  m_published_date = (select max(m_published_date) from mf_tmpl_form where m_id='" + formId + "' and m_state = 1)";
		
		String ftid = (String) dataService.querySqlValue(sql, null, null);
		
		FormModel model = null;
		try 
		{
			// A failure to load the model is only printed; it is not passed to the caller.
			model = FormContainer.getInstance().getFormModel(ftid);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		List<FormVariable> formVars = model.getFormVariables();
		for(FormVariable formInfo :formVars)
		{
			List properties = formStore.getEntityPropsByName(formInfo.getEntity());
			Iterator iter = properties.iterator();
			while(iter.hasNext())
			{
				PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
				String mid = basicInfo.getMid();
				// Any variable's entity may match; the first match ends the search.
				if(attribute.equals(mid))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Handles a request with no component id. It recomputes the formulas of main-form fields whose
	 * default result mentions the current grid and sends {"expression":[...]}. The main-form
	 * variable values in the request map feed the substitution, and no grid row context is given.
	 */
	public void getSumFormular() throws Exception 
	{
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel mainModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> mainFormVars = mainModel.getFormVariables();
		List<FormulaItems> allFormulas = mainModel.getFormulas();
		List<FormulaItems> subFormulas = new ArrayList<FormulaItems>();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		// The grid id comes from the raw request parameters; when it is missing or blank, the
		// placeholder "m_test" is used.
		String curGridId = (String)paramMap.get("gridId");
		if(curGridId == null || curGridId.trim().length() == 0)
		{
			curGridId = "m_test";
		}
		// Adding "" turns a missing parameter into the text "null", which passes the non-empty
		// check, so the lookup still runs; an MFormException is only printed.
		String formDid2 = paramMap.get("formId")+"";
		if(formDid2 != null && formDid2.trim().length() > 0)
		{
			FormModel subModel;
			try {
				subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
				if(subModel != null)
				{
					subFormulas = subModel.getFormulas();
					allFormulas.addAll(subFormulas);
				}
			} catch (MFormException e) {
				e.printStackTrace();
			}
		}
		List<FormulaItems> formulaItems = new ArrayList<FormulaItems>();
		// Keeps formulas whose default result contains the grid id anywhere as plain text and
		// whose target variable is not the grid itself.
		Iterator iter = allFormulas.iterator();
		while(iter.hasNext())
		{
			FormulaItems formula = (FormulaItems)iter.next();
			String id = formula.getId();
			FormulaModel fmodel = formula.getFormulaModel();
			String result = fmodel.getElseResult();
			String[] idArr = id.split("\\.");
			String variable0 = idArr[0];
			if(result != null && result.indexOf(curGridId) >= 0 && !curGridId.equals(variable0))
			{
				formulaItems.add(formula);
			}
		}
		
		List resultList2 = new ArrayList();
		for(int i=0;i<formulaItems.size();i++)
		{
			FormulaItems formula = formulaItems.get(i);
			String id = formula.getId();
			FormulaModel fmodel = formula.getFormulaModel();
			String result = fmodel.getElseResult();
			if(result == null || result.trim().length()==0)
			{
				continue;
			}
			String[] idArr = id.split("\\.");
			String variable0 = idArr[0];
			String fromId1 = idArr[1];
			boolean isExist = false;
			// Formulas that target any grid variable are dropped here, so only main-form fields
			// are recomputed.
			for(FormVariable variable : mainFormVars)
			{
				if(variable0.equals(variable.getId()) && "List".equals(variable.getType()))
				{
					isExist = true;
					break;
				}
			}
			if(!isExist)
			{
				String setType = fmodel.getSetType();
				String instanceclass = "";
				Integer precision = 0;
				String gridId = "";
				// Type and precision are found the same way as in getDataMappingAndFormula: the
				// SDO property class name, and M_PRECISION from the entity-property template
				// table.
				for(FormVariable formInfo : mainFormVars)
				{
					if(formInfo.getType().equals("DataObject") && variable0.equals(formInfo.getId()))
					{
						DataObject formObj = ((DataObject)context.getExternalContext().getRequestMap().get(variable0));
						if(formObj.getType() != null && formObj.getType().getProperty(fromId1) !=null)
						{
							instanceclass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
							StringBuffer sql = new StringBuffer();
							sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
							sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+formInfo.getEntity()+"') and m_mid='"+fromId1+"'");
							
							DataService dataService = (DataService)MFormContext.getService("DataService");
							
							String value = dataService.querySqlValue(sql.toString(), null,null)+"";
							
							if(value != null && value.trim().length()>0 && !"null".equals(value))
							{
								precision = Integer.valueOf(value);
							}
						}
						break;
					}
					else if(formInfo.getType().equals("List") && variable0.equals(formInfo.getId()))
					{
						Object obj = context.getExternalContext().getRequestMap().get(variable0);
						if(obj instanceof List)
						{
							List datalist = (List)obj;
							Iterator iter1 = datalist.iterator();
							while(iter1.hasNext())
							{
								DataObject formObj = (DataObject)iter1.next(); 
								instanceclass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
								StringBuffer sql = new StringBuffer();
								sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
								sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+formInfo.getEntity()+"') and m_mid='"+fromId1+"'");
								DataService dataService = (DataService)MFormContext.getService("DataService");
								String value = dataService.querySqlValue(sql.toString(), null,null)+"";
								if(value != null && value.trim().length()>0 && !"null".equals(value))
								{
									precision = Integer.valueOf(value);
								}
								break;
							}
						}
					}
				}
				
				DataObject mainObj = null;
				String mainEntityVar = "";
				for(FormVariable formInfo : mainFormVars)
				{
					if(formInfo.getType().equals("DataObject") && variable0.equals(formInfo.getId()))
					{
						mainEntityVar = variable0;
						mainObj = ((DataObject)context.getExternalContext().getRequestMap().get(variable0));
						break;
					}
				}
				// The plain path goes straight to numeric substitution; the string-and-date
				// substitution used in getDataMappingAndFormula is not applied.
				if("0".equals(setType))
				{
					ExpressionHelper helper = new ExpressionHelper();
					
					result = helper.convertProperties(result, mainEntityVar, mainObj);
			
					// An empty variable id and a null row are passed, so no sub-row values are
					// available to the expression.
					String result2 = helper.getFormulaResult(result, "", null);
					
					Object result2Value =getCaculateResult(result2);
					
					if("java.lang.Float".equals(instanceclass) || "java.lang.Double".equals(instanceclass) || "java.math.BigDecimal".equals(instanceclass))
					{
						if(result2Value!= null && result2Value.toString().trim().length()>0)
						{
							Double f = Double.valueOf(result2Value+"");
							BigDecimal b = BigDecimal.valueOf(f);
							result2Value = b.setScale(precision, BigDecimal.ROUND_HALF_UP);
						}
					}
					String resultdata = "{'id':'"+fromId1+"','result':'"+result2Value+"','precision':'"+precision+"','instanceclass':'"+instanceclass+"'}";
					resultList2.add(resultdata);
				}
				else
				{
					StringBuffer str = new StringBuffer();
					List<IfModel> iflist = fmodel.getIfList();
					
					ExpressionHelper helper = new ExpressionHelper();
					
					result = helper.convertProperties(result, mainEntityVar, mainObj);
					
					String result2 = helper.getFormulaResult(result, "", null);
					
					List conditionList = new ArrayList();
					
					List resultsList = new ArrayList();
					
					if(iflist != null && iflist.size()>0)
					{
						for(IfModel ifmodel : iflist)
						{
							String ifcondition = ifmodel.getIfCondition();
							String ifresult = ifmodel.getIfResult();
							String ifconditionValue = helper.getConditionResult(ifcondition);
							ifresult = helper.convertProperties(ifresult, mainEntityVar, mainObj);
							String ifresultValue = helper.getFormulaResult(ifresult, "", null);
							conditionList.add(ifconditionValue);
							Object ifValue = getCaculateResult(ifresultValue);
							resultsList.add(ifValue);
						}
					}
					// The same branch selection as in getDataMappingAndFormula: the first true
					// if-condition wins, otherwise the default result is used, and Float, Double
					// and BigDecimal targets are rounded half-up to the precision.
					Object result3 = getFlag(conditionList,resultsList,result2);
					if("java.lang.Float".equals(instanceclass) || "java.lang.Double".equals(instanceclass) || "java.math.BigDecimal".equals(instanceclass))
					{
						if(result3!= null && result3.toString().trim().length()>0)
						{
							Double f = Double.valueOf(result3+"");
							BigDecimal b = BigDecimal.valueOf(f);
							result3 = b.setScale(precision, BigDecimal.ROUND_HALF_UP)+"";
						}
					}
					String resultdata = "{'id':'"+fromId1+"','result':'"+result3+"','precision':'"+precision+"','instanceclass':'"+instanceclass+"'}";
					resultList2.add(resultdata);
				}
			}
		}
		JSONArray jsonArray2 = JSONArray.fromObject(resultList2);
		
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		
		// Unlike the other handlers, this key is written in double quotes.
		toolMgr.outputData("{\"expression\":"+jsonArray2+"}");
	
	
	}
}
