/*
 * Serves the form designer's formula (calculated field) settings. It lists the form variables'
 * properties as hand-built JSON text, keeps each property's pre-deduction flag, dependency and
 * formula on the form model, and renders the pages for the formula editors. The PC path reads the
 * form model through CommonHelper and the H5 path through the session attribute named by
 * ActionConstants.FORM_MODEL; on each side the query builds rows that its save method parses back
 * and stores with setFormulas. A stored formula is either simple (setType "0", text held in
 * elseResult) or advanced (ordered condition/result pairs plus an else result, flattened by
 * textToJson).
 */
package com.gallarel.form.admin.custom.formula.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.formula.helper.FormulaParser;
import com.gallarel.form.admin.custom.formula.helper.FormulaSerializer;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.formula.model.Model;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope has Spring create a new instance for each lookup of this bean rather than
 * sharing one, and the request and response used throughout are inherited from BaseAction.
 */
@Controller
@Scope(value = "prototype")
public class FormulaAction extends BaseAction {

	/**
	 * 加载单据数据
	 * 
	 * @return
	 */
	public String loadData() {
		// The form template is fixed by this id rather than taken from the request; its stored
		// document is parsed into a FormModel below.
		String ftid = "3e887389-dac6-4bd9-aa95-42c554454a51";
		String type = request.getParameter("type");
		String entity = null;
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		FormModel model = null;
		// A parse failure is only logged, which leaves model null, so the check below ends the
		// call with the "sucess" view and no list.
		try {
			model = helper.parseDocument(formStore.getFormModelByFTID(ftid), true);
		} catch (Exception e) {
			System.out.println("Error parse document for FormModel ,ftid is#" + ftid);
			e.printStackTrace();
		}
		if (model == null) {
			return "sucess";
		}
		List<FormVariable> formVars = model.getFormVariables();
		String formVar = "";
		// Each pass overwrites entity and formVar, so only the last form variable's id is used to
		// look up properties; with no variables formVar stays empty.
		for (FormVariable formVariable : formVars) {
			entity = formVariable.getEntity();
			formVar = formVariable.getId();
		}
		// getProperty drops InputHidden properties from the fetched list before it is scanned.
		List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar));
		try {
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
				// Only properties whose editor type equals the request's type parameter become
				// {"name":...} entries.
				if (basicInfo.getEditorType().equals(type)) {
					// A comma is skipped only when the matched property is also the last one
					// iterated; when a later property fails to match, the comma stays and is
					// removed below. Example: A and B match, C does not, giving "[{A},{B}," which
					// is trimmed to "[{A},{B}]".
					if (!iter.hasNext()) {
						sb.append("{\"name\":\"" + basicInfo.getName());
						sb.append("\"}");
					} else {
						sb.append("{\"name\":\"" + basicInfo.getName());
						sb.append("\"},");
					}
				}
			}
			// If nothing matched, the builder holds just "[" and the result is "[]".
			if (sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("]");
			// Ajax callers get the array text written straight to the response and a null view;
			// other callers get it as the "list" request attribute.
			if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				out.write(sb.toString());
				return null;
			}
			request.setAttribute("list", sb);
			return "sucess";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "sucess";
	}

	/**
	 * 保存某个属性公式设置的信息到表单对象中
	 * 
	 * @return
	 */
	public String save() {
		// data is expected to be one JSON object with id, preDeduction, dependencyPro and formula
		// keys for a single property.
		String data = request.getParameter("data");
		List<FormulaItems> formulaList = getFormulaItemList();

		JSONObject jsStr = new JSONObject();
		jsStr = JSONObject.fromObject(data);

		// flag标志表单中是否之前存在该属性项目
		int flag = 0;
		// newF is filled only when no stored item has the posted id, and it is appended at the end
		// of the method.
		FormulaItems newF = new FormulaItems();
		if (data == null || data.length() <= 0) {
			return null;
		}
		// When the list already holds items, each item whose id equals the posted id is updated in
		// place, so several items sharing that id would all be updated.
		if (formulaList != null && formulaList.size() > 0) {
			for (int i = 0; i < formulaList.size(); i++) {
				FormulaItems f = formulaList.get(i);
				if (jsStr.getString("id").equals(f.getId())) {
					flag = 1;
					// 更新表单信息中该字段的预演算状态和依赖属性
					f.setPreDeduction(jsStr.getBoolean("preDeduction"));

					// dependencyPro is overwritten only when the posted value is non-empty, so an
					// empty value keeps the stored dependency.
					if (jsStr.getString("dependencyPro").length() > 0 && !jsStr.getString("dependencyPro").isEmpty()) {
						f.setDependencyPro(jsStr.getString("dependencyPro"));
					}
					if (jsStr.getString("formula").length() > 0 && !jsStr.getString("formula").isEmpty()) {
						jsStr.getString("formula").isEmpty();
					}
				}
			}
			if (flag == 0) {
				// Without a match, the new item gets its fields only when the posted id is
				// non-empty.
				if (jsStr.getString("id").length() > 0 && !jsStr.getString("id").isEmpty()) {
					newF.setId(jsStr.getString("id"));

					newF.setPreDeduction(jsStr.getBoolean("preDeduction"));

					if (jsStr.getString("dependencyPro").length() > 0 && !jsStr.getString("dependencyPro").isEmpty()) {
						newF.setDependencyPro(jsStr.getString("dependencyPro"));
					}
					if (jsStr.getString("formula").length() > 0 && !jsStr.getString("formula").isEmpty()) {
						jsStr.getString("formula").isEmpty();
					}
				}
			}
		} else if (jsStr.getString("id").length() > 0 && !jsStr.getString("id").isEmpty()) {
			newF.setId(jsStr.getString("id"));

			newF.setPreDeduction(jsStr.getBoolean("preDeduction"));

			if (jsStr.getString("dependencyPro").length() > 0 && !jsStr.getString("dependencyPro").isEmpty()) {
				newF.setDependencyPro(jsStr.getString("dependencyPro"));
			}
			if (jsStr.getString("formula").length() > 0 && !jsStr.getString("formula").isEmpty()) {
				jsStr.getString("formula").isEmpty();
			}
		}
		// The new item is appended to the list returned by getFormulaItemList, and no setFormulas
		// call follows, so the change lasts only through the list held by the form model.
		if (flag == 0) {
			formulaList.add(newF);
		}
		try {
			// 执行设置公式完成后的操作,返回结果

			response.getWriter().write("{'result':true}");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null instead of a view name, since the reply has already been written.
		return null;
	}

	/**
	 * 保存所有表单中的计算设置
	 * 
	 * @return
	 */
	public String saveAll() {
		// data must be a JSON array with one object per property row, in the shape queryAll
		// produces.
		String data = request.getParameter("data");
		if (data == null || data.length() <= 0)
			return null;
		List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
		JSONArray jsStr = new JSONArray();
		jsStr = JSONArray.fromObject(data);
		// 遍历每个表单项的基本信息
		for (int i = 0; i < jsStr.size(); i++) {
			// The skip test below matches the defaults queryAll emits for unset rows, so re-saving
			// an untouched grid stores nothing for those rows.
			JSONObject jsonData = (JSONObject) jsStr.get(i);
			// 如果该表单项没有预演算，依赖项为没有，公式内容为空，则不需要保存这个表单项的公式设置
			if ((jsonData.getBoolean("preDeduction") == true)
					|| (!"1".equals(jsonData.getString("dependencyPro")))
					|| (jsonData.getString("formula").length() > 0 && !jsonData.getString("formula").isEmpty())) {

				FormulaItems newF = new FormulaItems();
				//设置每一个表单字段对应的id，是否预演算，依赖字段，计算公式
				newF.setId(jsonData.getString("id"));
				newF.setPreDeduction(jsonData.getBoolean("preDeduction"));
				// dependencyPro is stored as posted, including the "1" value that queryAll's
				// dependency map pairs with a blank label.
				newF.setDependencyPro(jsonData.getString("dependencyPro"));
				// A FormulaModel is attached only for a non-empty formula; the display text in
				// formula itself is not stored, only formulaType and formulaVal.
				if ((jsonData.getString("formula").length() > 0 && !jsonData.getString("formula").isEmpty())) {
					FormulaModel fm = new FormulaModel();
					//formulaType 公式设置方式
					if (jsonData.getString("formulaType") == null
							|| jsonData.getString("formulaType").trim().length() == 0) {
						
						// A blank formulaType is treated as simple: setType is forced to "0" and
						// formulaVal is kept as the else result.
						fm.setElseResult(jsonData.getString("formulaVal"));
						fm.setSetType("0");
					} else if ("0".equals(jsonData.getString("formulaType"))) {
						fm.setElseResult(jsonData.getString("formulaVal"));
						fm.setSetType(jsonData.getString("formulaType"));
					} else {
						if (jsonData.getString("formulaVal") != null
								&& jsonData.getString("formulaVal").trim().length() > 0) {
							// An advanced formulaVal is the object textToJson writes: n
							// ifCondition_i/ifResult_i pairs plus elseResult, 2n+1 keys in all.
							JSONObject jsonObj = JSONObject.fromObject(jsonData.getString("formulaVal"));
							// 将所有的if条件和对应的结果遍历出来
							List<IfModel> ifList = new ArrayList<IfModel>();
							// (size - 1) / 2 recovers n from that key count. Example: 5 keys give
							// (5 - 1) / 2 = 2 pairs, indices 0 and 1; the keys must be numbered
							// from 0 without gaps.
							for (int j = 0; j < (jsonObj.size() - 1) / 2; j++) {
								String ifCondition = jsonObj.getString("ifCondition_" + j);
								String ifResult = jsonObj.getString("ifResult_" + j);
								IfModel ifModel = new IfModel(ifCondition, ifResult);
								ifList.add(ifModel);
							}
							fm.setIfList(ifList);

							// 如果elseResult不为空的话,把else结果，放到fm中
							String elseResult = jsonObj.optString("elseResult");
							// optString gives an empty string when the key is absent, so an
							// advanced model can end up with no else result.
							if (elseResult != null && elseResult.trim().length() > 0) {
								fm.setElseResult(elseResult);
							}
						}
						// setType keeps the posted non-zero formulaType even when formulaVal was
						// blank and no conditions were read.
						fm.setSetType(jsonData.getString("formulaType"));
					}
					newF.setFormulaModel(fm);
				}
				formulaList.add(newF);
			}
		}
		// 将所有设置了公式的属性和相应的设置内容保存到formModel中
		FormModel formModel = CommonHelper.getFormModel();
		// The built list replaces the model's formulas wholesale, so rows dropped by the filter
		// above lose any earlier setting; with no form model nothing is stored, yet the success
		// reply is still written.
		if (formModel != null) {
			formModel.setFormulas(formulaList);
		}
		try {
			response.getWriter().write("{'result':true}");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 打开复杂公式设置信息，显示所有的数据（PC端）
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "static-access", "rawtypes" })
	public String queryAll() throws Exception {

		// Model supplies the form model for the PC page, and Formula converts stored formula
		// values to display text for the grid.
		Model modelSource = new Model();
		Formula formula = new Formula();

		FormModel model = modelSource.getFormModel();

		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = null;
		if (model != null) {
			formVars = model.getFormVariables();
		}

		List<FormulaItems> formList = getFormulaItemList();
		StringBuilder sb = new StringBuilder();
		StringBuilder depstr = new StringBuilder();
		// depstr maps each selectable dependency, keyed "variableId.mid", to its prefixed display
		// name; its first entry pairs the no-dependency value "1" with a blank label.
		depstr.append("{\"1\":\" \",");
		if (formVars != null && formVars.size() > 0) {
			for (FormVariable formVar : formVars) {
				List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
				Iterator iter = properties.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
					// Dependencies are limited to type codes 2, 3, 4, 5 and 9, the numeric codes
					// in concertTypeName; type 1, the string type, is excluded here but is still
					// listed as a grid row below.
					if (basicInfo.getType() != 2 && basicInfo.getType() != 3 && basicInfo.getType() != 4
							&& basicInfo.getType() != 5 && basicInfo.getType() != 9) {
						continue;
					}
					if ("InputHidden".equals(basicInfo.getEditorType())) {
						continue;
					}
					// The label prefix marks the variable kind: DataObject is the main table, an
					// id ending in AllListVar but not RAllListVar is a repeating table, and any
					// other id is a repeating section. Example: "xRAllListVar" is labelled a
					// repeating section.
					if (formVar.getType().equals("DataObject")) {
						depstr.append("\"" + formVar.getId() + "." + basicInfo.getMid() + "\":\"" + "[主表]"
								+ basicInfo.getName());
						depstr.append("\",");
					} else {
						if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
							depstr.append("\"" + formVar.getId() + "." + basicInfo.getMid() + "\":\"" + "[重复表]"
									+ basicInfo.getName());
							depstr.append("\",");
						} else {
							depstr.append("\"" + formVar.getId() + "." + basicInfo.getMid() + "\":\"" + "[重复节]"
									+ basicInfo.getName());
							depstr.append("\",");
						}
					}
				}
			}

		}
		depstr.append("}");
		sb.append("[");
		if (formVars != null && formVars.size() > 0) {
			// 如果formModel中公式设置内容为空
			if (formList == null || formList.size() == 0) {
				// With no stored formulas, every eligible property gets a default row:
				// preDeduction false, empty formula and formulaVal, formulaType "0" and
				// dependencyPro "1".
				for (FormVariable formVar : formVars) {
					List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						if (basicInfo.getType() != 1 && basicInfo.getType() != 2 && basicInfo.getType() != 3
								&& basicInfo.getType() != 4 && basicInfo.getType() != 5 && basicInfo.getType() != 9) {
							continue;
						}
						if ("InputHidden".equals(basicInfo.getEditorType())) {
							continue;
						}
						if (formVar.getType().equals("DataObject")) {
							sb.append("{\"name\":\"[主表]" + basicInfo.getName());
							sb.append("\",");
							sb.append("\"type\":\"" + basicInfo.getType());
							sb.append("\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid());
							sb.append("\",");
							sb.append("\"entityName\":\"" + formVar.getId());
							sb.append("\",");
							// These defaults are exactly the values that saveAll's filter treats
							// as unset, so an untouched row is never stored.
							sb.append("\"preDeduction\":" + false);
							sb.append(",");
							sb.append("\"formula\":\"" + "\",");

							sb.append("\"formulaVal\":\"" + "\",");
							sb.append("\"formulaType\":\"" + "0" + "\",");

							sb.append("\"dependencyPro\":\"");
							sb.append("1\"},");
						} else {
							if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								sb.append("{\"name\":\"[重复表]" + basicInfo.getName());
								sb.append("\",");
							} else {
								sb.append("{\"name\":\"[重复节]" + basicInfo.getName());
								sb.append("\",");
							}
							sb.append("\"type\":\"" + basicInfo.getType());
							sb.append("\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid());
							sb.append("\",");
							sb.append("\"entityName\":\"" + formVar.getId());
							sb.append("\",");
							sb.append("\"preDeduction\":" + false);
							sb.append(",");

							sb.append("\"formula\":\"" + "\",");

							sb.append("\"formulaVal\":\"" + "\",");
							sb.append("\"formulaType\":\"" + "0" + "\",");

							sb.append("\"dependencyPro\":\"");
							sb.append("1\"},");
						}
					}
				}
			}

			else {
				// With stored formulas, each row's id ("variableId.mid") is matched against the
				// stored items; a matched item supplies the remaining fields and closes the
				// object, otherwise the defaults do.
				for (FormVariable formVar : formVars) {
					List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						if (basicInfo.getType() != 1 && basicInfo.getType() != 2 && basicInfo.getType() != 3
								&& basicInfo.getType() != 4 && basicInfo.getType() != 5 && basicInfo.getType() != 9) {
							continue;
						}
						if ("InputHidden".equals(basicInfo.getEditorType())) {
							continue;
						}
						// 主表项目
						if (formVar.getType().equals("DataObject")) {
							int flag = 0;
							sb.append("{\"name\":\"[主表]" + basicInfo.getName());
							sb.append("\",");
							sb.append("\"type\":\"" + basicInfo.getType());
							sb.append("\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid());
							sb.append("\",");
							sb.append("\"entityName\":\"" + formVar.getId());
							sb.append("\",");

							for (FormulaItems item : formList) {

								if (//匹配表单字段的id
								(formVar.getId() + "." + basicInfo.getMid()).equals(item.getId())) {

									// Stored strings go through escapeJsonString because they land
									// inside double-quoted JSON values.
									sb.append("\"preDeduction\":" + item.isPreDeduction());
									sb.append(",");
									sb.append("\"dependencyPro\":\"" + escapeJsonString(item.getDependencyPro()));
									sb.append("\",");
									sb.append("\"formulaType\":\"");
									if (item.getFormulaModel() != null) {
										sb.append(escapeJsonString(item.getFormulaModel().getSetType()));
									}
									sb.append("\",");
									sb.append("\"formula\":\"");

									if (item.getFormulaModel() != null) {
										// Simple formulas show their else result converted to
										// readable text, while any other setType shows a fixed
										// advanced-setting label in place of the formula.
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(formula.convertValueToText(item.getFormulaModel().getElseResult())));
										} else {
											sb.append("高级设置");

										}
									}
									sb.append("\",");
									sb.append("\"formulaVal\":\"");
									if (item.getFormulaModel() != null) {
										//低级设置，只需要显示出设置的结果字符串就行
										if ("0".equals(item.getFormulaModel().getSetType())) {
											// formulaVal carries the raw stored value so the
											// editor can reopen it; advanced models are flattened
											// by textToJson first.
											sb.append(escapeJsonString(item.getFormulaModel().getElseResult()));
										} else {
											//高级设置，显示if条件、结果和else语句
											sb.append(escapeJsonString(this.textToJson(item.getFormulaModel())));
										}

									}
									sb.append("\"},");
									flag = 1;
								}

							}
							// flag stays 0 when no stored item matched, and the default fields
							// then complete the row begun above.
							if (flag == 0) {
								sb.append("\"preDeduction\":" + false);
								sb.append(",");
								sb.append("\"dependencyPro\":\"" + 1);
								sb.append("\",");
								sb.append("\"formulaType\":\"" + "0");
								sb.append("\",");

								sb.append("\"formula\":\"");
								sb.append("\",");

								sb.append("\"formulaVal\":\"");
								sb.append("\"},");
							}

						} else {

							int flag = 0;
							if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								sb.append("{\"name\":\"[重复表]" + basicInfo.getName());
								sb.append("\",");
							} else {
								sb.append("{\"name\":\"[重复节]" + basicInfo.getName());
								sb.append("\",");
							}
							
							sb.append("\"type\":\"" + basicInfo.getType());
							sb.append("\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid());
							sb.append("\",");
							sb.append("\"entityName\":\"" + formVar.getId());
							sb.append("\",");

							for (FormulaItems item : formList) {

								if ((formVar.getId() + "." + basicInfo.getMid()).equals(item.getId())) {

									sb.append("\"preDeduction\":" + item.isPreDeduction());
									sb.append(",");
									sb.append("\"dependencyPro\":\"" + escapeJsonString(item.getDependencyPro()));
									sb.append("\",");
									sb.append("\"formulaType\":\"");
									if (item.getFormulaModel() != null) {
										sb.append(escapeJsonString(item.getFormulaModel().getSetType()));
									}
									sb.append("\",");

									sb.append("\"formula\":\"");
									if (item.getFormulaModel() != null) {
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(formula.convertValueToText(item.getFormulaModel().getElseResult())));
										} else {
											sb.append("高级设置");
										}
									}
									sb.append("\",");
									sb.append("\"formulaVal\":\"");
									if (item.getFormulaModel() != null) {
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(item.getFormulaModel().getElseResult()));
										} else {
											// Unlike main-table rows, repeating-table and
											// repeating-section rows pass the flattened advanced
											// formula through Formula.convertTextToValue before
											// escaping.
											sb.append(escapeJsonString(formula.convertTextToValue(textToJson(item.getFormulaModel()))));
										}
									}

									sb.append("\"},");
									flag = 1;
								}
							}

							if (flag == 0) {
								sb.append("\"preDeduction\":" + false);
								sb.append(",");
								sb.append("\"dependencyPro\":\"" + 1);
								sb.append("\",");
								sb.append("\"formulaType\":\"" + "0");
								sb.append("\",");
								sb.append("\"formula\":\"");
								sb.append("\",");
								sb.append("\"formulaVal\":\"");
								sb.append("\"},");
							}

						}
					}
				}

			}
		}
		sb.append("]");
		// 存一些用于显示页面的数据
		request.setAttribute("formList", sb);
		// The page receives the row array as formList and the dependency map as disValueMap, both
		// as StringBuilder objects.
		request.setAttribute("disValueMap", depstr);
		return "list";

	}

	/**
	 * 复杂表单设置，显示所有的数据（H5端）
	 * 
	 * @return
	 * @throws Exception
	 */
	public String queryH5All() throws Exception {

		Formula formula = new Formula();

		// The H5 side reads the form model from the session attribute rather than through
		// CommonHelper; saveH5AllList writes to the same place.
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL);

		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = null;
		if (model != null) {
			formVars = model.getFormVariables();
		}

		// When the model holds no list, an empty one is stored on it, but formList stays null, so
		// the default-row branch below is taken.
		List<FormulaItems> formList = model.getFormulas();
		if (formList == null) {
			List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
			model.setFormulas(formulaList);
		}
		StringBuilder sb = new StringBuilder();

		// The reply is an object with an empty "total" string and a "rows" array; unlike queryAll,
		// each row also carries typeName from concertTypeName.
		sb.append("{");
		sb.append("\"total\":");
		sb.append("\"" + "\"");
		sb.append(",");
		sb.append("\"rows\":");
		sb.append("[");
		if (formVars != null && formVars.size() > 0) {
			// 如果formModel中公式设置内容为空
			if (formList == null || formList.size() == 0) {
				for (FormVariable formVar : formVars) {
					List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						if (basicInfo.getType() != 1 && basicInfo.getType() != 2 && basicInfo.getType() != 3
								&& basicInfo.getType() != 4 && basicInfo.getType() != 5 && basicInfo.getType() != 9) {
							continue;
						}
						if ("InputHidden".equals(basicInfo.getEditorType())) {
							continue;
						}
						if (formVar.getType().equals("DataObject")) {
							sb.append("{\"name\":\"[主表]" + basicInfo.getName() + "\",");
							sb.append("\"type\":\"" + basicInfo.getType() + "\",");
							String typeName = concertTypeName(basicInfo.getType());
							sb.append("\"typeName\":\"" + typeName + "\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid() + "\",");
							sb.append("\"entityName\":\"" + formVar.getId() + "\",");
							sb.append("\"preDeduction\":" + false);
							sb.append(",");
							sb.append("\"formula\":\"" + "\",");

							sb.append("\"formulaVal\":\"" + "\",");
							sb.append("\"formulaType\":\"" + "0" + "\",");

							sb.append("\"dependencyPro\":\"");
							sb.append("1\"},");
						} else {
							if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								sb.append("{\"name\":\"[重复表]" + basicInfo.getName() + "\",");
							} else {
								sb.append("{\"name\":\"[重复节]" + basicInfo.getName() + "\",");
							}
							sb.append("\"type\":\"" + basicInfo.getType() + "\",");
							String typeName = concertTypeName(basicInfo.getType());
							sb.append("\"typeName\":\"" + typeName + "\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid() + "\",");
							sb.append("\"entityName\":\"" + formVar.getId() + "\",");
							sb.append("\"preDeduction\":" + false);
							sb.append(",");
							sb.append("\"formula\":\"" + "\",");

							sb.append("\"formulaVal\":\"" + "\",");
							sb.append("\"formulaType\":\"" + "0" + "\",");

							sb.append("\"dependencyPro\":\"");
							sb.append("1\"},");
						}
					}
				}
			}

			else {
				for (FormVariable formVar : formVars) {
					List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
						if (basicInfo.getType() != 1 && basicInfo.getType() != 2 && basicInfo.getType() != 3
								&& basicInfo.getType() != 4 && basicInfo.getType() != 5 && basicInfo.getType() != 9) {
							continue;
						}
						if ("InputHidden".equals(basicInfo.getEditorType())) {
							continue;
						}
						// 主表项目
						if (formVar.getType().equals("DataObject")) {
							int flag = 0;
							sb.append("{\"name\":\"[主表]" + basicInfo.getName() + "\",");
							sb.append("\"type\":\"" + basicInfo.getType() + "\",");
							String typeName = concertTypeName(basicInfo.getType());
							sb.append("\"typeName\":\"" + typeName + "\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid() + "\",");
							sb.append("\"entityName\":\"" + formVar.getId() + "\",");
							for (FormulaItems item : formList) {

								if ((formVar.getId() + "." + basicInfo.getMid()).equals(item.getId())) {

									sb.append("\"preDeduction\":\"" + item.isPreDeduction() + "\",");
									sb.append("\"dependencyPro\":\"" + escapeJsonString(item.getDependencyPro()) + "\",");
									sb.append("\"formulaType\":\"");
									if (item.getFormulaModel() != null) {
										sb.append(escapeJsonString(item.getFormulaModel().getSetType()));
									}
									sb.append("\",");
									sb.append("\"formula\":\"");

									if (item.getFormulaModel() != null) {
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(formula.convertValueToText(item.getFormulaModel().getElseResult())));
										} else {
											// The H5 label for advanced formulas is the bracketed
											// form of the label queryAll shows.
											sb.append("【高级设置】");

										}
									}
									sb.append("\",");
									sb.append("\"formulaVal\":\"");
									if (item.getFormulaModel() != null) {
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(item.getFormulaModel().getElseResult()));
										} else {
											sb.append(escapeJsonString(this.textToJson(item.getFormulaModel())));
										}

									}
									sb.append("\"},");
									flag = 1;
								}

							}
							if (flag == 0) {
								sb.append("\"preDeduction\":" + false);
								sb.append(",");
								sb.append("\"dependencyPro\":\"" + 1);
								sb.append("\",");
								sb.append("\"formulaType\":\"" + "0");
								sb.append("\",");

								sb.append("\"formula\":\"");
								sb.append("\",");

								sb.append("\"formulaVal\":\"");
								sb.append("\"},");
							}

						} else {

							int flag = 0;
							if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								sb.append("{\"name\":\"[重复表]" + basicInfo.getName() + "\",");
							} else {
								sb.append("{\"name\":\"[重复节]" + basicInfo.getName() + "\",");
							}
							sb.append("\"type\":\"" + basicInfo.getType() + "\",");
							String typeName = concertTypeName(basicInfo.getType());
							sb.append("\"typeName\":\"" + typeName + "\",");
							sb.append("\"id\":\"" + formVar.getId() + "." + basicInfo.getMid() + "\",");
							sb.append("\"entityName\":\"" + formVar.getId() + "\",");
							for (FormulaItems item : formList) {

								if ((formVar.getId() + "." + basicInfo.getMid()).equals(item.getId())) {

									sb.append("\"preDeduction\":\"" + item.isPreDeduction() + "\",");
									sb.append("\"dependencyPro\":\"" + escapeJsonString(item.getDependencyPro()) + "\",");
									sb.append("\"formulaType\":\"");
									if (item.getFormulaModel() != null) {
										sb.append(escapeJsonString(item.getFormulaModel().getSetType()));
									}
									sb.append("\",");

									sb.append("\"formula\":\"");
									if (item.getFormulaModel() != null) {
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(formula.convertValueToText(item.getFormulaModel().getElseResult())));
										} else {
											sb.append("【高级设置】");
										}
									}
									sb.append("\",");
									sb.append("\"formulaVal\":\"");
									if (item.getFormulaModel() != null) {
										if ("0".equals(item.getFormulaModel().getSetType())) {
											sb.append(escapeJsonString(item.getFormulaModel().getElseResult()));
										} else {
											// As in queryAll, only the advanced rows of
											// non-main-table variables pass through
											// convertTextToValue.
											sb.append(escapeJsonString(formula.convertTextToValue(textToJson(item.getFormulaModel()))));
										}
									}

									sb.append("\"},");
									flag = 1;
								}
							}

							if (flag == 0) {
								sb.append("\"preDeduction\":" + false);
								sb.append(",");
								sb.append("\"dependencyPro\":\"" + 1);
								sb.append("\",");
								sb.append("\"formulaType\":\"" + "0");
								sb.append("\",");
								sb.append("\"formula\":\"");
								sb.append("\",");
								sb.append("\"formulaVal\":\"");
								sb.append("\"},");
							}

						}
					}
				}

			}
		}

		// 去掉最后一项多余的逗号
		if (sb.charAt(sb.length() - 1) == ',') {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		// With no rows, the last character is "[", nothing is trimmed, and the reply still holds
		// an empty rows array.
		sb.append("]");
		sb.append("}");
		PrintWriter out = null;
		try {
			// The text is written without closing the writer, and the method returns null instead
			// of a view name.
			out = response.getWriter();
			out.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 保存全部H5端的信息
	 * 
	 * @return
	 */
	public String saveH5AllList() {
		// Uses the same parsing and filtering as saveAll, applied to the rows of the H5 grid.
		String data = request.getParameter("data");
		if (data == null || data.length() <= 0)
			return null;
		List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
		JSONArray jsStr = new JSONArray();
		jsStr = JSONArray.fromObject(data);
		for (int i = 0; i < jsStr.size(); i++) {
			JSONObject jsonData = (JSONObject) jsStr.get(i);
			if ((jsonData.getBoolean("preDeduction") == true)
					|| (!"1".equals(jsonData.getString("dependencyPro")))
					|| (jsonData.getString("formula").length() > 0 && !jsonData.getString("formula").isEmpty())) {

				FormulaItems newF = new FormulaItems();
				newF.setId(jsonData.getString("id"));
				newF.setPreDeduction(jsonData.getBoolean("preDeduction"));
				newF.setDependencyPro(jsonData.getString("dependencyPro"));
				if ((jsonData.getString("formula").length() > 0 && !jsonData.getString("formula").isEmpty())) {
					FormulaModel fm = new FormulaModel();
					if (jsonData.getString("formulaType") == null
							|| jsonData.getString("formulaType").trim().length() == 0) {
						fm.setElseResult(jsonData.getString("formulaVal"));
						fm.setSetType("0");
					} else if ("0".equals(jsonData.getString("formulaType"))) {
						fm.setElseResult(jsonData.getString("formulaVal"));
						fm.setSetType(jsonData.getString("formulaType"));
					} else {
						if (jsonData.getString("formulaVal") != null
								&& jsonData.getString("formulaVal").trim().length() > 0) {
							JSONObject jsonObj = JSONObject.fromObject(jsonData.getString("formulaVal"));
							// 将所有的if条件和对应的结果遍历出来
							List<IfModel> ifList = new ArrayList<IfModel>();
							for (int j = 0; j < (jsonObj.size() - 1) / 2; j++) {
								String ifCondition = jsonObj.getString("ifCondition_" + j);
								String ifResult = jsonObj.getString("ifResult_" + j);
								IfModel ifModel = new IfModel(ifCondition, ifResult);
								ifList.add(ifModel);
							}
							fm.setIfList(ifList);

							// 如果elseResult不为空的话,把else结果，放到fm中
							String elseResult = jsonObj.optString("elseResult");
							if (elseResult != null && elseResult.trim().length() > 0) {
								fm.setElseResult(elseResult);
							}
						}
						fm.setSetType(jsonData.getString("formulaType"));
					}
					newF.setFormulaModel(fm);
				}
				formulaList.add(newF);
			}
		}
		// The result replaces the formulas of the session form model that queryH5All reads;
		// without one in the session nothing is stored.
		FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL);
		if (formModel != null) {
			formModel.setFormulas(formulaList);
		}
		// The reply here uses double quotes, so it parses as strict JSON.
		try {
			// 执行设置公式完成后的操作,返回结果
			response.getWriter().write("{\"result\":true}");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}


	/**
	 * Maps a property type code to its display name: 1 string, 2 integer, 3 long integer, 4
	 * single-precision decimal, 5 double-precision decimal, 9 numeric; any other code, such as 7,
	 * gives an empty name.
	 */
	public String concertTypeName(int type) {
		String typeName = "";
		if (type == 1) {
			typeName = "字符型";
		} else if (type == 2) {
			typeName = "整型";
		} else if (type == 3) {
			typeName = "长整型";
		} else if (type == 4) {
			typeName = "单精度小数";
		} else if (type == 5) {
			typeName = "双精度小数";
		} else if (type == 9) {
			typeName = "数值";
		}
		return typeName;
	}

	/**
	 * 测试方法，测试xml生成功能
	 * 
	 * @return
	 */
	public String test() {
		// Serializes the form model's current formula list with FormulaSerializer and returns
		// null; an IOException from serialization is only logged.
		FormulaSerializer data = new FormulaSerializer();
		List<FormulaItems> formulaItems = this.getFormulaItemList();
		try {
			data.serialize(formulaItems);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 测试读取xml文件,模拟启动表单加载公式设置过程
	 * 
	 * @return
	 * @throws MFFoundationException
	 */
	public String testLoad() throws MFFoundationException, IOException {
		// Reads formula items from a fixed local XML file with FormulaParser, then lists rows only
		// for properties that have a parsed item, written as single-quoted pseudo-JSON.
		Model modelSource = new Model();
		Formula formula = new Formula();
		FormulaParser parser = new FormulaParser();
		List<FormulaItems> formList;
		// 读取加载数据
		File file = new File("E:/testXML.xml");
		InputStream inputStream = null;
		try {
			// A missing file is logged and rethrown; once the file is open, the stream is closed
			// in finally whether parsing succeeds or not.
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			formList = parser.parse(inputStream);
		} finally {
			inputStream.close();
		}
		FormModel model = null;
		try {
			model = modelSource.getFormModel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = model.getFormVariables();
		StringBuilder sb = new StringBuilder();
		StringBuilder depstr = new StringBuilder();
		depstr.append("{'1':' ',");
		for (FormVariable formVar : formVars) {
			List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
				// This listing also admits type 7, which the other listings leave out.
				if (basicInfo.getType() != 1 && basicInfo.getType() != 2 && basicInfo.getType() != 3
						&& basicInfo.getType() != 4 && basicInfo.getType() != 5 && basicInfo.getType() != 7
						&& basicInfo.getType() != 9) {
					continue;
				}
				if (formVar.getType().equals("DataObject")) {
					depstr.append("'" + formVar.getId() + "." + basicInfo.getMid() + "':'" + "[主表]"
							+ basicInfo.getName());
					depstr.append("',");
				} else {
					if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
						depstr.append("'" + formVar.getId() + "." + basicInfo.getMid() + "':'" + "[重复表]"
								+ basicInfo.getName());
					} else {
						depstr.append("'" + formVar.getId() + "." + basicInfo.getMid() + "':'" + "[重复节]"
								+ basicInfo.getName());
					}
					depstr.append("',");
				}
			}
		}
		depstr.append("}");
		sb.append("[");
		if (formList != null && formList.size() != 0) {
			for (FormVariable formVar : formVars) {
				List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
				Iterator iter = properties.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
					// Items are scanned per property, so rows follow property order, each item
					// whose id matches adds one row, and properties without a parsed item get no
					// row.
					for (FormulaItems item : formList) {
						if (basicInfo.getType() != 1 && basicInfo.getType() != 2 && basicInfo.getType() != 3
								&& basicInfo.getType() != 4 && basicInfo.getType() != 5 && basicInfo.getType() != 7
								&& basicInfo.getType() != 9) {
							continue;
						}
						// 主表项目
						if (formVar.getType().equals("DataObject")) {
							if ((formVar.getId() + "." + basicInfo.getMid()).equals(item.getId())) {
								sb.append("{'name':'[主表]" + basicInfo.getName());
								sb.append("',");
								sb.append("'type':'" + basicInfo.getType());
								sb.append("',");
								sb.append("'id':'" + item.getId());
								sb.append("',");
								sb.append("'entityName':'" + formVar.getId());
								sb.append("',");
								sb.append("'preDeduction':" + item.isPreDeduction());
								sb.append(",");
								sb.append("'dependencyPro':'" + item.getDependencyPro());
								sb.append("',");
								sb.append("'formulaType':'");
								if (item.getFormulaModel() != null) {
									sb.append(item.getFormulaModel().getSetType());
								}
								sb.append("',");
								sb.append("'formula':'");
								if (item.getFormulaModel() != null) {
									if ("0".equals(item.getFormulaModel().getSetType())) {
										sb.append(formula.convertValueToText(item.getFormulaModel().getElseResult()));
									} else {
										sb.append("高级设置");
									}
								}
								sb.append("',");
								sb.append("'formulaVal':'");
								if (item.getFormulaModel() != null) {
									if ("0".equals(item.getFormulaModel().getSetType())) {
										sb.append(item.getFormulaModel().getElseResult());
									} else {
										sb.append(textToJson(item.getFormulaModel()));
									}
								}
								sb.append("'},");
							}
						} else {
							if ((formVar.getId() + "." + basicInfo.getMid()).equals(item.getId())) {
								if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
									sb.append("{'name':'[重复表]" + basicInfo.getName());
									sb.append("',");
								} else {
									sb.append("{'name':'[重复节]" + basicInfo.getName());
									sb.append("',");
								}
								sb.append("'type':'" + basicInfo.getType());
								sb.append("',");
								sb.append("'id':'" + item.getId());
								sb.append("',");
								sb.append("'entityName':'" + formVar.getId());
								sb.append("',");
								sb.append("'preDeduction':" + item.isPreDeduction());
								sb.append(",");
								sb.append("'dependencyPro':'" + item.getDependencyPro());
								sb.append("',");
								sb.append("'formulaType':'");
								if (item.getFormulaModel() != null) {
									sb.append(item.getFormulaModel().getSetType());
								}
								sb.append("',");

								sb.append("'formula':'");
								if (item.getFormulaModel() != null) {
									if ("0".equals(item.getFormulaModel().getSetType())) {
										sb.append(formula.convertValueToText(item.getFormulaModel().getElseResult()));
									} else {
										sb.append(formula.convertValueToText(textToJson(item.getFormulaModel())));
									}
								}

								sb.append("',");
								sb.append("'formulaVal':'");
								if (item.getFormulaModel() != null) {
									if ("0".equals(item.getFormulaModel().getSetType())) {
										sb.append(item.getFormulaModel().getElseResult());
									} else {
										sb.append(textToJson(item.getFormulaModel()));
									}
								}
								sb.append("'},");
							}

						}
					}
				}
			}
		}
		sb.append("]");
		// 存一些用于显示页面的数据
		request.setAttribute("formList", sb);
		request.setAttribute("disValueMap", depstr);
		// Returns the "test" view with the same attribute names that queryAll uses.
		return "test";
	}

	/**
	 * 获取表单对象中的公式设置列表，不存在时创建一个空列表放入表单对象
	 * 
	 * @return
	 */
	public List<FormulaItems> getFormulaItemList() {
		// Creates and stores an empty list on first use, so callers can add to the returned list;
		// the form model from CommonHelper must not be null.
		FormModel formModel = CommonHelper.getFormModel();
		List<FormulaItems> valueList = formModel.getFormulas();

		if (valueList == null) {
			List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
			formModel.setFormulas(formulaList);
			return formulaList;
		}

		return valueList;
	}

	/**
	 * 加载普通方式的公式，显示主表数字变量、重复表格变量、重复节变量
	 * 
	 * @return
	 * @throws Exception
	 */
	public String loadNormalSet() throws Exception {
		// flag names the form variable whose fields are offered; a num of "true" selects
		// getFormData, and anything else selects Formula.getMainFormData.
		String flag = request.getParameter("flag");
		String num = request.getParameter("num");
		List<String> entVal = new ArrayList<String>();

		// 将之前设置的公式设置内容保存到词条编辑框中
		String content = request.getParameter("formulaSetId");
		String text = "";
		String insertField = null;
		// formulaSetId carries the stored formula value, shown as readable text in the "condition"
		// attribute; an empty or absent value gives an empty condition.
		if (content != null && content.length() > 0) {
			text = Formula.convertValueToText(content);
			request.setAttribute("condition", text);
		} else {
			request.setAttribute("condition", text);
		}
		if ("true".equals(num)) {
			// Both helpers fill entVal with field display names, which the page receives as
			// "entVal".
			insertField = getFormData(entVal, flag);
		} else {
			StringBuffer strBuffertwo = new StringBuffer();
			insertField = Formula.getMainFormData(entVal, flag, strBuffertwo);
		}
		request.setAttribute("orgVars", Formula.getOrgVarsList());
		request.setAttribute("dateVars", Formula.getDateVarsList());

		request.setAttribute("entVal", entVal);

		return "normalSetPage";

	}

	/**
	 * 加载高级方式的公式设置,之前有设置公式的情况下，把保存的条件、结果、else结果显示在页面上
	 * 
	 * @return
	 */
	public String loadAdvancedSet() {
		String setType = request.getParameter("setType");
		String formulaSetId = request.getParameter("formulaSetId");
		List<IfModel> ifList = new ArrayList<IfModel>();
		// 将内存中存放的公式内容转换为可读的文字说明
		String formulaSet = Formula.convertValueToText(formulaSetId);
		if (formulaSet != null && formulaSet.trim().length() > 0) {
			// The pair count is (size - 1) / 2, as in saveAll; a three-key object gives one pair.
			JSONObject jsonObj = JSONObject.fromObject(formulaSet);
			// 将所有的if条件和对应的结果遍历出来
			for (int i = 0; i < (jsonObj.size() - 1) / 2; i++) {
				String ifCondition = jsonObj.getString("ifCondition_" + i);
				String ifResult = jsonObj.getString("ifResult_" + i);
				IfModel ifModel = new IfModel(ifCondition, ifResult);
				ifList.add(ifModel);
			}
			request.setAttribute("ifList", ifList);
			// If reading elseResult fails, the catch sets an empty else result. Every path returns
			// the same view, and ifList is set only when formulaSet is non-blank.
			try {
				String elseResult = jsonObj.getString("elseResult");
				request.setAttribute("elseResult", elseResult);

				return "advancedSetPage";
			} catch (Exception ex) {
				request.setAttribute("elseResult", "");
				return "advancedSetPage";
			}
		}
		return "advancedSetPage";
	}

	/**
	 * 高级情况下，将公式模型中的条件、结果和else结果转换为json格式的字符串，以便加载回来的时候使用
	 * 
	 * @param formulaModel
	 * @return
	 */
	private String textToJson(FormulaModel formulaModel) {
		// Builds single-quoted key/value text rather than strict JSON. Example: two conditions
		// give the keys ifCondition_0, ifResult_0, ifCondition_1, ifResult_1 and elseResult, the
		// 2n+1 = 5 keys that the readers turn back into (5 - 1) / 2 = 2 pairs.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		List<IfModel> list = formulaModel.getIfList();
		// With no conditions the result is just "{}" and the else result is not written.
		// Conditions and results must not be null here, since replace is called on each. A null
		// else result is written as an empty value.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				IfModel ifModel = list.get(i);
				sb.append("'ifCondition_" + i + "'" + ":'");

				// 将文本中的单引号替换为__s__
				String ifCondition = ifModel.getIfCondition();
				// The replacement stops a quote inside a value from ending the single-quoted text
				// early. Example: a='x' becomes a=__s__x__s__.
				ifCondition = ifCondition.replace("'", "__s__");
				sb.append(ifCondition);

				sb.append("',");

				sb.append("'ifResult_" + i + "'" + ":'");
				// 将文本中的单引号替换为__s__
				String ifResult = ifModel.getIfResult();
				ifResult = ifResult.replace("'", "__s__");
				sb.append(ifResult);
				sb.append("',");
			}
			sb.append("'elseResult':'");
			// 将文本中的单引号替换为__s__
			String elseResult = formulaModel.getElseResult();
			elseResult = elseResult == null ? "" : elseResult.replace("'", "__s__");
			sb.append(elseResult);
			sb.append("'");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 将文本转义为可放入JSON/JS字符串字面量中的内容
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeJsonString(String value) {
		// A null value becomes the four characters null, which inside the surrounding quotes reads
		// as that text, not as a JSON null.
		if (value == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\'' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/**
	 * 对当前表单添加或设置条件:加载所有的数字类型属性名作为变量使用；加载可用的日期变量、组织变量；加载所有重复表格的变量作为统计计算
	 * 
	 * @return
	 * @throws Exception
	 */
	public String loadConditionSet() throws Exception {

		// formType picks the helper: "subForm" uses Formula.getSubFormData and "mainForm" uses
		// Formula.getMainFormData with flag. Any other value sets no variable lists, leaving
		// entVal empty and typeJsonStr null.
		String formType = request.getParameter("formType");
		String flag = request.getParameter("flag");
		List<String> entVal = new ArrayList<String>();
		String insertField = null;
		if ("subForm".equals(formType)) {
			StringBuffer strBuffertwo = new StringBuffer();
			insertField = Formula.getSubFormData(entVal, strBuffertwo);

			request.setAttribute("orgVars", Formula.getOrgVarsList());
			request.setAttribute("dateVars", Formula.getDateVarsList());

			// Each helper also fills strBuffertwo, which the page receives as optionJsonStr.
			request.setAttribute("optionJsonStr", strBuffertwo.toString());

		}
		if ("mainForm".equals(formType)) {
			StringBuffer strBuffertwo = new StringBuffer();
			insertField = Formula.getMainFormData(entVal, flag, strBuffertwo);

			request.setAttribute("orgVars", Formula.getOrgVarsList());
			request.setAttribute("dateVars", Formula.getDateVarsList());

			request.setAttribute("optionJsonStr", strBuffertwo.toString());
		}
		request.setAttribute("entVal", entVal);
		request.setAttribute("typeJsonStr", insertField);

		return "conditionSetPage";
	}

	/**
	 * 获取系统数据：加载系统数据变量、日期变量以及主表、重复表、重复节中的日期类型属性，
	 * 按isYMDW参数返回年月日页面或天数页面
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public String getSysData() throws Exception {
		// An isYMDW of "1" selects the year/month/day page; any other value, including none,
		// selects the day page.
		String isYMDW = request.getParameter("isYMDW");
		String formType = request.getParameter("formType");

		List<String> sysDataVars = Formula.getSysDataVarsList();
		request.setAttribute("sysDataVars", sysDataVars);

		List<String> dateVars = Formula.getDateVarsList();
		request.setAttribute("dateVars", dateVars);

		List<String> entVal = new ArrayList<String>();

		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormModel model = CommonHelper.getFormModel();
		List<FormVariable> formVars = model.getFormVariables();
		CommonHelper comHelper = new CommonHelper();
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{");
		// 主表
		for (FormVariable formVar : formVars) {
			// Main-table variables are handled in this first pass and all others in the second, so
			// main-table names come first in entVal whatever the variable order.
			List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText = "[主表]" + entityProperty.getName();
					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					// Only type 7 properties that remain after filtField are collected.
					if (type == 7) {
						entVal.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			}
		}
		// 重复表、重复节
		for (FormVariable formVar : formVars) {
			List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			if (!formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					String optText;
					if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
						optText = "[重复表]" + entityProperty.getName();
					} else {
						optText = "[重复节]" + entityProperty.getName();
					}
					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					if (type == 7) {
						entVal.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			}

		}
		// The trailing comma is dropped unless nothing was appended, which leaves "{}" when there
		// are no fields.
		if (!strBuffer.toString().endsWith("{")) {
			strBuffer.deleteCharAt(strBuffer.length() - 1);
		}
		strBuffer.append("}");
		request.setAttribute("entVal", entVal);
		if ("1".equals(isYMDW)) {
			return "getYMDW";
		} else {
			return "getDaySub";
		}
	}

	/**
	 * 当启用工作日的时候,显示所有认定为节假日的表单或列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getDivider() throws Exception {
		List<String> entVal = new ArrayList<String>();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 用户选择的目标表单id
		String targetFormId = request.getParameter("targetFormId");
		// A non-blank targetFormId loads that form's entries through Formula.loadTargetForm;
		// otherwise Formula.getDiverData supplies them. Both fill entVal, which the page receives
		// as dividerVars.
		if (targetFormId != null && targetFormId.trim().length() > 0) {
			Formula.loadTargetForm(entVal, targetFormId);
		} else {
			Formula.getDiverData(entVal);
		}

		request.setAttribute("dividerVars", entVal);

		return "getDivider";
	}

	/**
	 * 过滤掉属性集合中是隐藏域的项目
	 * 
	 * @param properties
	 * @return
	 */
	public List<PropertyBasicInfo> getProperty(List<PropertyBasicInfo> properties) {
		// Removes InputHidden entries from the given list itself and returns that same list; i--
		// rechecks the index after a removal shifts the next element into it. Example: for
		// [hidden, hidden, X], index 0 is removed twice, then X at index 0 is kept.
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
	 * 动态加载放到公式编辑器中的数字类型字段数据：keys为字段的显示名称（带主表、重复表、重复节前缀），values为对应的控件类型
	 * （若flag以EntityVar结尾，则遍历所有表单变量的字段；否则只遍历主表以及id与flag相同的表单变量的字段）
	 * 
	 * @param entVal
	 *            该集合存放指定表单类型字段中文名字的集合,用于检查计算里是否存在该属性
	 * @param flag
	 *            指定的表单变量id
	 * @return
	 * @throws Exception
	 */
	public static String getFormData(List<String> entVal, String flag) throws Exception {
		// The method is static, so it takes the form model from CommonHelper.getFormModel rather
		// than from instance state.
		FormModel model = CommonHelper.getFormModel();

		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		List<FormVariable> formVars = model.getFormVariables();
		CommonHelper comHelper = new CommonHelper();
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{");
		for (FormVariable formVar : formVars) {
			List properties = CommonHelper.getEntityProps(formVar.getId());
			// filtField2 narrows each variable's properties before the type check.
			List<PropertyBasicInfo> requiredPros = comHelper.filtField2(properties);
			// A flag ending in EntityVar takes fields from every variable; otherwise only
			// main-table variables and the variable whose id equals flag are used. Example: flag
			// "xAllListVar" yields the main-table fields plus that repeating table's fields.
			if (flag.endsWith("EntityVar")) {
				Iterator iter = requiredPros.iterator();

				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optText = null;
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					if (formVar.getType().equals("DataObject")) {
						optText = "[主表]" + entityProperty.getName();
					} else {
						if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
							optText = "[重复表]" + entityProperty.getName();
						} else {
							optText = "[重复节]" + entityProperty.getName();
						}
					}
					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					// Only type codes 2, 3, 4, 5 and 9 are offered. The map key is the prefixed
					// display name rather than "variableId.mid", with the editor type as its
					// value.
					if (type == 2 || type == 3 || type == 4 || type == 5 || type == 9) {
						entVal.add(optText);
						strBuffer.append("'");
						strBuffer.append(optText);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			} else {
				if (formVar.getType().equals("DataObject") || flag.equals(formVar.getId())) {
					Iterator iter = requiredPros.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
						String optValue = formVar.getId() + "." + entityProperty.getMid();
						String optText = null;
						if (formVar.getType().equals("DataObject")) {
							optText = "[主表]" + entityProperty.getName();
						} else {
							if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								optText = "[重复表]" + entityProperty.getName();
							} else {
								optText = "[重复节]" + entityProperty.getName();
							}
						}
						String editorType = entityProperty.getEditorType();
						int type = entityProperty.getType();
						if (type == 2 || type == 3 || type == 4 || type == 5 || type == 9) {
							entVal.add(optText);
							strBuffer.append("'");
							strBuffer.append(optText);
							strBuffer.append("':'");
							strBuffer.append(editorType);
							strBuffer.append("',");
						}
					}
				}
			}
		}
		// Dropping the last comma leaves "{}" when no field matched.
		if (strBuffer.toString().endsWith(",")) {
			strBuffer.deleteCharAt(strBuffer.length() - 1);
		}
		strBuffer.append("}");
		return strBuffer.toString();
	}

}
