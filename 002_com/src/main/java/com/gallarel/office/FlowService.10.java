package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFPotentialOwner;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.api.template.activity.AvailableTransition;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.domain.BasicAvailableTransition;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.service.ServiceManager;
import com.gallarel.engine.service.ServiceRequest;
import com.gallarel.engine.service.ServiceResponse;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class FlowService {

	/**
	 * 初始化参与者
	 * 
	 * @param aryt
	 */
	private void initPotentialOwners(List<AvailableTransition> aryt,
			String piid, String ptid, String pdid, String adid) {
		MFExecutionService service = getExecutionService();
		for (AvailableTransition transuion : aryt) {

			if (piid != null && piid.trim().length() > 0) {
				List potentialOwners = service.getPotentialOwnersOfAct(piid,
						ptid, transuion.getToActDID(), null);
				if (potentialOwners.size() == 0)
					((BasicAvailableTransition) transuion)
							.setAssignedToAll(true);
			} else {
				List potentialOwners = service.getPotentialOwnersOfStartProc(
						pdid, transuion.getToActDID(), null);
				if (potentialOwners.size() == 0)
					((BasicAvailableTransition) transuion)
							.setAssignedToAll(true);
			}
		}
	}

	private String getNextHumanActId(MFExecutionService service, String pdid,
			String piid, String ptid, ActivityTemplate toAct) {
		String toActDid = toAct.getAdid();
		String toActTid = toAct.getAtid();

		/* 出口是条件，先执行条件，获得出口 */
		if (toAct.getActivityType().getValue() == 1) {
			List trans = null;
			if (!CommonUtil.isNullOrEmpty(piid)) {
				trans = service.getAvailableTransitionsOfAct(piid, ptid,
						toAct.getAdid(), null);
				if (trans.size() <= 0)
					return toActDid;
				BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
						.get(0);
				toActDid = rTrans.getToActDID();
				toActTid = rTrans.getToActTID();
			} else {
				ServiceRequest context = new ServiceRequest();
				context.setSessionId(service.getSessionId());
				context.setWFUser(service.getMFUser());
				context.setModule("ProcessTmpl");
				context.setService("GetAvailableTransitionsOfStartProc");
				context.setInputParameter("pdid", pdid);
				context.setInputParameter("adid", toAct.getAdid());
				ServiceManager serviceManager = (ServiceManager) SpringAdapter.getBean("matrixService");
				ServiceResponse r = serviceManager.handleRequest(context);
				trans = (List) r.getReturnData("AvailableTransitions");
				if (trans.size() <= 0)
					return toActDid;

				BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
						.get(0);
				toActDid = rTrans.getToActDID();
				toActTid = rTrans.getToActTID();
			}
		}
		toAct = service.getTemplateService().getActivityTemplateByATID(
				toActTid);
		if (toAct.getActivityType().getValue() == 1
				&& !"结束".equals(toAct.getName())) {
			return getNextHumanActId(service, pdid, piid, ptid, toAct);
		}
		return toActDid;
	}

	private void initSelectionTransition(MFExecutionService service,
			List<AvailableTransition> aryt) {
		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map paramMap = ctx.getExternalContext().getRequestParameterMap();
		String pdid = (String) paramMap.get("pdid");
		String adid = (String) paramMap.get("adid");
		String piid = (String) paramMap.get("piid");
		String ptid = (String) paramMap.get("ptid");
		String taskId = (String) paramMap.get("taskId");

		List<List<MFPotentialOwner>> ownersList = new ArrayList<List<MFPotentialOwner>>();

		// 分派
		for (AvailableTransition availableTransition : aryt) {
			List<MFPotentialOwner> ownerList = new ArrayList<MFPotentialOwner>();
			if (availableTransition != null) {
				String toActDid2 = availableTransition.getToActDID();
				boolean isSelectPotentialOwners = availableTransition
						.isSelectPotentialOwners();

				ActivityTemplate toAct = service.getTemplateService()
						.getActivityTemplateByATID(
								availableTransition.getToActTID());
				// 有合并，选项类型继承出去
				if ("合并".equals(toAct.getName())
						&& toAct.getActivityType().getValue() == 1) {
					List transitions = service.getAvailableTransitionsOfAct(piid,
							ptid, toAct.getAdid(), null);
					if (transitions.size() > 0) {
						AvailableTransition at = (AvailableTransition) transitions
								.get(0);
						isSelectPotentialOwners = at
								.isSelectPotentialOwners();
					}
				}

				// 判断是否强制选择参与者
				if (isSelectPotentialOwners) {
					if (toAct.getActivityType().getValue() == 1) {
						toActDid2 = getNextHumanActId(service, pdid, piid,
								ptid, toAct);
					}
					List owners = null;
					if (CommonUtil.isNullOrEmpty(piid)) {
						owners = service.getPotentialOwnersOfStartProc(pdid,
								toActDid2, null);
					} else {
						owners = service.getPotentialOwnersOfAct(piid, ptid,
								toActDid2, null);
					}					
					
					if (owners != null
							&& ((owners.size() > 1 && !availableTransition
									.isMultiPotentialOwners())
									|| availableTransition
											.isSelectPotentialOwners() || availableTransition
									.getForceType() == 0)) {
						((BasicAvailableTransition) availableTransition)
								.setSelectPotentialOwners(true);
						for (Iterator it = owners.iterator(); it.hasNext();) {
							MFPotentialOwner ownernew = (MFPotentialOwner) it.next();
							if (ownernew == null)
								continue;
							ownerList.add(ownernew);
						}
						if (owners == null || owners.size() == 0) {
							((BasicAvailableTransition) availableTransition)
									.setAssignedToAll(true);
							((BasicAvailableTransition) availableTransition)
							.setSelectPotentialOwners(true);
						}
						

					}else if (owners != null && owners.size() == 1) {
						MFPotentialOwner owner = (MFPotentialOwner) owners.get(0);
						if (owner == null)
							continue;
						DataObjectHelper.getDataObjectOfEntity("foundation.flow.ProcessTransition");
						ownerList.add(owner);

					} else if (owners == null || owners.size() == 0) {
						((BasicAvailableTransition) availableTransition)
								.setSelectPotentialOwners(true);
						((BasicAvailableTransition) availableTransition)
								.setAssignedToAll(true);
					}
				}
			}
			ownersList.add(ownerList);
		}

		if (aryt != null) {
			ctx.getExternalContext().getSessionMap()
					.put("allTransitionsInfo", ownersList);
			ctx.getExternalContext().getSessionMap()
					.put("transitions", aryt);
		}
		ctx.getExternalContext().getSessionMap().put("curAdid", adid);
	}

	private String getAvailableToAdid(String piid, String ptid, String pdid,
			MFExecutionService service,
			BasicAvailableTransition availableTransition) {
		String toActDid = availableTransition.getToActDID();
		ActivityTemplate toAct = service.getTemplateService()
		.getActivityTemplateByATID(
				availableTransition.getToActTID());
		if (toAct.getActivityType().getValue() == 1) {
			if (!CommonUtil.isNullOrEmpty(piid)) {
				List trans = service.getAvailableTransitionsOfAct(piid, ptid, toActDid,
						null);
				if (trans.size() > 0) {
					BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
							.get(0);
					toActDid = rTrans.getToActDID();		
					toAct = service.getTemplateService().getActivityTemplateByATID(toActDid);
					if (toAct.getActivityType().getValue() == 1) {
						return getAvailableToAdid(piid, ptid, pdid, service,
								rTrans);						
					}
					return toActDid;
				}
				return toActDid;
			} else {
				List trans = service.getAvailableTransitionsOfStartProc(pdid,
						null);
				if (trans.size() > 0) {
					BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
							.get(0);
					toActDid = rTrans.getToActDID();
					toAct = service.getTemplateService().getActivityTemplateByATID(toActDid);
					if (toAct.getActivityType().getValue() == 1) {
						return getAvailableToAdid(piid, ptid, pdid, service,
								rTrans);						
					}
					return toActDid;
				}
				return toActDid;
			}
		}
		return toActDid;
	}
	/**
	 * 
	 * @param selectDatas
	 * @param isFlowOrDoc
	 *            ture:流程删除；false:档案删除
	 */
	public void delete(List<DataObject> selectDatas, boolean isFlowOrDoc) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		for (DataObject obj : selectDatas) {
			String mBizId = obj.getString("uuid");
			// 删除业务实体数据
			DataObject flowObj = (DataObject) dataService.load("office.flow.MoFlowBizInfo",
					obj.getString("uuid"));

			String piid = flowObj.getString("piid");
			// 删除文件
			dataService
					.executeDelete(
							"delete from office.common.attach.FileBO where mFlowBizId = '"
									+ obj.getString("uuid") + "'", null);
			dataService.delete(flowObj);
			// 删除流程实例
			if (piid != null && piid.trim().length() > 0) {
				try {
					MFExecutionService service = (MFExecutionService) SessionContextHolder
							.getSession().getAttribute(
									"ExecutionService");
					service.deleteProcessInstance(piid);
				} catch (Exception kk) {

				}
			}
			// 删除关联表单中的数据
			String plateId = flowObj.getString("plateId");
			DataObject plate = (DataObject) dataService
					.queryObject(
							"from office.document.common.DocTemplateBO where mBizId='"
									+ plateId + "'", null);
			if (plate != null) {
				String formUuid = plate.getString("formUuid");
				FormModel formModel = null;
				try {
					formModel = MFormContext.getExecutionService()
							.getLatestFormModelByFDID(formUuid);
				} catch (MFormException e) {
					e.printStackTrace();
				}
				if (formModel != null) {
					List<FormVariable> formVariables = formModel
							.getFormVariables();
					for (FormVariable formVar : formVariables) {
						String entity = formVar.getEntity();
						String formTye = formVar.getType();
						String formVarId = formVar.getId();
						// 主对象
						if (formTye.equals("DataObject")
								&& formVarId.endsWith("EntityVar")) {
							String delMainHql = "delete from " + entity
									+ " where mBizId='" + mBizId + "' ";
							dataService.executeDelete(delMainHql, null);
							// 字表
						} else if (formTye.equals("List")
								&& formVarId.endsWith("AllListVar")) {
							String delSubHql = "delete from " + entity
									+ " where rBizId='" + mBizId + "' ";
							dataService.executeDelete(delSubHql, null);
						}
					}
				}
			}
			// 删除关联档案
			if (!isFlowOrDoc) {
				DataObject docObj = (DataObject) dataService.load(
						"office.document.common.DocInstanceBO",
						obj.getString("uuid"));
				dataService.delete(docObj);
				dataService.executeDelete("delete from "
						+ "office.document.common.ProcessDoc"
						+ " where procInsId='" + obj.getString("piid") + "'",
						null);
			}
		}
	}

	public void updateContainFile(String mFlowBizId, boolean addFile) {
		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map paramMap = ctx.getExternalContext().getRequestParameterMap();
		String viewFlag = (String) paramMap.get("matrix_view_flag");
		if ("true".equals(viewFlag)) {
			return;
		}
		if (addFile) {
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			List fileList = dataService.queryList(
					"from office.common.attach.FileBO where mFlowBizId='"
							+ mFlowBizId + "'", null);
			if (!fileList.isEmpty()) {
				dataService
						.executeUpdate(
								"update office.flow.MoFlowBizInfo set isAttach=1 where uuid='"
										+ mFlowBizId + "'", null);
			} else {
				dataService
						.executeUpdate(
								"update office.flow.MoFlowBizInfo set isAttach=0 where uuid='"
										+ mFlowBizId + "'", null);
			}
		}
	}
	
	public void cancelTrack(){
		MFacesContext context = (MFacesContext) MFacesContext
				.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String[] array = request.getParameterValues("uuid[]");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		for(int i=0;i<array.length;i++){
			DataObject track = loadByUuid(dataService, "office.flow.TrackInfoBO", array[i]);
			if (track != null) {
				dataService.delete(track);
			}
		}
	}
	
	public void getFormIdByBizId(String mFlowBizId) throws Exception {

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject obj = loadByUuid(dataService, "office.flow.MoFlowBizInfo", mFlowBizId);
		if (obj == null)
			return;
		String plateId = obj.getString("plateId");
		getFormId(plateId);
	}
	
	/**
	 * 查看相关文档
	 */
	public void lookRelatedDoc1() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String url = "";
		String piid = (String) MFormContext.getParameter("piid");
		String subType = (String) MFormContext.getParameter("subType");
		if (subType != null && subType.length() > 0 && piid != null
				&& piid.length() > 0) {
			if("2".equals(subType)){	
				DataObject archiveInfo = loadByUuid(dataService,
						"office.archive.document.ArchiveInsInfo", piid);
				if (archiveInfo != null) {
					int mainType = archiveInfo.getInt("mainType");
					if (mainType == 2) {
						piid = archiveInfo.getString("relativeArcId");
						url += getLookUrl(piid);
					}else{
						url += getArchiveLookUrlByFlow(archiveInfo);
					}
				}
			}
		}

	}
	
	public void lookRelatedDoc3() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String piid = (String) MFormContext.getParameter("piid");
		String subType = (String) MFormContext.getParameter("subType");
		DataObject archive = (DataObject) dataService.load("office.archive.document.ArchiveInsInfo", piid);
		
		if (archive != null) {
			String relativeId = archive.getString("relativeArcId");
			HttpServletRequest request = (HttpServletRequest) MFacesContext
					.getCurrentInstance().getExternalContext().getRequest();
			String webContextPath = request.getContextPath();
			String url = webContextPath;
			if (subType != null && subType.trim().length() > 0) {
				DataObject dobj = loadByUuid(dataService, "office.flow.MoFlowBizInfo", relativeId);
				if(dobj!=null){
					String flowSubType = dobj.getString("subType");
					if ("3".equals(subType)) {// 流程
						if ("2".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ relativeId + "&type=2";
						} else if ("1".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ relativeId + "&type=1";
						} else {
							url += getLookUrl1(relativeId);
						}
					} else if ("1".equals(subType) || "2".equals(subType)) {
						url += getLookUrl1(relativeId);
					}else if("4".equals(subType) || "5".equals(subType)){
						if("4".equals(subType)){
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ relativeId + "&type=2" ;
						}else{
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ relativeId + "&type=1" ;
						}
					}
				}else{
					if(dobj==null && "4".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=2" ;
					}else if(dobj==null && "5".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=1" ;
					}
				}
			}
			ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
			try {
				toolMgr.outputData(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	
	/**
	 * 查看档案相关文档
	 */
	public void lookRelatedDoc2() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String piid = (String) MFormContext.getParameter("piid");
		String subType = (String) MFormContext.getParameter("subType");
			HttpServletRequest request = (HttpServletRequest) MFacesContext
					.getCurrentInstance().getExternalContext().getRequest();
			String webContextPath = request.getContextPath();
			String url = webContextPath;
			if (subType != null && subType.trim().length() > 0) {
				DataObject dobj = loadByUuid(dataService, "office.flow.MoFlowBizInfo", piid);
				if(dobj!=null){
					String flowSubType = dobj.getString("subType");
					if ("3".equals(subType)) {// 流程
						if ("2".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ piid + "&type=2";
						} else if ("1".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ piid + "&type=1";
						} else {
							url += getLookUrl1(piid);
						}
					} else if ("1".equals(subType) || "2".equals(subType)) {
						url += getLookUrl1(piid);
					}else if("4".equals(subType) || "5".equals(subType)){
						if("4".equals(subType)){
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=2" ;
						}else{
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=1" ;
						}
					}
				}else{
					if(dobj==null && "4".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=2" ;
					}else if(dobj==null && "5".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=1" ;
					}
				}
			}
			ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
			try {
				toolMgr.outputData(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	/**
	 * 查看相关文档，档案调流程
	 */
	public void lookRelatedDoc() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String piid = (String) MFormContext.getParameter("piid");
		String subType = (String) MFormContext.getParameter("subType");
		HttpServletRequest request = (HttpServletRequest) MFacesContext
				.getCurrentInstance().getExternalContext().getRequest();
		String webContextPath = request.getContextPath();
		String url = webContextPath;
		if("2".equals(subType)){
			DataObject archiveInfo = loadByUuid(dataService,
					"office.archive.document.ArchiveInsInfo", piid);
			if (archiveInfo != null) {
				int mainType = archiveInfo.getInt("mainType");
				if (mainType == 2) {
					piid = archiveInfo.getString("relativeArcId");
					url += getLookUrl(piid);
				}else if(mainType == 1){
					url += getArchiveLookUrlByFlow(archiveInfo);
				}
			}
		}else{
			url += getLookUrl(piid);
		}
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		try {
			toolMgr.outputData(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public String getProcInsRelaURL() {
		String piid = (String) MFormContext.getParameter("piid");
		if (piid != null && piid.trim().length() != 0) {
			return getLookUrl(piid);
		}
		return "";
	}

	private DataObject loadByUuid(DataService dataService, String entity, String uuid) {
		if (uuid == null) {
			return null;
		}
		return (DataObject) dataService.load(entity, uuid);
	}

}
