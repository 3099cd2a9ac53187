/*
 * Serves the admin screens that define saved queries over form data. It lists, creates, edits,
 * copies, reorders and deletes query records and their column option rows through QueryService.
 * Request values arrive in two ways: as bound fields set through the setters, and as raw
 * parameters read inside each method. The create and update methods read the bound fields, so
 * those must be populated before the method runs. Most methods assemble JSON-like text by hand and
 * either write it to the response and return null, or set it as a request attribute and return a
 * view name. Form-aware methods resolve the newest template with getLatestFTIDByFDID, parse it
 * into a FormModel and pass it with its data sources to QueryModel, which translates between
 * display text and stored values.
 */
package com.gallarel.form.admin.custom.queryset.action;

import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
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
 * Prototype scope makes the container create a fresh instance per lookup, so the bound request
 * fields below are not shared between instances.
 */
@Controller
@Scope("prototype")
public class QueryAction extends BaseAction {
	/**
	 * Persists query records and their option rows; the getter and setter near the end allow it to
	 * be replaced.
	 */
	@Resource
	QueryService queryService;
	/**
	 * Key of the record being added, updated or deleted. addQuery and h5AddQuery store it as
	 * given, so the caller must supply one; getUUID can generate it.
	 */
	private String uuid;
	private String queryName;
	/**
	 * Display text of the chosen PC columns. The add and update methods append a comma and pass it
	 * through QueryModel.convertText.
	 */
	private String showListName;
	/**
	 * JSON array of column option objects, stored by saveOption as type 1 rows. The add and update
	 * methods call isEmpty on it, so it must not be null.
	 */
	private String showListVal;
	/**
	 * Display text of the chosen mobile columns, converted the same way as showListName.
	 */
	private String showMobileListName;
	/**
	 * JSON array of mobile column options, stored by saveOption as type 2 rows; like showListVal
	 * it must not be null in the add and update methods.
	 */
	private String showMobileListVal;
	/**
	 * Display text of the sort fields. When non-blank it is converted with a trailing comma before
	 * storage; otherwise the stored sort name is cleared.
	 */
	private String sortName;
	private String sortContent;
	private String authorization;// 权限
	private String sysQuerCondition;
	private String userInputCondition;
	/**
	 * Before conversion, subStringMethod strips trailing commas from it and exactly one comma is
	 * appended again.
	 */
	private String userInputConditionVal; // 用户输入条件实际值
	private String sysSeniorCondition; // 系统高级查询条件
	private String sysSeniorConditionVal; // 系统高级查询条件实际值
	private String description;
	/**
	 * Semicolon-separated value:key entries. The key 1, 2 or 3 selects the user, department or
	 * role table when getListById and getQueryById resolve names. The add methods replace an empty
	 * value with the organisation root id.
	 */
	private String authId;
	private String authValue;
	/**
	 * Bound from the request for deleteCode. The two basic-item move methods also overwrite it
	 * with the item being moved.
	 */
	private String entityId;
	private String customQueryValue; // 自定义查询值
	private String customCondition; // 自定义查询条件
	private String statusMessage;
	private String idEchoMessage;
	private String name;
	private String id;
	private String mid;
	private String oType;
	private String desc;
	private int isEnable;
	/**
	 * Catalog that new records join and whose maximum order sets the next slot. copyData and
	 * copyQuery overwrite it from the posted JSON.
	 */
	private String catalogId;
	private String formId;
	/**
	 * Converted with QueryModel.convertTextToValue and no appended comma, unlike the other
	 * condition fields, which use convertText.
	 */
	private String sysQuerConditionVal;

	/**
	 * Supplies the store type of a template uuid, which the security scope lookups take as an
	 * argument.
	 */
	@Resource
	private FormInfoService formInfoService;

	/**
	 * Lists a form's security scopes; addBefore, initOption, getListById and getQueryById read it.
	 */
	@Resource
	FormSecScopeService formSecScopeService;

	/**
	 * Forwards formId, the query-mode flag and the checkbox flag to the list page. mIsQueryMode
	 * defaults to "true" when it is missing or empty. A null or blank formId returns the error
	 * view and sets no attributes.
	 */
	public String getQueryList() {
		String formId = request.getParameter("formId");
		String mIsQueryMode = request.getParameter("mIsQueryMode");
		String isRenderCheckBox = request.getParameter("isRenderCheckBox");
		if (mIsQueryMode == null || mIsQueryMode.length() == 0) {
			mIsQueryMode = "true";
		}
		if (formId != null && formId.trim().length() > 0) {
			request.setAttribute("formId", formId);
			request.setAttribute("mIsQueryMode", mIsQueryMode);
			request.setAttribute("isRenderCheckBox", isRenderCheckBox);
			return "success";
		} else {
			return "error";
		}
	}

	/**
	 * Builds the sortable field list for the newest template of formId and stores it in the list
	 * attribute. Two passes run over the form variables. The first takes only DataObject variables
	 * (the main table) and holds the four audit fields aside so they land at the end. The second
	 * takes all other variables (repeat tables and sections). Each field costs three lookups:
	 * entity UUID, display format and options. Both outcomes return "sort", but without a template
	 * no list attribute is set.
	 */
	public String loadSort() throws Exception {
		String formId = request.getParameter("formId");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		// A null or blank id means the form has no template, and the else branch returns without
		// building anything.
		String toFid = this.getLatestFTIDByFDID(formId);
		if (toFid != null && toFid.trim().length() > 0) {
			// 获取节点内容
			FormContentHelper helper = new FormContentHelper();
			FormModel model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			List<FormVariable> formVars = model.getFormVariables();
			// str collects ordinary fields and sysBuffer collects the audit fields. sysBuffer is
			// appended after every other entry, so those fields show last.
			StringBuilder str = new StringBuilder();
			StringBuffer sysBuffer = new StringBuffer();
			str.append("[");
			for (FormVariable formVar : formVars) {
				List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
				// filtField2 renames the audit fields and drops hidden ones before the DataObject
				// check, so it also runs for variables the check then skips.
				properties = filtField2(properties);
				if (formVar.getType().equals("DataObject")) {
					Iterator<PropertyBasicInfo> iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = iter.next();
						// These four mids match the ones filtField2 just relabelled, so their
						// entries carry the fixed labels instead of entity names.
						if (basicInfo.getMid().equals("createUser") || basicInfo.getMid().equals("createDate")
								|| basicInfo.getMid().equals("lastModifyUser")
								|| basicInfo.getMid().equals("lastModifyDate")) {
							// Each entry is a single-quoted object literal whose name reads
							// {[主表]label}, for example {[主表]Title} for a property labelled Title.
							sysBuffer.append("{'name':'" + "{[主表]" + basicInfo.getName());
							sysBuffer.append("}',");
							sysBuffer.append("'enType':'" + basicInfo.getType());
							sysBuffer.append("',");
							sysBuffer.append("'edType':'" + basicInfo.getUiType()); sysBuffer.append("',");
							String entityId = formVar.getEntity();
							// The entity UUID found here keys the two property queries that
							// follow, so all three queries run once per field.
							String uuid = (String) dataService
									.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='" + escapeSql(entityId) + "'", null, null);
							String displayStyle = (String) dataService
									.querySqlValue(
											"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID='" + escapeSql(basicInfo.getMid())
													+ "' and M_ENTITY_UUID='" + escapeSql(uuid) + "'", null, null);
							String option = (String) dataService
									.querySqlValue(
											"select M_OPTIONS from mf_tmpl_entity_property where M_MID='" + escapeSql(basicInfo.getMid())
													+ "' and M_ENTITY_UUID='" + escapeSql(uuid) + "'", null, null);
							// A missing display format still writes the style key, just with an
							// empty value.
							if (displayStyle == null) {
								sysBuffer.append("'style':'");
							} else {
								sysBuffer.append("'style':'" + displayStyle);
							}
							sysBuffer.append("',");
							// The text between the first ( and the first ) becomes codeId, and the
							// prefix decides dataType. Example: 基本代码(101) gives codeId 101 and
							// dataType code, 自定义代码(7) gives custom, and a value without
							// parentheses keeps codeId empty and dataType blank.
							if (option != null && option.trim().length() != 0) {
								String codeId = "";
								if (option.indexOf("(") != -1 && option.indexOf(")") != -1) {
									codeId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));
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
							} else {
								sysBuffer.append("'dataType':''");
								sysBuffer.append(",");
								sysBuffer.append("'codeId':''");
								sysBuffer.append(",");
								sysBuffer.append("'options':'");
								sysBuffer.append("',");
							}
							// width is always written empty in this list; loadOptions is where
							// stored widths appear.
							sysBuffer.append("'width':'");
							sysBuffer.append("',");
							if (23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() || 25 == basicInfo.getUiType()
									|| 26 == basicInfo.getUiType()) {
								// formId joins the variable id and the property mid, for example
								// main.title for variable main and mid title.
								sysBuffer.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
							} else {
								sysBuffer.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
							}
							sysBuffer.append("'},");
						} else {
							str.append("{'name':'" + "{[主表]" + basicInfo.getName());
							str.append("}',");
							str.append("'enType':'" + basicInfo.getType());
							str.append("',");
							str.append("'edType':'" + basicInfo.getUiType()); str.append("',");
							String entityId = formVar.getEntity();
							String uuid = (String) dataService
									.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='" + escapeSql(entityId) + "'", null, null);
							String displayStyle = (String) dataService
									.querySqlValue(
											"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID='" + escapeSql(basicInfo.getMid())
													+ "' and M_ENTITY_UUID='" + escapeSql(uuid) + "'", null, null);
							String option = (String) dataService
									.querySqlValue(
											"select M_OPTIONS from mf_tmpl_entity_property where M_MID='" + escapeSql(basicInfo.getMid())
													+ "' and M_ENTITY_UUID='" + escapeSql(uuid) + "'", null, null);
							if (displayStyle == null) {
								str.append("'style':'");
							} else {
								str.append("'style':'" + displayStyle);
							}
							str.append("',");
							if (option != null && option.trim().length() != 0) {
								String codeId = "";
								if (option.indexOf("(") != -1 && option.indexOf(")") != -1) {
									codeId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));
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
							} else {
								str.append("'dataType':''");
								str.append(",");
								str.append("'codeId':''");
								str.append(",");
								str.append("'options':'");
								str.append("',");
							}
							str.append("'width':'");
							str.append("',");
							if (23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() || 25 == basicInfo.getUiType()
									|| 26 == basicInfo.getUiType()) {
								str.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
							} else {
								str.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
							}
							str.append("'},");
						}
					}
				}
			}
			// Second pass: it covers only non-DataObject variables and filters them with
			// filtField, which drops hidden fields but leaves labels unchanged.
			for (FormVariable formVar : formVars) {
				List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
				properties = filtField(properties);
				if (!formVar.getType().equals("DataObject")) {
					Iterator<PropertyBasicInfo> iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = iter.next();
						// Ids ending in AllListVar but not RAllListVar are labelled [重复表]; every
						// other id, including those ending in RAllListVar, gets [重复节]. Example:
						// ordersAllListVar gives [重复表], ordersRAllListVar gives [重复节].
						if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
							str.append("{'name':'" + "{[重复表]" + basicInfo.getName());
						} else {
							str.append("{'name':'" + "{[重复节]" + basicInfo.getName());
						}
						str.append("}',");
						str.append("'enType':'" + basicInfo.getType());
						str.append("',");
						str.append("'edType':'" + basicInfo.getUiType()); str.append("',");
						String entityId = formVar.getEntity();
						String uuid = (String) dataService
								.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='" + escapeSql(entityId) + "'", null, null);
						String displayStyle = (String) dataService
								.querySqlValue(
										"select M_DISPLAYFORMAT from mf_tmpl_entity_property where M_MID='" + escapeSql(basicInfo.getMid())
												+ "' and M_ENTITY_UUID='" + escapeSql(uuid) + "'", null, null);
						String option = (String) dataService
								.querySqlValue(
										"select M_OPTIONS from mf_tmpl_entity_property where M_MID='" + escapeSql(basicInfo.getMid())
												+ "' and M_ENTITY_UUID='" + escapeSql(uuid) + "'", null, null);
						if (displayStyle == null) {
							str.append("'style':'");
						} else {
							str.append("'style':'" + displayStyle);
						}
						str.append("',");
						if (option != null && option.trim().length() != 0) {
							String codeId = "";
							if (option.indexOf("(") != -1 && option.indexOf(")") != -1) {
								codeId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));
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
						} else {
							str.append("'dataType':''");
							str.append(",");
							str.append("'codeId':''");
							str.append(",");
							str.append("'options':'");
							str.append("',");
						}
						str.append("'width':'");
						str.append("',");

						if (23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() || 25 == basicInfo.getUiType()
								|| 26 == basicInfo.getUiType()) {
							str.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
						} else {
							str.append("'formId':'" + formVar.getId() + "." + basicInfo.getMid());
						}
						str.append("'},");

					}
				}
			}
			// Audit fields are added after the main-table and repeat entries.
			str.append(sysBuffer);
			str.append("]");
			request.setAttribute("list", str);

			return "sort";
		} else {
			return "sort";
		}
	}

	/**
	 * 过滤条件<br>
	 * 为主表系统属性字段设置名称和类型，去掉隐藏字段
	 */

	public List<PropertyBasicInfo> filtField2(List<PropertyBasicInfo> properties) {
		// Edits the given list and its elements in place and returns the same list. The audit mids
		// get fixed labels and uiTypes: 23 for the two user fields and 2 for the two date fields.
		// The hidden-editor test is the last else-if, so an audit field whose editor type is
		// InputHidden is kept.
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			if ("createUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建人");
				basicInfo.setUiType(23);
			} else if ("createDate".equals(basicInfo.getMid())) {
				basicInfo.setName("记录创建时间");
				basicInfo.setUiType(2);
			} else if ("lastModifyUser".equals(basicInfo.getMid())) {
				basicInfo.setName("记录最后修改人");
				basicInfo.setUiType(23);
			} else if ("lastModifyDate".equals(basicInfo.getMid())) {
				basicInfo.setName("记录最后修改时间");
				basicInfo.setUiType(2);
			} else if ("InputHidden".equals(basicInfo.getEditorType())) {
				// Removal shifts later elements left, so i-- makes the next loop step revisit this
				// index. Example: for [a, hidden, b], index 1 is removed, i drops to 0, then rises
				// to 1 and reads b.
				properties.remove(i);
				i--;
			}
		}
		return properties;
	}

	/**
	 * 过滤条件，去掉隐藏字段
	 */

	public List<PropertyBasicInfo> filtField(List<PropertyBasicInfo> properties) {
		// Same in-place removal as filtField2 but without the relabelling; the returned list is
		// the argument itself.
		for (int i = 0; i < properties.size(); i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			if ("InputHidden".equals(basicInfo.getEditorType())) {
				properties.remove(i);
				i--;
			}
		}
		return properties;
	}

	/**
	 * Reads the saved PC columns (type 1) for mBizId and serialises them as a single-quoted array.
	 * An ajax request gets a script that feeds the array to DataGrid005 between the ajax markers,
	 * and the method returns null. Otherwise the array goes into the list attribute and outData is
	 * returned. Any exception is printed and null is returned.
	 */
	public String loadOptions() {

		try {
			String mBizId = request.getParameter("mBizId");
			List<Options> lists = queryService.getOptionById(mBizId, 1);
			StringBuilder str = new StringBuilder();
			str.append("[");
			for (Options list : lists) {
				// The element equal to the list's last entry closes without a comma, so no comma
				// follows the last object. An empty list never reaches this test and yields [].
				if (list.equals(lists.get(lists.size() - 1))) {
					str.append("{'name':'" + list.getName());
					str.append("',");
					str.append("'enType':'" + list.getEnType());
					str.append("',");
					str.append("'edType':'" + list.getEdType()); str.append("',");
					str.append("'style':'");
					// Null or empty optional values are written as empty strings, so every entry
					// carries all eight keys.
					if (list.getStyle() != null && list.getStyle().length() > 0 && !list.getStyle().isEmpty()) {
						str.append(list.getStyle());
					}
					str.append("',");
					str.append("'codeId':'");
					if (list.getCodeId() != null && list.getCodeId().length() > 0 && !list.getCodeId().isEmpty()) {
						str.append(list.getCodeId());
					}
					str.append("',");
					str.append("'dataType':'");
					if (list.getDataType() != null && list.getDataType().length() > 0 && !list.getDataType().isEmpty()) {
						str.append(list.getDataType());
					}
					str.append("',");
					str.append("'options':'");
					if (list.getOptions() != null && list.getOptions().length() > 0 && !list.getOptions().isEmpty()) {
						str.append(list.getOptions());
					}
					str.append("',");
					str.append("'width':'");
					if (list.getWidth() != null && list.getWidth().length() > 0 && !list.getWidth().isEmpty()) {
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
					str.append("'edType':'" + list.getEdType()); str.append("',");
					str.append("'style':'");
					if (list.getStyle() != null && list.getStyle().length() > 0 && !list.getStyle().isEmpty()) {
						str.append(list.getStyle());
					}
					str.append("',");
					str.append("'codeId':'");
					if (list.getCodeId() != null && list.getCodeId().length() > 0 && !list.getCodeId().isEmpty()) {
						str.append(list.getCodeId());
					}
					str.append("',");
					str.append("'dataType':'");
					if (list.getDataType() != null && list.getDataType().length() > 0 && !list.getDataType().isEmpty()) {
						str.append(list.getDataType());
					}
					str.append("',");
					str.append("'options':'");
					if (list.getOptions() != null && list.getOptions().length() > 0 && !list.getOptions().isEmpty()) {
						str.append(list.getOptions());
					}
					str.append("',");
					str.append("'width':'");
					if (list.getWidth() != null && list.getWidth().length() > 0 && !list.getWidth().isEmpty()) {
						str.append(list.getWidth());
					}
					str.append("',");
					str.append("'formId':'" + list.getFormId());
					str.append("'},");
				}
			}
			str.append("]");
			StringBuffer resultSB = null; 
			// The ajax reply is a script call wrapped in writeAjaxStart and writeAjaxEnd, not bare
			// JSON.
			if (this.isAjaxRequest()) { // ajax请求
				PrintWriter out = this.response.getWriter();

				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('DataGrid005').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append(writeAjaxEnd());

				out.write(resultSB.toString());
			} else {
				request.setAttribute("list", str);
				return "outData";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the option rows of one query and type. Existing rows are deleted first, then one
	 * Options row is added per array element. Callers pass type 1 for the PC columns and 2 for the
	 * mobile ones. data must not be null; an empty string changes nothing. Both paths return null.
	 */
	public String saveOption(String data, String mBizId, int type) {
		if (data.length() > 0 && !data.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(data);
			// The delete runs before any insert, so a failure while reading an element leaves only
			// the rows added up to that point.
			queryService.deleteOp(mBizId, type);
			for (int i = 0; i < jsonArray.size(); i++) {
				// Each element must carry all nine keys read below, because json-lib's getString
				// throws when a key is missing. Empty optional values are left unset rather than
				// stored as empty text.
				JSONObject jsonData = jsonArray.getJSONObject(i);
				Options newOp = new Options();
				newOp.setName(jsonData.getString("name"));
				newOp.setEdType(jsonData.getString("edType"));
				newOp.setEnType(jsonData.getString("enType"));
				newOp.setFormId(jsonData.getString("formId"));
				newOp.setmBizId(mBizId);
				if (jsonData.getString("codeId").length() > 0 && !jsonData.getString("codeId").isEmpty()) {
					newOp.setCodeId(jsonData.getString("codeId"));
				}
				if (jsonData.getString("options").length() > 0 && !jsonData.getString("options").isEmpty()) {
					newOp.setOptions(jsonData.getString("options"));
				}
				if (jsonData.getString("style").length() > 0 && !jsonData.getString("style").isEmpty()) {
					newOp.setStyle(jsonData.getString("style"));
				}
				if (jsonData.getString("width").length() > 0 && !jsonData.getString("width").isEmpty()) {
					newOp.setWidth(jsonData.getString("width"));
				}
				if (jsonData.getString("dataType").length() > 0 && !jsonData.getString("dataType").isEmpty()) {
					newOp.setDataType(jsonData.getString("dataType"));
				}
				newOp.setType(type);
				queryService.addOption(newOp);
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Writes a fresh random UUID as {'uuid':'...'} and closes the writer; an IOException is only
	 * printed.
	 */
	public void getUUID() {
		String uuid = UUID.randomUUID().toString(); // 获得一个UUID
		try {
			response.getWriter().write("{'uuid':'" + uuid + "'}");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duplicates a query record and its option rows. The posted JSON names the source uuid and a
	 * catalogId. The copy takes the source's fields, a name suffixed with (复制), the current time,
	 * a new uuid from queryService.getUUID and the next order slot. addCode runs before copyOption
	 * so the new uuid exists when its options are copied. The reply is {'result':true,'uuid':...};
	 * missing data writes nothing.
	 */
	public String copyData() {
		String data = request.getParameter("data");
		if (data != null && data.length() > 0) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String id = jsonObj.getString("uuid");
			catalogId = jsonObj.getString("catalogId");
			QuerySetInfo ql = new QuerySetInfo();
			QuerySetInfo querylist = queryService.getListById(id);
			ql.setQueryName(querylist.getQueryName() + "(复制)");
			ql.setDescription(querylist.getDescription());
			ql.setCustomCondition(querylist.getCustomCondition());
			ql.setSysQuerConditionVal(querylist.getSysQuerConditionVal());
			ql.setShowListName(querylist.getShowListName());
			ql.setShowListVal(querylist.getShowListVal());
			ql.setShowMobileListName(querylist.getShowMobileListName());
			ql.setShowMobileListVal(querylist.getShowMobileListVal());
			ql.setSortContent(querylist.getSortContent());
			ql.setSortName(querylist.getSortName());
			ql.setSysQuerCondition(querylist.getSysQuerCondition());
			ql.setUserInputCondition(querylist.getUserInputCondition());
			ql.setSysSeniorCondition(querylist.getSysSeniorCondition());
			ql.setAuthId(querylist.getAuthId());
			ql.setPower(querylist.getPower());
			ql.setDescription(querylist.getDescription());
			ql.setFormId(querylist.getFormId());
			ql.setAuthValue(querylist.getAuthValue());
			ql.setCustomQueryValue(querylist.getCustomQueryValue());
			ql.setUserInputConditionVal(querylist.getUserInputConditionVal());
			ql.setSysSeniorConditionVal(querylist.getSysSeniorConditionVal());
			ql.setCatalogId(querylist.getCatalogId());
			ql.setLastEdit(new Timestamp(new Date().getTime()));
			// The slot is the maximum order in the posted catalog plus one, so a maximum of 4
			// gives 5; a null maximum gives 1.
			Integer maxIndex = queryService.getIndex(catalogId); // 获取当前catalogId下的内容的最大顺序
			if (maxIndex != null && !"".equals(maxIndex)) {
				ql.setCorder(maxIndex + 1);
			} else {
				ql.setCorder(1);
			}
			ql.setIsEnable(querylist.getIsEnable());
			String uuid = queryService.getUUID();
			ql.setUuid(uuid);
			queryService.addCode(ql);
			queryService.copyOption(id, uuid);
			request.setAttribute("codeNode", ql);
			try {
				response.getWriter().write("{'result':true,'uuid':'" + ql.getUuid() + "'}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 加载查询集列表数据
	 */
	public String loadDataGridData() {
		// Lists the catalog's records as a single-quoted array of uuid, name, formId, edit time as
		// yyyy-MM-dd HH:mm, catalogId and order. Ajax callers get a script that loads DataGrid001,
		// and the method returns null. Other callers get the list and formFlag attributes and the
		// list view. Exceptions are printed and null is returned.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String catalogId = request.getParameter("catalogId");
			List<QuerySetInfo> lists = queryService.getAllList(catalogId);

			String formId = request.getParameter("formId");
			String formFlag = "";
			// formFlag is formId plus EntityVar, so f1 gives f1EntityVar; a missing formId gives
			// just EntityVar.
			if (formId != null) {
				formFlag = formId;
			}
			formFlag += "EntityVar";
			StringBuilder str = new StringBuilder();
			str.append("[");
			for (QuerySetInfo list : lists) {
				if (list.equals(lists.get(lists.size() - 1))) {
					str.append("{'uuid':'" + list.getUuid());
					str.append("',");
					// Only the name passes through RenderKitUtils.convertSpecialCharacter; the
					// other values are written as stored.
					str.append("'queryName':'" + RenderKitUtils.convertSpecialCharacter(list.getQueryName()));
					str.append("',");
					str.append("'formId':'" + list.getFormId());
					str.append("',");
					str.append("'lastEdit':'" + sdf.format(list.getLastEdit()));
					str.append("',");
					str.append("'catalogId':'" + list.getCatalogId());
					str.append("',");
					str.append("'cOrder':'" + list.getCorder());
					str.append("'}");
				} else {
					str.append("{'uuid':'" + list.getUuid());
					str.append("',");
					str.append("'queryName':'" + RenderKitUtils.convertSpecialCharacter(list.getQueryName()));
					str.append("',");
					str.append("'formId':'" + list.getFormId());
					str.append("',");
					str.append("'lastEdit':'" + sdf.format(list.getLastEdit()));
					str.append("',");
					str.append("'catalogId':'" + list.getCatalogId());
					str.append("',");
					str.append("'cOrder':'" + list.getCorder());
					str.append("'},");
				}
			}
			str.append("]");
			
			StringBuffer resultSB = null; 
			if (this.isAjaxRequest()) { // ajax请求
				PrintWriter out = this.response.getWriter();

				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('DataGrid001').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append(writeAjaxEnd());

				out.write(resultSB.toString());
			} else {
				request.setAttribute("list", str);
				request.setAttribute("formFlag", formFlag);
				return "list";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String loadUpdateCustomMainPage() {
		return "loadUpdateCustomMain";
	}

	public String loadUpdateBasicMainPage() {
		return "loadUpdateBasicMain";
	}

	/**
	 * Opens the item editor with an empty QuerySetInfo as codeNode, so the page renders blank
	 * fields.
	 */
	public String loadSaveBasicItemPage() {
		QuerySetInfo codeBean = new QuerySetInfo();
		request.setAttribute("codeNode", codeBean);
		return "loadSaveBasicItemPage";
	}

	/**
	 * Opens the same editor filled with the record whose uuid was bound from the request.
	 */
	public String loadUpdateCodeBasicItem() {
		QuerySetInfo codeBean = queryService.getCodeById(uuid);
		request.setAttribute("codeNode", codeBean);
		return "loadSaveBasicItemPage";
	}

	/**
	 * Moves an item up and reports the service's boolean as {'message':true} or {'message':false}.
	 * The ids come from a data JSON with entityId and preEntityId, or, when data is absent, from
	 * the uuid and beforeSelected parameters. If neither is present the reply is
	 * {'message':false}. Any exception writes {'message':'exception'}.
	 */
	public String moveUpBasicItem() {
		PrintWriter out = null;
		DataObject dataObject = null;
		String preEntityId = null;
		try {
			String data = request.getParameter("data");
			String preuuid = request.getParameter("beforeSelected");
			String uuid = request.getParameter("uuid");
			request.getParameter("catalogId");
			out = response.getWriter();
			if (data != null) {
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				preEntityId = jsonObj.getString("preEntityId");
				boolean isCanMove = queryService.moveUpNodeById(entityId, preEntityId);
				out.write("{'message':" + isCanMove + "}");
			} else if (uuid != null) {
				preEntityId = preuuid;
				entityId = uuid;
				boolean isCanMove = queryService.moveUpNodeById(entityId, preEntityId);
				out.write("{'message':" + isCanMove + "}");
			} else {
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same request shapes and replies as moveUpBasicItem; the neighbour id comes from
	 * afterEntityId in the JSON or from the nextSelected parameter.
	 */
	public String moveDownBasicItem() {
		PrintWriter out = null;
		DataObject dataObject = null;
		String afterEntityId = null;
		try {
			String data = request.getParameter("data");
			String nextSelected = request.getParameter("nextSelected");
			String uuid = request.getParameter("uuid");
			request.getParameter("catalogId");
			out = response.getWriter();
			if (data != null) {
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				afterEntityId = jsonObj.getString("afterEntityId");
				boolean isCanMove = queryService.moveUpNodeById(entityId, afterEntityId);
				out.write("{'message':" + isCanMove + "}");
			} else if (uuid != null) {
				afterEntityId = nextSelected;
				entityId = uuid;
				boolean isCanMove = queryService.moveUpNodeById(entityId, afterEntityId);
				out.write("{'message':" + isCanMove + "}");
			} else {
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes by the bound uuid and writes {'message':true}; a failure writes
	 * {'message':'exception'} instead.
	 */
	public String deleteCodeItem() {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			queryService.deleteByUuid(uuid);
			out.write("{'message':true}");
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes by the bound entityId rather than uuid and returns the tree result view.
	 */
	public String deleteCode() {
		queryService.deleteByUuid(entityId);
		return "opTreeSuccess";
	}

	// 增加权限显示列
	public void addBefore() {
		// Writes the form's security scopes as {"returnshuzu":[ids],"returnjson":{id:name}}, both
		// starting with an empty entry. Example: one scope s1 named Read gives returnshuzu
		// ["","s1"] and returnjson {"":"","s1":"Read"}. With no scopes, both keys hold {}.
		String formId = request.getParameter("formId");
		request.getParameter("catalogId");

		DataService dataService = (DataService) MFormContext.getService("DataService");
		// The template uuid is the largest M_UUID for the form id. That uuid and its store type
		// select the scope list.
		String formuuid = (String) dataService.querySqlValue("select max(M_UUID) from mf_tmpl_form where M_ID='" + escapeSql(formId) + "'",
				null, null);
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formuuid);
		Integer storeType = formInfoService.getStoreTypeByUuid(formuuid);

		List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
		if (list != null && list.size() > 0) {
			List result = new ArrayList();
			Map map = new HashMap();
			map.put("", "");
			result.add("");
			for (int i = 0; i < list.size(); i++) {
				FormSecurityScope formSecurityScope = list.get(i);

				String pid = formSecurityScope.getUuid();
				String power = formSecurityScope.getName();
				map.put(pid, power);
				result.add(pid);
			}

			// json-lib turns a Map into a one-element array, so the text between the first [ and
			// the first ] is the bare object.
			JSONArray jsonArray = JSONArray.fromObject(result);
			JSONArray jsonMap = JSONArray.fromObject(map);

			String mapvalue = jsonMap.toString();
			String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1, mapvalue.indexOf("]"));

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{" + "\"" + "returnshuzu" + "\"" + ":");
			stringBuffer.append(jsonArray);  // 返回前台数组类型权限结果集
			stringBuffer.append(",");
			stringBuffer.append("\"" + "returnjson" + "\"" + ":");
			stringBuffer.append(jsonMaplist);  // 返回前台Map集合类型的数据
			stringBuffer.append("}");
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(stringBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{" + "\"" + "returnshuzu" + "\"" + ":");
			stringBuffer.append("{");
			stringBuffer.append("}" + ",");
			stringBuffer.append("\"" + "returnjson" + "\"" + ":");
			stringBuffer.append("{");
			stringBuffer.append("}" + "}");
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(stringBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	// 增加权限显示列结束

	public String addQuery() {
		// Creates a record from the bound fields. It parses the newest template of formId when one
		// exists; a parse failure is printed and the model stays null. Option rows are saved first
		// under the bound uuid. Most text fields are then converted by QueryModel with a trailing
		// comma appended. Empty authId and authValue default to the organisation root and the
		// label 组织机构. The record takes the next order slot in catalogId, and the method sets a
		// status message and returns opTreeSuccess.
		QuerySetInfo ql = new QuerySetInfo();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);

		ql.setUuid(uuid);
		// When a value is empty, saveOption is skipped, so no rows are written for that type.
		if (!showListVal.isEmpty() && showListVal != "") {
			saveOption(showListVal, uuid, 1);
		}
		if (!showMobileListVal.isEmpty() && showMobileListVal != "") {
			saveOption(showMobileListVal, uuid, 2);
		}
		ql.setQueryName(name);
		ql.setDescription(desc);
		if (customCondition != null && customCondition.trim().length() > 0) {
			ql.setCustomCondition(QueryModel.convertText(customCondition + ",", model, datasources));
		}
		// The PC name is stored as sent, and only its converted form goes into showListVal.
		ql.setShowListName(showListName);
		if (showListName != null && showListName.trim().length() > 0) {
			ql.setShowListVal(QueryModel.convertText(showListName + ",", model, datasources));
		} else {
			ql.setShowListVal(null);
		}
		ql.setShowMobileListName(showMobileListName);
		if (showMobileListName != null && showMobileListName.trim().length() > 0) {
			ql.setShowMobileListVal(QueryModel.convertText(showMobileListName + ",", model, datasources));
		} else {
			ql.setShowMobileListVal(null);
		}

		ql.setSortContent(sortContent);
		if (sortName != null && sortName.trim().length() > 0) {
			ql.setSortName(QueryModel.convertText(sortName + ",", model, datasources));
		} else {
			ql.setSortName(null);
		}

		// 增加权限
		ql.setPower(authorization);
		ql.setSysQuerCondition(sysQuerCondition);
		if (sysQuerConditionVal != null && sysQuerConditionVal.trim().length() > 0) {
			ql.setSysQuerConditionVal(QueryModel.convertTextToValue(sysQuerConditionVal, model, datasources));
		}
		ql.setUserInputCondition(userInputCondition);
		if (userInputConditionVal != null && userInputConditionVal.trim().length() > 0) {
			// Trailing commas are stripped before exactly one is appended, so a,b,, becomes a,b
			// and then a,b, for convertText; the stripped value is written back to the field.
			userInputConditionVal = subStringMethod(userInputConditionVal);
			ql.setUserInputConditionVal(QueryModel.convertText(userInputConditionVal + ",", model, datasources));
		} else {
			ql.setUserInputConditionVal(null);
		}
		ql.setSysSeniorCondition(sysSeniorCondition);
		if (sysSeniorCondition != null && sysSeniorCondition.trim().length() > 0) {
			sysSeniorCondition = subStringMethod(sysSeniorCondition);
			ql.setSysSeniorConditionVal(QueryModel.convertText(sysSeniorCondition + ",", model, datasources));
		} else {
			ql.setSysSeniorConditionVal(null);
		}
		// authId and authValue must be bound, even if empty, because equals is called on them.
		if (authId.equals("")) { // 如果为空，则赋值为组织机构
			authId = CommonUtil.getOrgRootAuthId();
		}
		if (authValue.equals("")) {
			authValue = "组织机构";
		}
		ql.setAuthId(authId);
		ql.setAuthValue(authValue);
		ql.setCatalogId(catalogId);
		ql.setFormId(formId);
		ql.setCustomQueryValue(customQueryValue);
		ql.setLastEdit(new Timestamp(new Date().getTime()));
		Integer maxIndex = queryService.getIndex(catalogId); // 获取当前catalogId下的内容的最大顺序
		if (maxIndex != null && !"".equals(maxIndex)) {
			ql.setCorder(maxIndex + 1);
		} else {
			ql.setCorder(1);
		}
		queryService.addCode(ql);
		statusMessage = "添加成功!";
		return "opTreeSuccess";
	}

	/**
	 * Updates the record named by the bound uuid and returns opTreeSuccess with a status message.
	 * It follows addQuery's conversions with these differences. A blank custom condition is
	 * cleared. Trailing commas on the list names are cut back to the last }. authId and authValue
	 * are stored as sent, without defaults. The catalog is left as stored, and the existing order
	 * slot is kept unless it is null.
	 */
	public String updateQuery() {
		QuerySetInfo ql = queryService.getCodeById(uuid);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);

		if (!showListVal.isEmpty() && showListVal != "") {
			saveOption(showListVal, uuid, 1);
		}
		if (!showMobileListVal.isEmpty() && showMobileListVal != "") {
			saveOption(showMobileListVal, uuid, 2);
		}
		ql.setQueryName(name);
		ql.setDescription(desc);
		if (customCondition != null && customCondition.trim().length() > 0) {
			ql.setCustomCondition(QueryModel.convertText(customCondition + ",", model, datasources));
		} else {
			ql.setCustomCondition(null);
		}
		// Cuts everything after the last }, so {a},{b}, becomes {a},{b}. A value that ends in a
		// comma but has no } becomes empty, because lastIndexOf returns -1.
		if (showListName != null && showListName.endsWith(",")) {
			showListName = showListName.substring(0, showListName.lastIndexOf("}") + 1);
		}
		ql.setShowListName(showListName); // 存储视图
		if (showListName != null && showListName.trim().length() > 0) {
			ql.setShowListVal(QueryModel.convertText(showListName + ",", model, datasources));
		} else {
			ql.setShowListVal(null);
		}
		if (showMobileListName != null && showMobileListName.endsWith(",")) {
			showMobileListName = showMobileListName.substring(0, showMobileListName.lastIndexOf("}") + 1);
		}
		ql.setShowMobileListName(showMobileListName); // 存储手机视图
		if (showMobileListName != null && showMobileListName.trim().length() > 0) {
			ql.setShowMobileListVal(QueryModel.convertText(showMobileListName + ",", model, datasources));
		} else {
			ql.setShowMobileListVal(null);
		}
		ql.setSortContent(sortContent);
		if (sortName != null && sortName.trim().length() > 0) {
			ql.setSortName(QueryModel.convertText(sortName + ",", model, datasources));
		} else {
			ql.setSortName(null);
		}

		// 增加权限
		ql.setPower(authorization);
		ql.setSysQuerCondition(sysQuerCondition);
		if (sysQuerConditionVal != null && sysQuerConditionVal.trim().length() > 0) {
			ql.setSysQuerConditionVal(QueryModel.convertTextToValue(sysQuerConditionVal, model, datasources));
		}
		ql.setUserInputCondition(userInputCondition);
		if (userInputConditionVal != null && userInputConditionVal.trim().length() > 0) {
			userInputConditionVal = subStringMethod(userInputConditionVal);
			ql.setUserInputConditionVal(QueryModel.convertText(userInputConditionVal + ",", model, datasources));
		} else {
			ql.setUserInputConditionVal(null);
		}
		ql.setSysSeniorCondition(sysSeniorCondition);
		if (sysSeniorCondition != null && sysSeniorCondition.trim().length() > 0) {
			sysSeniorCondition = subStringMethod(sysSeniorCondition);
			ql.setSysSeniorConditionVal(QueryModel.convertText(sysSeniorCondition + ",", model, datasources));
		} else {
			ql.setSysSeniorConditionVal(null);
		}
		ql.setAuthId(authId);
		ql.setAuthValue(authValue);
		ql.setFormId(formId);
		ql.setCustomQueryValue(customQueryValue);
		ql.setLastEdit(new Timestamp(new Date().getTime()));
		// Only a missing order gets a new slot, so an edit keeps the record's position in its
		// catalog.
		Integer corder = ql.getCorder();
		if (corder == null || "".equals(corder)) {
			Integer maxIndex = queryService.getIndex(catalogId); // 获取当前catalogId下的内容的最大顺序
			if (maxIndex != null && !"".equals(maxIndex)) {
				ql.setCorder(maxIndex + 1);
			} else {
				ql.setCorder(1);
			}
		}
		queryService.updateCode(ql);
		statusMessage = "修改成功!";
		return "opTreeSuccess";
	}

	/**
	 * Creates an empty DataObject of the QuerySetInfo entity.
	 */
	private DataObject convertBeanToDataObj(QuerySetInfo codeNode) {
		return DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.admin.customer.model.QuerySetInfo");
	}

	/**
	 * Deletes the record named by uuid in the data JSON and answers {'result':true}; missing data
	 * writes nothing.
	 */
	public String delete() {
		String data = request.getParameter("data");
		if (data != null && data.length() > 0) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String uuid = jsonObj.getString("uuid");
			queryService.delete(uuid);
			try {
				response.getWriter().write("{'result':true}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Prepares the edit page for one record. It copies the stored values into a new QuerySetInfo,
	 * converts stored values back to display text with the parsed template, and resolves authId
	 * into readable names. It also builds two single-quoted literals from the form's security
	 * scopes: an id-to-name object and an id array. It sets these with the record as request
	 * attributes and returns getList.
	 */
	public String getListById() {

		String uuid = request.getParameter("uuid");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		String toFid = this.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);

		QuerySetInfo nq = new QuerySetInfo();
		QuerySetInfo queryList = queryService.getListById(uuid);
		nq.setQueryName(queryList.getQueryName());
		nq.setDescription(queryList.getDescription());
		nq.setPower(queryList.getPower());
		// 增加权限
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// The template uuid comes from the row with the highest m_version for formId, and its
		// store type selects the scope list.
		String fid = (String) dataService
				.querySqlValue(
						"select m_uuid from mf_tmpl_form where m_id = '" + escapeSql(formId)
								+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '" + escapeSql(formId) + "' ) ",
						null, null);
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(fid);
		Integer storeType = formInfoService.getStoreTypeByUuid(fid);
		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer sbf2 = new StringBuffer(); // 声明变量用来存储获取的多人多部门查询的权限的值
		stringBuffer.append("{");
		sbf2.append("[");
		List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
		// The object literal starts with an empty pair, and each scope pair after it is followed
		// by a comma.
		stringBuffer.append("''");
		stringBuffer.append(":");
		stringBuffer.append("''");
		stringBuffer.append(",");
		sbf2.append("''");

		sbf2.append(",");
		for (int i = 0; i < list.size(); i++) {
			FormSecurityScope formSecurityScope = list.get(i);

			String pid = formSecurityScope.getUuid();
			String power = formSecurityScope.getName();
			stringBuffer.append("'" + pid + "'");
			stringBuffer.append(":");
			stringBuffer.append("'" + power + "'");
			stringBuffer.append(",");
			sbf2.append("'" + pid + "'");
			// Commas are placed between ids only, so two scopes give ['','s1','s2'].
			if (i != (list.size() - 1)) {
				sbf2.append(",");
			}
		}
		stringBuffer.append("}");
		sbf2.append("]");
		// 增加权限结束
		 nq.setSysQuerConditionVal(queryList.getSysQuerConditionVal());
		nq.setSortContent(queryList.getSortContent());
		nq.setSysQuerCondition(QueryModel.convertValueToText(queryList.getSysQuerConditionVal(), model, datasources));
		nq.setAuthId(queryList.getAuthId());
		StringBuffer buffer10 = new StringBuffer(); // 声明变量用来存储获取的多人多部门查询的值
		if (nq.getAuthId() != null && nq.getAuthId().trim().length() > 0) {
			// Each ;-separated entry is value:key. The text before the first colon is an id, and
			// the text after it picks the table: 1 user, 2 department, 3 role. Example: u7:1;d3:2
			// yields the user's name and the department's name joined by 、. Every entry must
			// contain a colon, or substring throws. Unknown keys and names that are not found add
			// nothing.
			String[] authority = nq.getAuthId().split(";");
			for (int i = 0; i < authority.length; i++) {
				String keyValue = authority[i];
				String value = keyValue.substring(0, keyValue.indexOf(":"));
				String key = keyValue.substring(keyValue.indexOf(":") + 1);
				if (key.equals("1")) {
					String userName = (String) dataService
							.querySqlValue("select user_name from mf_org_user where user_id = '" + escapeSql(value) + "'", null, null);
					if (userName != null && !userName.equals("")) {
						if (!buffer10.toString().equals("")) {
							buffer10.append("、");
						}
						buffer10.append(userName);
					}
				} else if (key.equals("2")) {
					String deptName = (String) dataService
							.querySqlValue("select dep_name from mf_org_dep where sequence_id = '" + escapeSql(value) + "'", null, null);
					if (deptName != null && !deptName.equals("")) {
						if (!buffer10.toString().equals("")) {
							buffer10.append("、");
						}
						buffer10.append(deptName);
					}
				} else if (key.equals("3")) {
					String roleName = (String) dataService
							.querySqlValue("select role_name from mf_org_role where role_id = '" + escapeSql(value) + "'", null, null);
					if (roleName != null && !roleName.equals("")) {
						if (!buffer10.toString().equals("")) {
							buffer10.append("、");
						}
						buffer10.append(roleName);
					}
				}
			}
		}
		nq.setAuthValue(buffer10.toString());
		nq.setFormId(queryList.getFormId());
		nq.setCustomQueryValue(queryList.getCustomQueryValue());
		nq.setUserInputConditionVal(queryList.getUserInputConditionVal());
		nq.setSysSeniorConditionVal(queryList.getSysSeniorConditionVal());
		nq.setLastEdit(queryList.getLastEdit());
		// 加载查询列
		List<Options> computerLists = queryService.getOptionById(uuid, 1);
        StringBuffer str = new StringBuffer();
		str.append("[");
		for (int i = 0; i < computerLists.size(); i++) {
			Options op = computerLists.get(i);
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
		List<Options> mobileLists = queryService.getOptionById(uuid, 2);
		StringBuffer str2 = new StringBuffer();
		str2.append("[");
		for (int i = 0; i < mobileLists.size(); i++) {
			Options op = mobileLists.get(i);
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
		// The custom condition is converted back with convertValue and stored without trimming.
		nq.setCustomCondition(QueryModel.convertValue(queryList.getCustomCondition(), model, datasources)); // 自定义查询条件
		nq.setShowListVal(str.toString());
		// 获取PC视图转换后的值
		if (queryList.getShowListVal() != null && queryList.getShowListVal().trim().length() > 0 ) {
			String convertStr_1 = QueryModel.convertValue(queryList.getShowListVal(), model, datasources); // 获取转换后的实际值
			if (convertStr_1 != null && convertStr_1.trim().length() > 0) {
				nq.setShowListName(this.subStringMethod(convertStr_1));//先去掉尾部的逗号之后再获取新的
			} else {
				nq.setShowListName("");
			}
		} else {
			String convertStr_1 = QueryModel.convertValue(queryList.getShowListName(), model, datasources); // 获取转换后的实际值
			if (convertStr_1 != null && convertStr_1.trim().length() > 0) {
				nq.setShowListName(this.subStringMethod(convertStr_1));
			} else {
				nq.setShowListName("");
			}
		}
		// 手机视图
		nq.setShowMobileListVal(str2.toString());
		if (queryList.getShowMobileListVal() != null && queryList.getShowMobileListVal().trim().length() > 0) {
			String convertStr_5 = QueryModel.convertValue(queryList.getShowMobileListVal(), model, datasources);
			if (convertStr_5 != null && convertStr_5.trim().length() > 0) {
				nq.setShowMobileListName(this.subStringMethod(convertStr_5));
			} else {
				nq.setShowMobileListName("");
			}
		} else {
			String convertStr_5 = QueryModel.convertValue(queryList.getShowMobileListName(), model, datasources);
			if (convertStr_5 != null && convertStr_5.trim().length() > 0) {
				nq.setShowMobileListName(this.subStringMethod(convertStr_5));
			} else {
				nq.setShowMobileListName("");
			}
		}
		// 获取默认排序字段
		String convertStr_2 = QueryModel.convertValue(queryList.getSortName(), model, datasources);
		if (convertStr_2 != null && convertStr_2.trim().length() > 0) {
			// Exactly the last character is dropped, so a,b, becomes a,b.
			nq.setSortName(convertStr_2.substring(0, convertStr_2.length() - 1));
		} else {
			nq.setSortName("");
		}
		// 用户输入查询条件
		String convertStr_3 = QueryModel.convertUserInputValue(queryList.getUserInputConditionVal(), model, datasources);
		if (convertStr_3 != null && convertStr_3.trim().length() > 0) {
			// Text ending in } is kept whole; otherwise its last character is dropped.
			if (convertStr_3.endsWith("}")) {
				nq.setUserInputCondition(convertStr_3);
			} else {
				nq.setUserInputCondition(convertStr_3.substring(0, convertStr_3.length() - 1));
			}
		} else {
			nq.setUserInputCondition("");
		}
		// 系统高级查询条件
		if (queryList.getSysSeniorConditionVal() != null && queryList.getSysSeniorConditionVal().trim().length() > 0) {
			String convertStr_4 = QueryModel.convertValue(queryList.getSysSeniorConditionVal(), model, datasources);
			if (convertStr_4 != null && convertStr_4.trim().length() > 0) {
				if (convertStr_4.endsWith("}")) {
					nq.setSysSeniorCondition(convertStr_4);
				} else {
					nq.setSysSeniorCondition(convertStr_4.substring(0, convertStr_4.length() - 1));
				}

			} else {
				nq.setSysSeniorCondition("");
			}
		}

		request.setAttribute("queryList", nq);
		request.setAttribute("authorizationvalue", stringBuffer);
		request.setAttribute("authorizationvm", sbf2);
		return "getList";

	}

	/*****************************************************************
	 **************************H5添加视图相关代码**********************
	 ***************************************************************/
	/**
	 * 获取当前目录下的所有视图
	 */
	public String getH5QueryList() {
		// Writes the catalog's records as a double-quoted JSON array of uuid, name, formId,
		// catalogId and order, then returns null. A null or empty list writes [].
		String catalogId = request.getParameter("catalogId");
		List<QuerySetInfo> lists = queryService.getAllList(catalogId);
		StringBuffer str = new StringBuffer();
		str.append("[");
		if (lists != null && lists.size() > 0) {
			for (QuerySetInfo list : lists) {
				// The element equal to the last entry closes without a comma.
				if (list.equals(lists.get(lists.size() - 1))) {
					str.append("{\"uuid\":\"" + list.getUuid());
					str.append("\",");
					str.append("\"name\":\"" + list.getQueryName());
					str.append("\",");
					str.append("\"formId\":\"" + list.getFormId());
					str.append("\",");
					str.append("\"catalogId\":\"" + list.getCatalogId());
					str.append("\",");
					str.append("\"cOrder\":\"" + list.getCorder());
					str.append("\"}");
				} else {
					str.append("{\"uuid\":\"" + list.getUuid());
					str.append("\",");
					str.append("\"name\":\"" + list.getQueryName());
					str.append("\",");
					str.append("\"formId\":\"" + list.getFormId());
					str.append("\",");
					str.append("\"catalogId\":\"" + list.getCatalogId());
					str.append("\",");
					str.append("\"cOrder\":\"" + list.getCorder());
					str.append("\"},");
				}
			}
		}
		str.append("]");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same scope lookup as addBefore but writes only the id-to-name object, as
	 * {"authjson":{...}} with a leading empty pair. No scopes gives {"authjson":{}}.
	 */
	public void initOption() {
		String formId = request.getParameter("formId");
		request.getParameter("catalogId");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String formuuid = (String) dataService.querySqlValue("select max(M_UUID) from mf_tmpl_form where M_ID='" + escapeSql(formId) + "'",
				null, null);
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formuuid);
		Integer storeType = formInfoService.getStoreTypeByUuid(formuuid);
		List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
		if (list != null && list.size() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("", "");
			for (int i = 0; i < list.size(); i++) {
				FormSecurityScope formSecurityScope = list.get(i);
				String pid = formSecurityScope.getUuid();
				String power = formSecurityScope.getName();
				map.put(pid, power);
			}
			JSONArray jsonMap = JSONArray.fromObject(map);
			String mapvalue = jsonMap.toString();
			String jsonMaplist = mapvalue.substring(mapvalue.indexOf("[") + 1, mapvalue.indexOf("]"));
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{");
			stringBuffer.append("\"authjson\":");
			stringBuffer.append(jsonMaplist);
			stringBuffer.append("}");
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(stringBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{");
			stringBuffer.append("\"authjson\":");
			stringBuffer.append("{");
			stringBuffer.append("}}");
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(stringBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取视图内容基本信息
	 */
	public String getQueryById() {
		// Builds the same converted copy of a record as getListById, with these differences. The
		// scope map is written in double quotes as the authjson attribute. List names come only
		// from the stored name fields and are null when blank. The enable flag is copied. The
		// method returns querySet.
		String uuid = request.getParameter("uuid");
		String toFid = this.getLatestFTIDByFDID(formId);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);

		QuerySetInfo nq = new QuerySetInfo();
		QuerySetInfo queryList = queryService.getListById(uuid);
		nq.setQueryName(queryList.getQueryName());
		nq.setDescription(queryList.getDescription());
		nq.setPower(queryList.getPower());
		// 增加权限
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String fid = (String) dataService
				.querySqlValue(
						"select m_uuid from mf_tmpl_form where m_id = '" + escapeSql(formId)
								+ "' and m_version =(select max(m_version) from mf_tmpl_form where m_id = '" + escapeSql(formId) + "' ) ",
						null, null);
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(fid);
		Integer storeType = formInfoService.getStoreTypeByUuid(fid);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{");
		List<FormSecurityScope> list = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
		stringBuffer.append("\"\"");
		stringBuffer.append(":");
		stringBuffer.append("\"\"");
		stringBuffer.append(",");
		for (int i = 0; i < list.size(); i++) {
			FormSecurityScope formSecurityScope = list.get(i);

			String pid = formSecurityScope.getUuid();
			String power = formSecurityScope.getName();
			stringBuffer.append("\"" + pid + "\"");
			stringBuffer.append(":");
			stringBuffer.append("\"" + power + "\"");
			stringBuffer.append(",");
		}
		// Removes the last comma. With no scopes it removes the one after the empty pair, giving
		// {"":""}.
		stringBuffer.deleteCharAt(stringBuffer.length()-1);  // 去掉末尾多余的逗号
		stringBuffer.append("}");
		// 增加权限结束
		 nq.setSysQuerConditionVal(queryList.getSysQuerConditionVal());
		nq.setSortContent(queryList.getSortContent());
		nq.setSysQuerCondition(QueryModel.convertValueToText(queryList.getSysQuerConditionVal(), model, datasources));
		nq.setAuthId(queryList.getAuthId());
		StringBuffer buffer7 = new StringBuffer(); // 声明变量用来存储获取的多人多部门查询的值
		if (nq.getAuthId() != null && nq.getAuthId().trim().length() > 0) {
			String[] authority = nq.getAuthId().split(";");
			for (int i = 0; i < authority.length; i++) {
				String keyValue = authority[i];
				String value = keyValue.substring(0, keyValue.indexOf(":"));
				String key = keyValue.substring(keyValue.indexOf(":") + 1);
				if (key.equals("1")) {
					String userName = (String) dataService
							.querySqlValue("select user_name from mf_org_user where user_id = '" + escapeSql(value) + "'", null, null);
					if (userName != null && !userName.equals("")) {
						if (!buffer7.toString().equals("")) {
							buffer7.append("、");
						}
						buffer7.append(userName);
					}
				} else if (key.equals("2")) {
					String deptName = (String) dataService
							.querySqlValue("select dep_name from mf_org_dep where sequence_id = '" + escapeSql(value) + "'", null, null);
					if (deptName != null && !deptName.equals("")) {
						if (!buffer7.toString().equals("")) {
							buffer7.append("、");
						}
						buffer7.append(deptName);
					}
				} else if (key.equals("3")) {
					String roleName = (String) dataService
							.querySqlValue("select role_name from mf_org_role where role_id = '" + escapeSql(value) + "'", null, null);
					if (roleName != null && !roleName.equals("")) {
						if (!buffer7.toString().equals("")) {
							buffer7.append("、");
						}
						buffer7.append(roleName);
					}
				}
			}
		}
		nq.setAuthValue(buffer7.toString());
		nq.setFormId(queryList.getFormId());
		nq.setCustomQueryValue(queryList.getCustomQueryValue());
		nq.setUserInputConditionVal(queryList.getUserInputConditionVal());
		nq.setSysSeniorConditionVal(queryList.getSysSeniorConditionVal());
		nq.setLastEdit(queryList.getLastEdit());
		// 加载查询列
		List<Options> computerLists = queryService.getOptionById(uuid, 1);
		StringBuffer str = new StringBuffer();
		str.append("[");
		for (int i = 0; i < computerLists.size(); i++) {
			Options op = computerLists.get(i);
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
		List<Options> mobileLists = queryService.getOptionById(uuid, 2);
		StringBuffer str2 = new StringBuffer();
		str2.append("[");
		for (int i = 0; i < mobileLists.size(); i++) {
			Options op = mobileLists.get(i);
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
		nq.setCustomCondition(QueryModel.convertValue(queryList.getCustomCondition(), model, datasources)); // 自定义查询条件
		// The converted name loses its last character, so a,b, becomes a,b; a blank result gives
		// null.
		String convertStr_1 = QueryModel.convertValue(queryList.getShowListName(), model, datasources);
		if (convertStr_1 != null && convertStr_1.trim().length() > 0) {
			  nq.setShowListName(convertStr_1.substring(0, convertStr_1.length() - 1)); 
		} else {
			nq.setShowListName(null);
		}
		nq.setShowListVal(str.toString());
		// 获取手机界面的显示名称
		String convertStr_5 = QueryModel.convertValue(queryList.getShowMobileListName(), model, datasources);
		if (convertStr_5 != null && convertStr_5.trim().length() > 0) {
			 nq.setShowMobileListName(convertStr_5.substring(0, convertStr_5.length() - 1));  
		} else {
			nq.setShowMobileListName(null);
		}
		nq.setShowMobileListVal(str2.toString());
		// 获取默认排序字段
		String convertStr_2 = QueryModel.convertValue(queryList.getSortName(), model, datasources);
		if (convertStr_2 != null && convertStr_2.trim().length() > 0) {
			nq.setSortName(convertStr_2.substring(0, convertStr_2.length() - 1));
		} else {
			nq.setSortName("");
		}
		// 用户输入查询条件
		String convertStr_3 = QueryModel.convertUserInputValue(queryList.getUserInputConditionVal(), model, datasources);
		if (convertStr_3 != null && convertStr_3.trim().length() > 0) {
			if (convertStr_3.endsWith("}")) {
				nq.setUserInputCondition(convertStr_3);
			} else {
				nq.setUserInputCondition(convertStr_3.substring(0, convertStr_3.length() - 1));
			}
		} else {
			nq.setUserInputCondition("");
		}
		// 系统高级查询条件
		if (queryList.getSysSeniorConditionVal() != null && queryList.getSysSeniorConditionVal().trim().length() > 0) {
			String convertStr_4 = QueryModel.convertValue(queryList.getSysSeniorConditionVal(), model, datasources);
			if (convertStr_4 != null && convertStr_4.trim().length() > 0) {
				if (convertStr_4.endsWith("}")) {
					nq.setSysSeniorCondition(convertStr_4);
				} else {
					nq.setSysSeniorCondition(convertStr_4.substring(0, convertStr_4.length() - 1));
				}

			} else {
				nq.setSysSeniorCondition("");
			}
		}
		nq.setIsEnable(queryList.getIsEnable()); // 获取是否启用的状态
		request.setAttribute("query", nq);
		request.setAttribute("authjson", stringBuffer);
		return "querySet";

	}

	/**
	 * Moves uuid relative to beforeSelected. Whenever no exception occurs the reply is
	 * {'result':true}, because the service's return value is not read. An exception is printed and
	 * nothing is written.
	 */
	public String moveUpQuery() {
		String preuuid = request.getParameter("beforeSelected");
		String uuid = request.getParameter("uuid");
		request.getParameter("catalogId");
		String data = "{'result':true}";
		try {
			queryService.moveUpNodeById(uuid, preuuid);
			PrintWriter out = response.getWriter();
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counterpart that passes the nextSelected id, with the same reply and error handling.
	 */
	public String moveDownQuery() {
		String nextuuid = request.getParameter("nextSelected");
		String uuid = request.getParameter("uuid");
		request.getParameter("catalogId");
		String data = "{'result':true}";
		try {
			queryService.moveUpNodeById(uuid, nextuuid);
			PrintWriter out = response.getWriter();
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null; 
	}

	/**
	 * Deletes the record named by the uuid parameter and answers {'result':true}; a null or blank
	 * uuid writes nothing.
	 */
	public String deleteQuery() {
		String uuid = request.getParameter("uuid");
		if (uuid != null && uuid.trim().length() > 0) {
			queryService.delete(uuid);
			try {
				response.getWriter().write("{'result':true}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Performs the same duplication as copyData: source fields, the (复制) suffix, a new uuid, the
	 * next slot in the posted catalog, the enable flag, and option rows copied after the new
	 * record exists.
	 */
	public String copyQuery() {
		String data = request.getParameter("data");
		if (data != null && data.length() > 0) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String id = jsonObj.getString("uuid");
			catalogId = jsonObj.getString("catalogId");
			QuerySetInfo ql = new QuerySetInfo();
			QuerySetInfo querylist = queryService.getListById(id);
			ql.setQueryName(querylist.getQueryName() + "(复制)");
			ql.setDescription(querylist.getDescription());
			ql.setCustomCondition(querylist.getCustomCondition());
			ql.setSysQuerConditionVal(querylist.getSysQuerConditionVal());
			ql.setShowListName(querylist.getShowListName());
			ql.setShowListVal(querylist.getShowListVal());
			ql.setShowMobileListName(querylist.getShowMobileListName());
			ql.setShowMobileListVal(querylist.getShowMobileListVal());
			ql.setSortContent(querylist.getSortContent());
			ql.setSortName(querylist.getSortName());
			ql.setSysQuerCondition(querylist.getSysQuerCondition());
			ql.setUserInputCondition(querylist.getUserInputCondition());
			ql.setSysSeniorCondition(querylist.getSysSeniorCondition());
			ql.setAuthId(querylist.getAuthId());
			ql.setPower(querylist.getPower());
			ql.setDescription(querylist.getDescription());
			ql.setFormId(querylist.getFormId());
			ql.setAuthValue(querylist.getAuthValue());
			ql.setCustomQueryValue(querylist.getCustomQueryValue());
			ql.setUserInputConditionVal(querylist.getUserInputConditionVal());
			ql.setSysSeniorConditionVal(querylist.getSysSeniorConditionVal());
			ql.setCatalogId(querylist.getCatalogId());
			ql.setLastEdit(new Timestamp(new Date().getTime()));
			Integer maxIndex = queryService.getIndex(catalogId); // 获取当前catalogId下的内容的最大顺序
			if (maxIndex != null && !"".equals(maxIndex)) {
				ql.setCorder(maxIndex + 1);
			} else {
				ql.setCorder(1);
			}
			ql.setIsEnable(querylist.getIsEnable()); // 将启用信息复制到复制后的视图中
			String uuid = queryService.getUUID();
			ql.setUuid(uuid);
			queryService.addCode(ql);
			queryService.copyOption(id, uuid);
			request.setAttribute("codeNode", ql);
			try {
				response.getWriter().write("{'result':true,'uuid':'" + ql.getUuid() + "'}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Creates a record and answers {'result':true} after addCode. It differs from addQuery in
	 * three ways. The list names are converted, while the raw option JSON is stored as the list
	 * values. A blank name leaves the field unset. The enable flag is read from the isEnable
	 * parameter and defaults to 0.
	 */
	public String h5AddQuery() {
		// 控制同一个目录下名称不能重复
		boolean flag = queryService.validateName(catalogId, name);
		// A false result means the name is already taken in catalogId; the reply is
		// {'result':false} and nothing is stored.
		if (!flag) {
			PrintWriter out = null;
			try {
				out = response.getWriter();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out.write("{'result':false}");
			return null;
		}
		QuerySetInfo ql = new QuerySetInfo();
		String toFid = this.getLatestFTIDByFDID(formId);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);

		ql.setUuid(uuid);
		if (!showListVal.isEmpty() && showListVal != "") {
			saveOption(showListVal, uuid, 1);
		}
		if (!showMobileListVal.isEmpty() && showMobileListVal != "") {
			saveOption(showMobileListVal, uuid, 2);
		}
		ql.setQueryName(name);
		ql.setDescription(desc);
		if (customCondition != null && customCondition.trim().length() > 0) {
			ql.setCustomCondition(QueryModel.convertText(customCondition + ",", model, datasources));
		}

		if (showListName != null && showListName.trim().length() > 0) {
			ql.setShowListName(QueryModel.convertText(showListName + ",", model, datasources));
		}

		ql.setShowListVal(showListVal);

		if (showMobileListName != null && showMobileListName.trim().length() > 0) {
			ql.setShowMobileListName(QueryModel.convertText(showMobileListName + ",", model, datasources));
		}

		ql.setShowMobileListVal(showMobileListVal);
		ql.setSortContent(sortContent);
		if (sortName != null && sortName.trim().length() > 0) {
			ql.setSortName(QueryModel.convertText(sortName + ",", model, datasources));
		} else {
			ql.setSortName(null);
		}
		ql.setPower(authorization);
		ql.setSysQuerCondition(sysQuerCondition);
		if (sysQuerConditionVal != null && sysQuerConditionVal.trim().length() > 0) {
			ql.setSysQuerConditionVal(QueryModel.convertTextToValue(sysQuerConditionVal, model, datasources));
		}
		ql.setUserInputCondition(userInputCondition);
		if (userInputConditionVal != null && userInputConditionVal.trim().length() > 0) {
			userInputConditionVal = subStringMethod(userInputConditionVal);
			ql.setUserInputConditionVal(QueryModel.convertText(userInputConditionVal + ",", model, datasources));
		} else {
			ql.setUserInputConditionVal(null);
		}
		ql.setSysSeniorCondition(sysSeniorCondition);
		if (sysSeniorCondition != null && sysSeniorCondition.trim().length() > 0) {
			sysSeniorCondition = subStringMethod(sysSeniorCondition);
			ql.setSysSeniorConditionVal(QueryModel.convertText(sysSeniorCondition + ",", model, datasources));
		} else {
			ql.setSysSeniorConditionVal(null);
		}
		if (authId.equals("")) { // 如果为空，则赋值为组织机构
			authId = CommonUtil.getOrgRootAuthId();
		}
		if (authValue.equals("")) {
			authValue = "组织机构";
		}
		ql.setAuthId(authId);
		ql.setAuthValue(authValue);
		ql.setCatalogId(catalogId);
		ql.setFormId(formId);
		ql.setCustomQueryValue(customQueryValue);
		ql.setLastEdit(new Timestamp(new Date().getTime()));
		Integer maxIndex = queryService.getIndex(catalogId); // 获取当前catalogId下的内容的最大顺序
		if (maxIndex != null && !"".equals(maxIndex)) {
			ql.setCorder(maxIndex + 1);
		} else {
			ql.setCorder(1);
		}
		// A non-numeric isEnable makes Integer.valueOf throw NumberFormatException.
		String isEnable = MFormContext.getParameter("isEnable"); // 获取视图是否启用的状态
		if (isEnable != null && isEnable.trim().length() > 0) {
			ql.setIsEnable(Integer.valueOf(isEnable));
		} else {
			ql.setIsEnable(0);
		}

		queryService.addCode(ql);
		try {
			response.getWriter().write("{'result':true}");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Updates a record and answers {'result':true}. The name is checked against the catalog only
	 * when it differs from the oldName parameter, which must be present. Otherwise it follows
	 * h5AddQuery's storage rules and updateQuery's order handling.
	 */
	public String h5UpdateQuery() {
		String oldName = request.getParameter("oldName");
		if (!oldName.equals(name)) {
			boolean flag = queryService.validateName(catalogId, name);
			if (!flag) {
				PrintWriter out = null;
				try {
					out = response.getWriter();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out.write("{'result':false}");
				return null;
			}
		}
		// The record is fetched only after the name check passes.
		QuerySetInfo ql = queryService.getCodeById(uuid);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String toFid = this.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		if (toFid != null && toFid.trim().length() > 0) {
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);

		if (!showListVal.isEmpty() && showListVal != "") {
			saveOption(showListVal, uuid, 1);
		}
		if (!showMobileListVal.isEmpty() && showMobileListVal != "") {
			saveOption(showMobileListVal, uuid, 2);
		}
		ql.setQueryName(name);
		ql.setDescription(desc);
		if (customCondition != null && customCondition.trim().length() > 0) {
			ql.setCustomCondition(QueryModel.convertText(customCondition + ",", model, datasources));
		} else {
			ql.setCustomCondition(null);
		}

		if (showListName != null && showListName.trim().length() > 0) {
			ql.setShowListName(QueryModel.convertText(showListName + ",", model, datasources));
		}

		ql.setShowListVal(showListVal);

		if (showMobileListName != null && showMobileListName.trim().length() > 0) {
			ql.setShowMobileListName(QueryModel.convertText(showMobileListName + ",", model, datasources));
		}

		ql.setShowMobileListVal(showMobileListVal);
		ql.setSortContent(sortContent);
		if (sortName != null && sortName.trim().length() > 0) {
			ql.setSortName(QueryModel.convertText(sortName + ",", model, datasources));
		} else {
			ql.setSortName(null);
		}
		ql.setPower(authorization);
		ql.setSysQuerCondition(sysQuerCondition);
		if (sysQuerConditionVal != null && sysQuerConditionVal.trim().length() > 0) {
			ql.setSysQuerConditionVal(QueryModel.convertTextToValue(sysQuerConditionVal, model, datasources));
		}
		ql.setUserInputCondition(userInputCondition);
		if (userInputConditionVal != null && userInputConditionVal.trim().length() > 0) {
			userInputConditionVal = subStringMethod(userInputConditionVal);
			ql.setUserInputConditionVal(QueryModel.convertText(userInputConditionVal + ",", model, datasources));
		} else {
			ql.setUserInputConditionVal(null);
		}
		ql.setSysSeniorCondition(sysSeniorCondition);
		if (sysSeniorCondition != null && sysSeniorCondition.trim().length() > 0) {
			sysSeniorCondition = subStringMethod(sysSeniorCondition);
			ql.setSysSeniorConditionVal(QueryModel.convertText(sysSeniorCondition + ",", model, datasources));
		} else {
			ql.setSysSeniorConditionVal(null);
		}
		ql.setAuthId(authId);
		ql.setAuthValue(authValue);
		ql.setFormId(formId);
		ql.setCustomQueryValue(customQueryValue);
		ql.setLastEdit(new Timestamp(new Date().getTime()));
		Integer corder = ql.getCorder();
		if (corder == null || "".equals(corder)) {
			Integer maxIndex = queryService.getIndex(catalogId); // 获取当前catalogId下的内容的最大顺序
			if (maxIndex != null && !"".equals(maxIndex)) {
				ql.setCorder(maxIndex + 1);
			} else {
				ql.setCorder(1);
			}
		}
		// An absent or blank isEnable stores 0, whatever the record held before.
		String isEnable = MFormContext.getParameter("isEnable");
		if (isEnable != null && isEnable.trim().length() > 0) {
			ql.setIsEnable(Integer.valueOf(isEnable));
		} else {
			ql.setIsEnable(0);
		}
		queryService.updateCode(ql);
		try {
			response.getWriter().write("{'result':true}");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取按版本最新的 tid
	 */
	public static String getLatestFTIDByFDID(String fdid) {
		// Returns the M_FTID of the highest M_VERSION row for this form id within the current
		// tenant, or null when no row matches. The tenant id and form id are each bound twice:
		// once for the outer query and once for the subquery. A null fdid throws
		// MFFoundationException before any database work. A SQLException is logged as fatal and
		// rethrown as MFFoundationException.
		if (log.isDebugEnabled()) {
			log.debug("get form tid for fdid#" + fdid);
		}
		if (fdid == null) {
			throw new MFFoundationException("fdid must not be null when get form tid");
		}
		
		Connection conn = DBHelper.getConnection(); 
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			// getSchema prefixes the table with the configured schema and a dot, or with nothing.
			sql.append("SELECT M_FTID FROM "+getSchema()+"MF_TMPL_FORM WHERE ");
			sql.append(" M_TENANT_ID=? AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM "+getSchema()+"MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )");
			stmt = conn.prepareStatement(sql.toString());
			// The SQL text goes to the MatrixSQL logger at debug level.
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			// set parameters
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, fdid);
			stmt.setString(3, MFormContext.getTenantId());
			stmt.setString(4, fdid);
			
			rset = stmt.executeQuery();
			String ftid = null;
			// If several rows share the top version, the last one read wins.
			while (rset.next()) {
				ftid = rset.getString(1);
			}
			return ftid;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		} finally {
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取schema
	 */
	protected static String getSchema() {
		// Example: schema app gives app.; a null or blank schema gives an empty prefix.
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		if(schema != null && schema.trim().length()>0){
			return schema + ".";
		}else{
			return "";
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles every single quote so the value can sit inside a quoted SQL literal, so it's
		// becomes it''s; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 截取字符串直到字符串结尾不为,号
	 */
	public String subStringMethod(String userInputConditionVal){
		// Recurses once per trailing comma, so a,, becomes a, and then a, and a lone comma becomes
		// empty. The argument must not be null.
		if(userInputConditionVal.endsWith(",")){
			userInputConditionVal = userInputConditionVal.substring(0, userInputConditionVal.length()-1);
			return subStringMethod(userInputConditionVal);
		}else{
			return userInputConditionVal;
		}
	}


	/**
	 * Logger for method flow; the sqlLog below receives SQL text at debug level.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");

	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getShowListName() {
		return showListName;
	}

	public void setShowListName(String showListName) {
		this.showListName = showListName;
	}

	public String getShowListVal() {
		return showListVal;
	}

	public void setShowListVal(String showListVal) {
		this.showListVal = showListVal;
	}

	public String getShowMobileListName() {
		return showMobileListName;
	}

	public void setShowMobileListName(String showMobileListName) {
		this.showMobileListName = showMobileListName;
	}

	public String getShowMobileListVal() {
		return showMobileListVal;
	}

	public void setShowMobileListVal(String showMobileListVal) {
		this.showMobileListVal = showMobileListVal;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortContent() {
		return sortContent;
	}

	public void setSortContent(String sortContent) {
		this.sortContent = sortContent;
	}

	public String getSysQuerCondition() {
		return sysQuerCondition;
	}

	public void setSysQuerCondition(String sysQuerCondition) {
		this.sysQuerCondition = sysQuerCondition;
	}

	public String getUserInputCondition() {
		return userInputCondition;
	}

	public void setUserInputCondition(String userInputCondition) {
		this.userInputCondition = userInputCondition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public QueryService getQueryService() {
		return queryService;
	}

	public void setQueryService(QueryService queryService) {
		this.queryService = queryService;
	}

	/**
	 * Closing marker appended after the script that loadOptions and loadDataGridData send to ajax
	 * callers.
	 */
	protected String writeAjaxEnd() {
		return "]====";
	}

	/**
	 * Opening marker placed before that script.
	 */
	protected String writeAjaxStart() {
		return "====[";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getoType() {
		return oType;
	}

	public void setoType(String oType) {
		this.oType = oType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAuthValue() {
		return authValue;
	}

	public void setAuthValue(String authValue) {
		this.authValue = authValue;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getUserInputConditionVal() {
		return userInputConditionVal;
	}

	public void setUserInputConditionVal(String userInputConditionVal) {
		this.userInputConditionVal = userInputConditionVal;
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

	public String getCustomCondition() {
		return customCondition;
	}

	public void setCustomCondition(String customCondition) {
		this.customCondition = customCondition;
	}

	public String getCustomQueryValue() {
		return customQueryValue;
	}

	public void setCustomQueryValue(String customQueryValue) {
		this.customQueryValue = customQueryValue;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getIdEchoMessage() {
		return idEchoMessage;
	}

	public void setIdEchoMessage(String idEchoMessage) {
		this.idEchoMessage = idEchoMessage;
	}

	public String getSysQuerConditionVal() {
		return sysQuerConditionVal;
	}

	public void setSysQuerConditionVal(String sysQuerConditionVal) {
		this.sysQuerConditionVal = sysQuerConditionVal;
	}
	
	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
}
