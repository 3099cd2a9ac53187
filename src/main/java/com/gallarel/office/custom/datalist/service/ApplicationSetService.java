/*
 * Handles form-driven data-list requests: saving a master record with its repeat-table rows and
 * running the form's triggers, deleting, locking and unlocking selected records, checking edit
 * rights, building Excel import templates and returning read-form flow arguments. Several actions
 * turn a template uuid into a FormModel through getFormModel, which resolves Utilization and
 * FormInfo, reads the stored form content over JDBC and parses it. Form variables steer the work:
 * an id ending in "EntityVar" of type DataObject marks a master, and one ending in "AllListVar"
 * marks a repeat table whose rows carry the master's mBizId in rBizId. No fields are kept; most
 * request-facing methods read parameters and write their own replies.
 */
package com.gallarel.office.custom.datalist.service;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.datamapping.service.FormFormulaHelper;
import com.gallarel.form.engine.trigger.BeforeControlHelper;
import com.gallarel.form.engine.trigger.DataAuditHelper;
import com.gallarel.form.engine.trigger.DataTriggerHelper;
import com.gallarel.form.engine.trigger.FlowTriggerHelper;
import com.gallarel.form.engine.trigger.MessageTriggerHelper;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.opensymphony.xwork2.ActionContext;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.Region;

public class ApplicationSetService {

	// 转义查询语句字符串常量中的单引号
	private static String escapeQuotes(String value) {
		// Doubles each single quote so that a value can sit inside a quoted literal in the query
		// strings built in this class, e.g. O'Neil becomes O''Neil. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	// 将工作簿写入当前响应
	private void writeWorkbook(HSSFWorkbook workBook) {
		try {
			// Sends the workbook as a download: it sets the Excel MIME type and an attachment
			// header with the fixed name workbook.xls, then streams the binary file into the
			// servlet output. Any exception is printed and swallowed, so callers get no signal
			// that the download failed. The headers only take effect if nothing has been committed
			// to the response before this call.
			HttpServletResponse response = (HttpServletResponse) MFacesContext
					.getCurrentInstance().getExternalContext().getResponse();
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition",
					"attachment;filename=workbook.xls");
			OutputStream out = response.getOutputStream();
			workBook.write(out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将内容流读入内存
	private static InputStream readFully(InputStream in) throws SQLException {
		// A null stream, e.g. from a SQL NULL content column, yields null so that callers can test
		// for absent content.
		if (in == null) {
			return null;
		}
		// Copies the whole stream into memory in 4096-byte chunks, so the returned stream no
		// longer depends on the JDBC result set that getFormModelByFTID closes before its caller
		// parses the bytes. Read failures are rethrown as SQLException so that they reach that
		// method's single SQLException handler.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		try {
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
		} catch (IOException e) {
			throw new SQLException(e.toString());
		}
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	private FormModel getFormModel(String templateId) {
		// One HQL query resolves the template. The subquery maps the Utilization uuid to its
		// formId, and the outer query maps that to the FormInfo's ftid. Null is returned when no
		// ftid is found or the model cannot be built, and saveOrUpdateAppSetService then falls
		// back to the latest model for the posted formId.
		String hql = "select fi.ftid from FormInfo fi where fi.mid =(select u.formId from Utilization u where u.uuid='"
				+ escapeQuotes(templateId) + "')";
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Object obj = dataService.queryObject(hql, null);
		if (obj != null) {
			String ftid = obj.toString();
			FormModel model = getFormModelByFormTmplId(ftid);
			if (model != null) {
				return model;
			}
		}
		return null;
	}

	// 保存数据
	public void saveOrUpdateAppSetService() {

		// Save flow: resolve the model, save the first master object found in the request map, and
		// replace every repeat table's stored rows with the posted ones. It then runs triggers and
		// audit and forwards to the success page. The posted objects are looked up in the request
		// map under their form variable ids.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String templateId = request.getParameter("templateId");
		String formId = request.getParameter("formId");
		String mBizId = null;
		DataObject data = null;

		HttpServletResponse response = (HttpServletResponse) context
				.getExternalContext().getResponse();
		String dialogId = request.getParameter("iframewindowid");

		if (context != null) {
			// The template lookup comes first. Only when it yields nothing is the latest model for
			// formId used, and a failure there is only printed, which leaves model null so that
			// nothing is saved.
			FormModel model = getFormModel(templateId);
			if (model == null) {
				try {
					model = MFormContext.getExecutionService()
							.getLatestFormModelByFDID(formId);
				} catch (MFormException e) {
					e.printStackTrace();
				}
			}
			if (model != null) {
				List<FormVariable> formVariables = model.getFormVariables();
				FormFormulaHelper formulaHelper = new FormFormulaHelper();
				// Runs before any posted object is read or saved, so whatever the form calculation
				// changes is already in place when the records are persisted.
				formulaHelper.executeCaculate();
				Object dataList = null;
				if (formVariables != null && formVariables.size() > 0) {
					// Only the first variable whose id ends with "EntityVar" and whose type is
					// DataObject is treated as the master. The break after its save leaves any
					// later master variables untouched.
					for (FormVariable formVar : formVariables) {
						String formVarId = formVar.getId();
						if (formVarId != null
								&& formVarId.endsWith("EntityVar")
								&& "DataObject".equals(formVar.getType())) {
							data = (DataObject) context.getExternalContext()
									.getRequestMap().get(formVar.getId());
							mBizId = data.getString("mBizId");
							// 如果主表的“标识”为空，则生成一个uuid赋值给它，该值为程序中用作主子联系的判断标志
							if (mBizId == null || mBizId.trim().length() == 0) {
								mBizId = UUID.randomUUID().toString();
							}
							data.setString("mBizId", mBizId);
							// a record edited in a form that does not post its creation keeps the stored one
							DataObject stored = dataService.load(formVar.getEntity(), mBizId);
							// Only a record that already exists under this key and arrives without
							// createDate gets its creation stamp copied. For a freshly generated
							// uuid the load finds nothing, and the record is treated as new below.
							if (stored != null && data.get("createDate") == null) {
								data.set("createDate", stored.get("createDate"));
								data.set("createUser", stored.get("createUser"));
							}
							// A record with no creation date is stamped as created now by the
							// current user; any other record is stamped as modified instead, so a
							// single save never sets both pairs. Example: the first save of a
							// blank form gets createDate and createUser, while a later edit that
							// keeps createDate gets lastModifyDate and lastModifyUser.
							if (data.getString("createDate") == null
									|| data.getString("createDate").trim()
											.length() == 0) {
								data.set("createDate",
										new Timestamp(new Date().getTime()));
								data.set("createUser", CommonUtil.getCurUser());
							} else {

								data.set("lastModifyDate",
										new Timestamp(new Date().getTime()));
								data.set("lastModifyUser",
										CommonUtil.getCurUser());
							}
							dataService.saveOrUpdate(data);
							// The key is read back from the saved object and is the value written
							// into rBizId of the repeat rows below.
							mBizId = data.getString("mBizId");
							// Records an audit entry for the master save.
							// DataAuditHelper.executeAudit is called only later in this method,
							// after the repeat rows have been logged as well.
							DataAuditHelper.auditLog("save", formVar.getName(),
									"底表" + model.getName() + "操作主表",
									formVar.getEntity(), data);
							break;
						}
					}

					// Without a master key no repeat rows are touched, so child rows are never
					// saved without a parent key to point at.
					if (mBizId != null && mBizId.trim().length() > 0) {

						// First pass: every stored row of each AllListVar entity that points at
						// this master is deleted. Together with the save pass below, this replaces
						// the child rows wholesale, so a row removed on the form disappears from
						// the table. Running the passes in the other order would delete the rows
						// just saved. This pass checks only the id suffix, while the save pass
						// also requires type List.
						for (FormVariable formVar : formVariables) {
							String entity = formVar.getEntity();
							if (entity != null && entity.trim().length() > 0) {
								if (formVar.getId().endsWith("AllListVar")) {
									String hql = " from " + entity
											+ " where rBizId='" + escapeQuotes(mBizId) + "'";
									List delList = dataService.queryList(hql,
											null);
									Iterator iter = delList.iterator();
									while (iter.hasNext()) {
										DataObject delObj = (DataObject) iter
												.next();
										dataService.delete(delObj);
									}
								}
							}
						}

						for (FormVariable formVar : formVariables) {
							// Second pass: the posted list for each repeat table is saved. An
							// entry that is not a List in the request map is skipped.
							if (formVar.getId().endsWith("AllListVar")) {// 重复分录以
																		// allListVar
																		// 结尾
								if ("List".equals(formVar.getType())) {// 重复分录没有关联数据源因此都是
																		// List
																		// 类型
									String formVarId = formVar.getId();
									dataList = context.getExternalContext()
											.getRequestMap().get(formVarId);
									if (dataList instanceof List) {
										List<DataObject> list = (List<DataObject>) dataList;
										if (list != null && list.size() > 0) {
											for (int x = 0; x < list.size(); x++) {
												DataObject obj = list.get(x);
												String rBizId = obj
														.getString("rBizId");
												// An existing rBizId is kept and only blank ones are
												// filled with the master key, so a row newly added
												// on the form is linked to the master's mBizId.
												if (rBizId == null
														|| rBizId.trim()
																.length() == 0) {
													obj.set("rBizId", mBizId);
												}
												// When the entity has a cOrder property, the list
												// position becomes the row order: the third posted
												// row is stored with cOrder 2, so display order
												// survives the delete-and-resave.
												if (obj.getType().getProperty(
														"cOrder") != null) {
													obj.set("cOrder", x);
												}
												DataAuditHelper
														.auditLog(
																"save",
																formVar.getName(),
																"底表"
																		+ model.getName()
																		+ "操作重复表",
																formVar.getEntity(),
																obj);
											}
										}
										// The whole list is saved in one batch after each row has
										// been prepared and logged. An empty list still reaches
										// saveBatch.
										dataService.saveBatch(list);
									}
								}
							}
						}
					}
					// 执行触发器事件
					executeTriggerEvent(model);
					// 执行审计记录
					DataAuditHelper.executeAudit();
					// 获取路由器的项目工程名
					String contextPath = request.getContextPath();

					try {

						// The iframe window id from the request is passed on to the success page.
						// A forward failure is only printed, and the save already done is not
						// undone.
						String url = "/AppSetSuccess.rform?iframewindowid="
								+ dialogId;

						request.getRequestDispatcher(url).forward(request,
								response);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	// 执行触发器事件
	public void executeTriggerEvent(FormModel model) {
		try {
			// Each trigger goes through three independent checks: enabled triggers at event point
			// 2 (status 0), enabled triggers at event point 4, and triggers whose beforeControl is
			// "true". One trigger can match more than one check. Each trigger has its own try, so
			// a failing trigger is printed and the rest still run.
			if (model != null) {
				List<FormTrigger> triggers = model.getTriggers();
				for (FormTrigger trigger : triggers) {
					try {
					MFacesContext context = MFacesContext.getCurrentInstance();
					// 判断是已保存事件，是否开启，是否执行流程触发器
					// 判断是已保存，0启用
					if (trigger.getStatus() == 0
							&& trigger.getEventPoint() == 2) {
						// 首先定义一个是否执行触发器的标志
						Boolean flag = null;
						// The event point 2 check repeats for every DataObject variable whose
						// object has an mStatus property equal to 0, so one trigger can act on
						// several objects. After a flow (type 0), message (type 1) or data (type
						// 2) action, the object's mStatus is set to 1 in memory. Later triggers in
						// the list then see 1 and skip that object, while other event types leave
						// it at 0.
						List<FormVariable> vars = model.getFormVariables();
						for (FormVariable variable : vars) {
							if ("DataObject".equals(variable.getType())) {
								DataObject obj = (DataObject) context
										.getExternalContext().getRequestMap()
										.get(variable.getId());
								// 将状态为未执行的触发器
								if (obj.getType().getProperty("mStatus") != null
										&& obj.getInt("mStatus") == 0) {
									// 获取第一个条件
									String firstCondition = trigger
											.getFirstCondition();
									String firstConditionValue = null;// 返回的第一个条件
									// 表达式帮助类
									ExpressionHelper expressionHelper = new ExpressionHelper();
									// The trigger's first condition is evaluated to a string, and
									// ExpressionHelper.getFlag turns that string into the Boolean
									// that decides whether the trigger acts.
									firstConditionValue = expressionHelper
											.getConditionResult(firstCondition);
									flag = ExpressionHelper
											.getFlag(firstConditionValue);
									if (flag) {

										if (flag != null) {
											if (trigger.getEventType() == 0) {
												// 创建流程决策器
												FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
												// 执行开启流程
												flowtrigger.dealWith(trigger);
												obj.setInt("mStatus", 1);
											} else if (trigger.getEventType() == 1) {

												MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
												messagetrigger
														.messageExcute(trigger);
												obj.setInt("mStatus", 1);
											} else if (trigger.getEventType() == 2) {
												// For data triggers, operateType picks the action:
												// "add" adds data to the target table, "update"
												// modifies it, and "addRepeat" adds repeat data. Any
												// other value runs no action, yet mStatus is still
												// set to 1 below.
												if ("add"
														.equals(trigger
																.getOperateType())) {
													// 创建表格触发器
													DataTriggerHelper datatrigger = new DataTriggerHelper();
													// 目标表格新增数据入口
													datatrigger.messageExcute(
															trigger,
															model.getName());
												} else if ("update"
														.equals(trigger
																.getOperateType())) {

													// 创建表格触发器
													DataTriggerHelper datatrigger = new DataTriggerHelper();
													// 目标表格修改数据入口
													datatrigger
															.updateMessageExcute(
																	trigger,
																	model.getName());
												} else if ("addRepeat"
														.equals(trigger
																.getOperateType())) {
													DataTriggerHelper datatrigger = new DataTriggerHelper();
													// 目标表格新增重复数据入口
													datatrigger.addRepeatData(
															trigger,
															model.getName());
												}
												obj.setInt("mStatus", 1);
											}
										}
									}
								}
							}
						}
					}
					// 判断是批删除，0启用
					if (trigger.getStatus() == 0
							&& trigger.getEventPoint() == 4) {

						// Triggers at event point 4 are evaluated once per trigger rather than per
						// object, and they never read or change mStatus. For data triggers, every
						// operateType other than "add" goes to updateMessageExcute. The event
						// point 2 branch differs here, because it runs no action for unknown
						// types.
						Boolean flag = null;
						String firstCondition = trigger.getFirstCondition();
						String firstConditionValue = null;// 返回的第一个条件
						// 表达式帮助类
						ExpressionHelper expressionHelper = new ExpressionHelper();
						firstConditionValue = expressionHelper
								.getConditionResult(firstCondition);
						flag = ExpressionHelper.getFlag(firstConditionValue);
						if (flag) {

							if (flag != null) {
								if (trigger.getEventType() == 0) {
									// 创建流程决策器
									FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
									// 执行开启流程
									flowtrigger.dealWith(trigger);
								} else if (trigger.getEventType() == 1) {

									MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
									messagetrigger.messageExcute(trigger);
								} else if (trigger.getEventType() == 2) {
									// 新增条件下，生成非重复的数据
									if ("add".equals(trigger.getOperateType())) {
										// 创建表格触发器
										DataTriggerHelper datatrigger = new DataTriggerHelper();
										// 目标表格新增数据入口
										datatrigger.messageExcute(trigger,
												model.getName());
									} else {
										// 修改操作下
										// 创建表格触发器
										DataTriggerHelper datatrigger = new DataTriggerHelper();
										// 目标表格修改数据入口
										datatrigger
												.updateMessageExcute(trigger,
														model.getName());
									}

								}

							}
						}

					}

					// 判断提交前控制，true启用
					if ("true".equals(trigger.getBeforeControl())) {

						// 目标表单id
						String targetFormId = trigger.getTargetFormId();
						// The before-submit control runs whenever beforeControl is "true",
						// regardless of the trigger's status or event point.
						BeforeControlHelper helper = new BeforeControlHelper();
						helper.beforeControlExcute(trigger, model.getName());
					}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Catches failures outside the per-trigger blocks, such as reading the trigger list
			// itself.
			e.printStackTrace();
		}
	}

	// 根据选中状态的主键mBizId，删除选中记录，包括选中记录的主子表中的数据
	public void deleteSelect() {

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// The posted uuids are master keys. They are quoted and joined into one IN list, e.g.
		// "a,b" becomes ('a','b'). String.split drops trailing empty strings, so "a,b," gives the
		// same list, while "a,,b" adds an empty '' entry.
		String uuids = MFormContext.getParameter("uuids");
		if (uuids != null && uuids.trim().length() > 0) {
			String[] mBizIdArr = uuids.split(",");
			if (mBizIdArr != null && mBizIdArr.length > 0) {
				StringBuffer idList = new StringBuffer();
				idList.append("(");
				for (int i = 0; i < mBizIdArr.length; i++) {
					String mBizId = mBizIdArr[i];
					idList.append("'");
					idList.append(escapeQuotes(mBizId));
					idList.append("'");
					if (i < mBizIdArr.length - 1) {
						idList.append(",");
					}
				}
				idList.append(")");

				MFacesContext context = MFacesContext.getCurrentInstance();
				if (context != null) {
					// 获取应用申请模板uuid;
					String templateId = MFormContext
							.getParameter("templateId");
					// 获取router中设置的返回地址及传入的mBizId
					String callbackUrl = MFormContext.getParameter("isWithBack");
					String mBizId = MFormContext.getParameter("mBizId");
					String mIsQueryMode = MFormContext
							.getParameter("mIsQueryMode");
					// Same template-to-ftid lookup as getFormModel, inlined here with an empty
					// string as the not-found value. Without a model nothing is deleted.
					String hql = "select ftid from FormInfo where mid =(select formId from Utilization where uuid='"
							+ escapeQuotes(templateId) + "')";
					Object obj = dataService.queryObject(hql, null);
					String ftid = "";
					if (obj != null) {
						ftid = obj.toString();
					}
					if (!"".equals(ftid)) {
						FormModel model = getFormModelByFormTmplId(ftid);
						if (model != null) {
							List<FormVariable> formVariables = model
									.getFormVariables();
							Object dataList = null;
							if (formVariables != null
									&& formVariables.size() > 0) {
								// Every matching variable is processed, with no break. Repeat
								// tables lose all rows whose rBizId is a selected key, and every
								// master entity loses the selected records by mBizId. Deletion
								// follows the order of the form variables and goes through bulk
								// executeDelete, with no DataAuditHelper call.
								for (FormVariable formVar : formVariables) {
									String formVarId = formVar.getId();
									String entity = formVar.getEntity();
									if (formVarId != null
											&& formVarId.endsWith("AllListVar")
											&& "List"
													.equals(formVar.getType())) {
										if (entity != null
												&& entity.trim().length() > 0) {
											String hql1 = "delete from "
													+ entity
													+ " where rBizId in "
													+ idList;
											dataService.executeDelete(hql1,
													null);
										}
									} else if (formVarId != null
											&& formVarId.endsWith("EntityVar")
											&& "DataObject".equals(formVar
													.getType())) {
										if (entity != null
												&& entity.trim().length() > 0) {
											String hql1 = "delete from "
													+ entity
													+ " where mBizId in "
													+ idList;
											dataService.executeDelete(hql1,
													null);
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

	// 判断是否有修改权限
	public void hasAuth(String mBizId, String mIsQueryMode) {
		// Replies only when mIsQueryMode is exactly "false", mBizId is non-blank and the entity
		// parameter passes the name check; in every other case nothing is written to the response.
		// Edit rights hold when the record's lockUser is null or equals the current user id. With
		// lockUser "u1", user "u1" gets {'hasAuth':true} and user "u2" gets {'hasAuth':false}.
		boolean hasAuth = false;

		if (mIsQueryMode != null && mIsQueryMode.trim().length() > 0) {
			if ("false".equals(mIsQueryMode)) {

				if (mBizId != null && mBizId.trim().length() > 0) {
					MFUser user = MFormContext.getUser();
					String userId = user.getUserId();

					String entity = MFormContext
							.getParameter("DataGrid001_data_entity");
					// 实体名只允许由字母、数字、下划线和点组成
					if (entity != null && entity.trim().length() > 0
							&& entity.matches("[\\w.]+")) {
						String hql = "select lockUser from " + entity
								+ " where mBizId='" + escapeQuotes(mBizId) + "'";
						DataService dataService = (DataService) MFormContext
								.getService("DataService");
						Object obj = dataService
								.queryObject(hql, null);
						if (obj == null) {
							hasAuth = true;
						} else {
							if (obj.toString().equals(userId)) {
								hasAuth = true;
							}
						}

						ToolMgr toolMgr = (ToolMgr) MFormContext
								.getService("ToolMgr");
						toolMgr.responseJsonData("{'hasAuth':" + hasAuth + "}");

					}
				}
			}
		}
	}

	// 锁定
	public void lock() {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		// Starts as false and becomes true once an update statement has run, whatever number of
		// rows it changed. The reply is written on every path that reaches the end, including a
		// missing context or model.
		String returnStr = "{'result':false}";
		String templateId = MFormContext.getParameter("templateId");
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (context != null) {
			FormModel model = getFormModel(templateId);

			if (model != null) {
				List<FormVariable> formVariables = model.getFormVariables();
				Object dataList = null;
				if (formVariables != null && formVariables.size() > 0) {
					// Every master variable with a non-blank entity gets the update, not just the
					// first one, and the same uuids list is applied to each.
					for (FormVariable formVar : formVariables) {
						String formVarId = formVar.getId();
						if (formVarId != null
								&& formVarId.endsWith("EntityVar")
								&& "DataObject".equals(formVar.getType())) {

							String uuids = MFormContext.getParameter("uuids");
							String entity = formVar.getEntity();
							if (uuids != null && uuids.trim().length() > 0
									&& entity != null
									&& entity.trim().length() > 0) {

								MFUser user = MFormContext.getUser();
								String userId = user.getUserId();
								// For the input "," split returns an empty array, so idList stays
								// empty. The length check below then skips the update, and the
								// reply remains false.
								String[] uuidArr = uuids.split(",");
								StringBuffer idList = new StringBuffer();

								if (uuidArr != null && uuidArr.length > 0) {
									idList.append("(");
									for (int i = 0; i < uuidArr.length; i++) {
										String uuid = uuidArr[i];
										idList.append("'");
										idList.append(escapeQuotes(uuid));
										idList.append("'");
										if (i < uuidArr.length - 1) {
											idList.append(",");
										}
									}
									idList.append(")");
								}

								if (idList != null
										&& idList.toString().trim().length() > 0) {
									// The current user's id is written to lockUser for every
									// listed record, replacing whatever value was there. The
									// existing lock holder is not checked.
									String hql = "update " + entity
											+ " set lockUser='" + escapeQuotes(userId)
											+ "' where mBizId in "
											+ idList.toString();
									DataService dataService = (DataService) MFormContext
											.getService("DataService");
									dataService.executeUpdate(hql, null);
									returnStr = "{'result':true}";
								}
							}
						}
					}
				}
			}
		}
		toolMgr.responseJsonData(returnStr);
	}

	// 解锁
	public void unLock() {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		// Mirrors lock, but writes an empty string to lockUser for the listed records, whoever set
		// the lock, and replies {'result':true} once the update has run.
		String returnStr = "{'result':false}";
		String templateId = MFormContext.getParameter("templateId");
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (context != null) {
			FormModel model = getFormModel(templateId);

			if (model != null) {
				List<FormVariable> formVariables = model.getFormVariables();
				Object dataList = null;
				if (formVariables != null && formVariables.size() > 0) {
					for (FormVariable formVar : formVariables) {
						String formVarId = formVar.getId();
						if (formVarId != null
								&& formVarId.endsWith("EntityVar")
								&& "DataObject".equals(formVar.getType())) {

							String uuids = MFormContext.getParameter("uuids");
							String entity = formVar.getEntity();
							if (uuids != null && uuids.trim().length() > 0
									&& entity != null
									&& entity.trim().length() > 0) {

								MFUser user = MFormContext.getUser();
								String userId = user.getUserId();
								String[] uuidArr = uuids.split(",");
								StringBuffer idList = new StringBuffer();

								if (uuidArr != null && uuidArr.length > 0) {
									idList.append("(");
									for (int i = 0; i < uuidArr.length; i++) {
										String uuid = uuidArr[i];
										idList.append("'");
										idList.append(escapeQuotes(uuid));
										idList.append("'");
										if (i < uuidArr.length - 1) {
											idList.append(",");
										}
									}
									idList.append(")");
								}

								if (idList != null
										&& idList.toString().trim().length() > 0) {
									String hql = "update "
											+ entity
											+ " set lockUser='' where mBizId in "
											+ idList.toString();
									DataService dataService = (DataService) MFormContext
											.getService("DataService");
									dataService.executeUpdate(hql, null);
									returnStr = "{'result':true}";
								}
							}
						}
					}
				}
			}
		}
		toolMgr.responseJsonData(returnStr);
	}

	/** 下载模板 */
	public void downLoadTemplate() {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		// The model comes from the XWork action session under ActionConstants.FORM_MODEL, not from
		// a template id. With no model in the session, nothing is written to the response.
		Map<String, Object> curSession = ActionContext.getContext()
				.getSession();
		boolean isContainFormModel = curSession
				.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if (isContainFormModel) {
			model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		if (model != null) {
			List<FormVariable> formVariables = model.getFormVariables();
			if (formVariables != null && formVariables.size() > 0) {
				// 定义entity的entityName
				List<String> entityPathList = new ArrayList<String>();
				// 定义stringMap，在entityName确定后再确定属性名称
				Map<String, List<String>> map = new HashMap<String, List<String>>();
				// 生成主表entityName和属性的map
				addMainEntityPropertyName(formVariables, entityPathList, map);
				// 拼接子表的entityPath和属性的map
				addSubEntityPropertyName(formVariables, entityPathList, map);
				// At this point the master entity, at most one, sits at index 0 ahead of the
				// repeat entities, and each map value starts with "$" followed by "name_mid"
				// entries. The sheet naming below depends on this order.
				if (entityPathList != null && entityPathList.size() > 0
						&& map != null && map.size() > 0) {
					HSSFWorkbook workBook = new HSSFWorkbook();
					HSSFFont font = null;
					HSSFCellStyle style = null;
					for (int i = 0; i < entityPathList.size(); i++) {
						String entityPath = entityPathList.get(i);
						// 取出出现得列数
						int colspan = 0;
						// entityPath查询出的属性名称，id，以及拼接字符串集合
						List<String> nameList = map.get(entityPath);
						// 非隐藏区域的属性名称，id以及拼接字符串集合
						List<String> outPutList = new ArrayList<String>();
						if (nameList != null && nameList.size() > 0) {
							for (String name : nameList) {
								// The filter looks at the combined "name_mid" string, so the mid
								// suffix decides: a property whose mid ends in mBizId, uuid or
								// rBizId gets no column. The header keeps the text before the
								// first underscore, so "Amount_amt" becomes "Amount". A name that
								// itself contains an underscore is cut at that underscore, and "$"
								// is kept whole.
								if (!name.endsWith("mBizId")
										&& !name.endsWith("uuid")
										&& !name.endsWith("rBizId")) {
									// 固定列"$"中没有分隔符，原样输出
									int separator = name.indexOf("_");
									outPutList.add(separator >= 0 ? name
											.substring(0, separator) : name);
									colspan++;
								}
							}
						}

						HSSFSheet sheet = null;
						// Only the first sheet can take the fixed name "导入模板", and only when its
						// entity belongs to a DataObject variable. Every other sheet is "group"
						// plus its 1-based position. Example: a master and two repeat tables give
						// "导入模板", "group2" and "group3". With no master properties, the first
						// repeat table becomes "group1".
						if (i == 0) {
							for (FormVariable formVar : formVariables) {
								if ("DataObject".equals(formVar.getType())
										&& entityPath.equals(formVar.getEntity())) {
									sheet = workBook.createSheet("导入模板");
									break;
								}
							}
						}
						if (sheet == null) {
							sheet = workBook.createSheet("group" + (i + 1));
						}
						HSSFRow row0 = sheet.createRow(0);
						HSSFRow row1 = sheet.createRow(1);
						// The merge covers row 0 from column 0 to column colspan inclusive, one
						// column more than the header count. Three headers in columns 0-2 give a
						// title merged over columns 0-3.
						sheet.addMergedRegion(new Region(0, (short) 0, 0,
								(short) colspan));
						HSSFCell cell = row0.createCell(0);
						cell.setCellValue("导入模板");
						// 设置样式
						style = workBook.createCellStyle();
						// 加粗
						font = workBook.createFont();
						font.setFontHeightInPoints((short) 16);
						font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
						style.setFont(font);
						cell.setCellStyle(style);

						// Each sheet gets its own style objects: a 16-point bold title and
						// 12-point bold headers.
						HSSFCellStyle headStyle = workBook.createCellStyle();
						HSSFFont headFont = workBook.createFont();
						headFont.setFontHeightInPoints((short) 12);
						headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
						headStyle.setFont(headFont);
						for (int x = 0; x < outPutList.size(); x++) {
							HSSFCell subCell = row1.createCell(x);
							String name = outPutList.get(x);
							subCell.setCellValue(name);
							subCell.setCellStyle(headStyle);
						}

					}
					// The workbook is written only when at least one entity had properties;
					// otherwise the request gets no response body. An empty variable list gets a
					// JSON error instead.
					writeWorkbook(workBook);
				}
			} else {
				toolMgr.responseJsonData("{'result':'没有表单变量，下载模板失败'}");
			}

		}
	}

	/**
	 * Appends every List variable's entity and its properties, ordered by index, to the shared
	 * list and map, after the master added by addMainEntityPropertyName. The entity's last dot
	 * segment is matched as the EntityInfo mid, e.g. "office.hr.Leave" gives "Leave". An entity
	 * with no properties is left out entirely and so gets no sheet.
	 */
	private void addSubEntityPropertyName(List<FormVariable> formVariables,
			List<String> entityPathList, Map<String, List<String>> map) {

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		for (FormVariable formVar : formVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			String formVarId = formVar.getId();
			if (type != null && type.trim().length() > 0
					&& "List".equals(type)) {
				// entity末端的业务模块id
				String mid = entity.substring(entity.lastIndexOf(".") + 1);
				// 获取可上传显示表字段的hql
				String hql = "from EntityProperty ep where ep.entityUuid = (select uuid from EntityInfo ei where ei.mid='"
						+ mid + "' and ei.entity='" + entity + "') "
						+ "order by ep.index asc";
				// 上传显示表的字段
				List<EntityProperty> entityPros = dataService.queryList(hql,
						null);
				// 上传字段的name和id集合
				List<String> nameList = new ArrayList<String>();
				// 给出固定列
				nameList.add("$");
				if (entityPros != null && entityPros.size() > 0) {
					for (EntityProperty entityPro : entityPros) {
						String name = entityPro.getName();
						String id = entityPro.getMid();
						nameList.add(name + "_" + id);
					}

					entityPathList.add(entity);
					map.put(entity, nameList);
				}
			}
		}

	}

	// 获取主表字段信息
	private void addMainEntityPropertyName(List<FormVariable> formVariables,
			List<String> entityPathList, Map<String, List<String>> map) {
		// Same lookup as the repeat-table version, but only for DataObject variables. It stops at
		// the first one that has properties, so at most one master entity is added.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		for (FormVariable formVar : formVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			String formVarId = formVar.getId();
			if (type != null && type.trim().length() > 0
					&& "DataObject".equals(type)) {
				// entity末端的业务模块id
				String mid = entity.substring(entity.lastIndexOf(".") + 1);
				// 获取可上传显示表字段的hql
				String hql = "from EntityProperty ep where ep.entityUuid = (select uuid from EntityInfo ei where ei.mid='"
						+ mid + "' and ei.entity='" + entity + "') "
						+ "order by ep.index asc";
				// 上传显示表的字段
				List<EntityProperty> entityPros = dataService.queryList(hql,
						null);
				// 上传字段的name和id集合
				List<String> nameList = new ArrayList<String>();
				// 给出固定列
				nameList.add("$");
				if (entityPros != null && entityPros.size() > 0) {
					for (EntityProperty entityPro : entityPros) {
						String name = entityPro.getName();
						String id = entityPro.getMid();
						nameList.add(name + "_" + id);
					}
					entityPathList.add(entity);
					map.put(entity, nameList);
					break;
				}
			}
		}

	}

	// 详情 导出excel模板 子表将索引后的属性名称存放在MAP内，key为变量的 entityName，value为变量的 index
	// List容器
	public void exportExcelTemp() {
		// 调用后台接口获取session中的Formmodel对象
		Map<String, Object> curSession = ActionContext.getContext()
				.getSession();
		// As in downLoadTemplate, the model comes from the session. Here keys are variable ids
		// rather than entity names, and the master is put first so that the code below can take
		// index 0 as the main sheet.
		boolean isContainFormModel = curSession
				.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if (isContainFormModel) {
			model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		// 获取EntityProperty的属性的Service
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		// 用以保存entityVar的id的List
		List<String> formVarIdList = new ArrayList<String>();
		// 用以形成表单中保存List<EntityProPerty>的List容器
		Map<String, List<EntityProperty>> formVarEntityPropertyMap = new HashMap<String, List<EntityProperty>>();
		if (model != null) {
			List<FormVariable> formVariables = model.getFormVariables();
			if (formVariables != null && formVariables.size() > 0) {
				// entityPropertyMap新加入主表信息，目的为先将List<EntityProperty>集合中的第一位生成主表的信息
				//先生成主表信息，再生成子表信息，
				for (FormVariable formVar : formVariables) {
					String type = formVar.getType();
					String entity = formVar.getEntity();
					String formVarId = formVar.getId();
					if (type != null && type.trim().length() > 0
							&& "DataObject".equals(type)) {
						// entity末端的业务模块id
						String mid = entity.substring(entity.lastIndexOf(".") + 1);
						// 获取可上传显示表字段的hql
						String hql = "from EntityProperty ep where ep.entityUuid = (select uuid from EntityInfo ei where ei.mid='"
								+ mid
								+ "' and ei.entity='"
								+ entity
								+ "') "
								+ "order by ep.index asc";
						// 上传显示表的字段
						List<EntityProperty> entityPros = dataService.queryList(
								hql, null);

						// Only the first DataObject variable that has properties is kept, as the
						// master.
						if (entityPros != null && entityPros.size() > 0) {
							formVarIdList.add(formVarId);
							formVarEntityPropertyMap.put(formVarId, entityPros);
							break;
						}
					}
				}
				for (FormVariable formVar : formVariables) {
					// 表单变量类型
					String type = formVar.getType();
					// entity名称
					String entity = formVar.getEntity();
					// 表单变量id
					String formVarId = formVar.getId();
					if (type != null && type.trim().length() > 0
							&& "List".equals(type)) {
						// entity末端的业务模块id
						String mid = entity.substring(entity.lastIndexOf(".") + 1);
						// 获取可上传显示表字段的hql
						String hql = "from EntityProperty ep where ep.entityUuid = (select uuid from EntityInfo ei where ei.mid='"
								+ mid
								+ "' and ei.entity='"
								+ entity
								+ "') "
								+ "order by ep.index asc";
						// 上传显示表的字段
						List<EntityProperty> entityPros = dataService.queryList(
								hql, null);

						// Every List variable with properties is added after the master, each
						// mapped to its properties ordered by index.
						if (entityPros != null && entityPros.size() > 0) {
							formVarIdList.add(formVarId);
							formVarEntityPropertyMap.put(formVarId, entityPros);
						}
					}
				}

			}
		}

		if (formVarIdList != null && formVarIdList.size() > 0
				&& formVarEntityPropertyMap != null
				&& formVarEntityPropertyMap.size() > 0) {
			HSSFWorkbook workBook = new HSSFWorkbook();
			// 主表的欲生成的excel表的sheet名称
			String mainEntityFormVar = formVarIdList.get(0);

			// If no master had properties, index 0 is the first repeat table, which is then drawn
			// as the "导入模板" sheet instead of a sheet named after its variable id.
			List<EntityProperty> pros = formVarEntityPropertyMap
					.get(mainEntityFormVar);
			HSSFSheet mainEntitySheet = setMainEntitySheet(workBook,
					mainEntityFormVar, pros);
			// remove(Object) drops the first occurrence of the master id, so setSubEntitySheet
			// does not draw that variable a second time.
			formVarIdList.remove(mainEntityFormVar);
			setSubEntitySheet(workBook, formVarIdList,
					formVarEntityPropertyMap);
			writeWorkbook(workBook);
		}
	}

	/**
	 * Draws one sheet for each remaining variable, named after the variable id. The names must
	 * differ, since POI's createSheet rejects a duplicate sheet name. Properties whose mid is
	 * exactly mBizId, uuid or rBizId are left out, an exact match unlike the suffix test in
	 * downLoadTemplate.
	 */
	private void setSubEntitySheet(HSSFWorkbook workBook,
			List<String> formVarIdList,
			Map<String, List<EntityProperty>> formVarEntityPropertyMap) {
		for (String formVarId : formVarIdList) {
			List<EntityProperty> outPutEntityPros = new ArrayList<EntityProperty>();
			List<EntityProperty> pros = formVarEntityPropertyMap.get(formVarId);
			if (pros != null && pros.size() > 0) {
				if (pros != null && pros.size() > 0) {
					for (EntityProperty pro : pros) {
						if (!"mBizId".equals(pro.getMid())
								&& !"uuid".equals(pro.getMid())
								&& !"rBizId".equals(pro.getMid())) {
							outPutEntityPros.add(pro);
						}
					}
				}
			}
			// 创建对应sheet
			HSSFSheet sheet = workBook.createSheet(formVarId);

			// 第一行
			HSSFRow row0 = sheet.createRow(0);
			// 第一行合并的列数
			int colspan = outPutEntityPros.size() + 1;
			// colspan is the property count plus one and the merge runs to it inclusive. With four
			// properties, row 1 fills columns 0-4 ("$" and four names) and the title spans columns
			// 0-5.
			CellRangeAddress cra = new CellRangeAddress(0, 0, 0, colspan);
			sheet.addMergedRegion(cra);
			// 第一行第一列
			HSSFCell cell = row0.createCell(0);
			// 给第一行第一列填值
			cell.setCellValue("导入模板");
			// 给第一行第一列设置样式
			HSSFCellStyle style = workBook.createCellStyle();
			// 加粗
			HSSFFont font = workBook.createFont();
			font.setFontHeightInPoints((short) 16);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			style.setFont(font);
			cell.setCellStyle(style);

			// 第二行
			HSSFRow row1 = sheet.createRow(1);
			// 第二行中的第一列
			HSSFCell cell1 = row1.createCell(0);
			// 给第二行中的第一列填值
			cell1.setCellValue("$");
			// 给第二行中的第一列设置样式
			HSSFCellStyle headStyle = workBook.createCellStyle();
			HSSFFont headFont = workBook.createFont();
			headFont.setFontHeightInPoints((short) 10);
			headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			headStyle.setFont(headFont);
			cell1.setCellStyle(headStyle);

			// Property names start at column 1 because column 0 holds the "$" marker.
			for (int i = 0; i < outPutEntityPros.size(); i++) {
				EntityProperty pro = outPutEntityPros.get(i);
				String name = pro.getName();
				// 除了第一行第一列，第二行之后的所有列
				HSSFCell proCell = row1.createCell(i + 1);
				proCell.setCellValue(name);
				proCell.setCellStyle(headStyle);
			}
		}

	}

	// 创建主表导入模板sheet
	private HSSFSheet setMainEntitySheet(HSSFWorkbook workBook,
			String mainEntityFormVar, List<EntityProperty> pros) {
		// Same layout as the repeat-table sheets but with the fixed name "导入模板". Because
		// exportExcelTemp creates it before any other, it is the first sheet. With no usable
		// properties, the sheet holds only the title and "$".
		List<EntityProperty> outPutEntityPros = new ArrayList<EntityProperty>();
		// 生成主表sheet
		HSSFSheet mainEntitySheet = workBook.createSheet("导入模板");
		if (pros != null && pros.size() > 0) {
			for (EntityProperty pro : pros) {
				if (!"mBizId".equals(pro.getMid()) && !"uuid".equals(pro.getMid())
						&& !"rBizId".equals(pro.getMid())) {
					outPutEntityPros.add(pro);
				}
			}
		}
		// row的列数
		int colspan = outPutEntityPros.size() + 1;
		// 第一行
		HSSFRow row0 = mainEntitySheet.createRow(0);
		// 设置row0占用的列数
		CellRangeAddress cra = new CellRangeAddress(0, 0, 0, colspan);
		mainEntitySheet.addMergedRegion(cra);
		// 第一行第一列
		HSSFCell cell = row0.createCell(0);
		// 给第一行第一列填值
		cell.setCellValue("导入模板");
		// 给第一行第一列设置样式
		HSSFCellStyle style = workBook.createCellStyle();
		// 加粗
		HSSFFont font = workBook.createFont();
		font.setFontHeightInPoints((short) 16);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		cell.setCellStyle(style);

		// 第二行
		HSSFRow row1 = mainEntitySheet.createRow(1);
		// 第二行中的第一列
		HSSFCell cell1 = row1.createCell(0);
		// 给第二行中的第一列填值
		cell1.setCellValue("$");
		// 给第二行中的第一列设置样式
		HSSFCellStyle headStyle = workBook.createCellStyle();
		HSSFFont headFont = workBook.createFont();
		headFont.setFontHeightInPoints((short) 10);
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		headStyle.setFont(headFont);
		cell1.setCellStyle(headStyle);

		for (int i = 0; i < outPutEntityPros.size(); i++) {
			EntityProperty pro = outPutEntityPros.get(i);
			String name = pro.getName();
			// 除了第一行第一列，第二行之后的所有列
			HSSFCell proCell = row1.createCell(i + 1);
			proCell.setCellValue(name);
			proCell.setCellStyle(headStyle);
		}
		return mainEntitySheet;
	}

	public void exportExcel() {

	}

	public void importExcel() {

	}

	// 传递到表单的参数
	public void getReadFormArgs() {
		// For a flow business id, writes one of three replies: the read-form arguments,
		// {'result':'false'} when no task row comes back, or {'hasFlow':'false'} when the
		// MoFlowBizInfo record is missing. A blank flowBizId gets no reply.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse) context
				.getExternalContext().getResponse();
		String flowBizId = request.getParameter("flowBizId");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		if (flowBizId != null && flowBizId.trim().length() > 0) {
			DataObject flowBizInfo = dataService.load(
					"office.flow.MoFlowBizInfo", flowBizId);
			if (flowBizInfo != null) {
				String piid = flowBizInfo.getString("piid");
				String plateId = flowBizInfo.getString("plateId");
				// Native SQL picks the task for this business id with the latest received_date.
				// Its three columns are read back by position as process definition, process
				// template and activity ids.
				String hql = "select process_def_id,process_tmpl_id,activity_def_id from wf_ins_task where exAttributeA = '"
						+ escapeQuotes(flowBizId)
						+ "' and received_date= (select max(received_date)"
						+ " from wf_ins_task where exAttributeA='"
						+ escapeQuotes(flowBizId)
						+ "')";
				Object list = dataService.querySqlValue(hql, null,null);
				// querySqlValue may return a list of rows or a single row; for a list, only the
				// first row is used.
				if(list instanceof List){
					list = ((List)list).get(0);
				}
				Object arr[] = (Object[])list;
				if (arr!= null) {
					String ptid = arr[1].toString();
					String adid = arr[2].toString();
					String pdid = arr[0].toString();
					// The process template and activity ids locate the activity's auth item. If
					// none is found, authId stays empty.
					hql = "select auth_item_id from wf_tmpl_activity where process_tid='"+ptid+"' and activity_did='"+adid+"'";
					Object obj = dataService.querySqlValue(hql, null,null);
					String authId = "";
					if(obj != null){
						authId = obj.toString();
					}
					// The document template record keyed by plateId supplies the form uuid that is
					// returned as formId. If no record is found, formId stays empty.
					Object formUuid = dataService
							.queryObject(
									"select formUuid from office.document.common.DocTemplateBO where mBizId='"
											+ plateId + "'", null);
					String formId = "";
					if (formUuid != null) {
						formId = formUuid.toString();
					}
					try {
						PrintWriter out = response.getWriter();
						// The reply uses single-quoted JSON-like text, like the other replies in
						// this class, and the writer is closed after it.
						out.write("{'pdid':'" + pdid + "','formId':'" + formId
								+ "','plateId':'" + plateId + "','piid':'"
								+ piid + "','authId':'"+authId+"'}");
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						PrintWriter out = response.getWriter();
						out.write("{'result':'false'}");
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					PrintWriter out = response.getWriter();
					out.write("{'hasFlow':'false'}");
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a FormModel from the stored content of a form template: FormContentHelper parses the
	 * content bytes, and the FormInfo row supplies the published flag (state 1), the model id from
	 * its mid, and the name. Both ftid and formTId are set to the same template id. Null is
	 * returned when no FormInfo or content exists, or when parsing throws.
	 */
	public FormModel getFormModelByFormTmplId(String formTmplId) {
		FormModel model = null;
		FormInfo formInfo = getFormInfoByFtid(formTmplId);
		if (formInfo != null) {
			InputStream in = getFormModelByFTID(formTmplId);
			int formState = formInfo.getState();
			if (in != null) {
				FormContentHelper helper = new FormContentHelper();
				try {
					model = helper.parseDocument(in, true);
					model.setFtid(formTmplId);
					model.setFormTId(formTmplId);
					model.setPublished((formState == 1) ? true : false);
					model.setId(formInfo.getMid());
					model.setName(formInfo.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return model;
	}

	/**
	 * The FormInfo is matched by ftid alone. getFormModelByFormTmplId and getFormModelByFTID each
	 * call this, so one build runs the lookup twice.
	 */
	private FormInfo getFormInfoByFtid(String formTmplId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		FormInfo formInfo = (FormInfo) dataService.queryObject(
				"from FormInfo where ftid='" + formTmplId + "'", null);
		return formInfo;
	}

	/**
	 * Looks up the FormInfo again to get its uuid, then reads M_CONTENT for that uuid with a bound
	 * parameter. The table name carries the configured schema prefix. If several rows match, the
	 * last one read wins. A SQLException is rethrown as MFFoundationException naming the ftid.
	 */
	public InputStream getFormModelByFTID(String ftid) {
		FormInfo formInfo = getFormInfoByFtid(ftid);
		String uuid = formInfo.getUuid();
		InputStream binaryInput = null;
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_CONTENT FROM " + this.getSchema()
					+ "MF_TMPL_FORM_CONTENT");
			sql.append(" WHERE M_FORM_UUID=? ");

			stmt = conn.prepareStatement(sql.toString());

			stmt.setString(1, uuid);

			rs = stmt.executeQuery();
			String dbType = MFormContext.getFormProperties().getDbType();
			while (rs.next()) {
				// The database type is compared ignoring case, so "oracle" also takes the
				// getBinaryStream path; other databases go through the Blob locator.
				if ("Oracle".equalsIgnoreCase(dbType)) {
					binaryInput = readFully(rs.getBinaryStream(1));
				} else {
					Blob blobLocator = rs.getBlob(1);
					if (blobLocator != null) {
						binaryInput = readFully(blobLocator.getBinaryStream());
					}
				}
			}
		} catch (SQLException e) {
			throw new MFFoundationException(
					"Unable to get form model by ftid#" + ftid, e);
		} finally {
			// The result set and statement are closed here. readFully has already copied the
			// content, so the returned stream no longer needs them.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return binaryInput;
	}
	
	/**
	 * Returns the schema with a trailing dot, e.g. "app" gives "app.", so it can be joined
	 * straight onto a table name. A blank or missing schema gives "" and leaves the table name
	 * unqualified.
	 */
	protected String getSchema() {
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		if (schema != null && schema.trim().length() > 0) {
			return schema + ".";
		} else {
			return "";
		}
	}
}
