/*
 * Serves the admin screens for list-view records ("utilizations") defined over a form. Each record
 * holds the form, the columns shown on desktop and on mobile, sort and query settings, add and
 * edit forms with their security scopes, and a set of on/off flags. Action methods read request
 * parameters or fields filled through the setters and call UtilizationService, then either store
 * text in request attributes for a named view result or write JSON-like text straight to the
 * response. Add, update and copy first resolve the latest template of the form through
 * getLatestFTIDByFDID and parse it into a FormModel, which QueryModel uses to convert between
 * display text and stored values. Column settings are UtiliOptions rows keyed by record uuid and a
 * type (1 desktop, 2 mobile), and saveOption replaces them as a whole set.
 */
package com.gallarel.form.admin.custom.utilization.action;

import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance for each lookup of this bean, so bound fields
 * such as uuid, name and formId are not shared between lookups. The request and response used
 * throughout are inherited from BaseAction.
 */
@Controller
@Scope("prototype")
public class UtilizationAction extends BaseAction {
	/**
	 * Every persistence step in this class goes through this service: records, their column option
	 * rows, ordering within a catalog, name validation and new ids.
	 */
	@Resource
	UtilizationService utilizationService;
	/**
	 * Key of the record being added or updated. saveOption stores the column rows under the same
	 * value, so it must be bound before addUtilization, updateUtilization or the h5 variants run.
	 */
	private String uuid;
	private String name;
	private String displayItems;
	private String sortSet;
	private String customQueryItem;
	private String displayItemsVal;// 展示项值形式
	private String sortSetVal;// 自定义排序值形式
	private String customQueryItemVal; // 自定义查询项值形式
	private String mobileDisplayItems;
	private String mobileDisplayItemsVal; // 无线端展示项
	private String authority; // 机构
	/**
	 * addUtilization and h5AddUtilization replace an empty value with the root organisation id
	 * from CommonUtil. getListById reads the stored form of this value as "id:type" pairs
	 * separated by ';'.
	 */
	private String authId; // 授权编号
	private String add;
	private String edit;
	/**
	 * updateUtilization writes these two bound values into the record after it has set the values
	 * of the addForm and editForm request parameters.
	 */
	private String addForm;
	private String editForm;
	private String sysQueryCondition; // 系统查询条件
	private String sysQueryConditionVal; // 系统查询条件
	/**
	 * The raw text is stored as entered. A copy with its trailing comma removed is converted into
	 * sysSeniorConditionVal, and the field itself is reassigned to that trimmed copy.
	 */
	private String sysSeniorCondition;  //高级条件
	private String sysSeniorConditionVal; //高级条件值

	/**
	 * Catalog whose records are ordered by cOrder. copyData and copyUtilization overwrite this
	 * field from the request JSON before they compute the next order number.
	 */
	private String catalogId;
	private String statusMessage;
	private String formId; // 列表对应的表单id
	private String desc; // 描述
	private String formFlag; // 编辑保存所在的标识
	private String otype;

	/**
	 * Supplies the store type of a form version, which getSecScopeListByFid needs together with
	 * the form uuid.
	 */
	@Resource
	private FormInfoService formInfoService;
	

	/**
	 * Lists a form's security scopes, each with a uuid and a name. These become the choices for
	 * add and edit authorization.
	 */
	@Resource
	FormSecScopeService formSecScopeService;
	StringBuffer stringBuffer = new StringBuffer();
	StringBuffer sbf2 = new StringBuffer();

	
	
	
	/**
	 * Copies the query-page parameters into request attributes and returns "success". mIsQueryMode
	 * defaults to "true" when it is absent or empty, and mQuerySetConditions is copied only when
	 * it is not blank. A missing or blank formId returns "error" and sets no attributes.
	 */
	public String getQueryAppList() {

		String formId = request.getParameter("formId");
		String mIsQueryMode = request.getParameter("mIsQueryMode");
		String isRenderCheckBox = request.getParameter("isRenderCheckBox");
		String isShowDetails = request.getParameter("isShowDetails");
		String entity = request.getParameter("entity");
		String mQuerySetConditions = request
				.getParameter("mQuerySetConditions");

		if (mIsQueryMode == null || mIsQueryMode.length() == 0)
			mIsQueryMode = "true";

		if (formId != null && formId.trim().length() > 0) {
			request.setAttribute("formId", formId);
			request.setAttribute("mIsQueryMode", mIsQueryMode);
			request.setAttribute("isRenderCheckBox", isRenderCheckBox);
			request.setAttribute("isShowDetails", isShowDetails);
			request.setAttribute("entity", entity);

			if (mQuerySetConditions != null
					&& mQuerySetConditions.trim().length() > 0)
				request
						.setAttribute("mQuerySetConditions",
								mQuerySetConditions);
			return "success";
		}
		return "error";
	}

	
	/**
	 * Builds the sortable fields of the latest template of the requested form as single-quoted,
	 * JSON-like text in the "list" attribute and returns "sort". Ordinary fields come first. The
	 * four audit fields (createUser, createDate, lastModifyUser, lastModifyDate) are collected
	 * separately and appended at the end. A form with no template still returns "sort", but
	 * without a "list" attribute.
	 */
	public String loadSort() throws Exception {
		String formId = request.getParameter("formId");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		// getLatestFTIDByFDID throws MFFoundationException when formId is null, so the request
		// must carry it.
		String toFid = getLatestFTIDByFDID(formId);
		if (toFid == null || toFid.trim().length() <= 0) {
			return "sort";
		}
		FormContentHelper helper = new FormContentHelper();
		FormModel model = helper.parseDocument(
				formStore.getFormModelByFTID(toFid), true);
		List<FormVariable> formVars = model.getFormVariables();
		StringBuilder str = new StringBuilder();
		StringBuffer sysBuffer = new StringBuffer();
		str.append("[");
		for (FormVariable formVar : formVars) {
			// filtField2 relabels the audit fields and drops hidden inputs, so the names written
			// below are the labels it sets and hidden fields never appear. It runs for every
			// variable, before the type check.
			List<PropertyBasicInfo> properties = filtField2(formStore
					.getEntityPropsByName(formVar.getEntity()));
			// Only variables of type DataObject contribute entries; other variables produce
			// nothing.
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = properties.iterator();

				while (iter.hasNext()) {
					PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
							.next();
					if (basicInfo.getMid().equals("createUser")
							|| basicInfo.getMid().equals("createDate")
							|| basicInfo.getMid().equals("lastModifyUser")
							|| basicInfo.getMid().equals("lastModifyDate")) {
						// Each entry carries name (written as "{[主表]label}"), enType, edType,
						// style, dataType, codeId, options, width and formId. Each value is a
						// quoted string followed by a comma, and every entry, the last included,
						// ends with "},".
						sysBuffer.append("{'name':'" + "{[主表]"
								+ basicInfo.getName());
						sysBuffer.append("}',");
						sysBuffer.append("'enType':'" + basicInfo.getType());
						sysBuffer.append("',");
						sysBuffer.append("'edType':'" + basicInfo.getUiType());
						sysBuffer.append("',");
						String entityId = formVar.getEntity();
						// Each field needs three lookups: the entity uuid, then the field's
						// display format and its option text, both keyed by mid and that uuid. A
						// missing row leaves the value null, which the checks below handle.
						String uuid = (String) dataService.querySqlValue(
								"select M_UUID from mf_tmpl_entity where M_ENTITY='"
										+ entityId + "'", null, null);
						String displayStyle = (String) dataService
								.querySqlValue(
										"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID='"
												+ basicInfo.getMid()
												+ "' and M_ENTITY_UUID='"
												+ uuid + "'", null, null);
						String option = (String) dataService.querySqlValue(
								"select M_OPTIONS from mf_tmpl_entity_property where M_MID='"
										+ basicInfo.getMid()
										+ "' and M_ENTITY_UUID='" + uuid + "'",
								null, null);
						// A null display format is written as an empty style rather than the text
						// null.
						if (displayStyle == null) {
							sysBuffer.append("'style':'");
						} else {

							sysBuffer.append("'style':'" + displayStyle);
						}
						sysBuffer.append("',");

						if (option == null || option.trim().length() == 0) {
							sysBuffer.append("'dataType':''");
							sysBuffer.append(",");
							sysBuffer.append("'codeId':''");
							sysBuffer.append(",");

							sysBuffer.append("'options':'");
							sysBuffer.append("',");
						} else {
							// codeId is the text between the first "(" and the first ")". For
							// options 基本代码(SEX) this gives codeId SEX and dataType code, and
							// 自定义代码(SEX) gives dataType custom. Any other text gives an empty
							// dataType but still keeps a bracketed codeId.
							String codeId = "";
							if (option.indexOf("(") != -1
									&& option.indexOf(")") != -1) {
								codeId = option.substring(
										option.indexOf("(") + 1, option.indexOf(
												")"));
							}
							if (option.indexOf("基本代码(") != -1) {
								sysBuffer.append("'dataType':'code'");
							} else if (option.indexOf("自定义代码(") != -1) {
								sysBuffer.append("'dataType':'custom'");
							} else {
								sysBuffer.append("'dataType':''");
							}
							sysBuffer.append(",");

							sysBuffer.append("'codeId':'" + codeId);
							sysBuffer.append("',");

							sysBuffer.append("'options':'" + option);
							sysBuffer.append("',");
						}
						sysBuffer.append("'width':'");
						sysBuffer.append("',");
						// formId is written as the variable id and the mid joined by a dot, for
						// example v1.createUser.
						if (23 == basicInfo.getUiType()
								|| 24 == basicInfo.getUiType()
								|| 25 == basicInfo.getUiType()
								|| 26 == basicInfo.getUiType()) {
							sysBuffer.append("'formId':'" + formVar.getId()
									+ "." + basicInfo.getMid());
						} else {
							sysBuffer.append("'formId':'" + formVar.getId()
									+ "." + basicInfo.getMid());
						}
						sysBuffer.append("'},");

					} else {
						// Non-audit fields use the same entry layout but go straight into str.
						// That is why they come before the audit fields in the output.
						str.append("{'name':'" + "{[主表]"
								+ basicInfo.getName());
						str.append("}',");
						str.append("'enType':'" + basicInfo.getType());
						str.append("',");
						str.append("'edType':'" + basicInfo.getUiType());
						str.append("',");
						String entityId = formVar.getEntity();
						String uuid = (String) dataService.querySqlValue(
								"select M_UUID from mf_tmpl_entity where M_ENTITY='"
										+ entityId + "'", null, null);
						String displayStyle = (String) dataService
								.querySqlValue(
										"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID='"
												+ basicInfo.getMid()
												+ "' and M_ENTITY_UUID='"
												+ uuid + "'", null, null);
						String option = (String) dataService.querySqlValue(
								"select M_OPTIONS from mf_tmpl_entity_property where M_MID='"
										+ basicInfo.getMid()
										+ "' and M_ENTITY_UUID='" + uuid + "'",
								null, null);
						if (displayStyle == null) {
							str.append("'style':'");
						} else {

							str.append("'style':'" + displayStyle);
						}
						str.append("',");

						if (option == null || option.trim().length() == 0) {
							str.append("'dataType':''");
							str.append(",");
							str.append("'codeId':''");
							str.append(",");

							str.append("'options':'");
							str.append("',");
						} else {
							String codeId = "";
							if (option.indexOf("(") != -1
									&& option.indexOf(")") != -1) {
								codeId = option.substring(
										option.indexOf("(") + 1, option.indexOf(
												")"));
							}
							if (option.indexOf("基本代码(") != -1) {
								str.append("'dataType':'code'");
							} else if (option.indexOf("自定义代码(") != -1) {
								str.append("'dataType':'custom'");
							} else {
								str.append("'dataType':''");
							}
							str.append(",");

							str.append("'codeId':'" + codeId);
							str.append("',");

							str.append("'options':'" + option);
							str.append("',");
						}
						str.append("'width':'");
						str.append("',");
						if (23 == basicInfo.getUiType()
								|| 24 == basicInfo.getUiType()
								|| 25 == basicInfo.getUiType()
								|| 26 == basicInfo.getUiType()) {
							str.append("'formId':'" + formVar.getId() + "."
									+ basicInfo.getMid());
						} else {
							str.append("'formId':'" + formVar.getId() + "."
									+ basicInfo.getMid());
						}
						str.append("'},");

					}

				}
			}

		}
		// Appending sysBuffer after the loop puts the audit fields of every variable after all
		// ordinary fields.
		str.append(sysBuffer);
		str.append("]");
		// The attribute holds the builder itself; the view renders its text.
		request.setAttribute("list", str);
		return "sort";
	}

	/**
	 * Edits the given list in place and returns the same list. The four audit mids get Chinese
	 * labels, ui type 23 for the two user fields and 2 for the two date fields. Any property whose
	 * editor type is InputHidden is removed.
	 */
	public List<PropertyBasicInfo> filtField2(
			List<PropertyBasicInfo> properties) {
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			if ("createUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建人");
				basicInfo.setUiType(23);
				// The continue means an audit field is relabelled and kept even when its editor
				// type is InputHidden, because the removal check is skipped.
				continue;
			}
			if ("createDate".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建时间");
				basicInfo.setUiType(2);
				continue;
			}
			if ("lastModifyUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录最后修改人");
				basicInfo.setUiType(23);
				continue;
			}
			if ("lastModifyDate".equals(basicInfo.getMid())) {
				basicInfo.setName("记录最后修改时间");
				basicInfo.setUiType(2);
				continue;
			}
			if ("InputHidden".equals(basicInfo.getEditorType())) {
				// Decrementing i after the removal makes the loop revisit the slot the next
				// element has shifted into. For example, removing h from index 2 of [a,b,h,c]
				// moves c to index 2, and c is then checked.
				properties.remove(i);
				i--;
				continue;
			}

		}
		return properties;
	}

	
	/**
	 * Reads the desktop column options (type 1) of the record in mBizId and renders them as a
	 * single-quoted array. An AJAX call gets a script that passes the array to the DataGrid005
	 * component and returns null so no view renders. Other calls set "list" and return "outData".
	 * Any exception is printed and null is returned.
	 */
	public String loadOptions() {
		try {
			String mBizId = request.getParameter("mBizId");
			List<UtiliOptions> lists = this.utilizationService.getOptionById(
					mBizId, 1);
			StringBuilder str = new StringBuilder();
			str.append("[");
			for (UtiliOptions list : lists) {
				// Entries are separated by commas. The entry equal to the final list element is
				// written without a comma so that "]" closes the array; an empty list gives [].
				if (list.equals(lists.get(lists.size() - 1))) {
					str.append("{'name':'" + list.getName());
					str.append("',");
					str.append("'enType':'" + list.getEnType());
					str.append("',");
					str.append("'edType':'" + list.getEdType());
					str.append("',");
					str.append("'style':'");
					// Null or empty optional values are written as empty strings, so every entry
					// carries all nine keys.
					if (list.getStyle() != null && list.getStyle().length() > 0
							&& !list.getStyle().isEmpty()) {
						str.append(list.getStyle());
					}
					str.append("',");
					str.append("'codeId':'");
					if (list.getCodeId() != null
							&& list.getCodeId().length() > 0
							&& !list.getCodeId().isEmpty()) {
						str.append(list.getCodeId());
					}
					str.append("',");
					str.append("'dataType':'");
					if (list.getDataType() != null
							&& list.getDataType().length() > 0
							&& !list.getDataType().isEmpty()) {
						str.append(list.getDataType());
					}
					str.append("',");
					str.append("'options':'");
					if (list.getOptions() != null
							&& list.getOptions().length() > 0
							&& !list.getOptions().isEmpty()) {
						str.append(list.getOptions());
					}
					str.append("',");
					str.append("'width':'");
					if (list.getWidth() != null && list.getWidth().length() > 0
							&& !list.getWidth().isEmpty()) {
						str.append(list.getWidth());
					}
					str.append("',");
					str.append("'formId':'" + list.getFormId());
					str.append("'}");
				} else {
					str.append("{'name':'" + list.getName());
					str.append("',");
					str.append("'enType':'" + list.getEnType());
					str.append("',");
					str.append("'edType':'" + list.getEdType());
					str.append("',");
					str.append("'style':'");
					if (list.getStyle() != null && list.getStyle().length() > 0
							&& !list.getStyle().isEmpty()) {
						str.append(list.getStyle());
					}
					str.append("',");
					str.append("'codeId':'");
					if (list.getCodeId() != null
							&& list.getCodeId().length() > 0
							&& !list.getCodeId().isEmpty()) {
						str.append(list.getCodeId());
					}
					str.append("',");
					str.append("'dataType':'");
					if (list.getDataType() != null
							&& list.getDataType().length() > 0
							&& !list.getDataType().isEmpty()) {
						str.append(list.getDataType());
					}
					str.append("',");
					str.append("'options':'");
					if (list.getOptions() != null
							&& list.getOptions().length() > 0
							&& !list.getOptions().isEmpty()) {
						str.append(list.getOptions());
					}
					str.append("',");
					str.append("'width':'");
					if (list.getWidth() != null && list.getWidth().length() > 0
							&& !list.getWidth().isEmpty()) {
						str.append(list.getWidth());
					}
					str.append("',");
					str.append("'formId':'" + list.getFormId());
					str.append("'},");
				}
			}
			str.append("]");
			StringBuffer resultSB = null;
			// For AJAX the script is framed by writeAjaxStart and writeAjaxEnd and written
			// directly, so the attribute path below is skipped.
			if (isAjaxRequest()) {
				PrintWriter out = this.response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append(
						"Matrix.getMatrixComponentById('DataGrid005').setData(")
						.append(str).append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				return null;
			}
			this.request.setAttribute("list", str);
			return "outData";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces all options of mBizId and type with the elements of the JSON array in data. The
	 * delete runs first, then one UtiliOptions row is added per element in array order. Callers
	 * pass the desktop value with type 1 and the mobile value with type 2. data must be non-null;
	 * an empty string returns before anything is deleted. The method always returns null.
	 */
	public String saveOption(String data, String mBizId, int type) {
		if (data.length() <= 0 || data.isEmpty()) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray = JSONArray.fromObject(data);
		// Deleting first makes the new array replace the stored set instead of merging with it, so
		// removed columns disappear.
		utilizationService.deleteOp(mBizId, type);
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonData = jsonArray.getJSONObject(i);
			UtiliOptions newOp = new UtiliOptions();
			newOp.setName(jsonData.getString("name"));
			newOp.setEdType(jsonData.getString("edType"));
			newOp.setEnType(jsonData.getString("enType"));
			newOp.setFormId(jsonData.getString("formId"));
			newOp.setmBizId(mBizId);
			// An empty codeId, options, style, width or dataType leaves that field unset on the
			// new row. name, edType, enType and formId are always copied.
			if (jsonData.getString("codeId").length() > 0
					&& !jsonData.getString("codeId").isEmpty()) {
				newOp.setCodeId(jsonData.getString("codeId"));
			}

			if (jsonData.getString("options").length() > 0
					&& !jsonData.getString("options").isEmpty()) {
				newOp.setOptions(jsonData.getString("options"));
			}
			if (jsonData.getString("style").length() > 0
					&& !jsonData.getString("style").isEmpty()) {
				newOp.setStyle(jsonData.getString("style"));
			}
			if (jsonData.getString("width").length() > 0
					&& !jsonData.getString("width").isEmpty()) {
				newOp.setWidth(jsonData.getString("width"));
			}
			if (jsonData.getString("dataType").length() > 0
					&& !jsonData.getString("dataType").isEmpty()) {
				newOp.setDataType(jsonData.getString("dataType"));
			}
			newOp.setType(type);
			utilizationService.addOption(newOp);
		}
		return null;
	}

	
	/**
	 * Writes a new random UUID as {'uuid':'...'} and closes the writer, so nothing more can be
	 * written in this response.
	 */
	public void getUUID() {
		String uuid = UUID.randomUUID().toString();
		try {
			this.response.getWriter().write(
					"{'uuid':'" + uuid + "'}");
			this.response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Duplicates the record named in the data parameter's JSON ({uuid, catalogId}) under a new
	 * service-issued uuid and appends (复制) to its name. Text forms are rebuilt against the model
	 * of the bound formId, the option rows are copied, and {'result':true,'uuid':...} is written.
	 * Without data nothing is written and null is returned.
	 */
	public String copyData() {
		String data = request.getParameter("data");

		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		// The model comes from the bound formId, not from the copied record's form. When no
		// template is found, model stays null and the conversions below receive null.
		String toFid = getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore
						.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		if (data != null && data.length() > 0) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String id = jsonObj.getString("uuid");
			// catalogId from the JSON overwrites the field and drives the new order number, while
			// the copy keeps the source record's own catalogId.
			catalogId = jsonObj.getString("catalogId");

			Utilization cut = new Utilization();
			Utilization ut = utilizationService.getUtiliById(id);
			cut.setName(ut.getName() + "(复制)");
			cut.setAdd(ut.getAdd());
			cut.setAuthority(ut.getAuthority());
			cut.setAuthId(ut.getAuthId());
			cut.setCount(ut.isCount());
			cut.setCustomQueryItem(ut.getCustomQueryItem());
			cut.setCustomQueryItemVal(ut.getCustomQueryItemVal());
			cut.setEdit(ut.getEdit());
			cut.setDel(ut.isDel());
			cut.setExport(ut.isExport());
			cut.setLock(ut.isLock());
			cut.setLog(ut.isLog());
			cut.setPrint(ut.isPrint());
			cut.setSelect(ut.isSelect());
			cut.setFormId(ut.getFormId());
			cut.setSortSetVal(ut.getSortSetVal());
			cut.setSysQueryConditionVal(ut.getSysQueryConditionVal());
			cut.setCatalogId(ut.getCatalogId());
			cut.setDescription(ut.getDescription());
			cut.setIsAdd(ut.isIsAdd());
			cut.setIsEdit(ut.isIsEdit());
			cut.setAddPower(ut.getAddPower());
			cut.setEditPower(ut.getEditPower());
			cut.setAddTitle(ut.getAddTitle());
			cut.setEditTitle(ut.getEditTitle());
			cut.setImportFunc(ut.getImportFunc());
			cut.setExport(ut.isExport());

			// Text forms are rebuilt through QueryModel against the current model, while the Val
			// forms are copied unchanged from the source.
			cut.setSortSet(QueryModel.convertText(ut.getSortSet(), model,
					datasources));
			cut.setDisplayItems(QueryModel.convertText(ut.getDisplayItems(),
					model, datasources));
			cut.setDisplayItemsVal(ut.getDisplayItemsVal());
			cut.setMobileDisplayItems(QueryModel.convertText(ut
					.getMobileDisplayItems(), model, datasources));
			cut.setMobileDisplayItemsVal(ut.getMobileDisplayItemsVal());

			cut.setSysQueryCondition(QueryModel.convertValueToText(
					ut.getSysQueryConditionVal(), model, datasources));

			// The service issues the new key; the source uuid from the JSON stays in id for
			// copyOption.
			String uuid = this.utilizationService.getUUID();
			cut.setUuid(uuid);
			cut.setLastEdit(new Timestamp((new Date()).getTime()));
			// The new order number is one past getIndex for the catalog, so 7 becomes 8. A null
			// result starts the order at 1.
			Integer maxIndex = this.utilizationService.getIndex(catalogId);
			if (maxIndex != null && !"".equals(maxIndex)) {
				cut.setcOrder(maxIndex.intValue() + 1);
			} else {
				cut.setcOrder(1);
			}
			// The record is stored first. copyOption then copies the source record's option rows
			// under the new uuid.
			this.utilizationService.addCode(cut);

			this.utilizationService.copyOption(id, uuid);
			try {
				this.response.getWriter().write(
						"{'result':true,'uuid':'" + cut.getUuid()
								+ "'}");
				this.response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	
	/**
	 * Lists every record of the requested catalog as rows with uuid, escaped name, formId,
	 * lastEdit formatted to the minute, catalogId and cOrder. AJAX calls get a script that feeds
	 * DataGrid001, framed as in loadOptions. Other calls get the "list" and "formFlag" attributes
	 * and the "list" view.
	 */
	public String loadDataGridData() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String catalogId = this.request.getParameter("catalogId");
			List<Utilization> lists = this.utilizationService
					.getAllList(catalogId);

			String formId = request.getParameter("formId");

			String formFlag = "";
			if (formId != null) {
				formFlag = formId;
			}
			// formFlag is formId plus EntityVar, so F01 gives F01EntityVar. A missing formId gives
			// just EntityVar.
			formFlag += "EntityVar";

			StringBuilder str = new StringBuilder();
			str.append("[");
			for (Utilization ut : lists) {
				if (ut.equals(lists.get(lists.size() - 1))) {
					str.append("{'uuid':'" + ut.getUuid());
					str.append("',");
					// Only the name passes through RenderKitUtils.convertSpecialCharacter; the
					// other values are written as they are. lastEdit must be non-null for
					// sdf.format.
					str.append("'name':'" + RenderKitUtils.convertSpecialCharacter(ut.getName()));
					str.append("',");
					str.append("'formId':'" + ut.getFormId());
					str.append("',");
					str.append("'lastEdit':'" + sdf.format(ut.getLastEdit()));
					str.append("',");
					str.append("'catalogId':'" + ut.getCatalogId());
					str.append("',");
					str.append("'cOrder':'" + ut.getcOrder());
					str.append("'}");
				} else {
					str.append("{'uuid':'" + ut.getUuid());
					str.append("',");
					str.append("'name':'" + RenderKitUtils.convertSpecialCharacter(ut.getName()));
					str.append("',");
					str.append("'formId':'" + ut.getFormId());
					str.append("',");
					str.append("'lastEdit':'" + sdf.format(ut.getLastEdit()));
					str.append("',");
					str.append("'catalogId':'" + ut.getCatalogId());
					str.append("',");
					str.append("'cOrder':'" + ut.getcOrder());
					str.append("'},");

				}
			}
			str.append("]");
			StringBuffer resultSB = null;
			if (isAjaxRequest()) {
				PrintWriter out = this.response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append(
						"Matrix.getMatrixComponentById('DataGrid001').setData(")
						.append(str).append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				return null;
			}
			this.request.setAttribute("list", str);
			this.request.setAttribute("formFlag", formFlag);
			return "list";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Writes one JSON object for the form in formId and the template in catalogId. formshuid is an
	 * array of the form id followed by the ids of forms related to the template in
	 * mo_form_relation, and formjson maps those ids to names. The form's security scopes go out as
	 * returnshuzu (ids, starting with an empty choice) and returnjson (id to name).
	 */
	public void addBefore() {
		String formId = request.getParameter("formId");

		String tid = request.getParameter("catalogId");

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List nameList = dataService
				.querySqlList(
						"select M_NAME from mf_tmpl_form where M_ID='"
								+ escapeSql(formId) + "'", null, null);
		// The first row's name labels the form itself, so the query must return at least one row.
		String mname = (String) nameList.get(0);

		List objects = dataService.querySqlList(
				"select m_id,m_name from mf_tmpl_form where M_UUID in (select C_FORM_UUID from mo_form_relation where C_TEMPLATE_ID='"
						+ escapeSql(tid) + "')", null, null);
		StringBuffer sb = new StringBuffer();
		StringBuffer sbf = new StringBuffer();
		// sb becomes {"id":"name",...} and sbf becomes ["id",...]. Both end with a comma after the
		// loop, which deleteCharAt removes. The form's own entry guarantees there is always one to
		// remove.
		sb.append("{");
		sb.append(jsString(formId, '"'));
		sb.append(":");
		sb.append(jsString(mname, '"'));
		sb.append(",");
		sbf.append("[");
		sbf.append(jsString(formId, '"'));
		sbf.append(",");
		// Each row is an Object[] of m_id and m_name, in the order of the select list.
		for (int i = 0; i < objects.size(); i++) {
			Object[] values = (Object[]) objects.get(i);
			String id = (String) values[0];
			String name = (String) values[1];
			sb.append(jsString(id, '"'));
			sb.append(":");
			sb.append(jsString(name, '"'));
			sb.append(",");
			sbf.append(jsString(id, '"'));
			sbf.append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append("}");
		sbf.deleteCharAt(sbf.length() - 1);
		sbf.append("]");

		// max(M_UUID) picks a single uuid among the form's rows. That uuid decides whose security
		// scopes are listed.
		String formuuid = (String) dataService.querySqlValue(
				"select max(M_UUID) from mf_tmpl_form where M_ID='" + escapeSql(formId)
						+ "'", null, null);
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formuuid);
		Integer storeType = this.formInfoService
				.getStoreTypeByUuid(formuuid);
		List<FormSecurityScope> list = this.formSecScopeService
				.getSecScopeListByFid(secFileInfo, storeType);

		if (list != null && list.size() > 0) {
			List result = new ArrayList();
			Map map = new HashMap();
			// The empty key and the empty first id put an empty choice ahead of the real scopes in
			// both structures.
			map.put("", "");
			result.add("");
			for (int i = 0; i < list.size(); i++) {
				FormSecurityScope formSecurityScope = list
						.get(i);
				String pid = formSecurityScope.getUuid();
				String power = formSecurityScope.getName();

				map.put(pid, power);
				result.add(pid);
			}
			JSONArray jsonArray = JSONArray.fromObject(result);
			// json-lib wraps a map in an array, for example [{"a":"x"}]. Taking the text between
			// the first "[" and the first "]" leaves just the object {"a":"x"}.
			JSONArray jsonMap = JSONArray.fromObject(map);
			String mapvalue = jsonMap.toString();

			String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1,
					mapvalue.indexOf("]"));

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{\"formshuid\":");
			stringBuffer.append(sbf);
			stringBuffer.append(",");
			stringBuffer.append("\"formjson\":");
			stringBuffer.append(sb);
			stringBuffer.append(",");
			stringBuffer.append("\"returnshuzu\":");
			stringBuffer.append(jsonArray);
			stringBuffer.append(",");
			stringBuffer.append("\"returnjson\":");
			stringBuffer.append(jsonMaplist);
			stringBuffer.append("}");

			PrintWriter out = null;
			try {
				out = this.response.getWriter();

				out.write(stringBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{\"formshuid\":");
			stringBuffer.append(sbf);
			stringBuffer.append(",");
			stringBuffer.append("\"formjson\":");
			stringBuffer.append(sb);
			stringBuffer.append(",");
			stringBuffer.append("\"returnshuzu\":");
			stringBuffer.append("{");
			stringBuffer.append("},");
			stringBuffer.append("\"returnjson\":");
			stringBuffer.append("{");
			stringBuffer.append("}}");

			PrintWriter out = null;
			try {
				out = this.response.getWriter();

				out.write(stringBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Creates a record from bound fields and request parameters. Column options are saved first,
	 * and text and value forms are filled through QueryModel against the form's latest model. Each
	 * flag parameter maps to true only for "1". The record goes last in its catalog and is stored,
	 * then statusMessage is set and "opTreeSuccess" returned.
	 */
	public String addUtilization() {
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		String toFid = getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore
						.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		// The flags and add/edit settings are read through MFormContext.getParameter, while the
		// list settings come from the bound fields.
		String lock = MFormContext.getParameter("lock");
		String count = MFormContext.getParameter("count");

		String add = MFormContext.getParameter("addForm");
		String edit = MFormContext.getParameter("editForm");
		// The add and edit scope choices arrive here as authorization and authorizationtwo, but as
		// addPower and editPower in the h5 methods.
		String addPower = MFormContext.getParameter("authorization");
		String editPower = MFormContext.getParameter("authorizationtwo");
		String addTitle = MFormContext.getParameter("addTitle");
		String editTitle = MFormContext.getParameter("editTitle");

		String leading = MFormContext.getParameter("leading");
		String del = MFormContext.getParameter("del");
		String derive = MFormContext.getParameter("derive");
		String log = MFormContext.getParameter("log");
		String print = MFormContext.getParameter("print");
		String isAdd = MFormContext.getParameter("isAdd");
		String isEdit = MFormContext.getParameter("isEdit");
		String select = MFormContext.getParameter("select");

		Utilization ut = new Utilization();
		ut.setUuid(this.uuid);

		// Options are stored under this.uuid before the record itself. A null or blank value
		// leaves any existing rows for that uuid untouched.
		if (this.displayItemsVal != null
				&& this.displayItemsVal.trim().length() > 0) {
			saveOption(this.displayItemsVal, this.uuid, 1);
		}
		if (this.mobileDisplayItemsVal != null
				&& this.mobileDisplayItemsVal.trim().length() > 0) {
			saveOption(this.mobileDisplayItemsVal, this.uuid, 2);
		}
		ut.setName(this.name);
		ut.setAdd(add);
		// authority and authId must be non-null. An empty value falls back to the label 组织机构 and
		// to the root organisation id from CommonUtil.
		if (this.authority.equals("")) {
			this.authority = "组织机构";
		}
		if (this.authId.equals("")) {
			this.authId = CommonUtil.getOrgRootAuthId();
		}
		ut.setAuthority(this.authority);
		ut.setAuthId(this.authId);
		ut.setCustomQueryItem((this.customQueryItem));
		ut.setCustomQueryItemVal((this.customQueryItemVal));
		// A comma is appended before convertText, so "a,b" is passed as "a,b,". getListById later
		// drops the last character of the converted text.
		if (this.displayItems != null && this.displayItems.trim().length() > 0) {
			ut.setDisplayItems(QueryModel
					.convertText(this.displayItems + ",", model, datasources));
		}
		ut.setDisplayItemsVal(this.displayItemsVal);
		if (this.mobileDisplayItems != null
				&& this.mobileDisplayItems.trim().length() > 0) {
			ut.setMobileDisplayItems(QueryModel.convertText(
					this.mobileDisplayItems + ",", model, datasources));
		}
		ut.setMobileDisplayItemsVal(this.mobileDisplayItemsVal);
		ut.setDescription(this.desc);
		ut.setEdit(edit);
		ut.setAddPower(addPower);
		ut.setEditPower(editPower);
		ut.setAddTitle(addTitle);
		ut.setEditTitle(editTitle);
		// Each flag is true only for the exact string "1"; "0", "true" or a missing parameter all
		// give false.
		if ("1".equals(count)) {
			ut.setCount(true);
		} else {
			ut.setCount(false);
		}
		if ("1".equals(del)) {
			ut.setDel(true);
		} else {
			ut.setDel(false);
		}
		if ("1".equals(leading)) {
			ut.setImportFunc(true);
		} else {
			ut.setImportFunc(false);
		}
		if ("1".equals(derive)) {
			ut.setExport(true);
		} else {
			ut.setExport(false);
		}
		if ("1".equals(lock)) {
			ut.setLock(true);
		} else {
			ut.setLock(false);
		}
		if ("1".equals(log)) {
			ut.setLog(true);
		} else {
			ut.setLog(false);
		}
		if ("1".equals(print)) {
			ut.setPrint(true);
		} else {
			ut.setPrint(false);
		}
		if ("1".equals(select)) {
			ut.setSelect(true);
		} else {
			ut.setSelect(false);
		}
		if ("1".equals(isAdd)) {
			ut.setIsAdd(true);
		} else {
			ut.setIsAdd(false);
		}
		if ("1".equals(isEdit)) {
			ut.setIsEdit(true);
		} else {
			ut.setIsEdit(false);
		}
		if (this.sortSet != null && this.sortSet.trim().length() > 0) {
			ut.setSortSet(QueryModel.convertText(this.sortSet + ",", model,
					datasources));
		}
		ut.setFormId(this.formId);
		ut.setSortSetVal(this.sortSetVal);
		ut.setSysQueryCondition(this.sysQueryCondition);
		// Only the value form is converted, from text to value; the plain condition text is stored
		// as received.
		ut.setSysQueryConditionVal(QueryModel.convertTextToValue(
				this.sysQueryConditionVal, model, datasources));

		// The raw condition is stored before subStringMethod trims it. Only the value form uses
		// the trimmed text plus one comma, so "x," becomes "x" and is passed as "x,".
		ut.setSysSeniorCondition(this.sysSeniorCondition);
		if (this.sysSeniorCondition != null
				&& this.sysSeniorCondition.trim().length() > 0) {
			
			this.sysSeniorCondition = subStringMethod(this.sysSeniorCondition);
			ut.setSysSeniorConditionVal(QueryModel.convertText(this.sysSeniorCondition + ",", model,
					datasources));
		} else {
			ut.setSysSeniorConditionVal(null);
		}

		
		ut.setCatalogId(this.catalogId);

		// New records go one past getIndex for the bound catalogId, or get 1 when it returns null.
		Integer maxIndex = this.utilizationService.getIndex(catalogId);
		if (maxIndex != null && !"".equals(maxIndex)) {
			ut.setcOrder(maxIndex.intValue() + 1);
		} else {
			ut.setcOrder(1);
		}

		ut.setLastEdit(new Timestamp((new Date()).getTime()));
		// lastEdit is stamped just before the insert, so it records the save time.
		this.utilizationService.addCode(ut);
		this.statusMessage = "添加成功!";
		return "opTreeSuccess";

	}

	/**
	 * Loads the stored record by the bound uuid and overwrites it with the same field mapping as
	 * addUtilization. Unlike addUtilization, authority and authId are not defaulted, and the order
	 * is kept unless it is missing. Returns "opTreeSuccess" with a status message.
	 */
	public String updateUtilization() {
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		String toFid = getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore
						.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		String lock = MFormContext.getParameter("lock");
		String count = MFormContext.getParameter("count");
		String del = MFormContext.getParameter("del");
		String add = MFormContext.getParameter("addForm");
		String edit = MFormContext.getParameter("editForm");
		String addPower = MFormContext.getParameter("authorization");
		String editPower = MFormContext.getParameter("authorizationtwo");
		String addTitle = MFormContext.getParameter("addTitle");
		String editTitle = MFormContext.getParameter("editTitle");
		String leading = MFormContext.getParameter("leading");
		String derive = MFormContext.getParameter("derive");
		String log = MFormContext.getParameter("log");
		String print = MFormContext.getParameter("print");
		String isAdd = MFormContext.getParameter("isAdd");
		String isEdit = MFormContext.getParameter("isEdit");
		String select = MFormContext.getParameter("select");

		// getCodeById must find the record. The fields below are set on the loaded object and
		// written back by updateCode.
		Utilization ut = utilizationService.getCodeById(this.uuid);

		if (this.displayItemsVal != null
				&& this.displayItemsVal.trim().length() > 0) {
			saveOption(this.displayItemsVal, this.uuid, 1);
		}
		if (this.mobileDisplayItemsVal != null
				&& this.mobileDisplayItemsVal.trim().length() > 0) {
			saveOption(this.mobileDisplayItemsVal, this.uuid, 2);
		}
		ut.setName(this.name);
		ut.setAdd(add);
		ut.setAuthId(this.authId);
		ut.setAuthority(this.authority);
		ut.setDescription(this.desc);
		ut.setCustomQueryItem(this.customQueryItem);
		ut.setCustomQueryItemVal(this.customQueryItemVal);
		if (this.displayItems != null && this.displayItems.trim().length() > 0) {
			ut.setDisplayItems(QueryModel
					.convertText(this.displayItems + ",", model, datasources));
		}
		ut.setDisplayItemsVal(this.displayItemsVal);
		if (this.mobileDisplayItems != null
				&& this.mobileDisplayItems.trim().length() > 0) {
			ut.setMobileDisplayItems(QueryModel.convertText(
					this.mobileDisplayItems + ",", model, datasources));
		}
		ut.setMobileDisplayItemsVal(this.mobileDisplayItemsVal);
		ut.setEdit(edit);
		// These bound addForm and editForm values are applied after the request-parameter values,
		// so they are what updateCode stores.
		ut.setAdd(addForm);
		ut.setEdit(editForm);

		ut.setAddPower(addPower);
		ut.setEditPower((editPower));
		ut.setAddTitle(addTitle);
		ut.setEditTitle(editTitle);
		if ("1".equals(count)) {
			ut.setCount(true);
		} else {
			ut.setCount(false);
		}
		if ("1".equals(del)) {
			ut.setDel(true);
		} else {
			ut.setDel(false);
		}

		if ("1".equals(leading)) {
			ut.setImportFunc(true);
		} else {
			ut.setImportFunc(false);
		}
		if ("1".equals(derive)) {
			ut.setExport(true);
		} else {
			ut.setExport(false);
		}
		if ("1".equals(lock)) {
			ut.setLock(true);
		} else {
			ut.setLock(false);
		}
		if ("1".equals(log)) {
			ut.setLog(true);
		} else {
			ut.setLog(false);
		}
		if ("1".equals(print)) {
			ut.setPrint(true);
		} else {
			ut.setPrint(false);
		}
		if ("1".equals(select)) {
			ut.setSelect(true);
		} else {
			ut.setSelect(false);
		}
		if ("1".equals(isAdd)) {
			ut.setIsAdd(true);
		} else {
			ut.setIsAdd(false);
		}
		if ("1".equals(isEdit)) {
			ut.setIsEdit(true);
		} else {
			ut.setIsEdit(false);
		}
		if (this.sortSet != null && this.sortSet.trim().length() > 0) {
			ut.setSortSet(QueryModel.convertText(this.sortSet + ",", model,
					datasources));
		}
		ut.setFormId(this.formId);
		ut.setSortSetVal(this.sortSetVal);
		ut.setSysQueryCondition(this.sysQueryCondition);
		ut.setSysQueryConditionVal(QueryModel.convertTextToValue(
				this.sysQueryConditionVal, model, datasources));
		
		ut.setSysSeniorCondition(this.sysSeniorCondition);
		if (this.sysSeniorCondition != null
				&& this.sysSeniorCondition.trim().length() > 0) {
			
			this.sysSeniorCondition = subStringMethod(this.sysSeniorCondition);
			ut.setSysSeniorConditionVal(QueryModel.convertText(this.sysSeniorCondition + ",", model,
					datasources));
		} else {
			ut.setSysSeniorConditionVal(null);
		}
		
		
		ut.setLastEdit(new Timestamp((new Date()).getTime()));
		
		// A missing or zero order is repaired to one past the catalog's current index, using the
		// record's own catalogId. An existing order is kept, so editing never moves the record.
		Integer corder = ut.getcOrder();
		if (corder == null || "".equals(corder) || corder.intValue() == 0) {
			Integer maxIndex = this.utilizationService.getIndex(ut
					.getCatalogId());
			ut.setcOrder(maxIndex.intValue() + 1);
		}
		utilizationService.updateCode(ut);
		this.statusMessage = "修改成功!";
		return "opTreeSuccess";
	}

	
	/**
	 * Passes the previously selected record and this record to moveUp, in list order, then writes
	 * {'result':true}. On any exception the trace is printed and nothing is written.
	 */
	public String moveUp() {
		String preuuid = request.getParameter("beforeSelected");
		String uuid = request.getParameter("uuid");
		String data = "{'result':true}";
		String catalogId = this.request.getParameter("catalogId");
		try {
			this.utilizationService.moveUp(preuuid, uuid, catalogId);
			PrintWriter out = this.response.getWriter();
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Passes this record and the next one to moveDown, again in list order, so both move methods
	 * hand the service the upper row first.
	 */
	public String moveDown() {
		String nextuuid = request.getParameter("nextSelected");
		String uuid = request.getParameter("uuid");
		String catalogId = this.request.getParameter("catalogId");

		String data = "{'result':true}";
		try {
			this.utilizationService.moveDown(uuid, nextuuid, catalogId);
			PrintWriter out = this.response.getWriter();
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private DataObject convertBeanToDataObj(Utilization codeNode) {
		DataObject dataObj = DataObjectHelper
				.getDataObjectOfEntity("com.gallarel.form.admin.customer.model.QueryList");
		return dataObj;
	}

	
	/**
	 * Deletes the record whose uuid is in the data parameter's JSON and writes {'result':true}.
	 * Without data no delete runs and nothing is written.
	 */
	public String delete() {
		String data = this.request.getParameter("data");
		if (data != null && data.length() > 0) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String uuid = jsonObj.getString("uuid");
			this.utilizationService.delete(uuid);
			try {
				this.response.getWriter().write("{'result':true}");
				this.response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	
	
	   /**
	    * Lists the security scopes of the newest version of the form in addForm. The uuid of the
	    * row with the highest m_version feeds getSecScopeListByFid. The result goes out as
	    * returnshuzu, the scope ids in order, and returnjson, the id-to-name object cut from
	    * json-lib's array text; there is no empty choice. Nothing is written when the form has no
	    * scopes.
	    */
	   public void cascadeOption() {
	        String addForm = request.getParameter("addForm");
	        
	        DataService dataService = (DataService) MFormContext.getService("DataService");
	        String formuuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + escapeSql(addForm) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '" + escapeSql(addForm) + "' ) ", null, null);
	        SecFileInfo secFileInfo =new SecFileInfo();
		    secFileInfo.setFormId(formuuid);
		    Integer storeType = formInfoService.getStoreTypeByUuid(formuuid);
		    List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
	          
		    if(list!=null&&list.size()>0){
			    List result =new ArrayList();
		        Map map = new  HashMap();
		    	

		        
		        for(int i =0;i<list.size();i++){
		        	 
		         FormSecurityScope formSecurityScope =list.get(i);	           
		        String pid =formSecurityScope.getUuid();
		        String power =formSecurityScope.getName();
	     
		        map.put(pid, power);
		        result.add(pid);
		        }
		        JSONArray jsonArray = JSONArray.fromObject(result);
		        JSONArray jsonMap = JSONArray.fromObject(map);
		        String mapvalue = jsonMap.toString();
		        // The text between the first "[" and the first "]" is the map object alone, as in
		        // addBefore.
		        String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1, mapvalue.indexOf("]"));
		        JSONObject jsonObject = new JSONObject();
		        jsonObject.put("returnshuzu", jsonArray);
		        jsonObject.put("returnjson", jsonMaplist);
			       	
			    PrintWriter out=null; 
			    	   try {
			    		   out=	this.response.getWriter();
				    		
			    		   out.write(jsonObject.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
		    }
	    	
	    
	    	   
	    
	    }
	   
	   
	   

	   
	   
	   
	   /**
	    * Same output as cascadeOption, for the form named in the editForm parameter.
	    */
	   public void cascadeOptionTwo() {
	        String editForm = request.getParameter("editForm");
	        
	        DataService dataService = (DataService) MFormContext.getService("DataService");
	        String formuuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + escapeSql(editForm) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '" + escapeSql(editForm) + "' ) ", null, null);
	        SecFileInfo secFileInfo =new SecFileInfo();
		    secFileInfo.setFormId(formuuid);
		    Integer storeType = formInfoService.getStoreTypeByUuid(formuuid);
		    List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
	          
		    if(list!=null&&list.size()>0){
			    List result =new ArrayList();
		        Map map = new  HashMap();
		        
		        for(int i =0;i<list.size();i++){
		        	 
		         FormSecurityScope formSecurityScope =list.get(i);	           
		        String pid =formSecurityScope.getUuid();
		        String power =formSecurityScope.getName();
		      
		        map.put(pid, power);
		        result.add(pid);
		        }
		        JSONArray jsonArray = JSONArray.fromObject(result);
		        JSONArray jsonMap = JSONArray.fromObject(map);
		        String mapvalue = jsonMap.toString();
		        String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1, mapvalue.indexOf("]"));
		        JSONObject jsonObject = new JSONObject();
		        jsonObject.put("returnshuzu", jsonArray);
		        jsonObject.put("returnjson", jsonMaplist);
			       	
			    PrintWriter out=null; 
			    	   try {
			    		   out=	this.response.getWriter();
				    		
			    		   out.write(jsonObject.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
		    }
	    	
	    
	    	   
	    
	    }
	   
	   

	/**
	 * Prepares the edit page for the record in uuid. The form choices are built as a single-quoted
	 * object and array, and the add and edit forms' scopes each as an object and an array starting
	 * with an empty choice. Column options of both types are rebuilt as arrays, authority names
	 * are resolved from authId, and stored values are converted back to text through QueryModel.
	 * Everything goes into request attributes, using a view copy nut rather than the stored
	 * record.
	 */
	public String getListById() {
		String formId = request.getParameter("formId");
		String tid = request.getParameter("catalogId");
		String uuid = request.getParameter("uuid");

		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		List nameList = dataService
				.querySqlList(
						"select M_NAME from mf_tmpl_form where M_ID='"
								+ escapeSql(formId) + "'", null, null);
		// The query must return a row. A null name skips every attribute below, and "getList" is
		// still returned.
		String mname = (String) nameList.get(0);
		if (mname != null) {
			StringBuffer sb = new StringBuffer();
			StringBuffer sbf = new StringBuffer();
			sb.append("{");
			// jsString with a single quote writes literals such as 'F01'. With no catalogId, only
			// the form's own entry appears.
			sb.append(jsString(formId, '\''));
			sb.append(":");
			sb.append(jsString(mname, '\''));
			sb.append(",");
			sbf.append("[");
			sbf.append(jsString(formId, '\''));
			sbf.append(",");
			if (tid != null) {
				List objects = dataService
						.querySqlList(
								"select m_id,m_name from mf_tmpl_form where M_UUID in (select C_FORM_UUID from mo_form_relation where C_TEMPLATE_ID='"
										+ escapeSql(tid) + "')", null, null);
				for (int i = 0; i < objects.size(); i++) {
					Object[] values = (Object[]) objects.get(i);
					String id = (String) values[0];
					String name = (String) values[1];
					sb.append(jsString(id, '\''));
					sb.append(":");
					sb.append(jsString(name, '\''));
					sb.append(",");
					sbf.append(jsString(id, '\''));
					sbf.append(",");
				}
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append("}");
			sbf.deleteCharAt(sbf.length() - 1);
			sbf.append("]");

			FormStore formStore = (FormStore) MFormContext
					.getService("matrixFormStore");
			Map map1 = new HashMap();
			// Everything after this point uses the stored record; the view copy receives only the
			// fields set below.
			Utilization ut = utilizationService.getUtiliById(uuid);
			Utilization nut = new Utilization();
			nut.setAddPower(ut.getAddPower());
			nut.setEditPower(ut.getEditPower());
			// The add form's scopes come from its highest m_version row, found by the stored add
			// form id.
			String fid = (String) dataService
					.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getAdd())
									+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getAdd()) + "' ) ", null, null);
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(fid);
			Integer storeType = formInfoService.getStoreTypeByUuid(fid);
			StringBuffer addAuthJson = new StringBuffer();
			StringBuffer addAuthVm = new StringBuffer();
			addAuthJson.append("{");
			addAuthVm.append("[");
			List<FormSecurityScope> list = formSecScopeService
					.getSecScopeListByFid(secFileInfo, storeType);
			addAuthJson.append("''");
			addAuthJson.append(":");
			addAuthJson.append("''");
			addAuthJson.append(",");
			addAuthVm.append("''");
			addAuthVm.append(",");
			for (int i = 0; i < list.size(); i++) {
				FormSecurityScope formSecurityScope = list
						.get(i);
				String pid = formSecurityScope.getUuid();
				String power = formSecurityScope.getName();
				addAuthJson.append(jsString(pid, '\''));
				addAuthJson.append(":");
				addAuthJson.append(jsString(power, '\''));
				addAuthJson.append(",");
				addAuthVm.append(jsString(pid, '\''));
				// Ids in the array are separated by commas with none after the last, while the
				// object keeps a comma after every pair.
				if (i != list.size() - 1) {
					addAuthVm.append(",");
				}

			}
			addAuthJson.append("}");
			addAuthVm.append("]");
			// The same steps run again for the stored edit form, into separate buffers.
			String fid2 = (String) dataService
					.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getEdit())
									+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getEdit()) + "' ) ", null, null);
			SecFileInfo secFileInfo2 = new SecFileInfo();
			secFileInfo2.setFormId(fid2);
			Integer storeType2 = formInfoService.getStoreTypeByUuid(fid2);
			StringBuffer editAuthJson = new StringBuffer();
			StringBuffer editAuthVm = new StringBuffer();
			editAuthJson.append("{");
			editAuthVm.append("[");
			List<FormSecurityScope> list2 = formSecScopeService
					.getSecScopeListByFid(secFileInfo2, storeType2);
			editAuthJson.append("''");
			editAuthJson.append(":");
			editAuthJson.append("''");
			editAuthJson.append(",");
			editAuthVm.append("''");
			editAuthVm.append(",");
			for (int i = 0; i < list2.size(); i++) {
				FormSecurityScope formSecurityScope2 = list2
						.get(i);
				String pid2 = formSecurityScope2.getUuid();
				String power2 = formSecurityScope2.getName();
				editAuthJson.append(jsString(pid2, '\''));
				editAuthJson.append(":");
				editAuthJson.append(jsString(power2, '\''));
				editAuthJson.append(",");
				editAuthVm.append(jsString(pid2, '\''));
				if (i != list2.size() - 1) {
					editAuthVm.append(",");
				}
			}
			editAuthJson.append("}");
			editAuthVm.append("]");

			FormContentHelper helper = new FormContentHelper();
			// The model comes from the record's stored formId, unlike add and update, which use
			// the bound field.
			String toFid = getLatestFTIDByFDID(ut.getFormId());
			FormModel model = null;
			if (toFid != null && toFid.trim().length() > 0) {
				try {
					model = helper.parseDocument(formStore
							.getFormModelByFTID(toFid), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Map<String, List> datasources = CommonHelper
					.getFormDataSource(model);
			// Type 1 option rows rebuild the desktop array. Its text becomes displayItemsVal of
			// the view copy, so the page sees the option rows rather than the record's own Val
			// field.
			List<UtiliOptions> computerLists = utilizationService
					.getOptionById(uuid, 1);
			StringBuffer str = new StringBuffer();
			str.append("[");
			for (int i = 0; i < computerLists.size(); i++) {
				UtiliOptions op = computerLists.get(i);
				// The last row closes with "}" and the others with "},". Empty optional values
				// become empty strings, while name, formId, enType and edType are appended as they
				// are, so a null shows as the text null.
				if (i == computerLists.size() - 1) {
					str.append("{'name':'");
					str.append(op.getName());
					str.append("','formId':'");
					str.append(op.getFormId());
					str.append("','enType':'");
					str.append(op.getEnType());
					str.append("','edType':'");
					str.append(op.getEdType());
					str.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str.append(op.getStyle());
					}
					str.append("','options':'");
					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str.append(op.getOptions());
					}
					str.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str.append(op.getWidth());
					}

					str.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str.append(op.getCodeId());
					}
					str.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str.append(op.getDataType());
					}
					str.append("'}");
				} else {
					str.append("{'name':'");
					str.append(op.getName());
					str.append("','formId':'");
					str.append(op.getFormId());
					str.append("','enType':'");
					str.append(op.getEnType());
					str.append("','edType':'");
					str.append(op.getEdType());
					str.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str.append(op.getStyle());
					}
					str.append("','options':'");

					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str.append(op.getOptions());
					}
					str.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str.append(op.getWidth());
					}
					str.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str.append(op.getCodeId());
					}
					str.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str.append(op.getDataType());
					}
					str.append("'},");
				}

			}
			str.append("]");

			// Type 2 rows give the mobile array, built the same way.
			List<UtiliOptions> mobileLists = utilizationService.getOptionById(
					uuid, 2);
			StringBuffer str2 = new StringBuffer();
			str2.append("[");
			for (int i = 0; i < mobileLists.size(); i++) {
				UtiliOptions op = mobileLists.get(i);
				if (i == mobileLists.size() - 1) {
					str2.append("{'name':'");
					str2.append(op.getName());
					str2.append("','formId':'");
					str2.append(op.getFormId());
					str2.append("','enType':'");
					str2.append(op.getEnType());
					str2.append("','edType':'");
					str2.append(op.getEdType());
					str2.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str2.append(op.getStyle());
					}
					str2.append("','options':'");

					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str2.append(op.getOptions());
					}
					str2.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str2.append(op.getWidth());
					}
					str2.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str2.append(op.getCodeId());
					}
					str2.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str2.append(op.getDataType());
					}
					str2.append("'}");
				} else {
					str2.append("{'name':'");
					str2.append(op.getName());
					str2.append("','formId':'");
					str2.append(op.getFormId());
					str2.append("','enType':'");
					str2.append(op.getEnType());
					str2.append("','edType':'");
					str2.append(op.getEdType());
					str2.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str2.append(op.getStyle());
					}
					str2.append("','options':'");

					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str2.append(op.getOptions());
					}
					str2.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str2.append(op.getWidth());
					}
					str2.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str2.append(op.getCodeId());

					}
					str2.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str2.append(op.getDataType());
					}
					str2.append("'},");
				}

			}
			str2.append("]");

			nut.setName(ut.getName());
			nut.setAdd(ut.getAdd());
			nut.setAddForm(ut.getAddForm());
			nut.setAuthId(ut.getAuthId());

			StringBuffer authNames = new StringBuffer();

			// authId holds "id:type" pairs separated by ';' (1 user, 2 department, 3 role)
			if (ut.getAuthId() != null && ut.getAuthId().trim().length() > 0) {
				// Each segment is split at its first ':' into id and type, so each segment needs a
				// ':'. For example, u01:1;d02:2 looks up a user name and a department name and
				// joins them as name1、name2. Unknown types and empty lookups are skipped.
				String[] authority = ut.getAuthId().split(";");
				for (int i = 0; i < authority.length; i++) {
					String keyValue = authority[i];
					String value = keyValue.substring(0, keyValue.indexOf(":"));
					String key = keyValue.substring(keyValue.indexOf(":") + 1);
					if (key.equals("1")) {
						String userName = (String) dataService
								.querySqlValue(
										"select user_name from mf_org_user where user_id = '"
												+ escapeSql(value) + "'", null, null);
						if (userName == null || userName.equals("")) {
							continue;
						}
						if (!authNames.toString().equals("")) {
							authNames.append("、");
						}
						authNames.append(userName);
					} else if (key.equals("2")) {
						String deptName = (String) dataService
								.querySqlValue(
										"select dep_name from mf_org_dep where sequence_id = '"
												+ escapeSql(value) + "'", null, null);
						if (deptName == null || deptName.equals("")) {
							continue;
						}
						if (!authNames.toString().equals("")) {
							authNames.append("、");
						}
						authNames.append(deptName);
					} else if (key.equals("3")) {
						String roleName = (String) dataService
								.querySqlValue(
										"select role_name from mf_org_role where role_id = '"
												+ escapeSql(value) + "'", null, null);
						if (roleName == null || roleName.equals("")) {
							continue;
						}
						if (!authNames.toString().equals("")) {
							authNames.append("、");
						}
						authNames.append(roleName);
					}
				}
			}
			nut.setAuthority(authNames.toString());
			nut.setDescription(ut.getDescription());
			nut.setCustomQueryItem(ut.getCustomQueryItem());
			nut.setCustomQueryItemVal(this.customQueryItemVal);
			// The last character of the converted text is dropped, so "Name,Age," becomes
			// "Name,Age". A null or blank result stores null.
			String displayItemsText = QueryModel.convertValue(ut
					.getDisplayItems(), model, datasources);
			if (displayItemsText != null
					&& displayItemsText.trim().length() > 0) {
				nut.setDisplayItems(displayItemsText.substring(0,
						displayItemsText.length() - 1));
			} else {
				nut.setDisplayItems(null);
			}
			nut.setDisplayItemsVal(str.toString());
			String mobileDisplayItemsText = QueryModel.convertValue(ut
					.getMobileDisplayItems(), model, datasources);
			if (mobileDisplayItemsText != null
					&& mobileDisplayItemsText.trim().length() > 0) {
				nut.setMobileDisplayItems(mobileDisplayItemsText.substring(0,
						mobileDisplayItemsText.length() - 1));
			} else {
				nut.setMobileDisplayItems(null);
			}
			nut.setMobileDisplayItemsVal(str2.toString());
			nut.setEdit(ut.getEdit());
			nut.setEditForm(ut.getEditForm());
			nut.setCount(ut.isCount());
			nut.setDel(ut.isDel());
			nut.setAddPower(ut.getAddPower());
			nut.setEditPower(ut.getEditPower());
			nut.setAddTitle(ut.getAddTitle());
			nut.setEditTitle(ut.getEditTitle());
			nut.setImportFunc(ut.isImportFunc());
			nut.setExport(ut.isExport());
			nut.setLock(ut.isLock());
			nut.setLog(ut.isLog());
			nut.setPrint(ut.isPrint());
			nut.setSelect(ut.isSelect());
			nut.setIsAdd(ut.isIsAdd());
			nut.setIsEdit(ut.isIsEdit());
			String sortSetText = QueryModel.convertValue(ut.getSortSet(), model,
					datasources);
			if (sortSetText != null && sortSetText.trim().length() > 0) {
				nut.setSortSet(sortSetText.substring(0,
						sortSetText.length() - 1));
			} else {
				nut.setSortSet(null);
			}

			nut.setFormId(ut.getFormId());
			nut.setSortSetVal(ut.getSortSetVal());
			nut.setSysQueryConditionVal(ut.getSysQueryConditionVal());
			nut.setLastEdit(ut.getLastEdit());
			// The condition text is rebuilt from the stored value form instead of being taken from
			// the stored text.
			nut.setSysQueryCondition(QueryModel.convertValueToText(ut
					.getSysQueryConditionVal(), model, datasources));

			nut.setSysSeniorConditionVal(ut
					.getSysSeniorConditionVal());
			String sysSeniorConditionText = QueryModel.convertValue(ut
					.getSysSeniorConditionVal(), model, datasources);

			// Advanced condition text ending in "}" is kept whole. Otherwise its last character is
			// dropped like the other lists, and a blank result becomes an empty string rather than
			// null.
			if (sysSeniorConditionText != null
					&& sysSeniorConditionText.trim().length() > 0) {
				if (sysSeniorConditionText.endsWith("}")) {
					nut.setSysSeniorCondition(sysSeniorConditionText);
				} else {
					nut.setSysSeniorCondition(sysSeniorConditionText.substring(
							0, sysSeniorConditionText.length() - 1));
				}
			} else {
				nut.setSysSeniorCondition("");
			}

			// formvalue and formvm carry the form choices. The authorization attributes carry the
			// add scopes, and those ending in "two" carry the edit scopes, each as object and
			// array.
			this.request.setAttribute("utilization", nut);
			this.request.setAttribute("formvalue", sb);
			this.request.setAttribute("formvm", sbf);
			this.request.setAttribute("authorizationvalue", addAuthJson);
			this.request.setAttribute("authorizationvm", addAuthVm);
			this.request.setAttribute("authorizationvaluetwo", editAuthJson);
			this.request.setAttribute("authorizationvmtwo", editAuthVm);
			return "getList";
		}
		return "getList";

	}

	
	/**
	 * Writes every record of the catalog as a double-quoted JSON array of uuid, name, catalogId
	 * and cOrder, with cOrder quoted as a string. A null or empty list gives [].
	 */
	public String getUtilizationList() {
		String catalogId = this.request.getParameter("catalogId");
		List<Utilization> lists = this.utilizationService
				.getAllList(catalogId);
		StringBuffer str = new StringBuffer();
		str.append("[");
		if (lists != null && lists.size() > 0) {
			for (Utilization ut : lists) {
				if (ut.equals(lists.get(lists.size() - 1))) {
					str.append("{\"uuid\":\"" + ut.getUuid());
					str.append("\",");
					str.append("\"name\":\"" + ut.getName());
					str.append("\",");
					str.append("\"catalogId\":\"" + ut.getCatalogId());
					str.append("\",");
					str.append("\"cOrder\":\"" + ut.getcOrder());
					str.append("\"}");
				} else {
					str.append("{\"uuid\":\"" + ut.getUuid());
					str.append("\",");
					str.append("\"name\":\"" + ut.getName());
					str.append("\",");
					str.append("\"catalogId\":\"" + ut.getCatalogId());
					str.append("\",");
					str.append("\"cOrder\":\"" + ut.getcOrder());
					str.append("\"},");
				}
			}
		}
		str.append("]");
		PrintWriter out = null;
		try {
			out = this.response.getWriter();

			out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	   /**
	    * Writes formjson, which maps the form and the template's related forms to names, and
	    * authjson, the form's scopes as an id-to-name object starting with an empty key. Without
	    * scopes, authjson is {}.
	    */
	   public void initOption() {
	        String formId = request.getParameter("formId");

	        String tid = request.getParameter("catalogId");

	        DataService dataService = (DataService) MFormContext.getService("DataService");
	        List nameList = dataService.querySqlList("select M_NAME from mf_tmpl_form where M_ID='" + escapeSql(formId) + "'", null, null);
	        String mname = (String) nameList.get(0);

	        List objects = dataService.querySqlList("select m_id,m_name from mf_tmpl_form where M_UUID in (select C_FORM_UUID from mo_form_relation where C_TEMPLATE_ID='" + escapeSql(tid) + "')", null, null);
	        StringBuffer sb = new StringBuffer();
	        sb.append("{");
	        sb.append(jsString(formId, '"'));
	        sb.append(":");
	        sb.append(jsString(mname, '"'));
	        sb.append(",");
	        for (int i = 0; i < objects.size(); i++) {
	            Object[] values = (Object[]) objects.get(i);
	            String id = (String) values[0];
	            String name = (String) values[1];
	            sb.append(jsString(id, '"'));
	            sb.append(":");
	            sb.append(jsString(name, '"'));
	            sb.append(",");
	        }
	        sb.deleteCharAt(sb.length() - 1);
	        sb.append("}");

	        // max(M_UUID) picks the uuid whose scopes are listed, as in addBefore.
	        String formuuid = (String) dataService.querySqlValue("select max(M_UUID) from mf_tmpl_form where M_ID='" + escapeSql(formId) + "'", null, null);
	        SecFileInfo secFileInfo =new SecFileInfo();
		    secFileInfo.setFormId(formuuid);
		    Integer storeType = formInfoService.getStoreTypeByUuid(formuuid);
		    List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
	          
		    if(list!=null&&list.size()>0){
			    Map map = new  HashMap();
		
		        map.put("", "");
		        
		        for(int i =0;i<list.size();i++){
		        	 
		         FormSecurityScope formSecurityScope =list.get(i);	           
		        String pid =formSecurityScope.getUuid();
		        String power =formSecurityScope.getName();
	     
		        map.put(pid, power);
		    
		        }
		    	
		        JSONArray jsonMap = JSONArray.fromObject(map);
		        String mapvalue = jsonMap.toString();
		      
		        String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1, mapvalue.indexOf("]"));
		     
			    StringBuffer result = new StringBuffer();
			    result.append("{\"formjson\":");
			    result.append(sb);
			    result.append(",");
			    result.append("\"authjson\":");
			    result.append(jsonMaplist);
			    result.append("}");
			    PrintWriter out=null; 
			    	   try {
			    		   out=	this.response.getWriter();
				    		
			    		   out.write(result.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
		    }else{
			    StringBuffer result = new StringBuffer();
			    result.append("{\"formjson\":");
			    result.append(sb);
			    result.append(",");
			    result.append("\"authjson\":");
			    result.append("{");
			    result.append("}}");
			    PrintWriter out=null; 
			    	   try {
			    		   out=	this.response.getWriter();
				    		
			    		   out.write(result.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
		    }
	    	
	    
	    	   
	    
	    }
	   
	   
	   
	   /**
	    * Writes authjson with the scopes of the newest version of the form in formId, including
	    * the empty choice. Nothing is written when the form has no scopes.
	    */
	   public void getAuthByFormId() {
	        String formId = request.getParameter("formId");

	        DataService dataService = (DataService) MFormContext.getService("DataService");
	        String formuuid = (String) dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + escapeSql(formId) + "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '" + escapeSql(formId) + "' ) ", null, null);
	        SecFileInfo secFileInfo =new SecFileInfo();
		    secFileInfo.setFormId(formuuid);
		    Integer storeType = formInfoService.getStoreTypeByUuid(formuuid);
		    List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
	          
		    if(list!=null&&list.size()>0){
			    Map map = new  HashMap();
		        map.put("", "");
		        
		        for(int i =0;i<list.size();i++){
		        	 
		         FormSecurityScope formSecurityScope =list.get(i);	           
		        String pid =formSecurityScope.getUuid();
		        String power =formSecurityScope.getName();
	     
		        map.put(pid, power);
		        }
		        JSONArray jsonMap = JSONArray.fromObject(map);
		        String mapvalue = jsonMap.toString();
		        String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1, mapvalue.indexOf("]"));
		        JSONObject jsonObject = new JSONObject();
		        jsonObject.put("authjson", jsonMaplist);
			       	
			    PrintWriter out=null; 
			    	   try {
			    		   out=	this.response.getWriter();
				    		
			    		   out.write(jsonObject.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
		    }
	    	
	    
	    	   
	    
	    }
	   
	   
	   
	   
	   
	   
	   
	   

	
	/**
	 * Same preparation as getListById, but with double-quoted text, no array forms of the choices,
	 * and isEnable copied. Its attributes are utilization, formvalue, addAuthjson and
	 * editAuthjson, and it returns "utilizationSet".
	 */
	public String getUtilizationById() {
		String formId = request.getParameter("formId");
		String tid = request.getParameter("catalogId");
		String uuid = request.getParameter("uuid");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		List nameList = dataService
				.querySqlList(
						"select M_NAME from mf_tmpl_form where M_ID='"
								+ escapeSql(formId) + "'", null, null);
		String mname = (String) nameList.get(0);
		if (mname != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append(jsString(formId, '"'));
			sb.append(":");
			sb.append(jsString(mname, '"'));
			sb.append(",");
			if (tid != null) {
				List objects = dataService
						.querySqlList(
								"select m_id,m_name from mf_tmpl_form where M_UUID in (select C_FORM_UUID from mo_form_relation where C_TEMPLATE_ID='"
										+ escapeSql(tid) + "')", null, null);
				for (int i = 0; i < objects.size(); i++) {
					Object[] values = (Object[]) objects.get(i);
					String id = (String) values[0];
					String name = (String) values[1];
					sb.append(jsString(id, '"'));
					sb.append(":");
					sb.append(jsString(name, '"'));
					sb.append(",");
				}
			}
			// The form's own entry guarantees a trailing comma for deleteCharAt to remove.
			sb.deleteCharAt(sb.length() - 1);
			sb.append("}");

			FormStore formStore = (FormStore) MFormContext
					.getService("matrixFormStore");
			Map map = new HashMap();
			Utilization ut = utilizationService.getUtiliById(uuid);
			Utilization nut = new Utilization();
			nut.setAddPower(ut.getAddPower());
			nut.setEditPower(ut.getEditPower());
			String fid = (String) dataService
					.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getAdd())
									+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getAdd()) + "' ) ", null, null);
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(fid);
			Integer storeType = formInfoService.getStoreTypeByUuid(fid);
			StringBuffer addAuthJson =new StringBuffer();
			addAuthJson.append("{");
			List<FormSecurityScope> list = formSecScopeService
					.getSecScopeListByFid(secFileInfo, storeType);
			// The empty pair is written first, so the trailing comma removed by deleteCharAt
			// exists even when the form has no scopes. An empty scope list gives {"":""}.
			addAuthJson.append("\"\"");
			addAuthJson.append(":");
			addAuthJson.append("\"\"");
			addAuthJson.append(",");
			for (int i = 0; i < list.size(); i++) {
				FormSecurityScope formSecurityScope = list
						.get(i);
				String pid = formSecurityScope.getUuid();
				String power = formSecurityScope.getName();
				addAuthJson.append(jsString(pid, '"'));
				addAuthJson.append(":");
				addAuthJson.append(jsString(power, '"'));
				addAuthJson.append(",");
			}
			addAuthJson.deleteCharAt(addAuthJson.length() - 1);
			addAuthJson.append("}");
			
			
			String fid2 = (String) dataService
					.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getEdit())
									+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"
									+ escapeSql(ut.getEdit()) + "' ) ", null, null);
			SecFileInfo secFileInfo2 = new SecFileInfo();
			secFileInfo2.setFormId(fid2);
			Integer storeType2 = formInfoService.getStoreTypeByUuid(fid2);
			StringBuffer editAuthJson =new StringBuffer();
			editAuthJson.append("{");
			List<FormSecurityScope> list2 = formSecScopeService
					.getSecScopeListByFid(secFileInfo2, storeType2);
			editAuthJson.append("\"\"");
			editAuthJson.append(":");
			editAuthJson.append("\"\"");
			editAuthJson.append(",");
			for (int i = 0; i < list2.size(); i++) {
				FormSecurityScope formSecurityScope2 = list2
						.get(i);
				String pid2 = formSecurityScope2.getUuid();
				String power2 = formSecurityScope2.getName();
				editAuthJson.append(jsString(pid2, '"'));
				editAuthJson.append(":");
				editAuthJson.append(jsString(power2, '"'));
				editAuthJson.append(",");
				
			}
			editAuthJson.deleteCharAt(editAuthJson.length() - 1);
			editAuthJson.append("}");

			FormContentHelper helper = new FormContentHelper();
			// As in getListById, the model comes from the record's stored formId.
			String toFid = getLatestFTIDByFDID(ut.getFormId());
			FormModel model = null;
			if (toFid != null && toFid.trim().length() > 0) {
				try {
					model = helper.parseDocument(formStore
							.getFormModelByFTID(toFid), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Map<String, List> datasources = CommonHelper
					.getFormDataSource(model);
			List<UtiliOptions> computerLists = utilizationService
					.getOptionById(uuid, 1);
			StringBuffer str = new StringBuffer();
			str.append("[");
			for (int i = 0; i < computerLists.size(); i++) {
				UtiliOptions op = computerLists.get(i);
				if (i == computerLists.size() - 1) {
					str.append("{'name':'");
					str.append(op.getName());
					str.append("','formId':'");
					str.append(op.getFormId());
					str.append("','enType':'");
					str.append(op.getEnType());
					str.append("','edType':'");
					str.append(op.getEdType());
					str.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str.append(op.getStyle());
					}
					str.append("','options':'");
					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str.append(op.getOptions());
					}
					str.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str.append(op.getWidth());
					}

					str.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str.append(op.getCodeId());
					}
					str.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str.append(op.getDataType());
					}
					str.append("'}");
				} else {
					str.append("{'name':'");
					str.append(op.getName());
					str.append("','formId':'");
					str.append(op.getFormId());
					str.append("','enType':'");
					str.append(op.getEnType());
					str.append("','edType':'");
					str.append(op.getEdType());
					str.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str.append(op.getStyle());
					}
					str.append("','options':'");

					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str.append(op.getOptions());
					}
					str.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str.append(op.getWidth());
					}
					str.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str.append(op.getCodeId());
					}
					str.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str.append(op.getDataType());
					}
					str.append("'},");
				}

			}
			str.append("]");

			List<UtiliOptions> mobileLists = utilizationService.getOptionById(
					uuid, 2);
			StringBuffer str2 = new StringBuffer();
			str2.append("[");
			for (int i = 0; i < mobileLists.size(); i++) {
				UtiliOptions op = mobileLists.get(i);
				if (i == mobileLists.size() - 1) {
					str2.append("{'name':'");
					str2.append(op.getName());
					str2.append("','formId':'");
					str2.append(op.getFormId());
					str2.append("','enType':'");
					str2.append(op.getEnType());
					str2.append("','edType':'");
					str2.append(op.getEdType());
					str2.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str2.append(op.getStyle());
					}
					str2.append("','options':'");

					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str2.append(op.getOptions());
					}
					str2.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str2.append(op.getWidth());
					}
					str2.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str2.append(op.getCodeId());
					}
					str2.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str2.append(op.getDataType());
					}
					str2.append("'}");
				} else {
					str2.append("{'name':'");
					str2.append(op.getName());
					str2.append("','formId':'");
					str2.append(op.getFormId());
					str2.append("','enType':'");
					str2.append(op.getEnType());
					str2.append("','edType':'");
					str2.append(op.getEdType());
					str2.append("','style':'");
					if (op.getStyle() != null && !op.getStyle().isEmpty()) {
						str2.append(op.getStyle());
					}
					str2.append("','options':'");

					if (op.getOptions() != null && !op.getOptions().isEmpty()) {
						str2.append(op.getOptions());
					}
					str2.append("','width':'");
					if (op.getWidth() != null && !op.getWidth().isEmpty()) {
						str2.append(op.getWidth());
					}
					str2.append("','codeId':'");
					if (op.getCodeId() != null && !op.getCodeId().isEmpty()) {
						str2.append(op.getCodeId());

					}
					str2.append("','dataType':'");

					if (op.getDataType() != null && !op.getDataType().isEmpty()) {
						str2.append(op.getDataType());
					}
					str2.append("'},");
				}

			}
			str2.append("]");

			nut.setName(ut.getName());
			nut.setAdd(ut.getAdd());
			nut.setAddForm(ut.getAddForm());
			nut.setAuthId(ut.getAuthId());

			StringBuffer authNames = new StringBuffer();

			// authId holds "id:type" pairs separated by ';' (1 user, 2 department, 3 role)
			if (ut.getAuthId() != null && ut.getAuthId().trim().length() > 0) {
				String[] authority = ut.getAuthId().split(";");
				for (int i = 0; i < authority.length; i++) {
					String keyValue = authority[i];
					String value = keyValue.substring(0, keyValue.indexOf(":"));
					String key = keyValue.substring(keyValue.indexOf(":") + 1);
					if (key.equals("1")) {
						String userName = (String) dataService
								.querySqlValue(
										"select user_name from mf_org_user where user_id = '"
												+ escapeSql(value) + "'", null, null);
						if (userName == null || userName.equals("")) {
							continue;
						}
						if (!authNames.toString().equals("")) {
							authNames.append("、");
						}
						authNames.append(userName);
					} else if (key.equals("2")) {
						String deptName = (String) dataService
								.querySqlValue(
										"select dep_name from mf_org_dep where sequence_id = '"
												+ escapeSql(value) + "'", null, null);
						if (deptName == null || deptName.equals("")) {
							continue;
						}
						if (!authNames.toString().equals("")) {
							authNames.append("、");
						}
						authNames.append(deptName);
					} else if (key.equals("3")) {
						String roleName = (String) dataService
								.querySqlValue(
										"select role_name from mf_org_role where role_id = '"
												+ escapeSql(value) + "'", null, null);
						if (roleName == null || roleName.equals("")) {
							continue;
						}
						if (!authNames.toString().equals("")) {
							authNames.append("、");
						}
						authNames.append(roleName);
					}
				}
			}
			nut.setAuthority(authNames.toString());
			nut.setDescription(ut.getDescription());
			nut.setCustomQueryItem(ut.getCustomQueryItem());
			nut.setCustomQueryItemVal(this.customQueryItemVal);
			String displayItemsText = QueryModel.convertValue(ut
					.getDisplayItems(), model, datasources);
			if (displayItemsText != null
					&& displayItemsText.trim().length() > 0) {
				nut.setDisplayItems(displayItemsText.substring(0,
						displayItemsText.length() - 1));
			} else {
				nut.setDisplayItems(null);
			}
			nut.setDisplayItemsVal(str.toString());
			String mobileDisplayItemsText = QueryModel.convertValue(ut
					.getMobileDisplayItems(), model, datasources);
			if (mobileDisplayItemsText != null
					&& mobileDisplayItemsText.trim().length() > 0) {
				nut.setMobileDisplayItems(mobileDisplayItemsText.substring(0,
						mobileDisplayItemsText.length() - 1));
			} else {
				nut.setMobileDisplayItems(null);
			}
			nut.setMobileDisplayItemsVal(str2.toString());
			nut.setEdit(ut.getEdit());
			nut.setEditForm(ut.getEditForm());
			nut.setCount(ut.isCount());
			nut.setDel(ut.isDel());
			nut.setAddPower(ut.getAddPower());
			nut.setEditPower(ut.getEditPower());
			nut.setAddTitle(ut.getAddTitle());
			nut.setEditTitle(ut.getEditTitle());
			nut.setImportFunc(ut.isImportFunc());
			nut.setExport(ut.isExport());
			nut.setLock(ut.isLock());
			nut.setLog(ut.isLog());
			nut.setPrint(ut.isPrint());
			nut.setSelect(ut.isSelect());
			nut.setIsAdd(ut.isIsAdd());
			nut.setIsEdit(ut.isIsEdit());
			String sortSetText = QueryModel.convertValue(ut.getSortSet(), model,
					datasources);
			if (sortSetText != null && sortSetText.trim().length() > 0) {
				nut.setSortSet(sortSetText.substring(0,
						sortSetText.length() - 1));
			} else {
				nut.setSortSet(null);
			}

			nut.setFormId(ut.getFormId());
			nut.setSortSetVal(ut.getSortSetVal());
			nut.setSysQueryConditionVal(ut.getSysQueryConditionVal());
			nut.setLastEdit(ut.getLastEdit());
			nut.setSysQueryCondition(QueryModel.convertValueToText(ut
					.getSysQueryConditionVal(), model, datasources));

			nut.setSysSeniorConditionVal(ut
					.getSysSeniorConditionVal());
			String sysSeniorConditionText = QueryModel.convertValue(ut
					.getSysSeniorConditionVal(), model, datasources);

			if (sysSeniorConditionText != null
					&& sysSeniorConditionText.trim().length() > 0) {
				if (sysSeniorConditionText.endsWith("}")) {
					nut.setSysSeniorCondition(sysSeniorConditionText);
				} else {
					nut.setSysSeniorCondition(sysSeniorConditionText.substring(
							0, sysSeniorConditionText.length() - 1));
				}
			} else {
				nut.setSysSeniorCondition("");
			}
			// isEnable is carried only by this page preparation, not by getListById.
			nut.setIsEnable(ut.getIsEnable());

		

			this.request.setAttribute("utilization", nut);
			this.request.setAttribute("formvalue", sb);
			this.request.setAttribute("addAuthjson", addAuthJson);
			this.request.setAttribute("editAuthjson", editAuthJson);
			return "utilizationSet";
		}
		return "utilizationSet";

	}

	
	/**
	 * Same behaviour as moveUp: the previous record and this one go to the service in list order.
	 */
	public String moveUpUtilization() {
		String preuuid = request.getParameter("beforeSelected");
		String uuid = request.getParameter("uuid");
		String catalogId = this.request.getParameter("catalogId");
		String data = "{'result':true}";
		try {
			this.utilizationService.moveUp(preuuid, uuid, catalogId);
			PrintWriter out = this.response.getWriter();
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Same behaviour as moveDown: this record and the next one go to the service in list order.
	 */
	public String moveDownUtilization() {
		String nextuuid = request.getParameter("nextSelected");
		String uuid = request.getParameter("uuid");
		String catalogId = this.request.getParameter("catalogId");

		String data = "{'result':true}";
		try {
			this.utilizationService.moveDown(uuid, nextuuid, catalogId);
			PrintWriter out = this.response.getWriter();
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Takes the uuid directly as a parameter rather than inside JSON. A blank or missing uuid
	 * writes nothing.
	 */
	public String deleteUtilization() {
		String uuid = this.request.getParameter("uuid");
		if (uuid != null && uuid.trim().length() > 0) {
			this.utilizationService.delete(uuid);
			try {
				this.response.getWriter().write("{'result':true}");
				this.response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * Same copy as copyData, and it also carries the advanced condition, with its text rebuilt by
	 * convertValue and its value copied, plus the isEnable setting.
	 */
	public String copyUtilization() {
		String data = this.request.getParameter("data");
		String toFid = getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore
						.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		if (data != null && data.length() > 0) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String id = jsonObj.getString("uuid");
			catalogId = jsonObj.getString("catalogId");

			Utilization cut = new Utilization();
			Utilization ut = this.utilizationService.getUtiliById(id);
			cut.setName(ut.getName() + "(复制)");
			cut.setAdd(ut.getAdd());
			cut.setAuthority(ut.getAuthority());
			cut.setAuthId(ut.getAuthId());
			cut.setCount(ut.isCount());
			cut.setCustomQueryItem(ut.getCustomQueryItem());
			cut.setCustomQueryItemVal(ut.getCustomQueryItemVal());
			cut.setEdit(ut.getEdit());
			cut.setDel(ut.isDel());
			cut.setExport(ut.isExport());
			cut.setLock(ut.isLock());
			cut.setLog(ut.isLog());
			cut.setPrint(ut.isPrint());
			cut.setSelect(ut.isSelect());
			cut.setFormId(ut.getFormId());
			cut.setSortSetVal(ut.getSortSetVal());
			cut.setSysQueryConditionVal(ut.getSysQueryConditionVal());
			cut.setCatalogId(ut.getCatalogId());
			cut.setDescription(ut.getDescription());
			cut.setIsAdd(ut.isIsAdd());
			cut.setIsEdit(ut.isIsEdit());
			cut.setAddPower(ut.getAddPower());
			cut.setEditPower(ut.getEditPower());
			cut.setAddTitle(ut.getAddTitle());
			cut.setEditTitle(ut.getEditTitle());
			cut.setImportFunc(ut.getImportFunc());
			cut.setExport(ut.isExport());

			cut.setSortSet(QueryModel.convertText(ut.getSortSet(), model,
					datasources));
			cut.setDisplayItems(QueryModel.convertText(ut.getDisplayItems(),
					model, datasources));
			cut.setDisplayItemsVal(ut.getDisplayItemsVal());
			cut.setMobileDisplayItems(QueryModel.convertText(ut
					.getMobileDisplayItems(), model, datasources));
			cut.setMobileDisplayItemsVal(ut.getMobileDisplayItemsVal());
			cut.setSysQueryCondition(QueryModel.convertValueToText(ut
					.getSysQueryConditionVal(), model, datasources));

			// The advanced condition text is regenerated from the stored value form, while the
			// value form itself is copied as is.
			cut.setSysSeniorCondition(QueryModel.convertValue(ut
					.getSysSeniorConditionVal(), model, datasources));
			cut.setSysSeniorConditionVal(ut.getSysSeniorConditionVal());

			cut.setIsEnable(ut.getIsEnable());

			String uuid = this.utilizationService.getUUID();
			cut.setUuid(uuid);
			cut.setLastEdit(new Timestamp((new Date()).getTime()));
			Integer maxIndex = this.utilizationService.getIndex(catalogId);
			if (maxIndex != null && !"".equals(maxIndex)) {
				cut.setcOrder(maxIndex.intValue() + 1);
			} else {
				cut.setcOrder(1);
			}
			this.utilizationService.addCode(cut);

			this.utilizationService.copyOption(id, uuid);
			try {
				this.response.getWriter().write(
						"{'result':true,'uuid':'" + cut.getUuid()
								+ "'}");
				this.response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	
	/**
	 * JSON variant of addUtilization. A name that validateName refuses for the bound catalog gets
	 * {'result':false}. Scope choices come from addPower and editPower, isEnable is parsed, and
	 * {'result':true} is written instead of returning a view.
	 */
	public String h5AddUtilization() {
		boolean flag = this.utilizationService.validateName(catalogId, name);
		if (!flag) {
			PrintWriter out = null;
			try {
				out = this.response.getWriter();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.write("{'result':false}");
			return null;
		}
		String toFid = getLatestFTIDByFDID(formId);
		FormModel model = null;

		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore
						.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		String lock = MFormContext.getParameter("lock");
		String count = MFormContext.getParameter("count");
		String add = MFormContext.getParameter("addForm");
		String edit = MFormContext.getParameter("editForm");
		String addPower = MFormContext.getParameter("addPower");
		String editPower = MFormContext.getParameter("editPower");
		String addTitle = MFormContext.getParameter("addTitle");
		String editTitle = MFormContext.getParameter("editTitle");
		String leading = MFormContext.getParameter("leading");
		String del = MFormContext.getParameter("del");
		String derive = MFormContext.getParameter("derive");
		String log = MFormContext.getParameter("log");
		String print = MFormContext.getParameter("print");
		String isAdd = MFormContext.getParameter("isAdd");
		String isEdit = MFormContext.getParameter("isEdit");
		String select = MFormContext.getParameter("select");

		Utilization ut = new Utilization();
		ut.setUuid(this.uuid);

		if (this.displayItemsVal != null
				&& this.displayItemsVal.trim().length() > 0) {
			saveOption(this.displayItemsVal, this.uuid, 1);
		}
		if (this.mobileDisplayItemsVal != null
				&& this.mobileDisplayItemsVal.trim().length() > 0) {
			saveOption(this.mobileDisplayItemsVal, this.uuid, 2);
		}
		ut.setName(this.name);
		ut.setAdd(add);
		if (this.authority.equals("")) {
			this.authority = "组织机构";
		}
		if (this.authId.equals("")) {
			this.authId = CommonUtil.getOrgRootAuthId();
		}
		ut.setAuthority(this.authority);
		ut.setAuthId(this.authId);
		ut.setCustomQueryItem((this.customQueryItem));
		ut.setCustomQueryItemVal((this.customQueryItemVal));
		if (this.displayItems != null && this.displayItems.trim().length() > 0) {
			ut.setDisplayItems(QueryModel
					.convertText(this.displayItems + ",", model, datasources));
		}
		ut.setDisplayItemsVal(this.displayItemsVal);
		if (this.mobileDisplayItems != null
				&& this.mobileDisplayItems.trim().length() > 0) {
			ut.setMobileDisplayItems(QueryModel.convertText(
					this.mobileDisplayItems + ",", model, datasources));
		}
		ut.setMobileDisplayItemsVal(this.mobileDisplayItemsVal);
		ut.setDescription(this.desc);
		ut.setEdit(edit);
		ut.setAddPower(addPower);
		ut.setEditPower(editPower);
		ut.setAddTitle(addTitle);
		ut.setEditTitle(editTitle);
		if ("1".equals(count)) {
			ut.setCount(true);
		} else {
			ut.setCount(false);
		}
		if ("1".equals(del)) {
			ut.setDel(true);
		} else {
			ut.setDel(false);
		}
		if ("1".equals(leading)) {
			ut.setImportFunc(true);
		} else {
			ut.setImportFunc(false);
		}
		if ("1".equals(derive)) {
			ut.setExport(true);
		} else {
			ut.setExport(false);
		}
		if ("1".equals(lock)) {
			ut.setLock(true);
		} else {
			ut.setLock(false);
		}
		if ("1".equals(log)) {
			ut.setLog(true);
		} else {
			ut.setLog(false);
		}
		if ("1".equals(print)) {
			ut.setPrint(true);
		} else {
			ut.setPrint(false);
		}
		if ("1".equals(select)) {
			ut.setSelect(true);
		} else {
			ut.setSelect(false);
		}
		if ("1".equals(isAdd)) {
			ut.setIsAdd(true);
		} else {
			ut.setIsAdd(false);
		}
		if ("1".equals(isEdit)) {
			ut.setIsEdit(true);
		} else {
			ut.setIsEdit(false);
		}

		// isEnable is parsed as an integer, so "1" gives 1. A blank or missing value gives 0, and
		// non-numeric text throws NumberFormatException.
		String isEnable = MFormContext.getParameter("isEnable");
		if (isEnable != null && isEnable.trim().length() > 0) {
			ut.setIsEnable(Integer.valueOf(isEnable));
		} else {
			ut.setIsEnable(0);
		}
		if (this.sortSet != null && this.sortSet.trim().length() > 0) {
			ut.setSortSet(QueryModel.convertText(this.sortSet + ",", model,
					datasources));
		}
		ut.setFormId(this.formId);
		ut.setSortSetVal(this.sortSetVal);
		ut.setSysQueryCondition(this.sysQueryCondition);
		ut.setSysQueryConditionVal(QueryModel.convertTextToValue(
				this.sysQueryConditionVal, model, datasources));
		
		ut.setSysSeniorCondition(this.sysSeniorCondition);
		if (this.sysSeniorCondition != null
				&& this.sysSeniorCondition.trim().length() > 0) {
			
			this.sysSeniorCondition = subStringMethod(this.sysSeniorCondition);
			ut.setSysSeniorConditionVal(QueryModel.convertText(this.sysSeniorCondition + ",", model,
					datasources));
		} else {
			ut.setSysSeniorConditionVal(null);
		}
		

		ut.setCatalogId(this.catalogId);

		Integer maxIndex = this.utilizationService.getIndex(catalogId);
		if (maxIndex != null && !"".equals(maxIndex)) {
			ut.setcOrder(maxIndex.intValue() + 1);
		} else {
			ut.setcOrder(1);
		}

		ut.setLastEdit(new Timestamp((new Date()).getTime()));
		this.utilizationService.addCode(ut);
		try {
			this.response.getWriter().write("{'result':true}");
			this.response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * JSON variant of updateUtilization. The name is checked only when it differs from oldName,
	 * which must be present: keeping the current name passes, but renaming to a name refused by
	 * validateName returns {'result':false}.
	 */
	public String h5UpdateUtilization() {
		String oldName = this.request.getParameter("oldName");
		if (!oldName.equals(name)) {
			boolean flag = this.utilizationService.validateName(catalogId, name);
			if (!flag) {
				PrintWriter out = null;
				try {
					out = this.response.getWriter();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out.write("{'result':false}");
				return null;
			}
		}
		String toFid = getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = (FormStore) MFormContext
				.getService("matrixFormStore");
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore
						.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		String lock = MFormContext.getParameter("lock");
		String count = MFormContext.getParameter("count");
		String del = MFormContext.getParameter("del");
		String add = MFormContext.getParameter("addForm");
		String edit = MFormContext.getParameter("editForm");
		String addPower = MFormContext.getParameter("addPower");
		String editPower = MFormContext.getParameter("editPower");
		String addTitle = MFormContext.getParameter("addTitle");
		String editTitle = MFormContext.getParameter("editTitle");
		String leading = MFormContext.getParameter("leading");
		String derive = MFormContext.getParameter("derive");
		String log = MFormContext.getParameter("log");
		String print = MFormContext.getParameter("print");
		String isAdd = MFormContext.getParameter("isAdd");
		String isEdit = MFormContext.getParameter("isEdit");
		String select = MFormContext.getParameter("select");

		// The loaded record must exist; the field mapping and order repair that follow match
		// updateUtilization.
		Utilization ut = this.utilizationService.getCodeById(this.uuid);
		if (this.displayItemsVal != null
				&& this.displayItemsVal.trim().length() > 0) {
			saveOption(this.displayItemsVal, this.uuid, 1);
		}
		if (this.mobileDisplayItemsVal != null
				&& this.mobileDisplayItemsVal.trim().length() > 0) {
			saveOption(this.mobileDisplayItemsVal, this.uuid, 2);
		}
		ut.setName(this.name);
		ut.setAdd(add);
		ut.setAuthId(this.authId);
		ut.setAuthority(this.authority);
		ut.setDescription(this.desc);
		ut.setCustomQueryItem(this.customQueryItem);
		ut.setCustomQueryItemVal(this.customQueryItemVal);
		if (this.displayItems != null && this.displayItems.trim().length() > 0) {
			ut.setDisplayItems(QueryModel
					.convertText(this.displayItems + ",", model, datasources));
		}
		ut.setDisplayItemsVal(this.displayItemsVal);
		if (this.mobileDisplayItems != null
				&& this.mobileDisplayItems.trim().length() > 0) {
			ut.setMobileDisplayItems(QueryModel.convertText(
					this.mobileDisplayItems + ",", model, datasources));
		}
		ut.setMobileDisplayItemsVal(this.mobileDisplayItemsVal);
		ut.setEdit(edit);
		ut.setAdd(addForm);
		ut.setEdit(editForm);
		ut.setAddPower(addPower);
		ut.setEditPower((editPower));
		ut.setAddTitle(addTitle);
		ut.setEditTitle(editTitle);
		if ("1".equals(count)) {
			ut.setCount(true);
		} else {
			ut.setCount(false);
		}
		if ("1".equals(del)) {
			ut.setDel(true);
		} else {
			ut.setDel(false);
		}

		if ("1".equals(leading)) {
			ut.setImportFunc(true);
		} else {
			ut.setImportFunc(false);
		}
		if ("1".equals(derive)) {
			ut.setExport(true);
		} else {
			ut.setExport(false);
		}
		if ("1".equals(lock)) {
			ut.setLock(true);
		} else {
			ut.setLock(false);
		}
		if ("1".equals(log)) {
			ut.setLog(true);
		} else {
			ut.setLog(false);
		}
		if ("1".equals(print)) {
			ut.setPrint(true);
		} else {
			ut.setPrint(false);
		}
		if ("1".equals(select)) {
			ut.setSelect(true);
		} else {
			ut.setSelect(false);
		}
		if ("1".equals(isAdd)) {
			ut.setIsAdd(true);
		} else {
			ut.setIsAdd(false);
		}
		if ("1".equals(isEdit)) {
			ut.setIsEdit(true);
		} else {
			ut.setIsEdit(false);
		}
		String isEnable = MFormContext.getParameter("isEnable");
		if (isEnable != null && isEnable.trim().length() > 0) {
			ut.setIsEnable(Integer.valueOf(isEnable));
		} else {
			ut.setIsEnable(0);
		}

		if (this.sortSet != null && this.sortSet.trim().length() > 0) {
			ut.setSortSet(QueryModel.convertText(this.sortSet + ",", model,
					datasources));
		}
		ut.setFormId(this.formId);
		ut.setSortSetVal(this.sortSetVal);
		ut.setSysQueryCondition(this.sysQueryCondition);
		ut.setSysQueryConditionVal(QueryModel.convertTextToValue(
				this.sysQueryConditionVal, model, datasources));
		
		ut.setSysSeniorCondition(this.sysSeniorCondition);
		if (this.sysSeniorCondition != null
				&& this.sysSeniorCondition.trim().length() > 0) {
			
			this.sysSeniorCondition = subStringMethod(this.sysSeniorCondition);
			ut.setSysSeniorConditionVal(QueryModel.convertText(this.sysSeniorCondition + ",", model,
					datasources));
		} else {
			ut.setSysSeniorConditionVal(null);
		}
		
		ut.setLastEdit(new Timestamp((new Date()).getTime()));
		
		Integer corder = ut.getcOrder();
		if (corder == null || "".equals(corder) || corder.intValue() == 0) {
			Integer maxIndex = this.utilizationService.getIndex(ut
					.getCatalogId());
			ut.setcOrder(maxIndex.intValue() + 1);
		}
		utilizationService.updateCode(ut);
		try {
			this.response.getWriter().write("{'result':true}");
			this.response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns the template id (M_FTID) of the highest M_VERSION row for the form id within the
	 * current tenant, or null when no row matches. A null id throws MFFoundationException at once.
	 * An SQL error is logged as fatal and rethrown as MFFoundationException.
	 */
	public String getLatestFTIDByFDID(String fdid) {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		if (log.isDebugEnabled()) {
			log.debug("get form tid for fdid#" + fdid);
		}

		if (fdid == null) {
			throw new MFFoundationException(
					"fdid must not be null when get form tid");
		}

		conn = DBHelper.getConnection();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_FTID FROM " + getSchema()
					+ "MF_TMPL_FORM WHERE ");
			// The tenant and form id are bound twice, for the outer row and for the MAX subquery,
			// as parameters 1 to 4 in that order.
			sql.append(" M_TENANT_ID=? AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM "
					+ getSchema() + "MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )");

			stmt = conn.prepareStatement(sql.toString());

			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, fdid);
			stmt.setString(3, MFormContext.getTenantId());
			stmt.setString(4, fdid);

			rset = stmt.executeQuery();
			String ftid = null;
			// If several rows share the top version, the last one read wins; no rows leave ftid
			// null.
			while (rset.next()) {
				ftid = rset.getString(1);
			}

			return ftid;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException(
					"Unable to get form tid for fdid#" + fdid);
		} finally {

			// The result set and statement are closed here whether the query succeeded or threw.
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Prefix for table names: a configured schema such as FORMS gives "FORMS.", so the query reads
	 * FORMS.MF_TMPL_FORM. A null or blank schema gives an empty prefix.
	 */
	protected String getSchema() {
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		if (schema != null && schema.trim().length() > 0) {
			return schema + ".";
		}

		return "";
	}
	   
    /**
     * Returns the input without its trailing comma, so "a,b," gives "a,b"; input without one is
     * returned unchanged. Callers pass non-blank text, because null input would throw on endsWith.
     */
    public String subStringMethod(String userInputConditionVal){
        
		if (userInputConditionVal.endsWith(",")) {
			
		userInputConditionVal = userInputConditionVal.substring(0, userInputConditionVal.length() - 1);
	
		subStringMethod(userInputConditionVal);
		return userInputConditionVal;
	}
		return userInputConditionVal;
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, it's becomes it''s. Null is passed through unchanged, and string
		// concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// writes a value as a quoted JSON/JavaScript string literal
	private static String jsString(String value, char quote) {
		// String.valueOf turns null into the text null, so a null value is written as a quoted
		// null string.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length() + 2);
		out.append(quote);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				out.append("\\\\");
			} else if (c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		out.append(quote);
		return out.toString();
	}
	   
	

	/**
	 * getLatestFTIDByFDID sends debug and fatal messages to the first logger and, when debug is
	 * on, its SQL text to the second.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");

	protected String writeAjaxEnd() {
		return "]====";
	}

	/**
	 * The markers frame the script that loadOptions and loadDataGridData write for AJAX calls,
	 * placed before and after the setData call.
	 */
	protected String writeAjaxStart() {
		return "====[";
	}

	/**
	 * The action methods read the bound fields below without assigning them, so callers must fill
	 * them through these setters before invoking addUtilization, updateUtilization or the h5
	 * variants.
	 */
	public UtilizationService getUtilizationService() {
		return utilizationService;
	}

	public void setUtilizationService(UtilizationService utilizationService) {
		this.utilizationService = utilizationService;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayItems() {
		return displayItems;
	}

	public void setDisplayItems(String displayItems) {
		this.displayItems = displayItems;
	}

	public String getSortSet() {
		return sortSet;
	}

	public void setSortSet(String sortSet) {
		this.sortSet = sortSet;
	}

	public String getCustomQueryItem() {
		return customQueryItem;
	}

	public void setCustomQueryItem(String customQueryItem) {
		this.customQueryItem = customQueryItem;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getEdit() {
		return edit;
	}

	public void setEdit(String edit) {
		this.edit = edit;
	}

	public String getSysQueryCondition() {
		return sysQueryCondition;
	}

	public void setSysQueryCondition(String sysQueryCondition) {
		this.sysQueryCondition = sysQueryCondition;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDisplayItemsVal() {
		return displayItemsVal;
	}

	public void setDisplayItemsVal(String displayItemsVal) {
		this.displayItemsVal = displayItemsVal;
	}

	public String getSortSetVal() {
		return sortSetVal;
	}

	public void setSortSetVal(String sortSetVal) {
		this.sortSetVal = sortSetVal;
	}

	public String getCustomQueryItemVal() {
		return customQueryItemVal;
	}

	public void setCustomQueryItemVal(String customQueryItemVal) {
		this.customQueryItemVal = customQueryItemVal;
	}

	public String getMobileDisplayItems() {
		return mobileDisplayItems;
	}

	public void setMobileDisplayItems(String mobileDisplayItems) {
		this.mobileDisplayItems = mobileDisplayItems;
	}

	public String getMobileDisplayItemsVal() {
		return mobileDisplayItemsVal;
	}

	public void setMobileDisplayItemsVal(String mobileDisplayItemsVal) {
		this.mobileDisplayItemsVal = mobileDisplayItemsVal;
	}

	public String getSysQueryConditionVal() {
		return sysQueryConditionVal;
	}

	public void setSysQueryConditionVal(String sysQueryConditionVal) {
		this.sysQueryConditionVal = sysQueryConditionVal;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getAddForm() {
		return addForm;
	}

	public void setAddForm(String addForm) {
		this.addForm = addForm;
	}

	public String getEditForm() {
		return editForm;
	}

	public void setEditForm(String editForm) {
		this.editForm = editForm;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFormFlag() {
		return formFlag;
	}

	public void setFormFlag(String formFlag) {
		this.formFlag = formFlag;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getSysSeniorCondition() {
		return sysSeniorCondition;
	}

	public void setSysSeniorCondition(String sysSeniorCondition) {
		this.sysSeniorCondition = sysSeniorCondition;
	}

	public String getSysSeniorConditionVal() {
		return sysSeniorConditionVal;
	}

	public void setSysSeniorConditionVal(String sysSeniorConditionVal) {
		this.sysSeniorConditionVal = sysSeniorConditionVal;
	}



}
