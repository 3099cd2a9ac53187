package com.gallarel.office;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.identity.MFPotentialOwner;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.AvailableTransition;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.domain.BasicAvailableTransition;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * Flow-related form data handling: saving and clearing form data, looking up form and
 * flow identifiers, and building the available transitions and potential owners of a flow.
 */
public class FlowService {

	//将值转义为可放入单引号字符串中的内容
	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//判断流程业务数据是否已归档
	private Boolean isArchiveFile(String flowBizId) {
		if(flowBizId != null && flowBizId.trim().length() > 0){
			// Doubling single quotes keeps the id inside the HQL literal, e.g. ab'c becomes
			// 'ab''c'. A null or blank id returns false without a query.
			String hql = "from office.archive.document.ArchiveInsInfo where relativeArcId='"+flowBizId.replace("'", "''")+"'";
			DataService dataService = (DataService)MFormContext.getService("DataService");
			DataObject archiveObj = (DataObject) dataService.queryObject(hql, null);
			if(archiveObj != null){
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public DataObject saveFormData2() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String mFlowBizId=(String)paramMap.get("mFlowBizId");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		DataObject mBiz_ExtentionData=null;
		//得到当前表单模型
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> vars = model.getFormVariables();
		Object data = null;
		String mBiz_entityName="";
		DataObject dataOfObject = null;

		for(FormVariable var : vars){
			if(var.getId().endsWith("FlowBizInfo") && "DataObject".equals(var.getType())){
				//加载流程业务数据
				mBiz_entityName=var.getEntity();
				dataOfObject = dataService.load(mBiz_entityName, mFlowBizId);


			}else if(var.getId().endsWith("EntityVar") && "DataObject".equals(var.getType())){
					//业务数据
					Object FormVar_v = context.getExternalContext().getRequestMap().get(var.getId());
					if(FormVar_v!=null&&FormVar_v instanceof DataObject ){
					// Audit fields are stamped only when the entity type declares them.
					if(((DataObject)FormVar_v).getType().getProperty("lastModifyUser")!=null){
						((DataObject)FormVar_v).setString("lastModifyUser", MFormContext.getUser().getUserId());
					}
					if(((DataObject)FormVar_v).getType().getProperty("lastModifyDate")!=null){
						((DataObject)FormVar_v).setDate("lastModifyDate", new Timestamp(System.currentTimeMillis()));
					}
					dataService.saveOrUpdate((DataObject)FormVar_v);
				}

			}

		}
		if(dataOfObject != null){
			for(FormVariable var : vars){
				//保存子表的列表
				if(var.getId().endsWith("AllListVar") && "List".equals(var.getType())){
					int curPhase=MFormContext.getPhaseId();
					// Child lists are only touched when the current phase id is 4 or 5.
					if(curPhase==4||curPhase==5){
						model.getViewRoot();
						// This takes the short entity name after the last dot, e.g. a.b.OrderItem
						// gives OrderItem. It then tries OrderItemEditListD_rowCount, falling back
						// to OrderItemRAllListVar_rowCount. A name with no dot is used whole.
						String strEnObj = var.getEntity().substring(var.getEntity().lastIndexOf(".")+1);
						String strAtt = strEnObj+"EditListD_rowCount";
						String strAtt2 = MFormContext.getParameter(strAtt);
						boolean isShow =false;
						if(strAtt2!=null&&strAtt2.trim().length()>0){
							isShow =true;
						}else{
							strAtt = strEnObj+"RAllListVar_rowCount";
							strAtt2 = MFormContext.getParameter(strAtt);
							if(strAtt2!=null&&strAtt2.trim().length()>0){
								isShow =true;
							}
						}
						// The child list is rewritten only when the request carries a non-blank
						// row count from either grid. A page that did not show the grid leaves
						// stored rows untouched.
						if(isShow){
							String v_id = var.getId();
							// Stored rows are replaced by a delete-then-save: every row with this
							// rBizId is removed before the posted list is saved. Rows dropped on
							// the page therefore disappear, and an empty posted list leaves no
							// rows.
							if(mFlowBizId!=null&&!"".equals(mFlowBizId.trim())&&v_id.endsWith("AllListVar")){
								//根据rBizId成批删除子表数据
								String deletehql="delete from "+var.getEntity()+" where rBizId='"+mFlowBizId.replace("'", "''")+"'";
								dataService.executeDelete(deletehql, null);

							}
							//保存子表列表
							data = context.getExternalContext().getRequestMap().get(var.getId());
							if(data instanceof List ){
								List<DataObject> list = (List<DataObject>) data;
								if(list!=null&&list.size()>0){
									for(int i=0;i<list.size();i++){
										DataObject mBiz_Data = list.get(i);
										if(mBiz_Data.getType().getProperty("cOrder")!=null){
											// cOrder gets the list index, so the stored order
											// follows the posted order: the first row is 0, the
											// second is 1.
											mBiz_Data.set("cOrder", i);
										}
									}
								}
								dataService.saveOrUpdateBatch((List)data);
							}
						}
					}
				}else if(var.getId().endsWith("DelListV") && "List".equals(var.getType())){
					//根据JSON成批删除子表数据
					data = context.getExternalContext().getRequestMap().get(var.getId());
					// Posted deletion lists are applied whatever the phase.
					if (data instanceof List) {
						dataService.deleteBatch((List) data);
					}
				}else if(var.getId().equals("ckeditor")){
					DataObject dataObject = DataObjectHelper.getDataObjectOfEntity("office.document.common.ProcessDoc");
					dataObject.setString("mBizId", mFlowBizId);
					String ckeditorContent = (String)paramMap.get("ckeditorContent");
					// The editor HTML is stored using the platform default charset. getContent
					// decodes it with the default charset too, so both must run under the same
					// default.
					byte[] bytes = ckeditorContent.getBytes();
					dataObject.set("content", bytes);
					dataObject.set("modifierId", MFormContext.getUser().getUserId());
					dataObject.set("lastModifyDate", new Timestamp(System.currentTimeMillis()));
					dataService.saveOrUpdate(dataObject);
				}
			}
			return dataOfObject;
		}else{
			return dataOfObject;
		}
	}

	//对象模式清空默认值
	public void clearDefaultInfo() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String mFlowBizId=(String)paramMap.get("mFlowBizId");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		DataObject dataOfObject = null;
		//得到当前表单模型
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> vars = model.getFormVariables();
		Object data = null;
		String mBiz_entityName="";

		for(FormVariable var : vars){
			if(var.getId().endsWith("EntityVar") && "DataObject".equals(var.getType())){
				dataOfObject=(DataObject) context.getExternalContext().getRequestMap().get(var.getId());
				// Only the first EntityVar object is cleared.
				break;
			}
		}
		if(dataOfObject != null){
			//当前业务数据申请环节按岗位清除字段不可编辑且默认值
			String taskId = MFormContext.getParameter("adid");
			// Clearing is skipped when adid is absent or starts with c_. Only the first valid
			// scope id is used. Fields marked isBusOper 1 and isEdit 0 are set to null when the
			// entity has that property.
			if(taskId != null && !taskId.startsWith("c_")){
				String formId = RenderKitUtils.getCurFormTid(context);
				FormSecurityInfo info = FormSecurityHelper.getFormSecurityInfo(formId);
				Set scopeItems = FormSecurityHelper.getValidScopeIds(MFacesContext.getCurrentInstance(), info, formId);
				if(scopeItems!= null && scopeItems.size()>0){
					String scopeId = (String)scopeItems.iterator().next();
					String securityHql = "from FormSecurity fssi" +
							" where fssi.scopeUuid = '"+scopeId+"'";
					List<FormSecurity> list = dataService.queryList(securityHql, null);
					Iterator iter = list.iterator();
					while(iter.hasNext()){
						FormSecurity fs = (FormSecurity) iter.next();
						int isBusOper = fs.getIsBusOper();//是否为默认值
						if(isBusOper == 1 && fs.getIsEdit()==0){
							String propId = fs.getComponentId();
							if (dataOfObject.getType().getProperty(propId) != null) {
								dataOfObject.set(propId, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 根据模板Id获取表单Id，并输出表单及流程信息
	 * @throws Exception
	 */
	public String getFormId(String plateId) throws Exception{
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String atid=(String)paramMap.get("atid");
		String adid=(String)paramMap.get("adid");
		String ptid=(String)paramMap.get("ptid");
		String taskId = (String)paramMap.get("taskId");

		DataService dataService = (DataService)MFormContext.getService("DataService");
		ToolMgr toolmgrService	= (ToolMgr)MFormContext.getService("ToolMgr");

		String formId = "";
		String pdid = "";
		int wordType = 0;
		if(plateId != null && plateId.trim().length()!=0){
			// 根据模板查询到对应的pdid;
			String hql = "from office.document.common.DocTemplateBO where mBizId='"+plateId.replace("'", "''")+"'";
			DataObject object  = (DataObject) dataService.queryObject(hql,null);
			if(object != null){
				int isContainForm = object.getInt("isContainForm");
				wordType = object.getInt("wordType");
				if(isContainForm == 1){
					String formUuid = object.getString("formUuid");
					formId = formUuid;
				}else{
					if(wordType == 1 || wordType == 2){
						//格式word
						formId = "WordPage";
					}else{
						formId = "CkeditorList";
					}
				}
				pdid = object.getString("flowUuid");
			}
		}else{
			formId = "CkeditorList";
			pdid = "defaultFlow";
		}
		Connection conn =  DBHelper.getConnection();
		TemplateMemoryStore templateQueryStore=TemplateDAO.getTemplateQueryStore();
		WorkflowProcess process = templateQueryStore.getLatestProcessTempl(pdid, conn);

		try{
			//流程未启动时取开始环节
			if(ptid==null||ptid.trim().length()==0){
			adid = process.getStartActivityDID();
			// 根据pdid和adid;//查询到对应的tool,然后得出form的表单内容.
			ptid =	process.getPTID();
			}
			Task task = null;
			if(taskId!=null&&taskId.trim().length()>0){
				MFExecutionService executionService=getExecutionService();
				task = executionService.getTaskById(taskId);
			}
			Activity activity = templateQueryStore.getActivityTempl(ptid, adid, conn);
			String appId	= (String) ((Tool) activity.getImplementation()).getDID();
			Application app = (Application) process.getApplication(appId);
			// An application location other than "form" overrides the form id chosen from the
			// template.
			if(!"form".equals(app.getLocation())){
				formId = app.getLocation();
			}
			// The task status is included only when taskId resolves to a task.
			if(task != null){
				//带上任务状态
				String json = "{'formId':'"+jsString(formId)+"','pdid':'"+jsString(pdid)+"',"
						+ "'status':'"+task.getStatusInt()+"','wordType':'"+wordType+"','adid':'"+jsString(adid)+"'}";
				toolmgrService.outputData(json);
			}else{
				String json = "{'formId':'"+jsString(formId)+"','pdid':'"+jsString(pdid)+"','wordType':'"+wordType+"','adid':'"+jsString(adid)+"'}";
				toolmgrService.outputData(json);
			}
		}catch(Exception e){
			ptid	=	 process.getPTID();
			Activity  activity  = templateQueryStore.getActivityTempl(ptid, adid, conn);
			String appId	= (String) ((Tool) activity.getImplementation()).getDID();
			Application app = (Application) process.getApplication(appId);
			if(app != null && !"form".equals(app.getLocation())){
				formId = app.getLocation();
			}
			String json = "{'formId':'"+jsString(formId)+"','pdid':'"+jsString(pdid)+"','wordType':'"+wordType+"'}";
			toolmgrService.outputData(json);
		}
		return formId;
	}

	public int hisCount(String mFlowBizId) throws Exception {
		int count=0;

		return count;
	}


	/**
	 * 取得当前表单html内容
	 */
	public String getContent(){

		DataService dataService = (DataService)MFormContext.getService("DataService");
		String mFlowBizId=MFormContext.getParameter("mFlowBizId");
		String result = "";
		if(mFlowBizId!="" && mFlowBizId != null){
			DataObject dataObj = dataService.load("office.document.common.ProcessDoc", mFlowBizId);
			if(dataObj != null){
				byte[] bytes =  dataObj.getBytes("content");
				if(bytes != null){
					result = new String(bytes);
					if(result != null&&result.length()>0){
						// htmlContent is set only when the stored content is non-empty.
						MFormContext.setRequestAttribute("htmlContent", result);
					}
				}
			}
		}
		return result;

	}

	//后台跳转前后端交互
	public void initAvailableTransitions(String pdid,String aiid){
		MFExecutionService executionService = getExecutionService();
	if(!(pdid==null||pdid.trim().length()==0)){
		boolean isFlowStartSelect = false;
		if (CommonUtil.isNullOrEmpty(aiid)) {
			isFlowStartSelect = true;
		}

		List transitions = null;
		ActivityInstance actIns = null;
		if (isFlowStartSelect) {// 发起流程
			ProcessData processData = executionService
					.getProcessInitialData(pdid);
			transitions = executionService.getAvailableTransitionsOfStartProc(
					pdid, processData);
		} else {// 完成本次待办

			actIns = executionService.getActivityInsById(aiid);
			if (actIns == null) {
				transitions = new ArrayList();
			} else {
				transitions = executionService.getAvailableTransitionsOfAct(
						actIns.getPiid(), actIns.getPtid(), actIns.getAdid(),
						null);
			}
		}

		List transList = new ArrayList();
		AvailableTransition firstTrans = null;

		StringBuffer allTransitions = new StringBuffer();//待办转出方向的拼装串
		allTransitions.append("[");
		boolean isFirst = true;
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			AvailableTransition transition = (AvailableTransition) it.next();

			StringBuffer str = new StringBuffer();

			// isFirst drives the comma separator and records the first transition.
			if (!isFirst) {
				str.append(",");
			} else {
				firstTrans = transition;
			}
			str.append("{");
			str.append("tdid:'" + transition.getTdid());
			String trName = transition.getName();
			if (trName == null || trName.trim().length() == 0) {

				// A blank transition name is replaced by the target activity's template name. The
				// name is written back onto the transition so the ProcessTransition entry below
				// gets it as well. The transition must be a BasicAvailableTransition or the cast
				// throws.
				trName = executionService.getTemplateService().getActivityTemplateByATID(transition.getToActTID()).getName();
				((BasicAvailableTransition) transition).setName(trName);
			}
			str.append("',name:'" + trName);
			str.append("',toActDid:'" + transition.getToActDID());
			str.append("',isSelectRecipientsByUser:"
					+ transition.isSelectPotentialOwners());
			str.append(",isAssignedToAll:" + transition.getIsAssignedToAll());//指派或分发
			str.append(",isMultiRecipients:" + transition.isMultiPotentialOwners());
			str.append("}");
			allTransitions.append(str);

			DataObject transObj = DataObjectHelper
					.getDataObjectOfEntity("foundation.flow.ProcessTransition");
			transObj.setString("tdid", transition.getTdid());
			transObj.setString("name", transition.getName());
			transList.add(transObj);
			isFirst = false;

		}
		allTransitions.append("]");

		// Owners are looked up only for the first transition, and only when it lets the user
		// select owners.
		if (firstTrans != null) {
			if (firstTrans.isSelectPotentialOwners()) {
				List owners = null;

				if (isFlowStartSelect) {
					owners = getPotentialOwners(pdid, null,
							firstTrans.getToActDID());
				} else {
					if (actIns != null) {
						owners = getPotentialOwners(pdid, actIns,
								firstTrans.getToActDID());
					}
				}

				// isFirst is reused here to pick the first non-null owner.
				isFirst = true;
				MFPotentialOwner firstOwner = null;
				List ownerList = new ArrayList();

				if (owners != null && owners.size() > 0) {

					for (Iterator it = owners.iterator(); it.hasNext();) {

						MFPotentialOwner owner = (MFPotentialOwner) it.next();
						if (owner == null) {
							continue;
						}
						if (isFirst) {
							firstOwner = owner;
							isFirst = false;
						}

						// Owners are stored as ProcessTransition entities, with tdid holding the
						// owner id, so the page reads them with the same fields as transitions.
						DataObject ownerObj = DataObjectHelper
								.getDataObjectOfEntity("foundation.flow.ProcessTransition");
						ownerObj.setString("tdid", owner.getId());
						ownerObj.setString("name", owner.getName());
						ownerList.add(ownerObj);
					}
					if (firstOwner != null) {
						MFacesContext
								.getCurrentInstance()
								.getExternalContext()
								.getRequestMap()
								.put("firstPotentialOwner", firstOwner.getId());
					}
					MFacesContext.getCurrentInstance().getExternalContext()
							.getRequestMap().put("potentialOwners", ownerList);
				}
			}
		}
		MFacesContext.getCurrentInstance().getExternalContext()
				.getRequestMap().put("transitions", transList);
		MFacesContext.getCurrentInstance().getExternalContext()
		.getRequestMap().put("allTransitionsInfo", allTransitions.toString());
	}

	}

	public List getPotentialOwners(String pdid, ActivityInstance actIns,
			String toActDid) {
		MFExecutionService executionService = getExecutionService();
		List owners = null;
		if (actIns == null) {
			String depId = "";
			List depIds = MFormContext.getUser().getDepIds();
			if(depIds!=null && depIds.size() > 0){
				depId = (String)depIds.get(0);
			}
			String level2Dep = "";
			// The department comes from the user's first department id. Ids longer than 5
			// characters are cut to their first 4, e.g. 1234567 gives 1234. Shorter ids such as
			// 12345 are kept whole.
			if(depId.trim().length()>5){
				level2Dep = depId.substring(0, 4);
			}else{
				level2Dep = depId;
			}

			ProcessData processDataObj = executionService
					.getProcessInitialData(pdid);
			// level2Dep is set only when the process data declares that member.
			if(processDataObj.getMemberNames().contains("level2Dep")){
				processDataObj.setString("level2Dep", level2Dep);
			}
			owners = executionService.getPotentialOwnersOfStartProc(pdid, toActDid,
					processDataObj);
		} else {
			owners = executionService.getPotentialOwnersOfAct(actIns.getPiid(),
					actIns.getPtid(), toActDid, null);// 如果是多人处理换成getPotentialOwnersOfTransition
		}
		// The result is never null; an empty list is returned when no owners are found.
		if(owners!=null && owners.size()>0){
			MFPotentialOwner firstOwner = (MFPotentialOwner)owners.get(0);
			return owners;
		}else{
			return new ArrayList();
		}

	}

	//输出转出方向的处理人
	public void outOwners(String pdid, ActivityInstance actIns, String toActDid)
			throws Exception {
		List list=getPotentialOwners(pdid,actIns,toActDid);

		MFacesContext context = MFacesContext
		.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse) context
				.getExternalContext().getResponse();
		// The response encoding is copied from the request. Nothing is written when the owner list
		// is empty.
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer writer = response.getWriter();
		JSONArray array=new JSONArray();
		if(list!=null&&list.size()>0){
		for(int i=0;i<list.size();i++){
			Map map=new HashMap();
			MFPotentialOwner owner = (MFPotentialOwner)list.get(i);
			map.put("id", owner.getId());
			map.put("name", owner.getName());
			array.add(map);
		}
			writer.write(array+"");
			writer.close();
		}
	}

	//当前被选中环节的转出方向
	@SuppressWarnings("rawtypes")
	public HashMap getTransitionObj(String transId) throws Exception{
		MFExecutionService executionService = getExecutionService();
				//获取流程定义id和环节实例id
				String pdid = MFormContext.getParameter("pdid");
				String aiid = MFormContext.getParameter("aiid");


		boolean isFlowStartSelect = false;
		if (CommonUtil.isNullOrEmpty(aiid)) {
			isFlowStartSelect = true;
		}

		List transitions = null;
		ActivityInstance actIns = null;
		if (isFlowStartSelect) {// 发起流程
			ProcessData processData = executionService
					.getProcessInitialData(pdid);
			transitions = executionService.getAvailableTransitionsOfStartProc(
					pdid, processData);
		} else {// 完成本次待办

			actIns = executionService.getActivityInsById(aiid);
			if (actIns == null) {
				transitions = new ArrayList();
			} else {
				transitions = executionService.getAvailableTransitionsOfAct(
						actIns.getPiid(), actIns.getPtid(), actIns.getAdid(),
						null);
			}
		}
		ArrayList allTransitions = new ArrayList();
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			AvailableTransition transition = (AvailableTransition) it.next();
			StringBuffer str = new StringBuffer();

			HashMap map = new HashMap();
			map.put("tdid", transition.getTdid());
			String trName = transition.getName();
			if (trName == null || trName.trim().length() == 0) {

				// Here a blank transition name becomes a fixed label, not the target activity's
				// name.
				trName="下一步";
				((BasicAvailableTransition) transition).setName(trName);
			}
			map.put("name", trName);
			map.put("toActDid", transition.getToActDID());
			map.put("isSelectRecipientsByUser",transition.isSelectPotentialOwners());
			map.put("isMultiRecipients", transition.isMultiPotentialOwners());
			allTransitions.add(map);

		}
		HashMap transObj=null;
		if(allTransitions!=null){
			for(int i=0;i<allTransitions.size();i++){
				transObj=(HashMap)allTransitions.get(i);
				// The first transition whose tdid equals transId is output and returned. Null is
				// returned when none matches.
				if(transObj.get("tdid").equals(transId)){
					ToolMgr toolmgrService	= (ToolMgr)MFormContext.getService("ToolMgr");
					String str = "{'isMultiRecipients':'"+transObj.get("isMultiRecipients")+"',"
							+"'toActDid':'"+jsString(transObj.get("toActDid"))+"',"
							+"'name':'"+jsString(transObj.get("name"))+"',"
							+"'isSelectRecipientsByUser':'"+transObj.get("isSelectRecipientsByUser")+"'}";
					toolmgrService.outputData(str);
					return transObj;
				}
			}
		}
		return null;
	}

}
