package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.AvailableTransition;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.trigger.ExpressionConvertHelper;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.common.oplog.AuditInfoHelper;
import com.gallarel.web.engine.util.Base64;

import commonj.sdo.DataObject;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService {

	/*
	 * 批量派发
	 */

	public void batchDeal() {
		String taskIds = MFormContext.getParameter("taskIds");
		String commentInfo = MFormContext.getParameter("right_inputTextArea001");
		String radio = MFormContext.getParameter("radioGroup001");
		MFExecutionService service = this.getExecutionService();
		if (taskIds != null && taskIds.trim().length() > 0) {
			String[] array = taskIds.split(";");
			for (int i = 0; i < array.length; i++) {
				String taskId = array[i];
				Task task = service.getTaskById(taskId);
				List list = service.getAvailableTransitionsOfAct(task.getPiid(), task.getPdid(), task.getAdid(), null);
				if (list.size() <= 1) {
					AvailableTransition transition = (AvailableTransition) list.get(0);
					List owners = service.getPotentialOwnersOfAct(task.getPiid(), task.getPtid(), transition.getToActDID(), null);
					owners.size();
				}
				service.claimTask(taskId);
				service.completeTask(taskId);
				String mFlowBizId = task.getExAttributes().getExAttributeA();
				ProcessInstance proIns = service.getProcessInsById(task.getPiid());
				DataService dataService = (DataService) MFormContext.getService("DataService");
				DataObject obj = dataService.load("office.flow.MoFlowBizInfo", mFlowBizId);
				if (proIns.getStatus().getValue() == 3) {
					obj.set("flowStatus", 3);
					obj.set("completedTime", new Timestamp(System.currentTimeMillis()));
					this.saveBizInfo(obj);
					if(obj.getInt("type") == 3 && obj.getInt("subType") == 3){
						String hql = "update comprehensive.carmanage.carmodule.CarAppBO set status='3' where mBizId ='" +mFlowBizId+"'";
						dataService.executeUpdate(hql, null);
					}
				}
				boolean isSelf = true;
				if (task.getAssignType().getValue() == 3
						|| task.getAssignType().getValue() == 2) {
					isSelf = false;
				}
				saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo, true, radio, isSelf);
			
				
				AuditInfoHelper ah = new AuditInfoHelper();
				ah.saveAudit("批处理提交" + task.getActivityName()+"任务成功");
		
			}
		} else {
			return;
		}
	}
	
	
	public void getCustomRelativeArchiveUrl(){
		String mFlowBizId = MFormContext.getParameter("mFlowBizId");
		String piid =  MFormContext.getParameter("piid");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		if(mFlowBizId!=null&&mFlowBizId.trim().length()>0){
				if(piid!=null && piid.trim().length()>0){
					String sql = "select c_sub_type from mo_file where c_main_type=2 and m_flow_biz_id='"+mFlowBizId.replace("'", "''")+"'";
					Object object = dataService.querySqlValue(sql, null,null);
					if(object!=null){
						String subType = object.toString();
						HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
						String webContextPath = request.getContextPath();
						String url =webContextPath ;
						if("2".equals(subType)){
							String arcHql = "from office.archive.document.ArchiveInsInfo where piid='"+piid.replace("'", "''")+"'";
							DataObject archiveInfo = (DataObject) dataService.queryObject(arcHql, null);
							if(archiveInfo!=null){
								int mainType = archiveInfo.getInt("mainType");
								if(mainType ==2){
									piid = archiveInfo.getString("relativeArcId");
									url += this.getLookUrl(piid);
								}else if(mainType==1){
									url += this.getArchiveLookUrlByFlow(archiveInfo);
								}
							}
						}else{
							url+= this.getLookUrl(piid);
						}
						
						try {
							toolMgr.outputData(url);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
		}
		
	}
	/**
	 * 按分号分隔的部门id生成对应实体列表
	 * @param id 业务id
	 * @param allIds 分号分隔的部门id
	 * @param entityName 实体名
	 * @return 实体列表
	 */
	private static List<DataObject> getDepList(String id, String allIds,
			String entityName) {
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper
						.createDataObject(entityName);
				String ids = secInfoIds[i];
				newObject.set("type", 2);
				newObject.set("depId", ids);
				newObject.set("mBizId", id);
				dataList.add(newObject);
			}
			return dataList;
		} else {
			return dataList;
		}
	}

	
	/**
	 * 生成文号
	 * 
	 * @param mBizId
	 *            业务id
	 * @param numberId
	 *            文号字段的id
	 * @param formData
	 *            当前业务数据集
	 */
	private void generateDocNumber(String mBizId, String numberId,
			DataObject formData) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject oldDocIns = (DataObject) dataService.queryObject(
				"from office.document.common.DocInstanceBO where mBizId='"
						+ String.valueOf(mBizId).replace("'", "''") + "'", null);
		dataService.detach(oldDocIns);
		String docValue = MFormContext.getParameter(numberId);
		String sql = "select count(*) from mf_number_def where m_id='"
				+ String.valueOf(docValue).replace("'", "''") + "'";
		String docNumber = "";
		String numberType = "";
		String numberCol = "C_DOC_NUMBER";
		if ("internalNumber".equals(numberId)) {
			numberCol = "C_INTERNAL_NUMBER";
		}
		String numberSql = "select " + numberCol
				+ " from mo_doc_instance where C_UUID='" + String.valueOf(mBizId).replace("'", "''") + "'";
		String numberValue = (String) dataService.querySqlValue(numberSql,
				null, null);
		if (numberValue != null && numberValue.trim().length() != 0) {
			numberType = oldDocIns.getString(numberId + "Type");
			if (numberType != null && numberType.trim().length() != 0) {
				if (docValue != null && docValue.equals(numberType)) {
					return;
				} else {
					Object countObj = dataService.querySqlValue(sql, null, null);
					int count = Integer.valueOf("" + countObj);
					if (count > 0) {
						docNumber = MFormContext.getExecutionService()
								.getNextSeqId(docValue);
						numberType = docValue;
					} else {
						docNumber = docValue;
					}
				}

			} else {
				Object countObj = dataService.querySqlValue(sql, null, null);
				int count = Integer.valueOf("" + countObj);
				if (count > 0) {
					docNumber = MFormContext.getExecutionService().getNextSeqId(
							docValue);
					numberType = docValue;
				} else {
					docNumber = docValue;
				}
			}
		} else {
			Object countObj = dataService.querySqlValue(sql, null, null);
			int count = Integer.valueOf("" + countObj);
			if (count > 0) {
				docNumber = MFormContext.getExecutionService().getNextSeqId(
						docValue);
				numberType = docValue;
			} else {
				docNumber = docValue;
			}
		}

		if (formData != null) {
			formData.set(numberId, docNumber);
			formData.set(numberId + "Type", numberType);
		} else {
			dataService.executeUpdate("update office.document.common.DocInstanceBO set "
					+ numberId
					+ "='"
					+ String.valueOf(docNumber).replace("'", "''")
					+ "',"
					+ numberId
					+ "Type='"
					+ String.valueOf(numberType).replace("'", "''")
					+ "' where mBizId = '" + String.valueOf(mBizId).replace("'", "''") + "'" , null);
		}
	}

	public void executeComment() {
		MFExecutionService service = (MFExecutionService) MFormContext
				.getSessionAttribute("ExecutionService");
		String commentInfo = MFormContext.getParameter("comment");
		String aiid = MFormContext.getParameter("aiid");
		String piid = MFormContext.getParameter("piid");
		String adid = MFormContext.getParameter("adid");
		String taskId = MFormContext.getParameter("taskId");
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List depIds = MFormContext.getUser().getDepIds();
		String depId = "";
		if (depIds != null && depIds.size() > 0) {
			depId = (String) depIds.get(0);
		}
		String depName = "";
		if (depId != null && depId.trim().length() > 0) {
			Map map = service.getIdentityService().getDepIdAndNameMap(depIds);
			depName = (String) map.get(depId);
		}
		try {
			DataObject commentObj = DataObjectHelper
					.getDataObjectOfEntity("foundation.flow.Comment");

			commentObj.set("adid", adid);
			if (taskId != null && taskId.trim().length() > 0) {
				Task task = service.getTaskById(taskId);
				commentObj.set("activityName", task.getActivityName());
			} else {
				ProcessInstance pro = service.getProcessInsById(piid);
				commentObj.set("activityName", pro.getProcessName());
			}
			commentObj.set("createdDate", new Timestamp(System
					.currentTimeMillis()));
			commentObj.set("piid", piid);
			commentObj.set("aiid", aiid);
			commentObj.set("lastupdateDate", new Timestamp(System
					.currentTimeMillis()));
			commentObj.set("isSubmit", 1);
			commentObj.set("subjectValue", "6");
			commentObj.set("userId", MFormContext.getUser().getUserId());
			commentObj.set("userName", MFormContext.getUser().getUserName());
			commentObj.set("contentValue", commentInfo);
			commentObj.setInt("type", 2);
			commentObj.set("depName", depName);
			dataService.saveOrUpdate(commentObj);
			toolMgr.responseJsonData("true");
		} catch (Exception ex) {
			toolMgr.responseJsonData("false");
		}
	}

	public void initalEvent() {
		String authId = MFormContext.getParameter("authId");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		StringBuffer hql2 = new StringBuffer();
		hql2
				.append("from office.document.support.ProcessAuthorizationGroup where uuid='"
						+ String.valueOf(authId).replace("'", "''") + "'");
		DataObject obj2 = (DataObject) dataService
				.queryObject(hql2.toString(), null);

		if (obj2 != null) {
			boolean cancelOpinion = obj2.getBoolean("cancelOpinion");
			if (cancelOpinion) {
				MFacesContext.getCurrentInstance().getExternalContext()
						.getRequestMap().put("cancelOpinion", true);
			} else {
				MFacesContext.getCurrentInstance().getExternalContext()
						.getRequestMap().put("cancelOpinion", false);
			}
		} else {
			MFacesContext.getCurrentInstance().getExternalContext()
					.getRequestMap().put("cancelOpinion", false);
		}
	}

	/**
	 * 判断业务流是否可以撤回
	 * 
	 * @param mBizId 业务id
	 * @return 可以撤回时为true
	 */
	private boolean withdrawFlag(String mBizId) {
		MFacesContext.getCurrentInstance();
		StringBuffer hql = new StringBuffer();
		hql
				.append("select approveStatus from office.flow.MoFlowBizInfo where uuid ='"
						+ String.valueOf(mBizId).replace("'", "''") + "' ");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Object obj = dataService.queryValue(hql.toString(), null);
		boolean flag = true;
		if (obj != null) {
			flag = false;
		}
		return flag;
	}

	public void isCanWithdraw() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		String mBizId = MFormContext.getParameter("mBizId");
		StringBuffer hql = new StringBuffer();
		hql.append("select approveStatus from office.flow.MoFlowBizInfo where mBizId ='" + String.valueOf(mBizId).replace("'", "''") + "' ");

		DataService dataService = (DataService) MFormContext.getService("DataService");
		Object obj = dataService.queryValue(hql.toString(), null);

		if (obj == null) {
			context.getExternalContext().getRequestMap().put("result", "true");
		} else {
			context.getExternalContext().getRequestMap().put("result", "false");
		}
	}

	public void getQueryFilter() {
		try {
			String targetFormId = MFormContext.getParameter("targetFormId");
			String indexStr = MFormContext.getParameter("index");
			int index = Integer.valueOf(indexStr);
			String formId = MFormContext.getParameter("formId");
			FormModel model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
			FormModel targetFormModel = null;
			if (targetFormId != null && targetFormId.trim().length() > 0) {
				targetFormModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(targetFormId);
			}
			List list = model.getInMappings();

			List<DataInMapping> selectDataInMapping = new ArrayList<DataInMapping>();
			for (int i = 0; i < list.size(); i++) {
				DataInMapping mapping = (DataInMapping) list.get(i);
				String mappingType = mapping.getMappingType();
				if ("0".equals(mappingType)) {
					selectDataInMapping.add(mapping);
				}
			}
			if (selectDataInMapping.size() == 0) {
				return;
			}

			DataInMapping inMapping = (DataInMapping) selectDataInMapping
					.get(index);
			if (inMapping == null) {
				return;
			}
			String popupCondtion = inMapping.getPopupCondition();

			if (popupCondtion != null && popupCondtion.trim().length() != 0) {
				if (popupCondtion.indexOf("==") > 0) {
					popupCondtion = popupCondtion.replaceAll("==", "=");
				}
				List<FormVariable> formVars = targetFormModel
						.getFormVariables();
				for (FormVariable formInfo : formVars) {
					FormStore formStore = (FormStore) MFormContext
							.getService("matrixFormStore");
					if (formInfo.getType().equals("DataObject")) {
						List properties = formStore.getEntityPropsByName(formInfo
								.getEntity());
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
									.next();
							String oldValue = "#{" + formInfo.getId() + "."
									+ basicInfo.getMid() + "}";
							int index2 = popupCondtion.indexOf(oldValue);
							while (index2 >= 0) {
								popupCondtion = popupCondtion.substring(0,
										index2)
										+ basicInfo.getMid()
										+ popupCondtion.substring(index2
												+ oldValue.length());
								index2 = popupCondtion.indexOf(oldValue);
							}
						}
					}

				}
				ExpressionConvertHelper helper = new ExpressionConvertHelper();
				popupCondtion = helper.getConditionResult(popupCondtion);
				ToolMgr toolMgr = (ToolMgr) MFormContext
						.getService("ToolMgr");

				if (popupCondtion != null && popupCondtion.trim().length() > 0) {
					popupCondtion = "{" + popupCondtion + "}";
					popupCondtion = Base64.encodeString(popupCondtion);
				}

				toolMgr.outputData(popupCondtion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveNewsAndNotice(DataObject formData,int status) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int type = formData.getInt("type");
		int subType = formData.getInt("subType");
		String sql = "";
		String parentId = MFormContext.getParameter("parentId");
		String mBizId = formData.getString("uuid");
		MFUser user = MFormContext.getUser();
		String userName = user.getUserName();
		
		switch (type) {
		case 2:
			UUID uuid2 = UUID.randomUUID();
			sql = "insert into mo_archive_ins_info "
					+ "(c_uuid,c_archive_name,c_creator_id,c_create_date,c_archive_type,C_BIZ_ID,c_status,c_flow_biz_id,c_type,c_delete_flag) "
					+ "select '"
					+ mBizId
					+ "',a.c_title,a.c_starter_id,a.c_created_date,b.c_word_type,'"
					+ String.valueOf(parentId).replace("'", "''")
					+ "',2,a.c_uuid,1,0 from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
					+ mBizId + "'";
			break;
		case 3:
			UUID uuid = UUID.randomUUID();
			if (subType == 1) {
				// 资讯发布
				// 排序字段
				String orderHql = "from office.info.notice.notice where cOrder=(select max(cOrder) from office.info.notice.notice)";
				DataObject orderObj = (DataObject) dataService.queryObject(
						orderHql, null);
				int index = 0;
				if (orderObj != null) {
					int maxIndex = orderObj.getInt("cOrder");
					index = maxIndex + 1;
				}

				String title2 = MFormContext.getParameter("p_title");
				if (title2 != null && title2.trim().length() > 0) {
					formData.setString("title", title2);
					dataService.flush("workflowDS");
				}

				String areaIds = formData.getString("areaId");

				if (areaIds == null || areaIds.trim().length() == 0) {
					areaIds = com.gallarel.client.foundation.common.CommonUtil.getOrgRootAuthId();
				}
				
				if (areaIds != null && areaIds.length() > 0) {
					String deletehql = "delete from office.archive.document.documentDetail where mBizId='" +uuid+"'";
					dataService.executeDelete(deletehql, null);
					List<DataObject> secDataList = getSecInfoList(mBizId,
							areaIds);
					dataService.saveBatch(secDataList);
				}
				String startTime = "a.c_start_time";
				if(status ==0){
					startTime ="null";
				}
				sql = "insert into mo_notice (c_uuid,c_name,c_status,c_top,c_read_times,c_time,c_pub_date,c_m_bizid,c_flow_bizid,c_pub_code," +
						"c_pub_dep,c_pub_dep_name,c_print,c_read,c_area,c_publisher,c_order,c_pub_name,c_is_file_position) "
						+ " select '"
						+ mBizId
						+ "',a.c_title,"
						+ status
						+ ",1,0,a.c_start_time,a.c_created_date,'"
						+ String.valueOf(parentId).replace("'", "''")
						+ "','"
						+ mBizId
						+ "',a.c_starter_id, a.C_PUB_DEP_ID,a.c_pub_dep_name,a.c_print,a.c_read,c_area,a.c_publisher,"
						+ index + ",'" + String.valueOf(userName).replace("'", "''") +"',0"
						+ " from mo_flow_biz_info a,mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
						+ mBizId + "'";

				String delSql = "delete from mo_notice where c_uuid='" +mBizId+"'";
				dataService.executeSql(delSql, null, null);
			} else if (subType == 2) {
				// 新闻发布
				// 排序字段
				String orderHql = "from office.info.news.News where cOrder=(select max(cOrder) from office.info.news.News)";
				DataObject orderObj = (DataObject) dataService.queryObject(
						orderHql, null);
				int index = 0;
				if (orderObj != null) {
					int maxIndex = orderObj.getInt("cOrder");
					index = maxIndex + 1;
				}

				String title2 = MFormContext.getParameter("p_title");
				if (title2 != null && title2.trim().length() > 0) {
					formData.setString("title", title2);
					dataService.flush("workflowDS");
				}

				sql = "insert into mo_news (c_uuid,c_name,c_pub_code,c_deploy_time,c_focus,c_mbiz_id,c_status,c_flow_bizid," +
						"C_PUBLICER,C_IMG_NEWS,C_PUB_DEP,C_PUB_DEP_NAME,C_KEY_WORD,C_ABSTRACT,C_ORDER,c_pub_name,c_is_file_position) "
						+ " select '"
						+ mBizId
						+ "',a.c_title,a.c_starter_id,a.c_created_date,1,'"
						+ String.valueOf(parentId).replace("'", "''")
						+ "',"
						+ status
						+ ",a.c_uuid,a.c_publisher,a.c_img_news,a.C_PUB_DEP_ID,a.c_pub_dep_name," +
								"a.c_key_word,a.c_abstract,"
						+ index + ",'" + String.valueOf(userName).replace("'", "''") +"',0"
						+ " from mo_flow_biz_info a,mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
						+ mBizId + "'";
				String delSql = "delete from mo_news where c_uuid='" +mBizId+"'";
				dataService.executeSql(delSql, null, null);
			} else if(subType ==3){//用车申请流程 归档修改车辆申请的状态
				String hql = "update comprehensive.carmanage.carmodule.CarAppBO set status='2' where mBizId ='" +mBizId+"'";
				dataService.executeUpdate(hql, null);
			}else if(subType ==4){
				String mFlowBizId = MFormContext.getParameter("mFlowBizId");
				String hql = "update from comprehensive.survery.surverymodule.SurveryInfoBo set status=1 where mBizId='" +String.valueOf(mFlowBizId).replace("'", "''")+ "'";
				dataService.executeUpdate(hql, null);
				
				String updateFlowHql = "update from office.flow.MoFlowBizInfo set flowStatus = 1 where uuid ='"+String.valueOf(mFlowBizId).replace("'", "''")+"'";
				dataService.executeUpdate(updateFlowHql, null);
			}
			break;
		default:
			break;
		}
		if (sql != null && sql.trim().length() > 0) {
			dataService.flush("workflowDS");
			dataService.executeSql(sql, null, null);
		}
	}

	private final static Log log = LogFactory.getLog("MatrixLogic");

}
