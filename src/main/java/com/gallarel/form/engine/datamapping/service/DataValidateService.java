/*
 * Imports form records from an .xls workbook: sheet 0 holds the main entity's rows, and for forms
 * with detail lists each further sheet holds one detail entity's rows, tied to a main row by the
 * text in column 0. uploadExcelXls builds from the form variables an ordered list of entity paths
 * with "name_mid_type" column descriptors. It keeps the descriptors named in each sheet's header
 * row (row 1), converts the cells of rows 2 onward and saves each record through DataService.
 * Problems go into the caller's ErrorBean list. Row errors end the import with a RuntimeException,
 * which by Spring's default rules rolls back the transaction and the records saved in it.
 */
package com.gallarel.form.engine.datamapping.service;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.mobile.ErrorBean;

import commonj.sdo.DataObject;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dataValidateService")
@Transactional
public class DataValidateService {

	/**
	 * 导入xls文件中的表单数据（主表及明细表）
	 */
	public String uploadExcelXls(HSSFWorkbook workBook, String type, FormModel model, List<ErrorBean> errorList,
			String templateId, List<DataObject> allList, String importType, HashMap<String, Boolean> requiredMap) {

		// This one DataService instance serves the metadata, code, role, uniqueness and save calls
		// of the whole import.
		DataService dataService = (DataService) MFormContext.getService("DataService");

		// Each early exit returns a short status text instead of throwing: "model is null", "sheet
		// is null", "data is null", or null when no entity path was registered. "success" comes
		// back only after the rows were processed without row errors.
		if (model != null) {
			List<FormVariable> formVariables = model.getFormVariables();
			// Maps each form variable's entity value, exactly as stored on the variable, to its
			// type such as "DataObject" or "List". The detail loop below reads it to decide which
			// entity paths are imported from their own sheets.
			Map<String, String> formVarMap = new HashMap<String, String>();
			for (FormVariable formVar : formVariables) {
				formVarMap.put(formVar.getEntity(), formVar.getType());
			}
			List<String> entityPathList = new ArrayList<String>();
			Map<String, List<String>> map = new HashMap<String, List<String>>();

			// The main entity must be added first, because the code below treats
			// entityPathList.get(0) as the main entity and uses each later index c as that detail
			// entity's sheet number. addMainEntityPropertyName registers at most one path. With a
			// main entity and two detail lists the list is [main, detail1, detail2], and sheets 1
			// and 2 are read for the details.
			addMainEntityPropertyName(formVariables, entityPathList, map);
			addSubEntityPropertyName(formVariables, entityPathList, map);

			HSSFSheet mainSheet = workBook.getSheetAt(0);// 抓取第一个sheet
			if (mainSheet != null) {
				// 获取主表中有数据的总行数
				int size = getHasDataRowNumXls(mainSheet);

				// Holds column 0 of the last main row that had data. Detail rows are matched
				// against it, so it is set before the detail sheets are scanned for that row.
				String containerValue = "";

				// Rows 0 (title) and 1 (column headers) are counted in size, so at least one data
				// row is needed. With a title, a header and three data rows, size is 5 and the
				// loop reads indices 2, 3 and 4.
				if (size > 2) {
					// 校验模板的标题是否正确
					HSSFRow firstRow = mainSheet.getRow(0);
					HSSFCell firstCell = firstRow.getCell(0);

					String entityPath = entityPathList.get(0);
					// mid and entityName both take the text after the last dot of the main entity
					// path; mid is the key for the catalog name lookup.
					String mid = entityPath.substring(entityPath.lastIndexOf(".") + 1);
					String entityName = entityPath.substring(entityPath.lastIndexOf(".") + 1);

					String formName = getFormName(mid, type);

					// Forcing the title cell to string type lets getStringCellValue read it even
					// when the title was entered as a number, which POI would otherwise reject.
					firstCell.setCellType(Cell.CELL_TYPE_STRING);
					boolean isRight = formName.trim().equals(firstCell.getStringCellValue().trim());

					// The map has one entry per registered entity path. More than one entry means
					// a main entity with detail lists; exactly one means a single-level form,
					// handled in the next branch.
					if (map != null && map.size() > 1) {
						// 明细表pk是否有值
						String uniquePK = model.getUnionPK();
						List<String[]> elemArrList = new ArrayList<String[]>();

						boolean hasMainPK = false;
						boolean hasSubPK = false;
						// 唯一键有值
						if (uniquePK != null && uniquePK.trim().length() > 0) {
							// The unique-key text is split into groups on spaces and each group
							// into elements on commas. An element has the form
							// "#{<entity>EntityVar.<property>}" for a main-entity key or
							// "#{<entity>AllListVar.<property>}" for a detail key, which is the
							// shape getUniqueCondition cuts apart.
							String[] uniquePKArr = uniquePK.split(" ");
							for (int i = 0; i < uniquePKArr.length; i++) {
								String[] elemArr = null;
								elemArr = uniquePKArr[i].split(",");
								elemArrList.add(elemArr);

								// 判断是否包含主表唯一标识和子表唯一标识
								String elem = uniquePKArr[i];
								// Each group is tested as a whole string. Because of the else-if,
								// a group naming both kinds counts only as a main key. hasMainPK
								// and hasSubPK decide which of the two duplicate checks below
								// runs.
								if (elem.contains("EntityVar.")) {
									hasMainPK = true;
								} else if (elem.contains("AllListVar.")) {
									hasSubPK = true;
								}
							}
						}

						String mainEntity = entityPathList.get(0);

						// 存放属性编号和UI控件类型
						Map<String, String> proUiTypeMap = new HashMap<String, String>();
						Map<String, String> proOptionMap = new HashMap<String, String>();

						if (mainEntity != null && mainEntity.trim().length() > 0) {
							// Loads the main entity's property metadata once for all rows: the UI
							// type and the option string, both keyed by property mid. The UI type
							// is stored as text, so a null type becomes "null". Blank option
							// strings are left out, so later lookups return null for them.
							String hql = "from EntityProperty where entityUuid=(select uuid from EntityInfo where entity='" + mainEntity + "')";
							List<EntityProperty> entityPropertyList = (List<EntityProperty>) dataService.queryList(hql, null);
							if (entityPropertyList != null && entityPropertyList.size() > 0) {
								for (EntityProperty entityProperty : entityPropertyList) {
									proUiTypeMap.put(entityProperty.getMid(), entityProperty.getUiType() + "");

									String option = entityProperty.getOptions();
									if (option != null && option.trim().length() > 0) {
										proOptionMap.put(entityProperty.getMid(), option);
									}
								}
							}
						}

						// 遍历主表的数据行
						for (int i = 2; i < size; i++) {
							// 此处针对每行数据进行重新创建数据对象,然后进行导入数据
							// 创建主表数据对象，并赋值
							String mainSheetName = mainSheet.getSheetName();
							// This message carries no row number. The final error scan counts only
							// entries with a row number, so these progress notes never fail the
							// import. One is added for every row index, empty rows included.
							if (mainSheetName != null && mainSheetName.trim().length() > 0) {
								ErrorBean errorBean = new ErrorBean();
								errorBean.setMessage("开始导入" + mainSheetName);
								errorList.add(errorBean);
							}
							// 获取第i行
							HSSFRow row = mainSheet.getRow(i);
							// Row 1 is the header row. Its cell texts are matched against the name
							// part of each descriptor, and its last cell number bounds that
							// search.
							HSSFRow secRow = mainSheet.getRow(1);
							int lastCellNum = secRow.getLastCellNum();

							// 根据第i行中单元格的个数进行验证，如果当前行没有单元格则跳过此行
							int colNum = getHasDataCellNumXls(row);

							// getHasDataCellNumXls returns 0 both for a missing row and for a row
							// of blank cells, so either is skipped without creating an object.
							if (colNum > 0) {
								// 获取第一个单元格的值
								HSSFCell cell = row.getCell(0);
								// Column 0 holds the row key, for example "$1" or "1", that links
								// detail rows to this main row.
								cell.setCellType(Cell.CELL_TYPE_STRING);
								String value = cell.getStringCellValue();
								containerValue = value;

								List<String> proList = map.get(mainEntity);
								// Holds the main object and each detail object built for this main
								// row. getUniqueCondition and getChildEntity look objects up here by
								// entity path.
								Map<String, DataObject> childEntityMap = new HashMap<String, DataObject>();
								
								// 根据entity类型创建对象
								DataObject object = CommonServiceHelper.createDataObject(mainEntity);
								childEntityMap.put(mainEntity, object);

								List<String> validProList = new ArrayList<String>();
								// validProList keeps descriptors in entity property order, not
								// header order, and column x is read as validProList.get(x). For
								// example, ["$", "Name_p1_1", "Age_p2_2"] with both names in the
								// header maps column 1 to p1 and column 2 to p2. If "Name" were
								// missing from the header, column 1 would be read as p2.
								for (String pro : proList) {
									// 去掉不必要导入的数据
									if (pro.contains("mBizId") || pro.contains("createUser") || pro.contains("lastModifyUser") || pro.contains("createDate") || pro.contains("lastModifyDate")
											|| pro.contains("lockUser") || pro.contains("orgId") || pro.contains("mStatus") || pro.contains("cOrder")) {
										continue;
									}

									// 保留首列占位符
									if ("$".equals(pro)) {
										validProList.add(pro);
										continue;
									}

									// Only the text before the first underscore is compared with
									// the header, so for a name such as "Unit_Price" only "Unit"
									// is matched.
									String thisname = pro.substring(0, pro.indexOf("_"));
									for (int j = 0; j < lastCellNum; j++) {
										HSSFCell secRowCell = secRow.getCell(j);
										if (secRowCell != null) {
											secRowCell.setCellType(Cell.CELL_TYPE_STRING);
										}
										if (secRowCell != null && thisname.equals(secRowCell.getStringCellValue())) {
											validProList.add(pro);
											break;
										}
									}
								}

								// 属性赋值，excel的列和entity的属性从第一个属性开始（0，1，2，3）
								String coverMBizId = "";
								// Starts at 1 because index 0 is the "$" placeholder for the key
								// column.
								for (int x = 1; x < validProList.size(); x++) {
									String name_mid_type = validProList.get(x);
									HSSFCell cellx = row.getCell(x);

									// 获取属性名字，封装后的格式为：属性名字_属性编号_属性类型
									String property = name_mid_type.substring(name_mid_type.indexOf("_") + 1, name_mid_type.lastIndexOf("_"));
									String valuex = null;

									// 获取不同类型单元格的值
									valuex = getCellValueByCell(cellx);

									// 获取属性类型
									int dataType = Integer.valueOf(name_mid_type.substring(name_mid_type.lastIndexOf("_") + 1));

									// 获取属性的UI类型
									String uiType = proUiTypeMap.get(property);
									String option = proOptionMap.get(property);

									// Depth-first search of the form's view tree by component id.
									// It returns null when no component has this property mid as
									// its id; none of the component-specific rules below then
									// apply.
									MUIComponent component = findComponentById(model.getViewRoot(), property);

									// 判断当前单元格单元格是否必须要填写的，并且如果当前数据列为流水号的话，则验证流水号
									boolean isSerialNumber = false;
									if (component instanceof InputText) {
										if (((InputText) component).getSeqDefId() != null && !"".equals(((InputText) component).getSeqDefId())) {
											isSerialNumber = true;
										}
									}

									try {
										// 属性值不为空或者为流水号时才进行赋值
										if (valuex != null && valuex.trim().length() > 0 || isSerialNumber) {

											// 保存相对应的ID
											setPropertyRelativeId(object, valuex, uiType, property, errorList, i + 1, x + 1);

											if (component instanceof InputText && ((InputText) component).getSeqDefId() != null && !"".equals(((InputText) component).getSeqDefId())) {
												String seqDefId = ((InputText) component).getSeqDefId();
												if (valuex != null && valuex.trim().length() > 0) {
													// A supplied serial number is stored even when
													// checkValue rejects it; the error entry is what
													// makes the import fail.
													boolean checkFlag = checkValue(dataService, seqDefId, valuex);
													if (checkFlag) {
														object.set(property, valuex);
													} else {
														object.set(property, valuex);
														// 记录错误信息
														ErrorBean errorBean = new ErrorBean();
														errorBean.setRowNum(i + 1);
														errorBean.setColNum(x + 1);
														errorBean.setMessage("流水号定义错误！" + valuex);
														// 收集错误
														errorList.add(errorBean);
													}
												} else {
													// 保存流水号
													String nextSeqId = MFormContext.getExecutionService().getNextSeqId(seqDefId);
													// A blank serial-number cell takes the next value of
													// its sequence definition instead of staying empty,
													// so the required check below passes for it.
													object.set(property, nextSeqId);
												}
											} else {
												// 根据不同的类型，导入相应的数据
												// 整型
												if (dataType == 2) {
													// dealExcelStr drops a trailing ".0" and trims, so
													// "12.0" becomes 12. Text such as "12.5" or "abc"
													// throws NumberFormatException, which the catch at
													// the end of this cell records as a data error.
													object.set(property, Integer.valueOf(dealExcelStr(valuex)));
													// 长整型
												} else if (dataType == 3) {
													object.set(property, Long.valueOf(dealExcelStr(valuex)));
													// 浮点型、双精度型、大数型
												} else if (dataType == 4 || dataType == 5 || dataType == 9) {
													DecimalFormat format = new DecimalFormat("##0.00");
													try {
														if (dataType == 4) {
															// In this branch all three numeric types are stored
															// as BigDecimal, while the single-level branch below
															// stores Float and Double. A value BigDecimal cannot
															// parse is recorded with the number-format message,
															// and the property stays unset.
															object.set(property, new BigDecimal(valuex));
														} else if (dataType == 5) {
															object.set(property, new BigDecimal(valuex));
														} else if (dataType == 9) {
															object.set(property, new BigDecimal(valuex));
														}
													} catch (Exception e) {
														// 记录错误信息
														ErrorBean errorBean = new ErrorBean();
														errorBean.setRowNum(i + 1);
														errorBean.setColNum(x + 1);
														errorBean.setMessage("请设置单元格为正确的数值格式：" + valuex);
														// 收集错误
														errorList.add(errorBean);
													}
													// 布尔型
												} else if (dataType == 6) {
													// Only "true" or "是" give true. Any other text, such
													// as "1" or "yes", stores false rather than raising
													// an error.
													if (valuex.equals("true") || valuex.equals("是")) {
														object.set(property, true);
													} else {
														object.set(property, false);
													}
													// 日期类型
												} else if (dataType == 7) {
													// 获取单元格类型
													if (cellx.getCellType() == Cell.CELL_TYPE_STRING) {
														String format = "";
														if (component instanceof DataCell) {
															format = ((DataCell) component).getFormatPattern();
														} else if (component instanceof DateTextBox) {
															format = ((DateTextBox) component).getDatePattern();
														}

														// The component's own pattern wins. Without one, the
														// default patterns are tried longest first:
														// yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm, yyyy-MM-dd.
														if (format != null && format.trim().length() > 0) {
															// 将字符串转换成日期格式的值
															SimpleDateFormat sdf = new SimpleDateFormat(format);
															try {
																sdf.setLenient(false);
																// setLenient(false) makes out-of-range fields fail
																// instead of rolling over, so month 13 is rejected
																// rather than moved into the next year.
																object.set(property, sdf.parse(valuex));
															} catch (Exception e) {
																object.set(property, new Date());
																// 记录错误信息
																ErrorBean errorBean = new ErrorBean();
																errorBean.setRowNum(i + 1);
																errorBean.setColNum(x + 1);
																errorBean.setMessage("请设置单元格为日期格式：" + valuex);
																// 收集错误
																errorList.add(errorBean);
															}
														} else {
															// 此处设置默认的日期格式
															SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
															try {
																sdf.setLenient(false);
																object.set(property, parseDefaultDate(valuex));
															} catch (Exception e) {
																sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
																try {
																	sdf.setLenient(false);
																	object.set(property, sdf.parse(valuex));
																} catch (Exception e1) {
																	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																	try {
																		sdf.setLenient(false);
																		object.set(property, sdf.parse(valuex));
																	} catch (Exception e2) {
																		// When every pattern fails, the property still
																		// receives the current time, so the required-field
																		// check below does not report it again. The date
																		// error entry alone marks the row.
																		object.set(property, new Date());
																		// 记录错误信息
																		ErrorBean errorBean = new ErrorBean();
																		errorBean.setRowNum(i + 1);
																		errorBean.setColNum(x + 1);
																		errorBean.setMessage("请设置单元格为日期格式：" + valuex);
																		// 收集错误
																		errorList.add(errorBean);
																	}
																}
															}
														}
													} else {
														object.set(property, cellx.getDateCellValue());
													}
													// 二进制型
												} else if (dataType == 8) {
													// getBytes() here uses the platform default charset,
													// while the single-level branch encodes as UTF-8.
													object.set(property, valuex.getBytes());
													// 字符串、备注型
												} else {
													object.set(property, dealExcelStr(valuex));
												}

												// 处理下拉框类型,uiType为5、6、7、8、9、11、22且有选项时
												if ("5".equals(uiType) || "6".equals(uiType) || "7".equals(uiType) || "8".equals(uiType) || "9".equals(uiType) || "11".equals(uiType)
														|| "22".equals(uiType)) {
													if (option != null) {
														boolean flag = false;

														// optionId is the text between the first "(" and the
														// first ")" of the option string, so "code(color)"
														// gives "color". An option string without ")" makes
														// substring throw, which is recorded as a data
														// error.
														String optionId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));

														// Any optionId other than "gw" is looked up as a
														// parent code whose children are the candidate
														// values; "gw" reads roles by name instead.
														if (!"gw".equals(optionId)) {
															String relationValue = null;
															// A ComboBox with a relationId narrows codes to ids
															// that start with the value of the related property
															// on this object. That property is set only if its
															// column comes earlier in the row, since columns are
															// processed left to right.
															if (component instanceof ComboBox) {
																ComboBox comboBox = (ComboBox) component;
																String relationId = comboBox.getRelationId();
																if (relationId != null) {
																	relationValue = object.getString(relationId);
																}
															}

															String getCodesByParentId = "from com.gallarel.form.model.MCode where parentUUID=(select uuid from com.gallarel.form.model.MCode where id='" + optionId + "') "
																	+ "order by order";
															List<DataObject> codesList = dataService.queryList(getCodesByParentId, null);
															// The loop does not stop at the first match, so when
															// several child codes share a name, the last one in
															// code order that passes the filters wins. For
															// example, relation value "01" with two codes of the
															// same name and ids "0105" and "0205" stores "0105".
															for (DataObject codeBean : codesList) {
																String name = codeBean.getString("name");

																if (relationValue != null && relationValue.trim().length() > 0) {
																	if (name.equals(dealExcelStr(valuex))) {
																		String id = codeBean.getString("id");
																		if (id.startsWith(relationValue)) {
																			object.set(property, codeBean.getString("id"));
																			flag = true;
																		}
																	}
																} else {
																	if (name.equals(dealExcelStr(valuex))) {
																		object.set(property, codeBean.getString("id"));
																		flag = true;
																	}
																}
															}
														} else {// 如果选择项为角色表

															// The role name is escaped for the HQL literal, and
															// only the first matching role is used.
															String getRolesHql = "from foundation.org.Role where roleName='" + escapeHql(valuex) + "'";
															List<DataObject> roleList = dataService.queryList(getRolesHql, null);
															if (!roleList.isEmpty()) {
																String roleId = roleList.get(0).getString("roleId");
																object.set(property, roleId);
																flag = true;
															}
														}

														// flag stays false when no code or role matched. The
														// converted text remains in the property, but the
														// row is marked as failed.
														if (!flag) {
															// 记录错误信息
															ErrorBean errorBean = new ErrorBean();
															errorBean.setRowNum(i + 1);
															errorBean.setColNum(x + 1);
															errorBean.setMessage("列" + component.getName() + "," + "选择项" + valuex + "不存在！");
															// 收集错误
															errorList.add(errorBean);
														}

													}
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										// 记录错误信息
										ErrorBean errorBean = new ErrorBean();
										errorBean.setRowNum(i + 1);
										errorBean.setColNum(x + 1);
										errorBean.setMessage("数据错误：" + valuex);
										// 收集错误
										errorList.add(errorBean);
									}
									// 处理必填项
									Boolean isRequired = requiredMap.get(property);
									if (isRequired != null && isRequired) {
										Object propertyValue = object.get(property);
										if (propertyValue == null) {
											// 记录错误信息
											ErrorBean errorBean = new ErrorBean();
											errorBean.setRowNum(i + 1);
											errorBean.setColNum(x + 1);
											errorBean.setMessage("必填项未赋值！" + component.getName());
											// 收集错误
											errorList.add(errorBean);
										}
									}

								}

								// The main-record duplicate check runs only when the key names
								// main-entity fields and no detail fields. With detail keys,
								// duplicates are checked per detail row further down.
								if (elemArrList != null && elemArrList.size() > 0) {

									// 如果明细表没有唯一键并且主表有值，则获取主表的唯一值，并直接进行保存，如果存在则抛出异常
									if (hasMainPK && !hasSubPK) {

										String childCondition = getUniqueCondition(elemArrList, object, null, false, mainEntity, null);

										if (childCondition != null && childCondition.trim().length() > 0) {
											String alias = mainEntity.substring(mainEntity.lastIndexOf(".") + 1);

											// For path "x.Order" and key "#{OrderEntityVar.code}"
											// with code ABC, the query is "from x.Order as Order
											// where (Order.code='ABC' and  1=1 ) ". The entity
											// name inside the key must equal the alias, which is
											// the last path segment.
											String childUniqueStrHql = "from " + mainEntity + " as " + alias + " where " + childCondition;

											List<DataObject> dataObj = (List<DataObject>) dataService.queryList(childUniqueStrHql, null);
											if (!dataObj.isEmpty()) {
												for (DataObject dataObject : dataObj) {
													// The records found are detached from the data
													// service before this row's new object is saved,
													// possibly under the same mBizId.
													dataService.detach(dataObject);
												}

												Object childUniCountObj = dataObj.get(0).get("mBizId");
												if (childUniCountObj != null) {
													// importType "2" overwrites: the new object reuses
													// the existing mBizId. "1" skips the whole row, its
													// detail sheets included. Any other value records a
													// duplicate error; the row is still saved with a
													// fresh id, and the import then fails at the end.
													if ("2".equals(importType)) {
														coverMBizId = (String) childUniCountObj;
													} else if ("1".equals(importType)) {
														continue;
													} else {
														// 记录错误信息
														ErrorBean errorBean = new ErrorBean();
														errorBean.setRowNum(i + 1);
														errorBean.setMessage("填写值重复！");
														// 收集错误
														errorList.add(errorBean);
													}
												}
											}
										}
									}
								}

								// 额外属性
								object.set("createDate", new Timestamp(new Date().getTime()));
								object.set("createUser", CommonUtil.getCurUser());
								// the flow status, where the record's entity has one (a base table's records need none)
								if (object.getType().getProperty("mStatus") != null) {
									object.set("mStatus", 0);
								}

								// 获取主实体的实例ID
								if ("".equals(coverMBizId)) {
									// A fresh random UUID becomes the main record's mBizId unless
									// an existing one was taken over for overwrite.
									object.set("mBizId", java.util.UUID.randomUUID().toString());
								} else {
									object.set("mBizId", coverMBizId);
								}

								// 执行数据保存操作
								dataService.saveOrUpdate(object);

								// Read back after the save and written into each detail record's
								// rBizId.
								String mBizId = object.getString("mBizId");
								// cOrder is shared by all detail entities of this main row, so
								// numbering runs on across sheets. Two rows on sheet 1 and three
								// on sheet 2 get 0 and 1, then 2, 3 and 4.
								Integer cOrder = 0;
								// Index 0 is the main entity; it is passed over when its variable
								// type is not "List".
								for (int c = 0; c < entityPathList.size(); c++) {
									String entity = entityPathList.get(c);

									List<String> subList = map.get(entity);

									// 只导入List类型的明细实体
									String objectType = formVarMap.get(entity);
									if ("List".equals(objectType)) {

										// 存放属性编号和UI控件类型
										Map<String, String> subProUiTypeMap = new HashMap<String, String>();
										Map<String, String> subProOptionMap = new HashMap<String, String>();

										// The guard tests mainEntity, but the metadata loaded is
										// that of the current detail entity.
										if (mainEntity != null && mainEntity.trim().length() > 0) {
											String hql = "from EntityProperty where entityUuid=(select uuid from EntityInfo where entity='" + entity + "')";
											List<EntityProperty> subEntityPropertyList = (List<EntityProperty>) dataService.queryList(hql, null);
											if (subEntityPropertyList != null && subEntityPropertyList.size() > 0) {
												for (EntityProperty entityProperty : subEntityPropertyList) {
													subProUiTypeMap.put(entityProperty.getMid(), entityProperty.getUiType() + "");

													String subOption = entityProperty.getOptions();
													if (subOption != null && subOption.trim().length() > 0) {
														subProOptionMap.put(entityProperty.getMid(), subOption);
													}
												}
											}
										}

										// 获取明细表对应的Sheet
										HSSFSheet sheet = workBook.getSheetAt(c);
										String sheetName = sheet.getSheetName();
										if (sheetName != null && sheetName.trim().length() > 0) {
											ErrorBean errorBean = new ErrorBean();
											errorBean.setMessage("开始导入" + sheetName);
											errorList.add(errorBean);
										}

										List<DataObject> subDataList = new ArrayList<DataObject>();
										// 获取所有数据行
										int rowNum = getHasDataRowNumXls(sheet);
										if (rowNum > 0) {
											// Rows 0 and 1 are the detail sheet's title and
											// header. Data rows start at index 2 and end at the
											// first row with no data in its first six cells.
											for (int x = 2; x < rowNum; x++) {
												HSSFRow subRow = sheet.getRow(x);
												HSSFRow childSubRow = sheet.getRow(1);
												HSSFCell subCell0 = subRow.getCell(0);
												// Header cells are searched up to the data row's own
												// last cell number, so a data row shorter than the
												// header limits which header names can match.
												int childLastCellNum = subRow.getLastCellNum();

												subCell0.setCellType(Cell.CELL_TYPE_STRING);

												// 判断明细行的第一列是否对应当前主表行

												Integer curNumber = null;
												// A key written as "$3" gives curNumber 3. Keys
												// without "$" leave it null, so only the text
												// comparison can match.
												if (containerValue.startsWith("$")) {
													curNumber = Integer.valueOf(containerValue.substring(1));
												}
												Integer number = null;
												try {
													// A detail key such as "3" or "3.0" gives number 3;
													// keys starting with "$" are compared only as text.
													if (!subCell0.getStringCellValue().startsWith("$")) {
														// Detail keys that do not parse as numbers leave
														// number unset. The exception is ignored.
														number = Double.valueOf(subCell0.getStringCellValue()).intValue();
													}
												} catch (Exception e) {
												}

												// A row matches either by identical text ("$3" with
												// "$3") or by number ("$3" on the main row with 3 on
												// the detail row). Every detail sheet is scanned in
												// full for every main row.
												if (containerValue.equals(subCell0.getStringCellValue()) || (curNumber != null && curNumber.equals(number))) {
													// 根据entity类型创建对象
													DataObject subDataObj = CommonServiceHelper.createDataObject(entity);
													// Replaces the previous detail object of this
													// entity, so getUniqueCondition reads the row being
													// imported now.
													childEntityMap.put(entity, subDataObj);

													List<String> subValidProList = new ArrayList<String>();
													for (String pro : subList) {
														// 去掉不必要导入的数据
														if (pro.contains("rBizId") || pro.contains("uuid")) {
															continue;
														}

														// 保留首列占位符
														if ("$".equals(pro)) {
															subValidProList.add(pro);
															continue;
														}

														String thisname = pro.substring(0, pro.indexOf("_"));
														for (int j = 0; j < childLastCellNum + 1; j++) {
															HSSFCell childsecRowCell = childSubRow.getCell(j);
															if (childsecRowCell != null) {
																childsecRowCell.setCellType(Cell.CELL_TYPE_STRING);

																if (thisname.equals(childsecRowCell.getStringCellValue())) {
																	subValidProList.add(pro);
																	break;
																}
															}
														}
													}

													// 属性赋值，excel的列和entity的属性从第一个属性开始（0，1，2，3）
													String coverChildMBizId = "";
													// Same column mapping as for the main row: column k
													// reads subValidProList.get(k).
													for (int k = 1; k < subValidProList.size(); k++) {
														String name_mid_type = subValidProList.get(k);
														HSSFCell cellx = subRow.getCell(k);

														// A missing cell skips conversion; the else branch
														// below only runs the required check.
														if (cellx != null) {
															// 获取不同类型单元格的值
															String valuex = getCellValueByCell(cellx);

															// 获取属性名字，封装后的格式为：属性名字_属性编号_属性类型
															String subPro = name_mid_type.substring(name_mid_type.indexOf("_") + 1, name_mid_type.lastIndexOf("_"));

															// 获取属性类型
															int dataType = Integer.valueOf(name_mid_type.substring(name_mid_type.lastIndexOf("_") + 1));

															// 获取属性的UI类型
															String uiType = subProUiTypeMap.get(subPro);
															String option = subProOptionMap.get(subPro);

															MUIComponent component = findComponentById(model.getViewRoot(), subPro);

															// 判断当前单元格单元格是否必须要填写的，并且如果当前数据列为流水号的话，则验证流水号
															boolean isSerialNumber = false;
															if (component instanceof InputText) {
																if (((InputText) component).getSeqDefId() != null && !"".equals(((InputText) component).getSeqDefId())) {
																	isSerialNumber = true;
																}
															}

															try {
																// 属性值不为空或者为流水号时才进行赋值
																if (valuex != null && valuex.trim().length() > 0 || isSerialNumber) {

																	// 保存相对应的ID
																	setPropertyRelativeId(subDataObj, valuex, uiType, subPro, errorList, x + 1, k + 1);

																	if (component instanceof InputText && ((InputText) component).getSeqDefId() != null
																			&& !"".equals(((InputText) component).getSeqDefId())) {
																		String seqDefId = ((InputText) component).getSeqDefId();
																		if (valuex != null && valuex.trim().length() > 0) {
																			boolean checkFlag = checkValue(dataService, seqDefId, valuex);
																			if (checkFlag) {
																				subDataObj.set(subPro, valuex);
																			} else {
																				subDataObj.set(subPro, valuex);
																				// 记录错误信息
																				ErrorBean errorBean = new ErrorBean();
																				errorBean.setRowNum(x + 1);
																				errorBean.setColNum(k + 1);
																				errorBean.setMessage("流水号定义错误！" + valuex);
																				// 收集错误
																				errorList.add(errorBean);
																			}
																		} else {
																			// 保存流水号
																			String nextSeqId = MFormContext.getExecutionService().getNextSeqId(seqDefId);
																			subDataObj.set(subPro, nextSeqId);
																		}
																	} else {
																		// 根据不同的类型，导入相应的数据
																		// 整型
																		if (dataType == 2) {
																			subDataObj.set(subPro, Integer.valueOf(dealExcelStr(valuex).trim()));
																			// 长整型
																		} else if (dataType == 3) {
																			subDataObj.set(subPro, Long.valueOf(dealExcelStr(valuex).trim()));
																			// 浮点型、双精度型、大数型
																		} else if (dataType == 4 || dataType == 5 || dataType == 9) {
																			DecimalFormat format = new DecimalFormat("##0.00");
																			try {
																				if (valuex != null && valuex.trim().length() > 0) {
																					if (dataType == 4) {
																						subDataObj.set(subPro, new BigDecimal(valuex));
																					} else if (dataType == 5) {
																						subDataObj.set(subPro, new BigDecimal(valuex));
																					} else if (dataType == 9) {
																						subDataObj.set(subPro, new BigDecimal(valuex));
																					}
																				}
																			} catch (Exception e) {
																				// 记录错误信息
																				ErrorBean errorBean = new ErrorBean();
																				errorBean.setRowNum(x + 1);
																				errorBean.setColNum(k + 1);
																				errorBean.setMessage("请设置单元格为正确的数值格式：" + valuex);
																				// 收集错误
																				errorList.add(errorBean);
																			}
																			// 布尔型
																		} else if (dataType == 6) {
																			if (valuex.equals("true") || valuex.equals("是")) {
																				subDataObj.set(subPro, true);
																			} else {
																				subDataObj.set(subPro, false);
																			}
																			// 日期类型
																		} else if (dataType == 7) {
																			// 获取单元格类型
																			if (cellx.getCellType() == Cell.CELL_TYPE_STRING) {
																				String format = "";
																				if (component instanceof DataCell) {
																					format = ((DataCell) component).getFormatPattern();
																				} else if (component instanceof DateTextBox) {
																					format = ((DateTextBox) component).getDatePattern();
																				}

																				// 将字符串转换成日期格式的值
																				if (format != null && format.trim().length() > 0) {
																					SimpleDateFormat sdf = new SimpleDateFormat(format);
																					try {
																						sdf.setLenient(false);
																						subDataObj.set(subPro, sdf.parse(valuex));
																					} catch (Exception e) {
																						subDataObj.set(subPro, new Date());
																						// 记录错误信息
																						ErrorBean errorBean = new ErrorBean();
																						errorBean.setRowNum(x + 1);
																						errorBean.setColNum(k + 1);
																						errorBean.setMessage("请设置单元格为日期格式：" + valuex);
																						// 收集错误
																						errorList.add(errorBean);
																					}
																				} else {
																					// 此处设置默认的日期格式
																					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
																					try {
																						sdf.setLenient(false);
																						subDataObj.set(subPro, parseDefaultDate(valuex));
																					} catch (Exception e) {
																						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
																						try {
																							sdf.setLenient(false);
																							subDataObj.set(subPro, sdf.parse(valuex));
																						} catch (Exception e1) {
																							sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																							try {
																								sdf.setLenient(false);
																								subDataObj.set(subPro, sdf.parse(valuex));
																							} catch (Exception e2) {
																								subDataObj.set(subPro, new Date());
																								// 记录错误信息
																								ErrorBean errorBean = new ErrorBean();
																								errorBean.setRowNum(x + 1);
																								errorBean.setColNum(k + 1);
																								errorBean.setMessage("请设置单元格为日期格式：" + valuex);
																								// 收集错误
																								errorList.add(errorBean);
																							}
																						}
																					}
																				}
																			} else {
																				subDataObj.set(subPro, cellx.getDateCellValue());
																			}
																			// 二进制型
																		} else if (dataType == 8) {
																			subDataObj.set(subPro, valuex.getBytes());
																			// 字符串、备注型
																		} else {
																			subDataObj.set(subPro, dealExcelStr(valuex));
																		}

																		// 处理下拉框类型,uiType为5、6、7、8、9、11、22且有选项时
																		if ("5".equals(uiType) || "6".equals(uiType) || "7".equals(uiType) || "8".equals(uiType) || "9".equals(uiType)
																				|| "11".equals(uiType) || "22".equals(uiType)) {
																			if (option != null) {
																				boolean flag = false;
																				String optionId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));

																				// Detail option columns have no related-property
																				// filter. Any child code with a matching name is
																				// taken, and the last one wins.
																				if (!"gw".equals(optionId)) {

																					String getCodesByParentId = "from com.gallarel.form.model.MCode where parentUUID=(select uuid from com.gallarel.form.model.MCode where id='"
																							+ optionId + "') " + "order by order";
																					List<DataObject> codesList = dataService.queryList(getCodesByParentId, null);
																					for (DataObject codeBean : codesList) {
																						String name = codeBean.getString("name");
																						if (name.equals(dealExcelStr(valuex))) {
																							subDataObj.set(subPro, codeBean.getString("id"));
																							flag = true;
																						}
																					}
																				} else {// 如果选择项为角色表

																					String getRolesHql = "from foundation.org.Role where roleName='" + escapeHql(valuex) + "'";
																					List<DataObject> roleList = dataService.queryList(getRolesHql, null);
																					if (!roleList.isEmpty()) {
																						String roleId = roleList.get(0).getString("roleId");
																						subDataObj.set(subPro, roleId);
																						flag = true;
																					}

																				}

																				if (!flag) {
																					// 记录错误信息
																					ErrorBean errorBean = new ErrorBean();
																					errorBean.setRowNum(x + 1);
																					errorBean.setColNum(k + 1);
																					errorBean.setMessage("列" + component.getName() + "," + "选择项" + valuex + "不存在！");
																					// 收集错误
																					errorList.add(errorBean);
																				}
																			}
																		}
																	}
																}
															} catch (Exception e) {
																// 记录错误信息
																ErrorBean errorBean = new ErrorBean();
																errorBean.setRowNum(x + 1);
																errorBean.setColNum(k + 1);
																errorBean.setMessage("数据错误：" + valuex);
																// 收集错误
																errorList.add(errorBean);
															}
															// 处理必填项
															Boolean isRequired = requiredMap.get(subPro);
															if (isRequired != null && isRequired) {
																Object propertyValue = subDataObj.get(subPro);
																if (propertyValue == null) {
																	// 记录错误信息
																	ErrorBean errorBean = new ErrorBean();
																	errorBean.setRowNum(x + 1);
																	errorBean.setColNum(k + 1);
																	errorBean.setMessage("必填项未赋值！" + component.getName());
																	// 收集错误
																	errorList.add(errorBean);
																}
															}
														} else {
															// With no cell, the property is still unset on the
															// freshly created detail object, so a required
															// column left empty is reported.
															String subPro = name_mid_type.substring(name_mid_type.indexOf("_") + 1, name_mid_type.lastIndexOf("_"));
															MUIComponent component = findComponentById(model.getViewRoot(), subPro);

															// 处理必填项
															Boolean isRequired = requiredMap.get(subPro);
															if (isRequired != null && isRequired) {
																Object propertyValue = subDataObj.get(subPro);
																if (propertyValue == null) {
																	// 记录错误信息
																	ErrorBean errorBean = new ErrorBean();
																	errorBean.setRowNum(x + 1);
																	errorBean.setColNum(k + 1);
																	errorBean.setMessage("必填项未赋值！" + component.getName());
																	// 收集错误
																	errorList.add(errorBean);
																}
															}
														}
													}

													if (elemArrList != null && elemArrList.size() > 0) {

														// 如果明细表有唯一键并且子表有值，则获取明细表的唯一值，并直接进行保存，如果存在则抛出异常
														if (hasSubPK) {

															String childCondition = getUniqueCondition(elemArrList, object, childEntityMap, true, mainEntity, entity);
															if (childCondition != null && childCondition.trim().length() > 0) {

																String childEntity = getChildEntity(childEntityMap, mainEntity, entity);

																String mainEntityName = mainEntity.substring(mainEntity.lastIndexOf(".") + 1);
																String subEntityName = entity.substring(entity.lastIndexOf(".") + 1);

																// For main "x.Order", detail "x.Line" and key
																// "#{LineAllListVar.sku}", this builds "select
																// Line.uuid from x.Order as Order,x.Line as Line
																// where Order.mBizId=Line.rBizId and ((Line.sku='S1'
																// and Line.rBizId='<mBizId>') and  1=1 ) ".
																StringBuffer childUniqueStrHql = new StringBuffer();
																childUniqueStrHql.append("select ");
																childUniqueStrHql.append(subEntityName);
																childUniqueStrHql.append(".uuid from ");
																childUniqueStrHql.append(childEntity);
																childUniqueStrHql.append(" where ");
																childUniqueStrHql.append(mainEntityName);
																childUniqueStrHql.append(".mBizId");
																childUniqueStrHql.append("=");
																childUniqueStrHql.append(subEntityName);
																childUniqueStrHql.append(".rBizId");
																childUniqueStrHql.append(" and ");
																childUniqueStrHql.append(childCondition);

																// queryObject yields the uuid of a matching detail
																// record, or null when there is none.
																Object childUUIDObj = dataService.queryObject(childUniqueStrHql.toString(), null);
																if (childUUIDObj != null) {
																	DataObject dataObject = dataService.load(entity, childUUIDObj);

																	dataService.detach(dataObject);

																	// importType "2" reuses the found uuid so the save
																	// targets the existing detail record. "1" moves on
																	// to the next detail row without saving this one.
																	// Other values record a duplicate error.
																	if ("2".equals(importType)) {
																		coverChildMBizId = (String) childUUIDObj;
																	} else if ("1".equals(importType)) {
																		continue;
																	} else {
																		// 记录错误信息
																		ErrorBean errorBean = new ErrorBean();
																		errorBean.setRowNum(x + 1);
																		errorBean.setMessage("填写值重复！");
																		// 收集错误
																		errorList.add(errorBean);
																	}
																}
															}
														}
													}

													// A new detail record keeps any uuid it already
													// carries and otherwise gets a random one; an
													// overwrite uses the uuid that was found.
													if ("".equals(coverChildMBizId)) {
														if (subDataObj.get("uuid") == null) {
															String uuid = UUID.randomUUID().toString();
															subDataObj.set("uuid", uuid);
														}
													} else {
														subDataObj.set("uuid", coverChildMBizId);
													}

													// rBizId ties the detail to the main record just
													// saved, and cOrder gives its position among all
													// detail rows of that main row.
													subDataObj.set("rBizId", mBizId);
													subDataObj.set("cOrder", cOrder);
													cOrder = cOrder + 1;

													// 执行数据保存操作
													dataService.saveOrUpdate(subDataObj);

													subDataList.add(subDataObj);
												}
											}
										}
									}
								}
							}
						}

						if (errorList.size() > 0) {

							boolean hasError = false;
							// Only entries with a row number count; the "开始导入" progress notes
							// added above have none.
							for (Iterator ite = errorList.iterator(); ite.hasNext();) {
								ErrorBean error = (ErrorBean) ite.next();

								if (error.getRowNum() != null) {
									hasError = true;
									break;
								}
							}
							if (hasError) {
								// The unchecked exception, by Spring's default rules, marks the
								// transaction for rollback, undoing every record saved in this
								// call. The ErrorBean entries stay in the caller's list for
								// reporting.
								throw new RuntimeException("导入文件出错！");
							} else {
								return "success";
							}
						}

						return "success";
					} else if (map != null && map.size() == 1) {
						// 此处代表是单层表单
						// 明细表pk是否有值
						String uniquePK = model.getUnionPK();
						// In a single-level form the whole key is one group, split only on commas;
						// spaces are not treated as group separators here.
						List<String[]> elemArrList = new ArrayList<String[]>();

						if (uniquePK != null && uniquePK.trim().length() > 0) {
							String[] elemArr = null;
							elemArr = uniquePK.split(",");
							elemArrList.add(elemArr);
						}

						List<DataObject> dataList = new ArrayList<DataObject>();

						String mainEntity = entityPathList.get(0);

						// 存放属性编号和UI控件类型
						Map<String, String> proUiTypeMap = new HashMap<String, String>();
						Map<String, String> proOptionMap = new HashMap<String, String>();
						Map<String, Boolean> proIsRequiredMap = new HashMap<String, Boolean>();

						if (mainEntity != null && mainEntity.trim().length() > 0) {
							String hql = "from EntityProperty where entityUuid=(select uuid from EntityInfo where entity='" + mainEntity + "')";
							List<EntityProperty> entityPropertyList = (List<EntityProperty>) dataService.queryList(hql, null);
							if (entityPropertyList != null && entityPropertyList.size() > 0) {
								for (EntityProperty entityProperty : entityPropertyList) {
									proIsRequiredMap.put(entityProperty.getMid(), entityProperty.getIsRequired());
									proUiTypeMap.put(entityProperty.getMid(), entityProperty.getUiType() + "");
									String option = entityProperty.getOptions();
									if (option != null && !"".equals(option)) {
										proOptionMap.put(entityProperty.getMid(), option);
									}
								}
							}
						}

						// 遍历主表的数据行
						for (int i = 2; i < size; i++) {

							// 获取第i行
							HSSFRow row = mainSheet.getRow(i);
							HSSFRow secRow = mainSheet.getRow(1);

							// 根据第i行中单元格的个数进行验证，如果当前行没有单元格则跳过此行
							int colNum = getHasDataCellNumXls(row);

							// The descriptor list is rebuilt for every row, empty rows included,
							// from the same header row.
							List<String> proList = map.get(mainEntity);
							List<String> validProList = new ArrayList<String>();
							int lastNum = secRow.getLastCellNum();
							for (String pro : proList) {

								// Same filter as in the multi-entity branch, except that "cOrder"
								// columns are imported here.
								if (pro.contains("mBizId") || pro.contains("createUser") || pro.contains("lastModifyUser") || pro.contains("createDate") || pro.contains("lastModifyDate")
										|| pro.contains("lockUser") || pro.contains("orgId") || pro.contains("mStatus")) {
									continue;
								}

								// 保留首列占位符
								if ("$".equals(pro)) {
									validProList.add(pro);
									continue;
								}

								String thisname = pro.substring(0, pro.indexOf("_"));
								for (int j = 0; j < lastNum + 1; j++) {
									HSSFCell secRowCell = secRow.getCell(j);
									if (secRowCell != null) {
										secRowCell.setCellType(Cell.CELL_TYPE_STRING);
										if (thisname.equals(secRowCell.getStringCellValue())) {
											validProList.add(pro);
											break;
										}
									}

								}
							}

							if (colNum > 0) {
								// 创建主表数据对象，并赋值
								DataObject object = CommonServiceHelper.createDataObject(mainEntity);

								// 属性赋值，excel的列和entity的属性从第一个属性开始（0，1，2，3）
								String coverMBizId = "";
								// Here the "$" placeholder is removed and x starts at 0.
								// Descriptor x therefore maps to column x, or to column x + 1 when
								// the row carries a "$" key.
								if (validProList != null && validProList.size() > 0) {
									boolean isContainerPK = false;
									if (validProList.get(0).contains("$")) {
										validProList.remove(0);
										isContainerPK = true;
									}

									for (int x = 0; x < validProList.size(); x++) {
										String name_mid_type = validProList.get(x);
										HSSFCell cell = row.getCell(x);

										// A row "$1 | a | 30" reads descriptor 0 from column 1,
										// while a row without a "$" key, such as "a | 30", reads
										// it from column 0.
										if (isContainerPK) {
											HSSFCell cell0 = row.getCell(0);
											String cell0Value = getCellValueByCell(cell0);
											if (cell0Value.startsWith("$")) {
												cell = row.getCell(x + 1);
											}
										}

										// 获取不同类型单元格的值
										String value = getCellValueByCell(cell);

										// 获取属性名字，封装后的格式为：属性名字_属性编号_属性类型
										String property = name_mid_type.substring(name_mid_type.indexOf("_") + 1, name_mid_type.lastIndexOf("_"));

										// 获取属性类型
										int dataType = Integer.valueOf(name_mid_type.substring(name_mid_type.lastIndexOf("_") + 1));

										// 获取属性的UI类型
										String uiType = proUiTypeMap.get(property);
										String option = proOptionMap.get(property);

										MUIComponent component = findComponentById(model.getViewRoot(), property);

										// 判断当前单元格单元格是否必须要填写的，并且如果当前数据列为流水号的话，则验证流水号
										boolean isSerialNumber = false;
										if (component instanceof InputText) {
											if (((InputText) component).getSeqDefId() != null && !"".equals(((InputText) component).getSeqDefId())) {
												isSerialNumber = true;
											}
										}

										try {
											// 属性值不为空或者为流水号时才进行赋值
											if (value != null && value.trim().length() > 0 || isSerialNumber) {

												// 保存相对应的ID
												setPropertyRelativeId(object, value, uiType, property, errorList, i + 1, x + 1);

												if (component instanceof InputText && ((InputText) component).getSeqDefId() != null
														&& !"".equals(((InputText) component).getSeqDefId())) {
													String seqDefId = ((InputText) component).getSeqDefId();
													if (value != null && value.trim().length() > 0) {
														boolean b = checkValue(dataService, seqDefId, value);
														if (b) {
															object.set(property, value);
														} else {
															object.set(property, value);
															// 记录错误信息
															ErrorBean errorBean = new ErrorBean();
															errorBean.setRowNum(i + 1);
															errorBean.setColNum(x + 1);
															errorBean.setMessage("流水号定义错误！" + value);
															// 收集错误
															errorList.add(errorBean);
														}
													} else {
														// 保存流水号
														String nextSeqId = MFormContext.getExecutionService().getNextSeqId(seqDefId);
														object.set(property, nextSeqId);
													}
												} else {
													// 根据不同的类型，导入相应的数据
													// 整型
													if (dataType == 2) {
														if (value != null && value.trim().length() > 0) {
															object.set(property, Integer.valueOf(dealExcelStr(value)));
														}
														// 长整型
													} else if (dataType == 3) {
														if (value != null && value.trim().length() > 0) {
															object.set(property, Long.valueOf(dealExcelStr(value)));
														}
														// 浮点型、双精度型、大数型
													} else if (dataType == 4 || dataType == 5 || dataType == 9) {
														DecimalFormat format = new DecimalFormat("##0.00");
														try {

															if (value != null && value.trim().length() > 0) {
																if (dataType == 4) {
																	// Single-level numbers are stored by their declared
																	// type: 4 as Float, 5 as Double and 9 as BigDecimal.
																	object.set(property, Float.valueOf(value));
																} else if (dataType == 5) {
																	object.set(property, Double.valueOf(value));
																} else if (dataType == 9) {
																	object.set(property, new BigDecimal(value));
																}
															}

														} catch (Exception e) {
															// 记录错误信息
															ErrorBean errorBean = new ErrorBean();
															errorBean.setRowNum(i + 1);
															errorBean.setColNum(x + 1);
															errorBean.setMessage("请设置单元格为正确的数值格式：" + value);
															// 收集错误
															errorList.add(errorBean);
														}
														// 布尔型
													} else if (dataType == 6) {
														if (value.equals("true") || value.equals("是")) {
															object.set(property, true);
														} else {
															object.set(property, false);
														}
														// 日期类型
													} else if (dataType == 7) {
														// 获取单元格类型
														if (value != null && value.trim().length() > 0) {
															if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
																String format = "";
																if (component instanceof DataCell) {
																	format = ((DataCell) component).getFormatPattern();
																} else if (component instanceof DateTextBox) {
																	format = ((DateTextBox) component).getDatePattern();
																}

																// 将字符串转换成日期格式的值
																if (format != null && format.trim().length() > 0) {
																	SimpleDateFormat sdf = new SimpleDateFormat(format);
																	try {
																		sdf.setLenient(false);
																		object.set(property, sdf.parse(value));
																	} catch (Exception e) {
																		object.set(property, new Date());
																		// 记录错误信息
																		ErrorBean errorBean = new ErrorBean();
																		errorBean.setRowNum(i + 1);
																		errorBean.setColNum(x + 1);
																		errorBean.setMessage("请设置单元格为正确的日期格式：" + value);
																		// 收集错误
																		errorList.add(errorBean);
																	}
																} else {
																	// 此处设置默认的日期格式
																	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
																	try {
																		sdf.setLenient(false);
																		object.set(property, parseDefaultDate(value));
																	} catch (Exception e) {
																		try {
																			cell.getDateCellValue();
																			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
																			object.set(property, sdf.parse(value));
																		} catch (Exception e1) {
																			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																			try {
																				sdf.setLenient(false);
																				object.set(property, sdf.parse(value));
																			} catch (Exception e2) {
																				object.set(property, new Date());
																				// 记录错误信息
																				ErrorBean errorBean = new ErrorBean();
																				errorBean.setRowNum(i + 1);
																				errorBean.setColNum(x + 1);
																				errorBean.setMessage("请设置单元格为正确的日期格式：" + value);
																				// 收集错误
																				errorList.add(errorBean);
																			}
																		}
																	}
																}
															} else {
																object.set(property, cell.getDateCellValue());
															}
														}
														// 二进制型
													} else if (dataType == 8) {
														if (value != null && value.trim().length() > 0) {
															// Encodes as UTF-8. getBytes(String) declares
															// UnsupportedEncodingException, which the
															// surrounding catch records.
															object.set(property, (value.getBytes("utf-8")));
														}
														// 字符串、备注型
													} else {
														if (value != null && value.trim().length() > 0) {
															object.set(property, dealExcelStr(value));
														}
													}

													// 处理下拉框类型,uiType为5、6、7、8、9、11、22且有选项时
													if ("5".equals(uiType) || "6".equals(uiType) || "7".equals(uiType) || "8".equals(uiType) || "9".equals(uiType) || "11".equals(uiType)
															|| "22".equals(uiType)) {
														if (option != null) {
															boolean flag = false;
															String optionId = option.substring(option.indexOf("(") + 1, option.indexOf(")"));

															if (!"gw".equals(optionId)) {

																String getCodesByParentId = "from com.gallarel.form.model.MCode where parentUUID=(select uuid from com.gallarel.form.model.MCode where id='" + optionId + "') "
																		+ "order by order";
																List<DataObject> codesList = dataService.queryList(getCodesByParentId, null);
																for (DataObject codeBean : codesList) {
																	String name = codeBean.getString("name");
																	// A trailing ".0" is removed before comparing, so a
																	// text value "3.0" still matches a code named "3".
																	if (name.equals(value.endsWith(".0") ? value.subSequence(0, value.length() - 2) : value)) {
																		object.set(property, codeBean.getString("id"));
																		flag = true;
																	}
																}
															} else {// 如果选择项为角色表

																String getRolesHql = "from foundation.org.Role where roleName='" + escapeHql(value) + "'";
																List<DataObject> roleList = dataService.queryList(getRolesHql, null);
																if (!roleList.isEmpty()) {
																	String roleId = roleList.get(0).getString("roleId");
																	object.set(property, roleId);
																	flag = true;
																}

															}

															if (!flag) {
																// 记录错误信息
																ErrorBean errorBean = new ErrorBean();
																errorBean.setRowNum(i + 1);
																errorBean.setColNum(x + 1);
																errorBean.setMessage("列" + component.getName() + "," + "选择项" + value + "不存在！");
																// 收集错误
																errorList.add(errorBean);
															}
														}
													}
												}
											}
										} catch (Exception e) {
											// 记录错误信息
											ErrorBean errorBean = new ErrorBean();
											errorBean.setRowNum(i + 1);
											errorBean.setColNum(x + 1);
											errorBean.setMessage("数据错误：" + value);
											// 收集错误
											errorList.add(errorBean);
										}
										// 处理必填项
										Boolean isRequired = requiredMap.get(property);
										if (isRequired != null && isRequired) {
											Object propertyValue = object.get(property);
											if (propertyValue == null) {
												// 记录错误信息
												ErrorBean errorBean = new ErrorBean();
												errorBean.setRowNum(i + 1);
												errorBean.setColNum(x + 1);
												errorBean.setMessage("必填项未赋值！" + component.getName());
												// 收集错误
												errorList.add(errorBean);
											}
										}
									}
								}

								// 额外属性
								object.set("createDate", new Timestamp(new Date().getTime()));
								object.set("createUser", CommonUtil.getCurUser());
								// the flow status, where the record's entity has one (a base table's records need none)
								if (object.getType().getProperty("mStatus") != null) {
									object.set("mStatus", 0);
								}

								// 单层表单根据唯一键检查记录是否已存在
								if (uniquePK != null && uniquePK.trim().length() > 0) {

									String childCondition = getUniqueCondition(elemArrList, object, null, false, mainEntity, null);
									if (childCondition != null && childCondition.trim().length() > 0) {
										String alias = mainEntity.substring(mainEntity.lastIndexOf(".") + 1);

										String childUniqueStrHql = "from " + mainEntity + " as " + alias + " where " + childCondition;

										List<DataObject> dataObj = (List<DataObject>) dataService.queryList(childUniqueStrHql, null);
										if (!dataObj.isEmpty()) {
											for (DataObject dataObject : dataObj) {
												dataService.detach(dataObject);
											}

											Object childUniCountObj = dataObj.get(0).get("mBizId");
											if (childUniCountObj != null) {
												if ("2".equals(importType)) {
													coverMBizId = (String) childUniCountObj;
												} else if ("1".equals(importType)) {
													// With importType "1" the row is skipped before its
													// save, so no record is written for it.
													continue;
												} else {
													// 记录错误信息
													ErrorBean errorBean = new ErrorBean();
													errorBean.setRowNum(i + 1);
													errorBean.setMessage("填写值重复！");
													// 收集错误
													errorList.add(errorBean);
												}
											}
										}
									}
								}

								// 获取主实体的实例ID
								if (coverMBizId != null && !"".equals(coverMBizId)) {
									object.set("mBizId", coverMBizId);
								} else {
									object.set("mBizId", java.util.UUID.randomUUID().toString());
								}

								// 执行数据保存操作
								dataService.saveOrUpdate(object);

								dataList.add(object);
							}
						}

						// Any entry in the list fails the import here, since this branch adds no
						// progress notes.
						if (errorList.size() > 0) {
							throw new RuntimeException("导入文件出错！");
						}

						return "success";
					} else {
						// Reached when no entity path was registered, so the map is empty.
						return null;
					}

				} else {
					// A size of 2 or less means the sheet has no data rows below the title and
					// header.
					return "data is null";
				}
			} else {
				return "sheet is null";
			}

		} else {
			return "model is null";
		}

	}

	/**
	 * Builds the HQL from-clause for the main and detail entity, such as "x.Order as Order,x.Line
	 * as Line", using the aliases the uniqueness query and its condition refer to. Both paths are
	 * taken from the map's keys; a path missing there yields an empty part.
	 */
	private String getChildEntity(Map<String, DataObject> childEntityMap, String mainEntity, String subEntity) {
		Set<String> childEntitySet = childEntityMap.keySet();

		StringBuffer childEntityHqlStr = new StringBuffer();
		String mainEntityName = "";
		String subEntityName = "";

		for (String childEntity : childEntitySet) {
			if (childEntity.equals(mainEntity)) {
				mainEntityName = childEntity;
			}
			if (childEntity.equals(subEntity)) {
				subEntityName = childEntity;
			}
		}

		childEntityHqlStr.append(mainEntityName);
		childEntityHqlStr.append(" as ");
		childEntityHqlStr.append(mainEntityName.substring(mainEntityName.lastIndexOf(".") + 1));
		childEntityHqlStr.append(",");
		childEntityHqlStr.append(subEntityName);
		childEntityHqlStr.append(" as ");
		childEntityHqlStr.append(subEntityName.substring(subEntityName.lastIndexOf(".") + 1));

		String childEStr = childEntityHqlStr.toString();

		return childEStr;
	}

	private String dealExcelStr(String valuex) {

		// ".0" is stripped before trimming, so " 15.0" becomes "15" while "15.0 " keeps its ".0"
		// and becomes "15.0".
		valuex = valuex.endsWith(".0") ? valuex.substring(0, valuex.length() - 2) : valuex;

		return valuex.trim();
	}

	/**
	 * 转义HQL字符串常量中的单引号
	 */
	private String escapeHql(String value) {
		// Doubles each single quote so the value can sit inside an HQL string literal: "it's"
		// becomes "it''s".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Parses text with the default date patterns, longest first, so a time of day is kept.
	 */
	private Date parseDefaultDate(String value) throws ParseException {
		// DateFormat.parse reads from the start and may stop before the end, so a shorter pattern
		// would accept a longer text and drop its time. Trying the longest pattern first keeps
		// hours, minutes and seconds. Text with hours and minutes but no seconds fails the first
		// pattern and is read by the second.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		ParseException last = null;
		for (String pattern : patterns) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setLenient(false);
			try {
				return sdf.parse(value);
			} catch (ParseException e) {
				last = e;
			}
		}
		// The exception from the last, date-only pattern is rethrown; callers react only to its
		// type.
		throw last;
	}

	/**
	 * Builds "( <clauses> 1=1 ) " from the key groups. Each main element adds
	 * "<entity>.<property>='<value>' and ", with the value read from object. When validateChild is
	 * true, each detail element for subEntity adds "(<entity>.<property>='<value>' and
	 * <entity>.rBizId='<mBizId>') and ". Returns null unless a clause of the requested kind was
	 * added.
	 */
	private String getUniqueCondition(List<String[]> elemArrList, DataObject object, Map<String, DataObject> subDataMap, boolean validateChild, String mainEntity, String subEntity) {
		StringBuffer uniqueCondition = new StringBuffer();
		uniqueCondition.append("(");

		boolean hasUnique = false;
		boolean hasChildUnique = false;
		for (String[] elemArr : elemArrList) {
			if (elemArr != null && elemArr.length > 0) {
				for (int i = 0; i < elemArr.length; i++) {
					String elem = elemArr[i];
					String property = "";
					String propertyValue = "";
					if (elem.contains("EntityVar.")) {
						// For "#{OrderEntityVar.code}", 10 is the length of "EntityVar.", so the
						// property runs up to just before the closing "}" and gives "code". The
						// entity name starts after "#{" at index 2 and gives "Order".
						property = elem.substring(elem.indexOf("EntityVar.") + 10, elem.length() - 1);
						String mainEntityName = elem.substring(2, elem.indexOf("EntityVar."));
						propertyValue = object.getString(property);

						uniqueCondition.append(mainEntityName);
						uniqueCondition.append(".");
						uniqueCondition.append(property);
						uniqueCondition.append("='");
						uniqueCondition.append(escapeHql(propertyValue));
						uniqueCondition.append("' and ");
						hasUnique = true;
					} else if (elem.contains("AllListVar.") && validateChild) {
						// 11 is the length of "AllListVar.". Elements of other detail entities are
						// ignored, so each sheet is checked only against its own key fields.
						property = elem.substring(elem.indexOf("AllListVar.") + 11, elem.length() - 1);
						String entityName = elem.substring(2, elem.indexOf("AllListVar."));

						String currentSubEntity = subEntity.substring(subEntity.lastIndexOf(".") + 1);
						if (entityName.equals(currentSubEntity)) {
							String subEntityName = "";

							// Finds the full entity path whose last segment equals the key's
							// entity name, to fetch the detail object of the current row.
							for (String subEntityPath : subDataMap.keySet()) {
								if (subEntityPath.substring(subEntityPath.lastIndexOf(".") + 1).equals(entityName)) {
									subEntityName = subEntityPath;
									break;
								}
							}

							DataObject dataObject = subDataMap.get(subEntityName);
							propertyValue = dataObject.getString(property);

							uniqueCondition.append("(");
							uniqueCondition.append(entityName);
							uniqueCondition.append(".");
							uniqueCondition.append(property);
							uniqueCondition.append("='");
							uniqueCondition.append(escapeHql(propertyValue));
							uniqueCondition.append("' and ");
							uniqueCondition.append(entityName);
							uniqueCondition.append(".rBizId='");
							uniqueCondition.append(object.getString("mBizId"));
							uniqueCondition.append("') and ");
							hasChildUnique = true;
						}
					}
				}
			} else {
				// An empty group adds an always-false term, so the whole condition matches no
				// rows.
				uniqueCondition.append(" 1=2 and ");
			}
		}

		uniqueCondition.append(" 1=1 ) ");
		// With validateChild false and only detail elements in the key, no clause is added and
		// null is returned, so no duplicate query runs.
		if ((hasUnique && !validateChild) || (hasChildUnique && validateChild)) {
			return uniqueCondition.toString();
		} else {
			return null;
		}
	}

	/**
	 * Builds the key element "#{<entityName>EntityVar.<property>}" and reports whether any trimmed
	 * entry of uniqueVal equals it. Entity "Order" and property "code" match the entry
	 * "#{OrderEntityVar.code} ".
	 */
	public Boolean validateIsUnique(String[] uniqueVal, String entityName, String property) {
		boolean flag = false;
		String entity = "#{" + entityName + "EntityVar." + property + "}";

		for (int i = 0; i < uniqueVal.length; i++) {
			if (entity.equals(uniqueVal[i].trim())) {
				flag = true;
			}
		}

		return flag;
	}

	public Boolean validateUniqueWithParam(String entityName, String entityPath, String property, String propertyVal, String templateId) {

		DataService dataService = (DataService) MFormContext.getService("DataService");

		boolean flag = false;
		// Counts records of entityPath with the same property value but a different mBizId, so the
		// record with templateId is left out; true means such a record exists. property is placed
		// into the HQL as given.
		String getCountHql = "select count(*) from " + entityPath + " where mBizId<>'" + escapeHql(templateId) + "' and " + property + "='" + escapeHql(propertyVal) + "'";
		Long dittoPropertyCount = (Long) dataService.queryValue(getCountHql, null);
		if (dittoPropertyCount > 0) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 添加子表的数据参数
	 * 
	 * @param formVariables
	 * @param entityPathList
	 * @param map
	 */
	private void addSubEntityPropertyName(List<FormVariable> formVariables, List<String> entityPathList, Map<String, List<String>> map) {

		DataService dataService = (DataService) MFormContext.getService("DataService");

		// Registers every "List" variable that has properties, in form-variable order, after the
		// main entity.
		for (FormVariable formVar : formVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			formVar.getId();
			if (type != null && type.trim().length() > 0 && "List".equals(type)) {
				// mid is taken from the entity text before the list suffix is removed.
				String mid = entity.substring(entity.lastIndexOf(".") + 1);

				// "RAllListVar" is tested first because it also ends with "AllListVar". Both
				// "x.LineRAllListVar" and "x.LineAllListVar" become "x.Line".
				if (entity.endsWith("RAllListVar")) {
					entity = entity.replace("RAllListVar", "");
				} else if (entity.endsWith("AllListVar") && !entity.endsWith("RAllListVar")) {
					entity = entity.replace("AllListVar", "");
				}

				// Sorting by ep.index fixes the descriptor order, which is the column order the
				// import assumes.
				String hql = "from EntityProperty ep where ep.entityUuid = (select uuid from EntityInfo ei where ei.mid='" + mid + "' and ei.entity='" + entity + "') order by ep.index asc";
				List<EntityProperty> entityPros = (List<EntityProperty>) dataService.queryList(hql, null);
				List<String> nameList = new ArrayList<String>();
				// Each list starts with the "$" placeholder for the key column, followed by
				// "name_mid_type" entries such as "Qty_p3_2".
				nameList.add("$");

				// Entities with no properties are not registered, so they get no sheet index.
				if (entityPros != null && entityPros.size() > 0) {
					for (EntityProperty entityPro : entityPros) {
						String name = entityPro.getName();
						String id = entityPro.getMid();
						int dataType = entityPro.getType();
						nameList.add(name + "_" + id + "_" + dataType);
					}
					// 把entity名作为参数添加到队列中
					entityPathList.add(entity);
					// 加入到map中
					map.put(entity, nameList);
				}
			}
		}
	}

	/**
	 * 添加主表的数据参数
	 * 
	 * @param formVariables
	 * @param entityPathList
	 * @param map
	 */
	private void addMainEntityPropertyName(List<FormVariable> formVariables, List<String> entityPathList, Map<String, List<String>> map) {

		DataService dataService = (DataService) MFormContext.getService("DataService");

		for (FormVariable formVar : formVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			formVar.getId();
			if (type != null && type.trim().length() > 0 && "DataObject".equals(type)) {
				String mid = entity.substring(entity.lastIndexOf(".") + 1);
				String hql = "from EntityProperty ep where ep.entityUuid = (select uuid from EntityInfo ei where ei.mid='" + mid + "' and ei.entity='" + entity + "') order by ep.index asc";
				List<EntityProperty> entityPros = (List<EntityProperty>) dataService.queryList(hql, null);
				List<String> nameList = new ArrayList<String>();
				nameList.add("$");

				if (entityPros != null && entityPros.size() > 0) {
					for (EntityProperty entityPro : entityPros) {
						// Properties with UI type 20 get no descriptor and therefore no column.
						if (Integer.valueOf(20).equals(entityPro.getUiType())) {
							continue;
						}

						String name = entityPro.getName();
						String id = entityPro.getMid();
						int dataType = entityPro.getType();
						nameList.add(name + "_" + id + "_" + dataType);
					}
					// 把entity名作为参数添加到队列中
					entityPathList.add(entity);
					// 加入到map中
					map.put(entity, nameList);
					// Stops at the first "DataObject" variable with properties, so only one main
					// entity is registered and it sits at index 0.
					break;
				}
			}
		}
	}

	// =======================Excel文件处理======================

	/**
	 * 功能描述： 获取excel文件中有数据的行数
	 * 
	 * @param sheet
	 * @return
	 */
	private int getHasDataRowNumXls(HSSFSheet sheet) {
		// Counts rows from the first row while each has a non-blank value in one of its first six
		// cells, stopping at the first missing or blank row. The count serves as an exclusive
		// upper row index, which holds when the sheet starts at row 0. With data in rows 0–4, a
		// blank row 5 and data in row 7, the result is 5 and row 7 is never read.
		int begin = sheet.getFirstRowNum();// 第一行数据起始坐标
		int end = sheet.getLastRowNum();// 最后一行数据起始坐标
		int num = 0;

		for (int i = begin; i <= end; i++) {
			HSSFRow row = sheet.getRow(i); // 得到行数据
			if (row == null) { // 如果当前行为空，结束统计
				break;
			}

			HSSFCell cell = row.getCell(0);
			String cellValue = getCellValueByCell(cell);

			if (cellValue != null && cellValue.trim().length() > 0) {
				num++;
				continue;
			}

			cell = row.getCell(1);
			cellValue = getCellValueByCell(cell);

			if (cellValue != null && cellValue.trim().length() > 0) {
				num++;
				continue;
			}

			cell = row.getCell(2);
			cellValue = getCellValueByCell(cell);

			if (cellValue != null && cellValue.trim().length() > 0) {
				num++;
				continue;
			}

			cell = row.getCell(3);
			cellValue = getCellValueByCell(cell);

			if (cellValue != null && cellValue.trim().length() > 0) {
				num++;
				continue;
			}

			cell = row.getCell(4);
			cellValue = getCellValueByCell(cell);

			if (cellValue != null && cellValue.trim().length() > 0) {
				num++;
				continue;
			}

			cell = row.getCell(5);
			cellValue = getCellValueByCell(cell);

			if (cellValue != null && cellValue.trim().length() > 0) {
				num++;
				continue;
			}

			break;
		}

		return num;
	}

	/**
	 * 功能描述： 获取excel文件中有数据的行数
	 * 
	 * @param sheet
	 * @return
	 */
	private int getHasDataRowNumXlsx(XSSFSheet sheet) {
		// Same counting for .xlsx sheets, but each inspected cell is switched to string type,
		// which changes that cell in the workbook.
		int begin = sheet.getFirstRowNum();// 第一行数据起始坐标
		int end = sheet.getLastRowNum();// 最后一行数据起始坐标
		int num = 0;

		for (int i = begin; i <= end; i++) {
			XSSFRow row = sheet.getRow(i); // 得到行数据
			if (row == null) { // 如果当前行为空，结束统计
				break;
			}

			XSSFCell cell = row.getCell(0);
			if (cell != null) {
				cell.setCellType(Cell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
					num++;
					continue;
				}
			}

			cell = row.getCell(1);
			if (cell != null) {
				cell.setCellType(Cell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
					num++;
					continue;
				}
			}

			cell = row.getCell(2);
			if (cell != null) {
				cell.setCellType(Cell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
					num++;
					continue;
				}
			}

			cell = row.getCell(3);
			if (cell != null) {
				cell.setCellType(Cell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
					num++;
					continue;
				}
			}

			cell = row.getCell(4);
			if (cell != null) {
				cell.setCellType(Cell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
					num++;
					continue;
				}
			}

			cell = row.getCell(5);
			if (cell != null) {
				cell.setCellType(Cell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
					num++;
					continue;
				}
			}

			break;
		}

		return num;
	}

	/**
	 * 验证流水号格式是否正确
	 * 
	 * @param dataService
	 * @param seqDefId
	 * @param valuex
	 */
	private boolean checkValue(DataService dataService, String seqDefId, String valuex) {

		// Loads the sequence definition by id and checks the trimmed value piece by piece: prefix,
		// postfix, optional date part, separator, digits. With prefix "NO", separator "-", rule
		// "N" and fixed length 4, "NO-0007" loses its prefix, has length 0 + 4 + 1 = 5, loses the
		// "-", and "0007" is all digits, so it passes. A failed step sets flag false and the later
		// steps are skipped.
		boolean flag = true;
		String serialNumber = valuex.trim();

		String getSeqDef = "from com.gallarel.form.model.MNumberDef where id='" + seqDefId + "'";
		DataObject numDef = (DataObject) dataService.queryObject(getSeqDef, null);

		String prefix = numDef.getString("prefix");
		String separator = numDef.getString("seperator");
		String rule = numDef.getString("rule");
		String postfix = numDef.getString("postfix");

		numDef.getInt("step");

		// isStaticLength 1 turns on the length check. Otherwise length stays 0 and any count of
		// digits, at least one, is accepted.
		int isStaticLength = numDef.getInt("isStaticLength");
		// 根据isStaticLength获取固定长度
		int length = 0;
		if (isStaticLength == 1) {
			length = numDef.getInt("length");
		}

		// 验证前缀是否正确
		String prefixStr = "";
		if (prefix != null && prefix.trim().length() > 0) {
			if (serialNumber.startsWith(prefix)) {
				prefixStr = prefix;
			} else {
				flag = false;

				System.out.println("前缀格式不正确");
			}
		}

		// 验证后缀是否正确
		String postfixStr = "";
		if (flag && postfix != null && postfix.trim().length() > 0) {
			if (serialNumber.endsWith(postfix)) {
				postfixStr = postfix;
			} else {
				flag = false;

				System.out.println("后缀格式不正确");
			}
		}

		if (flag) {
			// 截取子字符串
			if (prefixStr != null && prefixStr.trim().length() > 0) {
				// The prefix is at index 0 after the startsWith check, so this drops exactly the
				// prefix; the postfix is removed at its last occurrence.
				serialNumber = serialNumber.substring(serialNumber.indexOf(prefixStr) + prefixStr.length());
			}
			if (postfixStr != null && postfixStr.trim().length() > 0) {
				serialNumber = serialNumber.substring(0, serialNumber.lastIndexOf(postfixStr));
			}

			// 验证日期格式
			int ruleLength = 0;
			String format = "";
			if (rule != null && rule.trim().length() > 0) {
				// The rule sets how many leading characters form the date part and how they are
				// checked. "Y" (4) and "YY" (2) are checked only as digits; "YM" (6) and "YMD" (8)
				// get a strict date parse. An unknown rule counts as no date part.
				if ("N".equals(rule)) {
					ruleLength = 0;
				} else if ("Y".equals(rule)) {
					ruleLength = 4;
					format = "yyyy";
				} else if ("YY".equals(rule)) {
					ruleLength = 2;
					format = "yy";
				} else if ("YM".equals(rule)) {
					ruleLength = 6;
					format = "yyyyMM";
				} else if ("YMD".equals(rule)) {
					ruleLength = 8;
					format = "yyyyMMdd";
				}
			}

			// 验证分隔符是否存在
			String ruleStr;
			if (separator != null && separator.trim().length() > 0) {
				if (isStaticLength == 1) {
					// The expected length leaves out the prefix and postfix, which are already
					// removed, and counts the trimmed separator.
					int totalLength = ruleLength + length + separator.trim().length();
					if (serialNumber.length() != totalLength) {
						flag = false;

						System.out.println("长度不正确");
					}
				}

				if (flag) {
					if (ruleLength > 0) {
						ruleStr = serialNumber.substring(0, ruleLength);
						if ("yyyy".equals(format) || "yy".equals(format)) {
							flag = ruleStr.matches("\\d+");
							if (!flag) {
								System.out.println("日期格式不正确");
							}
						} else {
							if ("yyyyMM".equals(format) || "yyyyMMdd".equals(format)) {
								SimpleDateFormat sdf = new SimpleDateFormat(format);
								try {
									sdf.setLenient(false);
									sdf.parse(ruleStr);
								} catch (ParseException e) {
									flag = false;
									System.out.println("日期格式不正确");
								}
							}
						}
						if (flag) {
							// Removes the date part so that the separator must come next.
							serialNumber = serialNumber.substring(serialNumber.indexOf(ruleStr) + ruleStr.length());
						}
					}

					if (flag) {
						// The separator must follow directly, and everything after it must be one
						// or more digits.
						if (serialNumber.startsWith(separator)) {
							serialNumber = serialNumber.substring(serialNumber.indexOf(separator) + separator.length());
						} else {
							flag = false;

							System.out.println("间隔符号不正确");
						}
					}

					if (flag) {
						// 判断剩余部分是否全部为数字
						flag = serialNumber.matches("\\d+");
						if (!flag) {
							System.out.println("随机生成号格式不正确");
						}
					}
				}
			} else {
				// Without a separator, the digits follow the date part directly. They are checked
				// from index ruleLength on, since the date part is not cut off in this branch.
				if (isStaticLength == 1) {
					int totalLength = ruleLength + length;
					if (serialNumber.length() != totalLength) {
						flag = false;

						System.out.println("长度不正确");
					}
				}

				if (flag) {
					if (ruleLength > 0) {
						ruleStr = serialNumber.substring(0, ruleLength);
						if ("yyyy".equals(format) || "yy".equals(format)) {
							flag = ruleStr.matches("\\d+");
							if (!flag) {
								System.out.println("日期格式不正确");
							}
						} else {
							if ("yyyyMM".equals(format) || "yyyyMMdd".equals(format)) {
								SimpleDateFormat sdf = new SimpleDateFormat(format);
								try {
									sdf.setLenient(false);
									sdf.parse(ruleStr);
								} catch (ParseException e) {
									flag = false;
									System.out.println("日期格式不正确");
								}
							}
						}
					}

					if (flag) {
						// 判断剩余部分是否全部为数字
						String numberStr = serialNumber.substring(ruleLength);
						flag = numberStr.matches("\\d+");
						if (!flag) {
							System.out.println("随机生成号格式不正确");
						}
					}
				}
			}
		}

		return flag;
	}

	/**
	 * 根据用户或部门名称设置对应的ID属性
	 */
	private void setPropertyRelativeId(DataObject object, String valuex, String uiType, String property, List<ErrorBean> errorList, int rowNum, int colNum) {
		// 按名称加载用户或部门
		DataService dataService = (DataService) MFormContext.getService("DataService");

		// UI types "23" and "24" take space-separated user names; "25" and "26" take department
		// names. The names go into an HQL in-list, and property + "Id" receives the found ids
		// joined by commas in query order, so two known names give "id1,id2". Each unmatched name
		// adds an error; when nothing matches, property + "Id" is set to "".
		if ("23".equals(uiType) || "24".equals(uiType)) {
			String[] result = valuex.split(" ");

			StringBuffer condition = new StringBuffer();

			if (result != null && result.length > 0) {

				condition.append("(");

				for (String name : result) {
					condition.append("'");
					condition.append(escapeHql(name.trim()));
					condition.append("'");

					if (!name.equals(result[result.length - 1])) {
						condition.append(",");
					}
				}

				condition.append(")");
				condition.append(" and isDeleted=0");

				// Only users that are neither invalidated nor deleted are matched.
				String hql = "from foundation.org.User where isInvalidation=0 and userName in" + condition;
				List<DataObject> userList = (List<DataObject>) dataService.queryList(hql, null);

				StringBuffer ids = new StringBuffer();
				if (userList != null && userList.size() > 0) {

					for (DataObject user : userList) {
						ids.append(user.getString("userId"));

						if (!user.equals(userList.get(userList.size() - 1))) {
							ids.append(",");
						}

					}

					for (String name : result) {
						// Empty pieces from repeated spaces are not reported as missing names.
						if (name.trim().length() == 0) {
							continue;
						}
						boolean isExist = false;
						for (DataObject user : userList) {
							// Compares trimmed input names with found names.
							if (name.trim().equals(user.getString("userName"))) {
								isExist = true;
								break;
							}
						}

						if (!isExist) {
							// 记录错误信息
							ErrorBean errorBean = new ErrorBean();
							errorBean.setRowNum(rowNum);
							errorBean.setColNum(colNum);
							errorBean.setMessage("姓名：" + name.trim() + " 不存在！");
							// 收集错误
							errorList.add(errorBean);
						}
					}
				} else {
					// 记录错误信息
					ErrorBean errorBean = new ErrorBean();
					errorBean.setRowNum(rowNum);
					errorBean.setColNum(colNum);
					errorBean.setMessage("姓名：" + valuex + " 不存在！");
					// 收集错误
					errorList.add(errorBean);
				}

				object.set(property + "Id", ids.toString());

				return;
			}
		} else if ("25".equals(uiType) || "26".equals(uiType)) {
			String[] result = valuex.split(" ");

			StringBuffer condition = new StringBuffer();

			if (result != null && result.length > 0) {

				condition.append("(");

				for (String name : result) {
					condition.append("'");
					condition.append(escapeHql(name.trim()));
					condition.append("'");

					if (!name.equals(result[result.length - 1])) {
						condition.append(",");
					}
				}

				condition.append(")");
				condition.append(" and isDeleted=0");

				// Departments are filtered only by isDeleted, and their sequenceId is collected as
				// the id.
				String hql = "from foundation.org.Department where depName in" + condition;
				List<DataObject> depList = (List<DataObject>) dataService.queryList(hql, null);

				StringBuffer ids = new StringBuffer();
				if (depList != null && depList.size() > 0) {
					for (DataObject dep : depList) {
						ids.append(dep.getString("sequenceId"));

						if (!dep.equals(depList.get(depList.size() - 1))) {
							ids.append(",");
						}

					}

					for (String name : result) {
						if (name.trim().length() == 0) {
							continue;
						}
						boolean isExist = false;
						for (DataObject dep : depList) {
							if (name.trim().equals(dep.getString("depName"))) {
								isExist = true;
								break;
							}
						}

						if (!isExist) {
							// 记录错误信息
							ErrorBean errorBean = new ErrorBean();
							errorBean.setRowNum(rowNum);
							errorBean.setColNum(colNum);
							errorBean.setMessage("部门：" + name.trim() + "不存在！");
							// 收集错误
							errorList.add(errorBean);
						}
					}
				} else {
					// 记录错误信息
					ErrorBean errorBean = new ErrorBean();
					errorBean.setRowNum(rowNum);
					errorBean.setColNum(colNum);
					// When nothing matched, the error names only the first piece of the input.
					if (result != null && result.length > 0) {
						errorBean.setMessage("部门：" + result[0] + "不存在！");
						// 收集错误
						errorList.add(errorBean);
					}
				}

				object.set(property + "Id", ids.toString());

				return;
			}
		}
	}

	/**
	 * 获取当前行的数据单元格的个数
	 * 
	 * @param row
	 * @return
	 */
	private int getHasDataCellNumXls(HSSFRow row) {
		// Counts non-blank cells up to the row's last cell number. getLastCellNum is one past the
		// last index, so the final step finds no cell. A null row gives 0.
		int num = 0;

		if (row != null) {
			int last = row.getLastCellNum();// 最后一列数据起始坐标
			for (int j = 0; j <= last; j++) {
				HSSFCell cell = row.getCell(j); // 获取单元格
				if (cell != null) {
					String valueByCell = getCellValueByCell(cell);

					if (valueByCell != null && valueByCell.trim().length() > 0) {
						num++;
					}
				}
			}

			return num;
		} else {
			return num;
		}
	}

	/**
	 * 获取当前行的数据单元格的个数
	 * 
	 * @param row
	 * @return
	 */
	private int getHasDataCellNumXlsx(XSSFRow row) {
		// .xlsx variant that switches each cell to string type as it counts.
		int num = 0;

		if (row != null) {
			int last = row.getLastCellNum();// 最后一列数据起始坐标
			for (int j = 0; j <= last; j++) {
				XSSFCell cell = row.getCell(j); // 获取单元格
				if (cell != null) {
					cell.setCellType(Cell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0) {
						num++;
					}
				}
			}

			return num;
		} else {
			return num;
		}
	}

	/**
	 * Checks base, then walks its children depth-first; each child is compared before its own
	 * subtree is searched, and the first match found is returned. Returns null when no component
	 * carries the id.
	 */
	private MUIComponent findComponentById(MUIComponent base, String id) {

		if (id.equals(base.getId()))
			return base;

		MUIComponent result = null;
		for (final Iterator iter = base.getChildren().iterator(); iter.hasNext();) {

			final MUIComponent uc = (MUIComponent) iter.next();
			if (id.equals(uc.getId()))
				return uc;

			result = this.findComponentById(uc, id);
			if (result != null) {
				break;
			}
		}

		return result;

	}

	/**
	 * Returns the catalog name for the mid, or "" when none is found, which never equals a
	 * non-blank title.
	 */
	private String getFormName(String mid, String type) {
		DataService dataService = (DataService) MFormContext.getService("DataService");

		String hql = "select ci.name from CatalogInfo ci where ci.mid = '" + mid + "'";

		Object obj = dataService.queryObject(hql, null);
		String formName = "";
		if (obj != null) {
			formName = obj.toString();
		}

		return formName;
	}

	/**
	 * Returns text for any cell, and "" for a missing or blank one. Date-formatted numbers become
	 * "yyyy-MM-dd HH:mm:ss" text; other numbers use at most six decimals without grouping, so 12.0
	 * gives "12" and 3.14159265 gives "3.141593". Booleans give "true" or "false". Other types are
	 * switched to string type and read trimmed, which changes the cell in the workbook.
	 */
	private String getCellValueByCell(Cell cell) {
		if (cell == null || cell.toString().trim().equals("")) {
			return "";
		}
		String cellValue = "";
		int cellType = cell.getCellType();
		switch (cellType) {
		case HSSFCell.CELL_TYPE_NUMERIC: // 数值型

			if (DateUtil.isCellDateFormatted(cell)) {
				// 如果是date类型则 ，获取该cell的date值
				cellValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
			} else {
				// 纯数字
				cellValue = new DecimalFormat("#.######").format(cell.getNumericCellValue());
			}
			break;
		case HSSFCell.CELL_TYPE_STRING: // 字符串型

			cell.setCellType(Cell.CELL_TYPE_STRING);
			cellValue = cell.getStringCellValue().trim();
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN: // 布尔型

			cellValue = String.valueOf(cell.getBooleanCellValue());
			break;
		default:
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cellValue = cell.getStringCellValue().trim();
			break;
		}
		return cellValue;
	}
}
