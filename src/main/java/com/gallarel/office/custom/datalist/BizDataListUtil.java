/*
 * Resolves which list setting the current user may use for a form, and prepares the form model's
 * hidden fields for that setting. A setting is an application (Utilization) when mIsQueryMode is
 * exactly "false", and a query set (QuerySetInfo) for any other value, including null. Both
 * lookups filter by an authorization clause that generateCriteria2 builds from the user's id,
 * departments, roles, positions and organization ancestors, with each value quoted through
 * escapeLiteral. getFormModel picks the setting and asks InitModel for the model. initHiddenInfo
 * then resolves the setting again and attaches the inputs built by addInputHiddens under component
 * form0.
 */
package com.gallarel.office.custom.datalist;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.hidden.InputHiddens;
import com.gallarel.form.model.form.FormModel;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletRequest;

public class BizDataListUtil
{
	/**
	 * 获取具有操作权限的第一个查询集
	 * @param templateId
	 * @param configUUID
	 * @param mIsQueryMode
	 * @return
	 */
	public static String checkHasAuthFirstQuerySet(String templateId,String configUUID,String mIsQueryMode)
	{
		String uuid = null;
		MFUser user =MFormContext.getUser();
		String userId = user.getUserId();
		List roleId = user.getTotalRoleIds();
		List depId = user.getTotalDepIds();
		List position = user.getPositions();
		String orgId = user.getOrgId();
		
		// Authorization clause used by both branches; it matches auth rows granted to the user
		// directly, to any of its departments, roles or positions, or to its organization and that
		// organization's ancestors.
		String str = generateCriteria2(userId, depId, roleId, position, orgId);
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Only the exact string "false" takes this branch; null, blank or any other value goes to
		// the query-set branch.
		if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode))
		{
			String authStr = "select utiliId from UtiliAuth where " + str;
			// An application must sit directly under catalog configUUID, that catalog must be a
			// UtilizationTree node whose formId is templateId, and the application must be granted
			// in UtiliAuth; cOrder decides which granted one comes first.
			String hql = "from Utilization where catalogId='"+escapeLiteral(configUUID)+"' and  catalogId in(" +
					"select uuid from UtilizationTree where formId='"+escapeLiteral(templateId)+"') and uuid in (" + authStr + ") order by cOrder asc";
			// Offset 0 with page size 1 fetches only the lowest-ordered match; an empty page
			// leaves uuid null.
			Page page = dataService.queryPage(hql, null, 0, 1);
			if(page.getDataList()!=null&&page.getDataList().size()>0)
			{
				Utilization queryObj = (Utilization)page.getDataList().get(0);
				uuid = queryObj.getUuid();
			}
		}else
		{
			String authStr = "select queryId from Auth where " + str;
			// Query sets are found through the document templates whose formUuid is templateId,
			// and the grant comes from Auth rows; configUUID plays no part in this branch.
			String hql = "from QuerySetInfo where catalogId in (select mBizId from "
				+ "office.document.common.DocTemplateBO where formUuid='"+escapeLiteral(templateId)+"') and uuid in (" + authStr + ") order by corder asc";
			Page page = dataService.queryPage(hql, null, 0, 1);
			if(page.getDataList()!=null&&page.getDataList().size()>0)
			{
				QuerySetInfo queryObj = (QuerySetInfo)page.getDataList().get(0);
				uuid = queryObj.getUuid();
			}
		}
		return uuid;
	}
	
	/**
	 * Runs the same branch query as checkHasAuthFirstQuerySet, narrowed to one uuid, so true means
	 * that setting belongs to the form and is granted to the current user.
	 */
	private static boolean isGrantedSetting(String uuid,String templateId,String configUUID,String mIsQueryMode)
	{
		MFUser user = MFormContext.getUser();
		String str = generateCriteria2(user.getUserId(), user.getTotalDepIds(), user.getTotalRoleIds(), user.getPositions(), user.getOrgId());
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String hql;
		if("false".equals(mIsQueryMode))
		{
			hql = "from Utilization where uuid='"+escapeLiteral(uuid)+"' and catalogId='"+escapeLiteral(configUUID)+"' and catalogId in(" +
					"select uuid from UtilizationTree where formId='"+escapeLiteral(templateId)+"') and uuid in (select utiliId from UtiliAuth where " + str + ")";
		}else
		{
			hql = "from QuerySetInfo where uuid='"+escapeLiteral(uuid)+"' and catalogId in (select mBizId from "
				+ "office.document.common.DocTemplateBO where formUuid='"+escapeLiteral(templateId)+"') and uuid in (select queryId from Auth where " + str + ")";
		}
		Page page = dataService.queryPage(hql, null, 0, 1);
		return page.getDataList()!=null&&page.getDataList().size()>0;
	}
	
	/**
	 * Doubles each single quote so the value stays one quoted HQL literal, e.g. a'b becomes a''b;
	 * null comes back as null and is then concatenated as the text null.
	 */
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds one parenthesized OR expression over auth rows: type 1 matches userId, type 2 each
	 * department, type 3 each role, and type 4 each position's limiting department together with
	 * its role, while organization ancestors match on depId with no type test. For userId u1,
	 * depId [d1] and everything else empty, the result is roughly ( ( userId ='u1' AND type =1 )
	 * OR ( depId ='d1' AND type =2 ) ). The three lists must be non-null, because addAll and size
	 * are called on them.
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position,String orgId) throws MFFoundationException 
  {
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
    sql.append(" ( ( userId ='" + escapeLiteral(userId) + "' AND type =" + 1);
		sql.append(" ) ");
		StringBuffer groupCriteria = new StringBuffer();
    for (int i = 0; i < depId.size(); i++) {
      String depid = (String)depId.get(i);
      if (groupCriteria.length() > 0) {
        groupCriteria.append(" OR ");
      }
      groupCriteria.append(" ( depId ='" + escapeLiteral(depid) + "' AND type =" + 2);
      groupCriteria.append(" ) ");
    }
    
    StringBuffer titleCriteria = new StringBuffer();
    for (int i = 0; i < totalRoleIds.size(); i++) {
      String roleId1 = (String)totalRoleIds.get(i);
      if (titleCriteria.length() > 0) {
        titleCriteria.append(" OR ");
      }
      titleCriteria.append(" ( roleId ='" + escapeLiteral(roleId1) + "' AND type=" + 3);
      titleCriteria.append(" ) ");
    }
    
    // Each ancestor clause carries its own leading OR, so the whole chain is appended straight
    // after the user clause.
    if((orgId!=null)&&(orgId.trim().length()>0)){
    	StringBuffer str = new StringBuffer();
    	sql.append(getAllParentOrgId(orgId,str));
    }
    
    StringBuffer positionCriteria = new StringBuffer();
    for (int i = 0; i < position.size(); i++) {
      MFRole postion1 = (MFRole)position.get(i);
      if (positionCriteria.length() > 0) {
        positionCriteria.append(" OR ");
      }
      positionCriteria.append(" ( depId ='" + escapeLiteral(String.valueOf(postion1.getLimitDepId())) + "' AND roleId='" + escapeLiteral(String.valueOf(postion1.getRoleId())) + "'" + " AND type =" + 4 + " ");
      positionCriteria.append(" ) ");
    }
    // A group is joined with OR only when it has members, so an empty list leaves no dangling OR.
    if (depId.size() >= 1) {
      sql.append(" OR ");
      sql.append(groupCriteria.toString());
    }
    if (totalRoleIds.size() >= 1) {
      sql.append(" OR ");
      sql.append(titleCriteria.toString());
    }
    if (positionCriteria.length() > 0) {
      sql.append(" OR ");
      sql.append(positionCriteria.toString());
    }
		sql.append(" ) ");
    return sql.toString();
  }
	
	/**
	 * Walks up the Department tree from orgId, appending OR (depId='x') for each department it
	 * finds, and recurses on parentId until that is null or the root marker org. The buffer is
	 * shared across the recursion, so the outermost call returns every level; an orgId with no
	 * Department row adds nothing and ends the walk.
	 */
	private static String getAllParentOrgId(String orgId,StringBuffer str)
	{
		String hql = "from foundation.org.Department where sequenceId='"+escapeLiteral(orgId)+"'";
    DataService dataService = (DataService) MFormContext.getService("DataService");
    DataObject dataObj = (DataObject)dataService.queryObject(hql, null);
    if(dataObj!=null)
    {
    	str.append(" OR (depId='"+escapeLiteral(orgId)+"') ");
    
    	String parentId = dataObj.getString("parentId");
    	if((parentId!=null)&&(!parentId.equals("org")))
    	{
    		getAllParentOrgId(parentId,str);
    	}
    }	
		return str.toString();
	}
	
	/**
	 * Each hidden input is added both to initModel's own hidden list and to the returned list, so
	 * a caller that reuses a model should clear that list first. The display names switch to the
	 * application wording when mIsQueryMode is "false".
	 */
	public static List<InputHidden> addInputHiddens(FormModel initModel,String formId,String uuid,String mIsQueryMode)
	{
		List<InputHidden> inputHiddens = new ArrayList<InputHidden>();
		
    InputHidden mForm_id_hidden = new InputHidden();
    mForm_id_hidden.setId("formId");
    mForm_id_hidden.setName("表单编码");
    mForm_id_hidden.setDefaultValue(formId);
    mForm_id_hidden.setDisabled(false);
    mForm_id_hidden.setRequired(false);
    initModel.getInputHiddens().add(mForm_id_hidden);
    inputHiddens.add(mForm_id_hidden);
    
    InputHidden mTemplateUUID_hidden = new InputHidden();
    mTemplateUUID_hidden.setId("templateId");
    mTemplateUUID_hidden.setName("查询设置主键");
    if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode)){
    	mTemplateUUID_hidden.setName("应用设置主键");
    }
    mTemplateUUID_hidden.setDefaultValue(uuid);
    mTemplateUUID_hidden.setDisabled(false);
    mTemplateUUID_hidden.setRequired(false);
    inputHiddens.add(mTemplateUUID_hidden);
    initModel.getInputHiddens().add(mTemplateUUID_hidden);
    // the list's scripts read the same key as configUUID, the parameter the run-time servlets read back
    InputHidden configUUID_hidden = new InputHidden();
    configUUID_hidden.setId("configUUID");
    configUUID_hidden.setName("configUUID");
    configUUID_hidden.setDefaultValue(uuid);
    inputHiddens.add(configUUID_hidden);
    initModel.getInputHiddens().add(configUUID_hidden);
    
    InputHidden mIsQueryMode_hidden = new InputHidden();
    mIsQueryMode_hidden.setId("mIsQueryMode");
    mIsQueryMode_hidden.setName("查询设置标志");
    if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode)){
    	mIsQueryMode_hidden.setName("应用设置标志");
    }
    mIsQueryMode_hidden.setDefaultValue(mIsQueryMode);
    mIsQueryMode_hidden.setDisabled(false);
    mIsQueryMode_hidden.setRequired(false);
    inputHiddens.add(mIsQueryMode_hidden);
    initModel.getInputHiddens().add(mIsQueryMode_hidden);
    
    // The uuids field, meant for the keys of selected rows, is added only for applications.
    if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode))
    {
	    InputHidden uuids_hidden = new InputHidden();
	    uuids_hidden.setId("uuids");
	    uuids_hidden.setName("列表选择数据的主键");
	    uuids_hidden.setDisabled(false);
	    uuids_hidden.setRequired(false);
	    initModel.getInputHiddens().add(uuids_hidden);
	    inputHiddens.add(uuids_hidden);
    }
    // ftid comes from the FormInfo whose mid is the formId of the Utilization with this uuid; no
    // row, or a blank result, leaves the ftid field out.
    String hql = "select ftid from FormInfo where mid = " +
    		"(select formId from Utilization where uuid = '"+escapeLiteral(uuid)+"')";
    DataService dataService = (DataService) MFormContext.getService("DataService");
    Object ft_id_obj = dataService.queryObject(hql, null);  
    String ftid = null;
    if(ft_id_obj!=null)
    {
    	ftid = ft_id_obj.toString();
    }
    if((ftid!=null)&&(ftid.trim().length()>0))
    {
    	 InputHidden ftid_hidden = new InputHidden();
	     ftid_hidden.setId("ftid");
	     ftid_hidden.setName("ftid");
	     // ftid and userId are set as the current value, while the other fields get a default
	     // value.
	     ftid_hidden.setValue(ftid);
	     ftid_hidden.setDisabled(false);
	     ftid_hidden.setRequired(false);
	     initModel.getInputHiddens().add(ftid_hidden);
	     inputHiddens.add(ftid_hidden);
    }
   
    InputHidden userId_hidden = new InputHidden();
    userId_hidden.setId("userId");
    userId_hidden.setName("userId");
    // userId is read from the context user at the time the model is built.
    userId_hidden.setValue(MFormContext.getUser().getUserId());
    userId_hidden.setDisabled(false);
    userId_hidden.setRequired(false);
    initModel.getInputHiddens().add(userId_hidden);
    inputHiddens.add(userId_hidden);
    
    return inputHiddens;
	}
	
	/**
	 * The setting (query set or application) is the one that the list page holds in its hidden
	 * templateId, which its own posts send, when the user is granted it; without it, the first one
	 * the user is granted.
	 * Returns null when no setting is available or InitModel yields no model.
	 */
	public static FormModel getFormModel(ServletRequest request,MFacesContext context,String formId,String configUUID,String mIsQueryMode,boolean isRenderCheckBox)
	{
		FormModel model = null;
		String uuid = null;
		String formTid = null;
		uuid = request.getParameter("templateId");
		if(uuid==null||uuid.trim().length()==0){
			// A blank templateId falls back to the first granted setting; a supplied id that is
			// not granted becomes null instead of falling back.
			uuid = BizDataListUtil.checkHasAuthFirstQuerySet(formId, configUUID, mIsQueryMode);
		}else if(!isGrantedSetting(uuid, formId, configUUID, mIsQueryMode)){
			uuid = null;
		}
		if((uuid!=null)&&(uuid.trim().length()>0))
		{
			// A form tid sent in the request wins; getFormTidByFormId fills it from FormInfo only
			// when this parameter is blank.
			formTid = request.getParameter("matrix_form_tid");
			
			InitModel init = InitModel.getInstance();
			model = init.getFormModel(formId,uuid,configUUID,mIsQueryMode,context,isRenderCheckBox);
			if(model==null)
				return null;
			formTid = getFormTidByFormId(formTid,formId);
			// The same value is stored as both the form tid and the ftid.
			model.setFormTId(formTid);
			model.setFtid(formTid);
			return model;
		}
		return null;
	}
	
	/**
	 * Returns formTid unchanged when it is non-blank; otherwise returns the ftid of the FormInfo
	 * whose mid is formId, or the original null or blank value when no row is found.
	 */
	public static String getFormTidByFormId(String formTid,String formId)
	{
		if((formTid==null)||(formTid.trim().length()==0))
		{
			String hql = "select ftid from FormInfo where mid = '"+escapeLiteral(formId)+"'";
			DataService dataService = (DataService) MFormContext.getService("DataService");
		  Object ft_id_obj = dataService.queryObject(hql, null);  
			String ftid = null;
			if(ft_id_obj!=null)
			{
			    formTid = ft_id_obj.toString();
			}
		}
		return formTid;
	}
	
	/**
	 * Replaces all hidden inputs of model with a fresh set for the current setting, and attaches
	 * them, wrapped in one InputHiddens container, under component form0 of the view root.
	 */
	public static void initHiddenInfo(FormModel model,String formId,String configUUID,String mIsQueryMode)
	{
	  // the setting whose model getFormModel built (configUUID is the utilization tree's node, not a setting)
	  String uuid = MFormContext.getParameter("templateId");
	  // A supplied templateId is used as given here; only a blank one falls back to the first
	  // granted setting.
	  if(uuid==null||uuid.trim().length()==0){
	    uuid = checkHasAuthFirstQuerySet(formId, configUUID, mIsQueryMode);
	  }
		// Clearing first matters because addInputHiddens appends to this same list; without it,
		// repeated calls would duplicate the fields.
		model.getInputHiddens().clear();
		List<InputHidden> inputHiddens = BizDataListUtil.addInputHiddens(model,formId,uuid,mIsQueryMode);
		InputHiddens hiddens = new InputHiddens();
		if ((inputHiddens != null) && (inputHiddens.size() > 0)) {
			Iterator hiddenIterator = inputHiddens.iterator();
			while (hiddenIterator.hasNext()) {
				InputHidden inputHidden = (InputHidden)hiddenIterator.next();
				hiddens.getChildren().add(inputHidden);
			}
		}
		Form form = (Form)FacesUtils.findComponentById(model.getViewRoot(),
				"form0");
		// When form0 is absent, the hidden inputs stay only in the model's list and are not placed
		// in the component tree.
		if (form != null)
			form.getChildren().add(hiddens);
	}
}
