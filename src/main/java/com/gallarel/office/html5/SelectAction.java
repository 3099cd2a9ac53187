/*
 * Serves the browser-side pickers of a form and workflow web application. Each public no-argument
 * method reads request parameters and queries one or more of the organisation store, the form
 * model, the workflow execution service or the database through DataService. It then writes a JSON
 * text straight to the inherited response instead of returning a view. Tree methods answer
 * lazy-loading requests: root "0" yields one top node with its first-level children, and any other
 * root yields that node's direct children, each flagged "children" when it has descendants.
 * Private helpers build option lists, entity paths and property lists, and escapeSql doubles
 * quotes in parameters that are concatenated into SQL or HQL text.
 */
package com.gallarel.office.html5;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFDep;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.instance.task.Task;
import com.gallarel.app.api.Page;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.domain.ActivityInstanceVO;
import com.gallarel.engine.foundation.domain.ActivityTmplVO;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.DataType;
import com.gallarel.form.model.MNumberDef;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.office.custom.datalist.ListFormModelUtil;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.model.MSelectItem;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Description: 选择器Action
 *
 */
@Controller("SelectAction")
@Scope("prototype")
public class SelectAction extends BaseAction {

	/**
	 * Injected form service; getFormVariable uses it to load the form model, and getFormDataSource
	 * uses it to load the form's catalog, entity infos and entity properties.
	 */
	@Resource
	FormInfoService formInfoService;

	private static final boolean isInputUserNo = false;
	private static final boolean isInputDepName = true;

	/**
	 * 
	 * Comments: 取得当前流程环节
	 *
	 */
	public void getActivityName() {
		// piid selects the process instance and adid the activity to leave out; when piid is null
		// or blank nothing at all is written to the response.
		String piid = request.getParameter("piid");
		String adid = request.getParameter("adid");
		List<ActivityInstanceVO> list = new ArrayList<ActivityInstanceVO>();
		MFExecutionService service = getExecutionService();
		PrintWriter out = null;
		try {
			if (piid != null && piid.trim().length() > 0) {
				list = service.getActivityInsesByProcInsId(piid);
				// Holds the instance ids (aiid) to drop. It collects three kinds: repeated
				// activities, instances whose start mode value is 1, and instances of the adid
				// passed in.
				Set delAiids = new HashSet();
				// For each i, j scans from the end down to i+1 and marks any later instance with
				// the same adid. Only the earliest instance of each activity survives; for [A(x),
				// B(y), C(x)], C is dropped.
				for (int i = 0; i < list.size() - 1; i++) {
					for (int j = list.size() - 1; j > i; j--) {
						if (list.get(j).getAdid().equals(list.get(i).getAdid())) {
							delAiids.add(list.get(j).getAiid());
						}
					}
				}
				// adid is dereferenced in the else branch, so a request with piid but no adid ends
				// in the catch block once it reaches an instance whose start mode is not 1.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getStartMode().getValue() == 1) {
						delAiids.add(list.get(i).getAiid());
					} else if (adid.equals(list.get(i).getAdid())) {
						delAiids.add(list.get(i).getAiid());
					}
				}
				// Hand-built JSON of the form
				// {"total":"","rows":[{"adid":"..","activityName":".."},...]}; every kept instance
				// adds one object followed by a comma.
				StringBuffer activityJsonStr = new StringBuffer();
				activityJsonStr.append("{");
				activityJsonStr.append("\"total\":").append("\"\"").append(",");
				activityJsonStr.append("\"rows\":[");
				Iterator it = list.iterator();
				while (it.hasNext()) {
					ActivityInstanceVO act = (ActivityInstanceVO) it.next();
					if (!delAiids.contains(act.getAiid())) {
						activityJsonStr.append("{");
						activityJsonStr.append("\"adid\"").append(":").append("\"" + act.getAdid() + "\"");
						activityJsonStr.append(",");
						activityJsonStr.append("\"activityName\"").append(":").append("\"" + act.getActivityName() + "\"");
						activityJsonStr.append("}");
						activityJsonStr.append(",");
					}
				}
				// 去掉最后一个逗号
				if (activityJsonStr.charAt(activityJsonStr.length() - 1) == ',') {
					activityJsonStr.deleteCharAt(activityJsonStr.length() - 1);
				}
				// When no instance is kept the buffer ends in '[' rather than ',', so nothing is
				// trimmed and rows comes out as an empty array.
				activityJsonStr.append("]}");
				out = response.getWriter();
				out.write(activityJsonStr.toString());
			}
		} catch (Exception e) {
			// Any failure is only printed; the client then receives no body, or nothing beyond
			// what was already written.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Comments: 取得数据表格控件的字段
	 *
	 */
	public void getTableCell() {
		// Lists the columns a data grid offers for querying, together with the option lists of
		// their choice editors. Columns come from one of two sources per grid: the entity
		// properties named in the grid's advanced-query field list, or, when that list is blank,
		// the DataCell children of the grid's DataRows.
		FormContentHelper helper = new FormContentHelper();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String fTid = request.getParameter("fTid");
		String configUUID = request.getParameter("configUUID");
		String formId = request.getParameter("formId");
		String mIsQueryMode = request.getParameter("mIsQueryMode");
		List result = new ArrayList();
		List codeList = new ArrayList();
		HashMap codeMap = new HashMap();

		FormModel model = null;
		try {
			// A non-blank mIsQueryMode, other than the literal text "null", selects the list-form
			// model built from formId and configUUID; otherwise the stored form identified by fTid
			// is parsed.
			if (mIsQueryMode != null && !"null".equals(mIsQueryMode) && mIsQueryMode.trim().length() > 0) {
				ListFormModelUtil formModelUtil = new ListFormModelUtil();
				model = formModelUtil.getFormModel(formId, configUUID, mIsQueryMode);
			} else {
				model = helper.parseDocument(formStore.getFormModelByFTID(fTid), true);
			}
			if (model != null) {
				MUIComponent component = ComponentUtil.findDataGridById(model.getViewRoot());
				List<MUIComponent> muiComponents = component.getChildren();
				for (MUIComponent muiComponent : muiComponents) {
					if (muiComponent instanceof DataGrid) {
						// 获取DataGrid控件的高级查询附加条件属性
						String sysSeniorConditionVal = ((DataGrid) muiComponent).getAdQueryFields();

						if (sysSeniorConditionVal != null && sysSeniorConditionVal.trim().length() > 0) {
							ArrayList<String> mainFieldList = new ArrayList<String>();
							ArrayList<String> childrenFieldList = new ArrayList<String>();
							String pathSuffix = "";

							// Each element is split at its first and last dot. For
							// "mainEntityVar.title", the prefix "mainEntityVar" ends in EntityVar,
							// so "title" goes to the main list. For "childAllListVar.amount",
							// "amount" goes to the child list and pathSuffix becomes "child".
							String[] sysSeniorArr = sysSeniorConditionVal.split(",");
							for (int i = 0; i < sysSeniorArr.length; i++) {
								String sysSeniorElem = sysSeniorArr[i];
								if (sysSeniorElem != null && sysSeniorElem.trim().length() > 0) {
									// An element without a dot makes indexOf return -1, and
									// substring(0, -1) then throws, which sends the whole method
									// to the catch block.
									String prefixStr = sysSeniorElem.substring(0, sysSeniorElem.indexOf("."));
									String fieldCode = sysSeniorElem.substring(sysSeniorElem.lastIndexOf(".") + 1);
									if (prefixStr.endsWith("EntityVar")) {
										mainFieldList.add(fieldCode);
									} else if (prefixStr.endsWith("AllListVar")) {
										childrenFieldList.add(fieldCode);
										// pathSuffix is overwritten by each child element, so when
										// several child prefixes occur, the last one decides the
										// child entity.
										pathSuffix = prefixStr.replace("AllListVar", "");
									}
								}
							}

							String mainEntity = "";
							if (formId != null && formId.trim().length() > 0) {
								// getEntityPath returns an empty string when no catalog entry
								// matches, which also leaves childrenEntity empty and skips both
								// property lookups.
								mainEntity = getEntityPath(formId);
							}

							String childrenEntity = "";
							if (mainEntity != null && mainEntity.trim().length() > 0) {
								// The child entity shares the main entity's package: "com.x.Main"
								// with pathSuffix "child" gives "com.x.child". The "+ 1" keeps the
								// final dot.
								childrenEntity = mainEntity.substring(0, mainEntity.lastIndexOf(".") + 1) + pathSuffix;
							}

							List<EntityProperty> entityProperties = new ArrayList<EntityProperty>();
							// 获取主表字段
							List<EntityProperty> mainEntityProperties = new ArrayList<EntityProperty>();
							if (mainFieldList != null && mainFieldList.size() > 0 && mainEntity != null && mainEntity.trim().length() > 0) {
								// One HQL query per entity returns only the properties whose mid
								// matches a listed field, with a trailing "Id" stripped from the
								// field name first.
								mainEntityProperties = getAdvancedQueryProperty(mainEntity, mainFieldList);
							}
							if (mainEntityProperties != null && mainEntityProperties.size() > 0) {
								entityProperties.addAll(mainEntityProperties);
							}

							// 获取子表相关字段
							List<EntityProperty> childEntityProperties = new ArrayList<EntityProperty>();
							if (childrenFieldList != null && childrenFieldList.size() > 0 && childrenEntity != null && childrenEntity.trim().length() > 0) {
								childEntityProperties = getAdvancedQueryProperty(childrenEntity, childrenFieldList);
							}
							if (childEntityProperties != null && childEntityProperties.size() > 0) {
								entityProperties.addAll(childEntityProperties);
							}

							// Properties appear in the order the two queries return them, main
							// entity first, then child entity; getEditorType turns each numeric
							// uiType into an editor name.
							for (EntityProperty entityProperty : entityProperties) {
								String cellId = entityProperty.getMid();
								String cellName = entityProperty.getName();
								String cellType = DataType.getEditorType(entityProperty.getUiType());
								// 过滤掉附件类型、评论框类型、附加文档类型
								if ("FileUpload".equals(cellType) || "singleFile".equals(cellType) || "multiFile".equals(cellType) || "FlowComment".equals(cellType)
										|| "AssociateDocSelect".equals(cellType)) {
									continue;
								}
								HashMap map = new HashMap();
								map.put("cellId", cellId);
								map.put("cellName", cellName);
								map.put("cellType", cellType);
								// Only choice editors carry options. Their option text holds the
								// code id between the first "(" and the first ")", and the leading
								// words pick the kind: 基本代码 (basic code) maps to codeType "code",
								// and 自定义代码 (custom code) maps to codeType "custom".
								if ("RadioGroup".equals(cellType) || "CheckboxGroup".equals(cellType) || "ComboBox".equals(cellType)
										|| "MultiFilteringSelect".equals(cellType)) {

									String option = entityProperty.getOptions();
									if (option != null && option.trim().length() > 0) {
										String codeId = "";
										if (option.indexOf("(") != -1 && option.indexOf(")") != -1) {
											codeId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));
											if (codeId != null && codeId.trim().length() > 0) {
												map.put("codeId", codeId);
												if (option.startsWith("基本代码")) {
													map.put("codeType", "code");
													codeList = getBasicCodeOption(codeId);
												} else if (option.startsWith("自定义代码")) {
													map.put("codeType", "custom");
													// A fresh SelectItems carrying only the catalog id
													// is built here, so the label, value and value list
													// that getCustomCodeOption sets on it stay local to
													// this call.
													SelectItems selectItems = new SelectItems();
													selectItems.setCatalogId(codeId);
													codeList = getCustomCodeOption(selectItems);
												}
												// codeMap is keyed by code id, so columns sharing
												// one code share one option entry; a later column
												// with the same id replaces the earlier list.
												codeMap.put(codeId, codeList);
											}
										}
									}
								}
								result.add(map);
							}
							// Skips the DataRow scan for this grid, so a grid with an
							// advanced-query field list never also contributes its DataCell
							// columns.
							continue;
						}

						List<MUIComponent> muiComponents2 = muiComponent.getChildren();
						for (MUIComponent muiComponent2 : muiComponents2) {
							if (muiComponent2 instanceof DataRow) {
								List<MUIComponent> muiComponents3 = muiComponent2.getChildren();
								for (MUIComponent muiComponent3 : muiComponents3) {
									HashMap map = new HashMap();
									// Every child of a DataRow is cast to DataCell; any other
									// component type there throws ClassCastException and ends the
									// scan in the catch block.
									DataCell dataCell = (DataCell) muiComponent3;
									String cellId = dataCell.getId();
									String cellName = dataCell.getName();
									String cellType = dataCell.getEditor();
									// The lockUser cell is dropped along with the same attachment,
									// comment and associated-document editors that are filtered in
									// the branch above.
									if ("lockUser".equals(cellId) || "FileUpload".equals(cellType) || "singleFile".equals(cellType) || "multiFile".equals(cellType)
											|| "FlowComment".equals(cellType) || "AssociateDocSelect".equals(cellType)) {
										continue;
									}
									map.put("cellId", cellId);
									map.put("cellName", cellName);
									map.put("cellType", cellType);
									// 变量代码决定数据类型
									String codeId = "";
									String codeType = "";
									List<MUIComponent> dataCells = dataCell.getChildren();
									if (dataCells.size() > 0) {
										for (MUIComponent muiComponent4 : dataCells) {
											// A cell's SelectItems child, when present, supplies
											// codeId and codeType; codeType is dereferenced
											// whenever codeId is non-blank.
											if (muiComponent4 instanceof SelectItems) {
												SelectItems selectItems = (SelectItems) muiComponent4;
												codeId = selectItems.getCatalogId();
												codeType = selectItems.getDataType();
												map.put("codeId", codeId);
												map.put("codeType", codeType);
												if (codeId != null && codeId.trim().length() > 0) {
													if (codeType.equals("code")) {
														codeList = getBasicCodeOption(codeId);
													} else if (codeType.equals("custom")) {
														// Here the SelectItems object belongs to the loaded
														// form model, so getCustomCodeOption changes its
														// value, item label and item value in place.
														codeList = getCustomCodeOption(selectItems);
													}
													codeMap.put(codeId, codeList);
												}
											}
										}
									}
									result.add(map);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The response is built even after an exception, from whatever was collected. Its shape is
		// {"jsonStr":[{cellId,cellName,cellType,codeId?,codeType?},...],"optionJsonStr":[{codeId:[{id,name},...]}]};
		// json-lib wraps the map in a one-element array.
		JSONArray jsonArray = JSONArray.fromObject(result);
		JSONArray codeJsonArray = JSONArray.fromObject(codeMap);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("jsonStr", jsonArray);
		jsonObject.put("optionJsonStr", codeJsonArray);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Comments: 取得基本代码
	 *
	 */
	@SuppressWarnings("unchecked")
	public List getBasicCodeOption(String codeId) {
		// Two lookups: the m_uuid of the code whose m_id is codeId, then every MCode row with that
		// parentUUID, each mapped to {"id","name"}. An unknown codeId yields a null uuid and, in
		// practice, an empty list.
		List result = new ArrayList();
		DataService dataService = (DataService) SpringAdapter.getBean("DataService");
		String uuid = (String) dataService.querySqlValue("select m_uuid from m_code where m_id='" + codeId + "'", null, null);
		String hql = "from com.gallarel.form.model.MCode where parentUUID='" + uuid + "'";
		List<DataObject> entitys = dataService.queryList(hql, null);
		if (entitys != null && entitys.size() > 0) {
			for (int i = 0; i < entitys.size(); i++) {
				DataObject dataObject = CommonServiceHelper.createDataObject("com.gallarel.form.model.MCode");
				dataObject = entitys.get(i);
				HashMap map = new HashMap();
				map.put("id", dataObject.getString("id"));
				map.put("name", dataObject.getString("name"));
				result.add(map);
			}
		} else {
			return result;
		}
		return result;

	}

	/**
	 * 
	 * Comments: 取得自定义代码
	 *
	 */
	@SuppressWarnings("unchecked")
	public List getCustomCodeOption(SelectItems items) {
		// Resolves a custom code in three steps. First it finds the MCode with the catalog id,
		// then the first MCustomCode row for its uuid, which names the source entity, label and
		// value fields, filter and order. Finally it queries that entity and maps each result to
		// {"id": value, "name": label}.
		List result = new ArrayList();
		DataService dbService = (DataService) SpringAdapter.getBean("DataService");
		List list = dbService.queryList(" from com.gallarel.form.model.MCode where id='" + items.getCatalogId() + "'", null);

		if (list == null || list.size() == 0) {
			// With no matching code, the value becomes an empty list, so the loop below adds
			// nothing and an empty result is returned.
			items.setValue(new ArrayList());
		} else {
			String codeUUID = ((DataObject) list.get(0)).getString("uuid");
			List cusDatas = dbService.queryList("from com.gallarel.form.model.MCustomCode where codeUUID='" + codeUUID + "'", null);

			if (cusDatas == null || cusDatas.size() == 0) {
				items.setValue(new ArrayList());
			} else {
				DataObject cusData = (DataObject) cusDatas.get(0);
				String itemLable = cusData.getString("itemLable");
				String itemValue = cusData.getString("itemValue");
				String entity = cusData.getString("entity");
				String filter = cusData.getString("filter");
				String order = cusData.getString("order");

				// Field names are stored with an entity prefix. Everything up to the first dot is
				// cut, so "Dept.depName" becomes "depName"; a dot at index 0 or no dot leaves the
				// text unchanged.
				int index = itemLable.indexOf(".");
				if (index > 0) {
					itemLable = itemLable.substring(index + 1);
				}
				index = itemValue.indexOf(".");
				if (index > 0) {
					itemValue = itemValue.substring(index + 1);
				}

				items.setItemLabel(itemLable);
				items.setItemValue(itemValue);

				StringBuilder sb = new StringBuilder("from ");
				sb.append(entity);

				// 获取单据查询条件
				String queryCondition = items.getQueryCondition();
				// The form's own query condition is combined with the stored filter using " and ";
				// either one alone is used as is.
				if (queryCondition != null && queryCondition.trim().length() > 0) {
					if (filter != null && filter.trim().length() > 0) {
						filter += " and " + queryCondition;
					} else {
						filter = queryCondition;
					}
				}

				if (filter != null && filter.trim().length() > 0) {
					// The combined filter is evaluated as an expression before it goes into the
					// HQL. Its string form, including the text "null" if evaluation yields null,
					// follows " where ".
					ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
					filter = converter.getValue(filter) + "";
					sb.append(" where ");
					sb.append(filter);
				}
				// order is appended verbatim after a space, so the stored text must carry its own
				// "order by" keyword.
				if (order != null && order.trim().length() > 0) {
					sb.append(" ");
					sb.append(order);
				}
				List data = dbService.queryList(sb.toString(), null);
				items.setValue(data);
			}
		}
		// The loop relies on getValue() yielding MSelectItem elements after the setValue calls
		// above; each element's value becomes "id" and its label becomes "name".
		List<MSelectItem> mSelectItems = (List) items.getValue();
		for (MSelectItem mSelectItem : mSelectItems) {
			Object id = mSelectItem.getValue();
			String name = mSelectItem.getLabel();
			HashMap map = new HashMap();
			map.put("id", id);
			map.put("name", name);
			result.add(map);
		}
		return result;
	}

	/**
	 * 
	 * Funtion: 取得实体路径
	 * 
	 * @Return String - 实体路径
	 *
	 */
	private String getEntityPath(String formId) {
		// Finds the catalog entry of type 16 whose mid is the form id; its subItems text is taken
		// as the form's entity path, and an empty string is returned when none exists.
		String hql = "from CatalogInfo where mid = '" + formId + "' and type = 16";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		CatalogInfo obj = (CatalogInfo) dataService.queryObject(hql, null);
		String entity = "";
		if (obj != null) {
			entity = obj.getSubItems();
		}

		return entity;
	}

	/**
	 * 
	 * Funtion: 获取高级查询字段实体属性信息
	 * 
	 * @Return List<EntityProperty>
	 *
	 */
	@SuppressWarnings("unchecked")
	private List<EntityProperty> getAdvancedQueryProperty(String entity, ArrayList<String> fieldList) {
		// Builds an OR list of mid comparisons, e.g. fields ["title","deptId"] give "mid = 'title'
		// or mid = 'deptId'" after trimming to "mid = 'title' or mid = 'dept'". It then selects
		// only properties of the EntityInfo whose entity equals the given path.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		StringBuffer condition = new StringBuffer();
		boolean flag = false;
		for (String fieldCode : fieldList) {
			// A trailing "Id" is stripped because the field code references the id part of a
			// property whose mid lacks that suffix, e.g. "applicantId" matches mid "applicant".
			if (fieldCode.endsWith("Id")) {
				fieldCode = fieldCode.substring(0, fieldCode.length() - 2);
			}
			if (flag) {
				condition.append(" or ");
			}
			if (fieldCode != null && fieldCode.trim().length() > 0) {
				condition.append("mid = '" + fieldCode + "'");
			}
			flag = true;
		}

		List<EntityProperty> entityProperties = new ArrayList<EntityProperty>();
		// When no condition text was produced, no query runs and the empty list is returned.
		if (condition != null && condition.toString().trim().length() > 0) {
			StringBuffer hql = new StringBuffer();
			hql.append("from EntityProperty ep where ep.entityUuid=(select ei.uuid from EntityInfo ei where ei.entity='" + entity + "') ");
			hql.append("and (");
			hql.append(condition.toString());
			hql.append(")");
			entityProperties = (List<EntityProperty>) dataService.queryList(hql.toString(), null);
		}

		return entityProperties;
	}

	/**
	 * 
	 * Comments: 根据人员信息获取人员姓名
	 *
	 */
	public void getUserNames() {
		// userIds is a comma-separated list. Each id is looked up on its own and returned in the
		// given order, duplicates included, as {"type":1,"userId","userName","userNo":""}. An
		// unknown id gives a null userName.
		String userIds = request.getParameter("userIds");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List result = new ArrayList();
		if (userIds != null && userIds.trim().length() > 0) {
			String[] userId = userIds.split(",");
			if (userId != null && userId.length > 0) {
				for (int i = 0; i < userId.length; i++) {
					HashMap map = new HashMap();
					String userName = (String) dataService.querySqlValue("select USER_NAME from MF_ORG_USER where USER_ID = '" + escapeSql(userId[i]) + "'", null, null);
					map.put("type", 1);
					map.put("userId", userId[i]);
					map.put("userName", userName);
					map.put("userNo", "");
					result.add(map);
				}
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(result);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Comments:获取催办人信息
	 *
	 */
	public void getPress() {
		// Lists the tasks of one process instance whose status is 1 or 2, with the name of each
		// task's user, as {"total":null,"rows":[{taskId,userName},...]}.
		String piid = request.getParameter("piid");
		MFExecutionService service = getExecutionService();

		String queryStr = "process_ins_id ='" + escapeSql(piid) + "' and (status = 1 or status =2)";
		List<Task> tasks = service.queryTasks(queryStr, null, false);
		List userList = new ArrayList();
		if (tasks != null && tasks.size() > 0) {
			for (int i = 0; i < tasks.size(); i++) {
				Map map = new HashMap();
				String userId = tasks.get(i).getUserId();
				String taskId = tasks.get(i).getTaskId();
				DataService dataService = (DataService) MFormContext.getService("DataService");
				// One name query per task, so the number of queries grows with the number of open
				// tasks.
				String userName = (String) dataService.querySqlValue("select USER_NAME from MF_ORG_USER where USER_ID = '" + userId + "'", null, null);
				map.put("taskId", taskId);
				map.put("userName", userName);
				userList.add(map);
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(userList);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("total", null);
		jsonObject.put("rows", jsonArray);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Comments:取得表单变量信息，人员、部门和角色代码
	 *
	 */
	public void getFormVariable() {
		// flag selects the kind of field wanted ("user", "dept" or "role"). The form comes from
		// the session attribute COMPOSITE_TEMPLATE_FORM_MID; without it the model stays null and
		// the reply is an empty rows array.
		String flag = request.getParameter("flag");
		FormModel model = null;
		String mid = (String) request.getSession().getAttribute(
				"COMPOSITE_TEMPLATE_FORM_MID");
		if (mid!=null) {
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			// Picks the uuid of the highest m_version of the form template with that m_id, so the
			// newest version's variables are listed.
			String mUuid = (String) dataService
					.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ mid
									+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
									+ mid + "' ) ", null, null);
			String entity = FormPathContent.getInstance().getEntityFromPath(
					mUuid);
				model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
		}
		List<String> mainFieldsTemp = new ArrayList<String>();
		List<DataObject> dataobjectList = new ArrayList<DataObject>();

		// getFormDataSource maps each form variable id to its entity's properties; getEntityProps
		// reads from that map and filtField narrows the result.
		Map<String, List> datasources = model != null ? getFormDataSource(model) : new HashMap<String, List>();
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		if (model != null) {
			formVars = model.getFormVariables();
		}

		CommonHelper comHelper = new CommonHelper();
		StringBuffer strBuffertwo = new StringBuffer();
		strBuffertwo.append("{");
		strBuffertwo.append("\"total\":").append("\"\"").append(",");
		strBuffertwo.append("\"rows\":[");
		for (FormVariable formVar : formVars) {
			List properties = CommonHelper.getEntityProps(formVar.getId(),
					datasources);
			List<PropertyBasicInfo> requiredPros = comHelper
					.filtField(properties);

			// 主表
			if (formVar.getType().equals("DataObject")) {

				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {

					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					// The option id is the variable id, a dot and the property mid, with "Id"
					// appended in the JSON. For example, variable "main" and property "applicant"
					// give opid "main.applicantId", and the text is "[主表]" (main table) plus the
					// property name.
					String optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					String optText = "[主表]" + entityProperty.getName();
					mainFieldsTemp.add(optText);
					int type = entityProperty.getUiType();
					// flag is dereferenced for every property of a DataObject variable, so it must
					// be present whenever the form has such properties. An unknown flag value adds
					// no rows.
					if (flag.equals("user")) {
						// Each flag keeps its own pair of uiType values: "user" keeps 23 or 24,
						// "dept" keeps 25 or 26, and "role" keeps 5 or 22.
						if (type == 23
								|| type == 24) {
							strBuffertwo.append("{");
							strBuffertwo.append("\"opid\"").append(":")
									.append("\"" + optValue + "Id\"");
							strBuffertwo.append(",");
							strBuffertwo.append("\"formvariable\"").append(":")
									.append("\"" + optText + "\"");
							strBuffertwo.append("}");
							strBuffertwo.append(",");
						}
					} else if (flag.equals("dept")) {
						if (type == 25
								|| type == 26) {
							strBuffertwo.append("{");
							strBuffertwo.append("\"opid\"").append(":")
									.append("\"" + optValue + "Id\"");
							strBuffertwo.append(",");
							strBuffertwo.append("\"formvariable\"").append(":")
									.append("\"" + optText + "\"");
							strBuffertwo.append("}");
							strBuffertwo.append(",");
						}
					} else if (flag.equals("role")) {
						if (type == 5
								|| type == 22) {
							strBuffertwo.append("{");
							strBuffertwo.append("\"opid\"").append(":")
									.append("\"" + optValue + "Id\"");
							strBuffertwo.append(",");
							strBuffertwo.append("\"formvariable\"").append(":")
									.append("\"" + optText + "\"");
							strBuffertwo.append("}");
							strBuffertwo.append(",");
						}
					}
				}
			}

		}

		// 去掉最后一个逗号
		if (strBuffertwo.charAt(strBuffertwo.length() - 1) == ',') {
			// With no matching property the buffer ends in '[' and nothing is trimmed, giving
			// {"total":"","rows":[]}.
			strBuffertwo.deleteCharAt(strBuffertwo.length() - 1);
		}
		strBuffertwo.append("]}");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(strBuffertwo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Funtion: 取得表单数据源
	 * 
	 * @param model 表单模型
	 * 
	 * @Return Map
	 *
	 */
	private Map getFormDataSource(FormModel model) {

		// The returned map has three kinds of keys. "RootTreeNode" holds a one-element list with
		// the form's catalog, the form id holds its variable list, and each variable id holds the
		// properties of that variable's entity. Variables whose entity has no properties get no
		// entry.
		String fdid = model.getId();

		Map<String, List> map = new HashMap<String, List>();
		// 获取表单所属文件夹分类
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);
		// 获取表单变量信息
		List<FormVariable> formVars = model.getFormVariables();

		if (formVars != null && formVars.size() > 0) {
			map.put(fdid, formVars);
			List<String> entityList = new ArrayList<String>();

			for (FormVariable formVar : formVars) {
				entityList.add(formVar.getEntity());
			}

			// Builds an SQL IN list from the variables' entity paths, e.g. entities a.A and b.B
			// give "('a.A','b.B')". Both service calls receive the same buffer.
			StringBuffer condition = new StringBuffer();
			if (entityList != null && entityList.size() > 0) {
				condition.append("(");
				for (int i = 0; i < entityList.size(); i++) {
					String entity = entityList.get(i);
					condition.append("'");
					condition.append(entity);
					condition.append("'");
					if (i < entityList.size() - 1) {
						condition.append(",");
					}
				}
				condition.append(")");
			}

			List<EntityProperty> proList = formInfoService
					.getEntityPropertys(condition);

			List<EntityInfo> entityInfoList = formInfoService
					.getEntityInfos(condition);

			Map<String, List<EntityProperty>> propertyMap = new HashMap<String, List<EntityProperty>>();

			if (entityInfoList != null && entityInfoList.size() > 0) {

				// Properties are grouped by matching each entity's uuid against the property's
				// entityUuid; the grouped list is stored under the entity path only when at least
				// one property matched.
				for (EntityInfo entity : entityInfoList) {

					List<EntityProperty> list = new ArrayList<EntityProperty>();

					String entityPath = entity.getEntity();

					String uuid = entity.getUuid();

					// Without any properties every entity is skipped, and the map keeps only the
					// root node and variable list.
					if (proList == null || proList.size() == 0) {
						continue;
					}

					boolean isMachProperty = false;
					for (EntityProperty property : proList) {
						if (uuid.equals(property.getEntityUuid())) {
							String mid = property.getMid();
							list.add(property);
							isMachProperty = true;
						}
					}

					if (isMachProperty) {
						propertyMap.put(entityPath, list);
					}

				}

				// Variables sharing one entity path receive the same property list object under
				// their own ids.
				for (FormVariable formVar : formVars) {
					String entityPath = formVar.getEntity();

					String mid = formVar.getId();

					List<EntityProperty> propertyList = propertyMap
							.get(entityPath);
					if (propertyList != null && propertyList.size() > 0) {
						map.put(mid, propertyList);
					}
				}

				return map;

			} else {

				return map;
			}
		} else {

			return map;
		}
	}

	/**
	 * 
	 * Comments: 动态获取文号属性选项页面
	 * @throws UnsupportedEncodingException 
	 * 
	 */
	public void getSerialNumber() throws UnsupportedEncodingException {
		// Lists the document-number definitions of the current tenant that a form may still
		// choose, filtered by optional code and name text. The result is written as
		// {"total":null,"rows":[MNumberDef,...]}; mid and templateClass are also set as request
		// attributes.
		String tenantId = CommonUtil.getCurTenantId();
		String code = request.getParameter("code");
		String name = request.getParameter("name");
		String mid = request.getParameter("mid");
		request.setAttribute("mid", mid);
		DataService ds = (DataService) MFormContext.getService("DataService");
		List<MNumberDef> sNumBeanList = new ArrayList<MNumberDef>();
		StringBuffer hql = new StringBuffer();
		hql.append("from com.gallarel.form.model.MNumberDef mnd where mnd.tenantId = '"
				+ tenantId + "' ");
		Integer templateClass = 0;
		Object docNumTemp = "";
		Object internalNumTemp = "";
		Set<Object> numTempList = new HashSet<Object>();
		List classList = ds
				.querySqlList(
						"select C_TEMPLATE_CLASS,C_DOC_NUM_TEMP,C_INTERNAL_NUM_TEMP from mo_doc_template where C_FORM_UUID = '"
								+ escapeSql(mid) + "'  ", null, null);
		// The form's doc-template rows decide the number type. Template class 2 keeps definitions
		// with type 0, any other class keeps type other than 0, and a form without a template row
		// keeps type 0.
		if (classList.size()>0) {
			Object[] values = (Object[]) classList.get(0);
			// On Oracle the numeric column arrives as a decimal and is converted; elsewhere it is
			// cast straight to Integer, so any other numeric type would throw ClassCastException.
			if ("Oracle".equalsIgnoreCase(MFormContext
					.getFormProperties().getDbType())) {
				templateClass = com.gallarel.client.foundation.common.CommonUtil.bigDecimalToInt(values[0]);
			} else {
				templateClass = (Integer) values[0];
			}
			if (templateClass != null) {
				if (templateClass == 2) {
					hql.append("and mnd.type = 0 ");
				}else{
					hql.append("and mnd.type <> 0 ");
				}
				request.setAttribute("templateClass", templateClass);
			}
			// Numbers already assigned to the form's templates, as document or internal number,
			// are collected without duplicates and excluded. For example, template class 2 with
			// doc number "N1" adds "and mnd.type = 0 and mnd.id <> 'N1'".
			for(int i=0; i<classList.size(); i++){
				Object[] numbers = (Object[]) classList.get(i);
				docNumTemp = numbers[1];
				internalNumTemp = numbers[2];
				if(docNumTemp!=null){
					numTempList.add(docNumTemp);
				}
				if(internalNumTemp!=null){
					numTempList.add(internalNumTemp);
				}
			}
			for(Object str : numTempList){
				hql.append("and mnd.id <> '"+str+"' ");
			}
		} else {
			hql.append("and mnd.type = 0 ");
		}
		if (code != null && code.trim().length() > 0) {
			// Search text is passed through ChineseUtill.toChinese before it is quoted into the
			// LIKE pattern, so code and name match anywhere in the stored value.
			code = ChineseUtill.toChinese(code);
			hql.append("and mnd.id like '%" + escapeSql(code) + "%' ");
		}
		if (name != null && name.trim().length() > 0) {
			name = ChineseUtill.toChinese(name);
			hql.append("and mnd.name like '%" + escapeSql(name) + "%' ");
		}
		List numList = ds.queryList(hql.toString(), null);
		DataObject sNumObj = null;
		MNumberDef numBean = null;
		if (numList != null && numList.size() > 0) {
			for (int i = 0; i < numList.size(); i++) {
				sNumObj = (DataObject) numList.get(i);
				numBean = convertDo2JavaBean(sNumObj);
				sNumBeanList.add(numBean);
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(sNumBeanList);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("total", null);
		jsonObject.put("rows", jsonArray);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Functions convertDo2JavaBean
	 * 
	 * @param dObj
	 *            数据实体
	 * @return JavaBean 数据实体对应的JavaBean
	 * @Description: 将数据实体对应的Bean转换为 JavaBean
	 */
	private MNumberDef convertDo2JavaBean(DataObject dObj) {
		// Copies the stored fields of one number definition into a plain MNumberDef so json-lib
		// can serialise it as a bean; a null input gives null, which the caller adds to the list
		// as is.
		if (dObj == null) {
			return null;
		}
		MNumberDef numDef = new MNumberDef();
		numDef.setUuid(dObj.getString("uuid"));
		numDef.setId(dObj.getString("id"));
		numDef.setName(dObj.getString("name"));
		numDef.setDesc(dObj.getString("desc"));
		numDef.setPrefix(dObj.getString("prefix"));
		numDef.setPostfix(dObj.getString("postfix"));
		numDef.setRule(dObj.getString("rule"));
		numDef.setSeperator(dObj.getString("seperator"));
		numDef.setTenantId(dObj.getString("tenantId"));
		numDef.setStartNum(dObj.getInt("startNum"));
		numDef.setStep(dObj.getInt("step"));
		numDef.setLength(dObj.getInt("length"));
		numDef.setState(dObj.getInt("state"));

		return numDef;
	}

	@SuppressWarnings("unchecked")
	public void getMCode() {

		// option carries the code id between its first "(" and first ")". Without both characters
		// the id is empty, and a missing option parameter throws NullPointerException at the first
		// indexOf.
		String option = request.getParameter("option");
		String optionvalue = "";
		if (option.indexOf("(") != -1 && option.indexOf(")") != -1) {
			optionvalue = option.substring(option.indexOf("(") + 1,
					option.indexOf(")"));
		}

		DataService dataService = (DataService) SpringAdapter
				.getBean("DataService");
		// The uuid and the name of the same code are read by two separate queries on m_code; the
		// name is returned as "mname" next to the children under "returnjson".
		String uuid = (String) dataService
				.querySqlValue(
						"select m_uuid from m_code where m_id='" + escapeSql(optionvalue)
								+ "'", null, null);

		String mname = (String) dataService
				.querySqlValue(
						"select m_name from m_code where m_id='" + escapeSql(optionvalue)
								+ "'", null, null);

		String hql = "from com.gallarel.form.model.MCode where parentUUID='"
				+ uuid + "'";
		List<DataObject> entitys = dataService.queryList(hql, null);
		List result = new ArrayList();
		if (entitys != null && entitys.size() > 0) {
			for (int i = 0; i < entitys.size(); i++) {
				DataObject dataObject = CommonServiceHelper
						.createDataObject("com.gallarel.form.model.MCode");
				dataObject = entitys.get(i);
				HashMap map = new HashMap();
				map.put("id", dataObject.getString("id"));
				map.put("name", dataObject.getString("name"));
				result.add(map);
			}
		}

		JSONArray jsonArray = JSONArray.fromObject(result);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("returnjson", jsonArray);
		jsonObject.put("mname", mname);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public void getTreeDemo() {
		// Serves the department tree from the Department entity. Root "0" returns one top node
		// labelled 组织机构 (organisation) with its direct children; any other root returns that
		// department's children.
		String root = request.getParameter("root");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");

		List result = new ArrayList();

		if ("0".equals(root)) {
			String hql = "from foundation.org.Department where sequenceId='"
					+ MFSystemProperties.getInstance().getDepRootValue() + "'";
			// The configured root department must exist, since its sequenceId is read without a
			// null check; that id becomes the top node's id, while the label stays fixed.
			DataObject obj = (DataObject) dataService.queryObject(hql, null);
			String id = obj.getString("sequenceId");
			String text = obj.getString("depName");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("text", "组织机构");
			map.put("icon", "jstree-node-online");

			HashMap stateMap = new HashMap();
			stateMap.put("selected", true);

			String hql2 = "from foundation.org.Department where parentId='"
					+ MFSystemProperties.getInstance().getDepRootValue() + "'";
			List<DataObject> dataObjects = dataService.queryList(hql2, null);
			if (dataObjects != null && dataObjects.size() > 0) {
				stateMap.put("opened", true);
				List childList = new ArrayList();
				for (int i = 0; i < dataObjects.size(); i++) {
					DataObject objdemo = CommonServiceHelper
							.createDataObject("foundation.org.Department");
					objdemo = dataObjects.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", objdemo.getString("sequenceId"));
					map2.put("text", objdemo.getString("depName"));
					map2.put("icon", "jstree-node-offline");

					// One extra query per child only decides whether the child gets "children":
					// true, which lets the tree offer expansion without loading grandchildren.
					String hql3 = "from foundation.org.Department where parentId='"
							+ objdemo.getString("sequenceId") + "'";
					List<DataObject> dataObjects2 = dataService.queryList(hql3,
							null);
					if (dataObjects2 != null && dataObjects2.size() > 0) {
						map2.put("children", true);
					}
					childList.add(map2);
				}
				map.put("children", childList);
			}
			map.put("state", stateMap);
			result.add(map);
			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// out.close() runs outside the try, so it is reached even when writing failed; it
			// would throw if getWriter had thrown before out was set.
			out.close();
		} else {
			String hql = "from foundation.org.Department where parentId='"
					+ root + "'";
			List<DataObject> dataObjects = dataService.queryList(hql, null);
			if (dataObjects != null && dataObjects.size() > 0) {
				for (int i = 0; i < dataObjects.size(); i++) {
					DataObject objdemo = CommonServiceHelper
							.createDataObject("foundation.org.Department");
					objdemo = dataObjects.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", objdemo.getString("sequenceId"));
					map2.put("text", objdemo.getString("depName"));
					map2.put("icon", "jstree-node-offline");

					String hql3 = "from foundation.org.Department where parentId='"
							+ objdemo.getString("sequenceId") + "'";
					List<DataObject> dataObjects3 = dataService.queryList(hql3,
							null);
					if (dataObjects3 != null && dataObjects3.size() > 0) {
						map2.put("children", true);
					}
					result.add(map2);
				}
			}

			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.close();
		}
	}

	public void getDepTree() {
		// Builds the same lazy department tree as getTreeDemo, but reads departments through the
		// identity store over one JDBC connection taken from DBHelper. Unlike getTreeDemo, the top
		// node's state carries "opened" only and never "selected".
		String root = request.getParameter("root");
		MFExecutionService service = getMFExecutionService();
		IdentityStore identityStore = OrganizationDAO.getOrganizationStore();
		Connection conn = DBHelper.getConnection();
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		List result = new ArrayList();
		if ("0".equals(root)) {
			service.getMFUser();
			String orgId = MFSystemProperties.getInstance().getDepRootValue();
			// A missing root setting becomes an empty string, which is used both as the top node
			// id and as the parent to list.
			if (orgId == null)
				orgId = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", orgId);
			map.put("text", "组织机构");
			map.put("icon", "jstree-node-online");

			HashMap<String, Object> stateMap = new HashMap<String, Object>();
			StringBuffer hql3 = new StringBuffer();
			List firstSubCatalogList = identityStore.getSubDepInfosOfDep(orgId,
					conn);
			if (firstSubCatalogList != null && firstSubCatalogList.size() > 0) {
				stateMap.put("opened", true);
				List childList = new ArrayList();
				for (int i = 0; i < firstSubCatalogList.size(); i++) {
					MFDep dep = (MFDep) firstSubCatalogList.get(i);
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("id", dep.getDepId());
					map2.put("text", dep.getDepName());
					map2.put("icon", "jstree-node-offline");
					// For every child the store is asked again for its sub-departments only to set
					// the "children" flag, so one expansion costs one lookup per child plus one.
					List subCatalogs = identityStore.getSubDepInfosOfDep(
							dep.getDepId(), conn);
					if (subCatalogs != null && subCatalogs.size() > 0) {
						map2.put("children", true);
					}
					childList.add(map2);
				}
				map.put("children", childList);
			}
			map.put("state", stateMap);
			result.add(map);
			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.close();
		} else {
			List subCatalogList = identityStore.getSubDepInfosOfDep(root, conn);
			if (subCatalogList != null && subCatalogList.size() > 0) {
				for (int i = 0; i < subCatalogList.size(); i++) {
					MFDep dep = (MFDep) subCatalogList.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", dep.getDepId());
					map2.put("text", dep.getDepName());
					map2.put("icon", "jstree-node-offline");
					List subCatalogs = identityStore.getSubDepInfosOfDep(
							dep.getDepId(), conn);
					if (subCatalogs != null && subCatalogs.size() > 0) {
						map2.put("children", true);
					}
					result.add(map2);
				}
			}
			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.close();
		}
	}

	/**
	 * Lists the non-deleted users of one department ordered by USER_INDEX, as
	 * {"aaData":[{id,name},...]}. Nothing is queried when depId equals the configured default
	 * parent id, which yields an empty aaData.
	 */
	public void getPersonByDepId() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html");
		String depId = request.getParameter("depId");

		List result = new ArrayList();
		if (!MFSystemProperties.getInstance().getOrganizationTable()
				.getDepParentIdDefault().equals(depId)) {
			StringBuffer sql = new StringBuffer();
			sql.append("select DISTINCT(a.USER_ID),a.USER_NO,a.USER_NAME,c.DEP_NAME,b.USER_INDEX from mf_org_user a ");
			sql.append("left join mf_user_in_org b on a.USER_ID = b.USER_ID ");
			sql.append("left join mf_org_dep c on b.DEP_ID = c.SEQUENCE_ID ");
			sql.append("where a.IS_DELETED = 0 and b.DEP_ID = '" + escapeSql(depId) + "' ");
			sql.append("order by b.USER_INDEX");
			// DISTINCT applies to the whole selected row, so a user with several memberships can
			// appear more than once when those rows differ in USER_INDEX or department.
			List objects = dataService.querySqlList(sql.toString(), null, null);
			if (objects != null && objects.size() > 0) {
				boolean b = RenderKitUtils.isIphoneMobile();
				boolean isFirst = true;
				for (int i = 0; i < objects.size(); i++) {
					Object[] value = (Object[]) objects.get(i);
					if (value != null) {
						// Concatenation turns a SQL NULL into the text "null", so the blank check
						// below only catches empty or whitespace names.
						String userId = value[0] + "";
						@SuppressWarnings("unused")
						String userNo = value[1] + "";
						String userName = value[2] + "";
						@SuppressWarnings("unused")
						String depName = value[3] + "";
						HashMap map = new HashMap();
						// On an iPhone client a placeholder {"id":"001","name":""} is inserted
						// before the first user; it is added only when at least one user row
						// exists.
						if(isFirst && b){
							map.put("id", "001");
							map.put("name", "");
							result.add(map);
						}
						map  = new HashMap();
						map.put("id", userId);
						if (userName != null && userName.trim().length() > 0) {
							map.put("name", userName);
						} else {
							map.put("name", "");
						}
						result.add(map);
						isFirst = false;
					}
				}
			}
		}
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("aaData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves the role tree. Root "0" returns one node with id "rolemgr", labelled 角色类型 (role
	 * types); any other root returns the children of that catalog. Sub-catalogs come first,
	 * followed by the roles, in one list.
	 */
	public void getRoleTree() {
		String root = request.getParameter("root");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		MFExecutionService service = getMFExecutionService();
		IdentityStore identityStore = OrganizationDAO.getOrganizationStore();
		Connection conn = DBHelper.getConnection();
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		List result = new ArrayList();

		if ("0".equals(root)) {
			HashMap map = new HashMap();
			map.put("id", "rolemgr");
			map.put("text", "角色类型");
			map.put("icon", "jstree-node-online");

			HashMap stateMap = new HashMap();
			List firstSubRoleCatalogs = identityStore
					.getSubRoleCatalogInfosOfRoleCatalog("rolemgr", conn);
			List firstSubRoles = identityStore.getSubRoleInfosOfRoleCatalog(
					"rolemgr", conn);
			// One list collects both catalogs and roles; map's "children" entry points to it and
			// is simply set again when roles follow catalogs.
			List childList = new ArrayList();
			if (firstSubRoleCatalogs != null && firstSubRoleCatalogs.size() > 0) {
				stateMap.put("opened", true);
				for (int i = 0; i < firstSubRoleCatalogs.size(); i++) {
					MFRole role = (MFRole) firstSubRoleCatalogs.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", role.getRoleId());
					map2.put("text", role.getRoleName());
					map2.put("icon", "jstree-node-offline");
					// Two store lookups per child, for sub-catalogs and sub-roles, decide the
					// "children" flag; either being non-empty is enough.
					List subRoleCatas = identityStore
							.getSubRoleCatalogInfosOfRoleCatalog(
									role.getRoleId(), conn);
					List subRoles = identityStore.getSubRoleInfosOfRoleCatalog(
							role.getRoleId(), conn);
					if ((subRoles != null && subRoles.size() > 0)
							|| (subRoleCatas != null && subRoleCatas.size() > 0)) {
						map2.put("children", true);
					}
					childList.add(map2);
				}
				map.put("children", childList);
			}
			if (firstSubRoles != null && firstSubRoles.size() > 0) {
				stateMap.put("opened", true);
				for (int i = 0; i < firstSubRoles.size(); i++) {
					MFRole role = (MFRole) firstSubRoles.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", role.getRoleId());
					map2.put("text", role.getRoleName());
					map2.put("icon", "jstree-node-offline");
					List subRoleCatas = identityStore
							.getSubRoleCatalogInfosOfRoleCatalog(
									role.getRoleId(), conn);
					List subRoles = identityStore.getSubRoleInfosOfRoleCatalog(
							role.getRoleId(), conn);
					if ((subRoles != null && subRoles.size() > 0)
							|| (subRoleCatas != null && subRoleCatas.size() > 0)) {
						map2.put("children", true);
					}
					childList.add(map2);
				}
				map.put("children", childList);
			}
			map.put("state", stateMap);
			result.add(map);
			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.close();
		} else {
			List subRoleCatas = identityStore
					.getSubRoleCatalogInfosOfRoleCatalog(root, conn);
			List subRoles = identityStore
					.getSubRoleInfosOfRoleCatalog(root, conn);
			if (subRoleCatas != null && subRoleCatas.size() > 0) {
				for (int i = 0; i < subRoleCatas.size(); i++) {
					MFRole role = (MFRole) subRoleCatas.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", role.getRoleId());
					map2.put("text", role.getRoleName());
					map2.put("icon", "jstree-node-offline");

					List roleCatas = identityStore
							.getSubRoleCatalogInfosOfRoleCatalog(
									role.getRoleId(), conn);
					List roles = identityStore.getSubRoleInfosOfRoleCatalog(
							role.getRoleId(), conn);
					if ((roles != null && roles.size() > 0)
							|| (roleCatas != null && roleCatas.size() > 0)) {
						map2.put("children", true);
					}
					result.add(map2);
				}
			}
			if (subRoles != null && subRoles.size() > 0) {
				for (int i = 0; i < subRoles.size(); i++) {
					MFRole role = (MFRole) subRoles.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", role.getRoleId());
					map2.put("text", role.getRoleName());
					map2.put("icon", "jstree-node-offline");

					List roleCatas = identityStore
							.getSubRoleCatalogInfosOfRoleCatalog(
									role.getRoleId(), conn);
					List roles = identityStore.getSubRoleInfosOfRoleCatalog(
							role.getRoleId(), conn);
					if ((roles != null && roles.size() > 0)
							|| (roleCatas != null && roleCatas.size() > 0)) {
						map2.put("children", true);
					}
					result.add(map2);
				}
			}

			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.close();
		}
	}

	/**
	 * Lists the non-deleted users holding one role, ordered by USER_INDEX, as
	 * {"aaData":[{id,name},...]}.
	 */
	public void getPersonByRoleId() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html");
		String roleId = request.getParameter("roleId");

		List result = new ArrayList();

		StringBuffer sql = new StringBuffer();
		// The inner query joins every user to its departments, and the outer joins keep rows whose
		// ROLE_ID matches. A user in two departments therefore gives two rows with different
		// department names.
		sql.append("select DISTINCT(w.USER_ID),w.USER_NO,w.USER_NAME,w.DEP_NAME,w.USER_INDEX from (select a.USER_ID,a.USER_NO,a.USER_NAME,c.DEP_NAME,b.USER_INDEX from mf_org_user a ");
		sql.append("left join mf_user_in_org b on a.USER_ID = b.USER_ID ");
		sql.append("left join mf_org_dep c on b.DEP_ID = c.SEQUENCE_ID where a.IS_DELETED = 0) w ");
		sql.append("left join mf_user_has_role d on w.USER_ID = d.USER_ID ");
		sql.append("left join mf_org_role e on d.ROLE_ID = e.ROLE_ID ");
		sql.append("where d.ROLE_ID = '" + escapeSql(roleId) + "' ");
		sql.append("order by w.USER_INDEX");
		List objects = dataService.querySqlList(sql.toString(), null, null);
		if (objects != null && objects.size() > 0) {
			for (int i = 0; i < objects.size(); i++) {
				Object[] value = (Object[]) objects.get(i);
				if (value != null) {
					String userId = value[0] + "";
					@SuppressWarnings("unused")
					String userNo = value[1] + "";
					String userName = value[2] + "";
					String depName = value[3] + "";
					HashMap map = new HashMap();
					map.put("id", userId);
					if (userName != null && userName.trim().length() > 0) {
						// The department is appended as "name(部门:dept)" (部门: department) unless it
						// is blank or the text "null" that a SQL NULL turned into.
						if (depName != null && depName.trim().length() > 0
								&& !"null".equals(depName)) {
							map.put("name", userName + "(部门:" + depName + ")");
						} else {
							map.put("name", userName);
						}
					} else {
						map.put("name", "");
					}
					result.add(map);
				}
			}
		}
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("aaData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds non-deleted departments whose name contains the depName parameter, returned as
	 * {"depData":[{depId,depName},...]}. A missing parameter becomes null, which is quoted into
	 * the pattern as the text "null".
	 */
	public void getAllDept() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String condiation = escapeSql(request.getParameter("depName"));
		List result = new ArrayList();
		List<DataObject> depInfoList = dataService.queryList(
				"from foundation.org.Department where isDeleted =0 and depName like '%"
						+ condiation + "%'", null);
		if (depInfoList.size() > 0) {
			for (DataObject depInfo : depInfoList) {
				String depId = (String) depInfo.get("sequenceId");
				String depName = (String) depInfo.get("depName");
				HashMap map = new HashMap();
				map.put("depId", depId);
				map.put("depName", depName);
				result.add(map);
			}
		}
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("depData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds roles whose name contains roleName and returns them as
	 * {"roleData":[{roleId,roleName},...]}. Unlike the department search, no deletion flag is
	 * checked.
	 */
	public void getAllRole() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String condiation = escapeSql(request.getParameter("roleName"));
		List result = new ArrayList();
		List<DataObject> roleInfoList = dataService.queryList(
				"from foundation.org.Role where roleName like '%" + condiation
						+ "%'", null);
		if (roleInfoList.size() > 0) {
			for (DataObject roleInfo : roleInfoList) {
				String roleId = (String) roleInfo.get("roleId");
				String roleName = (String) roleInfo.get("roleName");
				HashMap map = new HashMap();
				map.put("roleId", roleId);
				map.put("roleName", roleName);
				result.add(map);
			}
		}
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("roleData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches users by name or user number within one of three scopes chosen by operation.
	 * "depTab" limits to one department, "roleTab" to one role, and "userTab" covers all
	 * non-deleted users. Any other value leaves the SQL text empty before it is run.
	 */
	public void getAllPerson() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html");
		String operation = request.getParameter("operation");
		String condiation = escapeSql(request.getParameter("userName"));

		List result = new ArrayList();
		
		StringBuffer sql = new StringBuffer();
		if("depTab".equals(operation)){
			String depId = escapeSql(request.getParameter("depId"));
			sql.append("select DISTINCT(a.USER_ID),a.USER_NO,a.USER_NAME,c.DEP_NAME,b.USER_INDEX from mf_org_user a ");
			sql.append("left join mf_user_in_org b on a.USER_ID = b.USER_ID ");
			sql.append("left join mf_org_dep c on b.DEP_ID = c.SEQUENCE_ID ");
			sql.append("where a.IS_DELETED = 0 and b.DEP_ID = '" + depId + "' ");
			sql.append("and (a.USER_NAME like '%" + condiation + "%' or a.USER_NO like '%" + condiation + "%') ");
			sql.append("order by b.USER_INDEX");
		}else if("roleTab".equals(operation)){
			String roleId = escapeSql(request.getParameter("roleId"));
			sql.append("select DISTINCT(w.USER_ID),w.USER_NO,w.USER_NAME,w.DEP_NAME,w.USER_INDEX from (select a.USER_ID,a.USER_NO,a.USER_NAME,c.DEP_NAME,b.USER_INDEX from mf_org_user a ");
			sql.append("left join mf_user_in_org b on a.USER_ID = b.USER_ID ");
			sql.append("left join mf_org_dep c on b.DEP_ID = c.SEQUENCE_ID where a.IS_DELETED = 0) w ");
			sql.append("left join mf_user_has_role d on w.USER_ID = d.USER_ID ");
			sql.append("left join mf_org_role e on d.ROLE_ID = e.ROLE_ID ");
			sql.append("where d.ROLE_ID = '" + roleId + "' ");
			sql.append("and (w.USER_NAME like '%" + condiation + "%' or w.USER_NO like '%" + condiation + "%') ");
			sql.append("order by w.USER_INDEX");
		}else if("userTab".equals(operation)){
			sql.append("select DISTINCT(a.USER_ID),a.USER_NO,a.USER_NAME,c.DEP_NAME,b.USER_INDEX from mf_org_user a ");
			sql.append("left join mf_user_in_org b on a.USER_ID = b.USER_ID ");
			sql.append("left join mf_org_dep c on b.DEP_ID = c.SEQUENCE_ID ");
			sql.append("where a.IS_DELETED = 0 ");
			sql.append("and (a.USER_NAME like '%" + condiation + "%' or a.USER_NO like '%" + condiation + "%') ");
			sql.append("order by b.USER_INDEX");
		}
		List objects = dataService.querySqlList(sql.toString(), null, null);
		if (objects != null && objects.size() > 0) {
			boolean b = RenderKitUtils.isIphoneMobile();
			boolean isFirst = true;
			for (int i = 0; i < objects.size(); i++) {
				Object[] value = (Object[]) objects.get(i);
				if (value != null) {
					String userId = value[0] + "";
					@SuppressWarnings("unused")
					String userNo = value[1] + "";
					String userName = value[2] + "";
					String depName = value[3] + "";
					HashMap map = new HashMap();
					map.put("id", userId);
					// In the department tab the department is already known, so names are shown
					// bare; the other tabs add "(部门:dept)" when a department exists.
					if("depTab".equals(operation)){
						map.put("name", userName);
					}else{
						if (depName != null && depName.trim().length() > 0
								&& !"null".equals(depName)) {
							map.put("name", userName + "(部门:" + depName + ")");
						} else {
							map.put("name", userName);
						}
					}
					result.add(map);
				}
			}
		}
		
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("aaData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * Comments: 催办人高级查询
	 *
	 */
	public void advancedSearchUsers() {
		// Combines optional department, role, user name and user number filters, each a
		// contains-match. The result is written as {"userData":[{id,name},...]}.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String depName = escapeSql(request.getParameter("depName"));
		String roleName = escapeSql(request.getParameter("roleName"));
		String userName = escapeSql(request.getParameter("userName"));
		String userNo = escapeSql(request.getParameter("userNo"));
		
		StringBuffer sql = new StringBuffer();
		sql.append("select DISTINCT(w.USER_ID),w.USER_NAME,w.USER_NO,w.DEP_NAME,w.USER_INDEX from (select a.USER_ID,a.USER_NO,a.USER_NAME,c.DEP_NAME,b.USER_INDEX from mf_org_user a ");
		sql.append("left join mf_user_in_org b on a.USER_ID = b.USER_ID ");
		sql.append("left join mf_org_dep c on b.DEP_ID = c.SEQUENCE_ID where a.IS_DELETED = 0) w ");
		sql.append("left join mf_user_has_role d on w.USER_ID = d.USER_ID ");
		sql.append("left join mf_org_role e on d.ROLE_ID = e.ROLE_ID ");
		// "where 1 = 1" lets every optional filter start with "and" no matter which of them are
		// present.
		sql.append("where 1 = 1 ");
		if (depName != null && depName.trim().length() > 0) {
			sql.append("and w.DEP_NAME like '%" + depName + "%' ");
		}
		if (roleName != null && roleName.trim().length() > 0) {
			sql.append("and e.ROLE_NAME like '%" + roleName + "%' ");
		}
		if (userName != null && userName.trim().length() > 0) {
			sql.append("and w.USER_NAME like '%" + userName + "%' ");
		}
		if (userNo != null && userNo.trim().length() > 0) {
			sql.append("and w.USER_NO like '%" + userNo + "%' ");
		}
		sql.append("order by w.USER_INDEX");
		List result = new ArrayList();
		List objects = dataService.querySqlList(sql.toString(), null, null);
		if (objects != null && objects.size() > 0) {
			for (int i = 0; i < objects.size(); i++) {
				Object[] value = (Object[]) objects.get(i);
				if (value != null) {
					// In this query USER_NAME is the second column and USER_NO the third, the
					// reverse of the other user queries, so value[1] is the name here.
					String returnUserId = value[0] + "";
					String returnUserName = value[1] + "";
					@SuppressWarnings("unused")
					String returnUserNo = value[2] + "";
					String returnDepName = value[3] + "";
					HashMap map = new HashMap();
					map.put("id", returnUserId);
					if (returnDepName != null
							&& returnDepName.trim().length() > 0) {
						map.put("name", returnUserName + "(部门:" + returnDepName
								+ ")");
					} else {
						map.put("name", returnUserName);
					}
					result.add(map);
				}
			}
		}
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("userData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves the flow-catalog tree. Root "0" returns a "root" node labelled 流程目录 (flow catalog)
	 * whose children are two fixed catalog records picked by m_uuid. Any other root returns that
	 * catalog's children of m_type 1, 2 or 17, ordered by M_INDEX.
	 */
	public void getAllFlowTree() {
		String root = request.getParameter("root");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");

		List result = new ArrayList();
		if ("0".equals(root)) {
			HashMap map = new HashMap();
			map.put("id", "root");
			map.put("text", "流程目录");
			map.put("icon", "jstree-node-online");

			HashMap stateMap = new HashMap();
			stateMap.put("selected", true);
			StringBuffer hql3 = new StringBuffer();

			hql3.append("select sequenceIdp,b.M_NAME,c.M_UUID");
			hql3.append(" from ( select M_UUID as sequenceIdp,M_NAME from  mf_tmpl_catalog a where a.m_uuid='402881e84efc96f1014efc9912e20002' or a.m_uuid='402881e84efc96f1014efc98d6f40001' ) b");
			// The left join with GROUP BY yields one row per catalog; c.M_UUID is non-null only
			// when the catalog has at least one child, which sets the "children" flag.
			hql3.append(" left join mf_tmpl_catalog c on c.m_parent_uuid = b.sequenceIdp group by b.sequenceIdp");

			List list3 = dataService
					.querySqlList(hql3.toString(), null, null);
			if (list3 != null && list3.size() > 0) {
				stateMap.put("opened", true);
				List childList = new ArrayList();
				for (int i = 0; i < list3.size(); i++) {
					Object[] obj3 = (Object[]) list3.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", obj3[0]);
					map2.put("text", obj3[1]);
					map2.put("icon", "jstree-node-offline");
					if (obj3[2] != null) {
						map2.put("children", true);
					}

					childList.add(map2);
				}
				map.put("children", childList);
			}
			map.put("state", stateMap);
			result.add(map);
		} else {
			StringBuffer hql3 = new StringBuffer();

			hql3.append("select sequenceIdp,b.M_NAME,c.M_UUID,b.m_type,b.m_mid");
			// The catalog named 默认流程 (default process) is left out of the children list.
			hql3.append(" from ( select M_UUID as sequenceIdp,M_NAME,m_index,m_type,m_mid from  mf_tmpl_catalog a where M_NAME!='默认流程' and a.m_parent_uuid='"
					+ escapeSql(root) + "' and (a.m_type=1 or a.m_type=2 or a.m_type=17)) b");
			hql3.append(" left join mf_tmpl_catalog c on c.m_parent_uuid = b.sequenceIdp group by b.sequenceIdp  order by b.M_INDEX ASC");

			List list3 = dataService
					.querySqlList(hql3.toString(), null, null);
			if (list3 != null && list3.size() > 0) {
				for (int i = 0; i < list3.size(); i++) {
					Object[] obj3 = (Object[]) list3.get(i);
					HashMap map2 = new HashMap();
					map2.put("id", obj3[0]);
					map2.put("text", obj3[1]);
					map2.put("icon", "jstree-node-offline");
					map2.put("depType", obj3[3]);
					// m_type is returned as "depType", and a value of 17 switches the icon to the
					// flow style. pdid carries the catalog's m_mid, and a null m_type makes
					// parseInt throw.
					int depType= Integer.parseInt(obj3[3]+"");
					if(depType==17){
						map2.put("icon", "jstree-node-flowline");
					}
					else{
						map2.put("icon", "jstree-node-offline");
					}
					
					map2.put("pdid", obj3[4]);
					if (obj3[2] != null) {
						map2.put("children", true);
					}

					result.add(map2);
				}
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(result);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonArray + "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.close();
	}

	/**
	 * Doubles every single quote, so O'Brien becomes O''Brien inside a quoted literal. On MySQL,
	 * backslashes are doubled first, so a\b becomes a\\b. A null value returns null, which string
	 * concatenation renders as "null".
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		String dbType = MFormContext.getFormProperties().getDbType();
		if (dbType != null && dbType.toLowerCase().indexOf("mysql") != -1) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}

	/**
	 * Takes the execution service stored under "ExecutionService" in the session held by
	 * SessionContextHolder; a session without that attribute gives null.
	 */
	private MFExecutionService getExecutionService() {
		MFExecutionService service = (MFExecutionService) SessionContextHolder
				.getSession().getAttribute("ExecutionService");
		return service;
	}

	/**
	 * 
	 * Comments:获取流程环节
	 *
	 */
	public void getActivityByPdid() {
		// Lists the activity templates of one process definition, leaving out those whose activity
		// type value is 1. The result is written as {"aaData":[{adid,activityName},...]}.
		MFExecutionService service = getExecutionService();
		String pdid = request.getParameter("pdid");
		List<ActivityTmplVO> list = service.getTemplateService()
				.getActivityTmplsByPDID(pdid);
		List result = new ArrayList();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ActivityTmplVO vo = list.get(i);
				int activityType = vo.getActivityType().getValue();
				if (activityType != 1) {
					String adid = vo.getAdid();
					String activityName = vo.getName();
					HashMap map = new HashMap();
					map.put("adid", adid);
					map.put("activityName", activityName);
					result.add(map);
				}
			}
		}
		JSONArray jsonDataArray = JSONArray.fromObject(result);
		JSONObject returnjobj = new JSONObject();
		returnjobj.put("aaData", jsonDataArray);
		try {
			response.getWriter().print(returnjobj.toString());
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public void getPerson4Page() {
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = null;
		// pageSize and pageNumber must be numeric; a missing or non-numeric value throws
		// NumberFormatException before any output.
		int pageSize = Integer.parseInt(request.getParameter("pageSize"));
		int pageNumber = Integer.parseInt(request.getParameter("pageNumber"));
		request.getParameter("orderNum");
		String json = null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String statName = null;
		String sEcho = "0";
		String iDisplayStart = "0";
		String iDisplayLength = "10";
		String sortCol = "";
		String sortType = "desc";

		int count = 0;

		// 获取分页参数
		String aoData = request.getParameter("aoData");
		JSONArray jsonArray = JSONArray.fromObject(aoData);
		for (int i = 0; i < jsonArray.size(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				if (jsonObject.get("name").equals("sEcho")) {
					sEcho = jsonObject.get("value").toString();
				} else if (jsonObject.get("name").equals("iDisplayStart")) {
					iDisplayStart = jsonObject.get("value").toString();
				} else if (jsonObject.get("name").equals("iDisplayLength")) {
					iDisplayLength = jsonObject.get("value").toString();
				} else if (jsonObject.get("name").equals("iSortCol_0")) {
					sortCol = jsonObject.get("value").toString();
				} else if (jsonObject.get("name").equals("sSortDir_0")) {
					sortType = jsonObject.get("value").toString();
				}
			} catch (Exception e) {
				break;
			}
		}

		JSONArray jsonArray2 = new JSONArray();
		JSONObject jsonObject2 = new JSONObject();
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// count is the total number of users across all pages, while rows holds only the requested
		// page from queryPage.
		count = Integer.parseInt(dataService.queryValue(
				"select count(*) from foundation.org.User", null)
				+ "");
		int initEcho = Integer.parseInt(sEcho) + 1;
		DataObjectHelper.getDataObjectOfEntity("foundation.org.User");
		Page page = dataService.queryPage("from foundation.org.User", null,
				pageNumber, pageSize);
		List<DataObject> list = page.getDataList();
		for (DataObject object : list) {
			// One JSONObject is reused for every user; each pass overwrites its userId and
			// userName before it is added to the array.
			jsonObject2.put("userId", object.getString("userId"));
			jsonObject2.put("userName", object.getString("userName"));
			jsonArray2.add(jsonObject2);
		}

		// The reply is {"total":count,"rows":[{userId,userName},...]}, printed with a trailing
		// line break before the writer is closed.
		json = "{\"total\":" + count + ",\"rows\":"
				+ jsonArray2.toString() + "}";
		out.println(json);
		out.close();

	}
}
