/*
 * Caches form-security authorization data in Redis hashes and reads it back when a form is
 * rendered. One hash maps each form tid to a comma-separated list of its scope ids. Numbered item
 * hashes map fields such as scopeId_userId to the scope id. Two more hashes hold per-component
 * authorization JSON and per-scope condition arrays. getValidScopeIds works out which scopes match
 * the current user and request, and getAuthorizationInfos turns those scopes into
 * AuthorizationInfo objects with their condition sets attached. The set and delete methods keep
 * the hashes in step with admin edits, and most of them do nothing when MAppProperties reports
 * that Redis is not used.
 */
package com.gallarel.form.render.util.security;

import com.gallarel.api.identity.MFUser;
import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.security.model.FormSecurityMessage;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.util.MJedisUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class MSecurityRedisSingleton {
	private static String MATRIX_FORM_SECURITY_SCOPE = "Matrix:formSecurityScope";//formTid:SCOPES 
	/**
	 * Item hashes 1 to 6 share one layout: the field is the scope id followed by "_" and the
	 * matching key parts, and the value is the scope id itself, so a lookup that returns a value
	 * proves a match.
	 */
	private static String MATRIX_SESCOPEITEM_1 = "Matrix:seScopeItem_1";//scopeId_userId,
	private static String MATRIX_SESCOPEITEM_2 = "Matrix:seScopeItem_2";//scopeId_deptId,
	private static String MATRIX_SESCOPEITEM_3 = "Matrix:seScopeItem_3";//scopeId_roleId,
	private static String MATRIX_SESCOPEITEM_4 = "Matrix:seScopeItem_4";//scopeId_deptId_roleId
	private static String MATRIX_SESCOPEITEM_5 = "Matrix:seScopeItem_5";//scopeId_procId_actId
	private static String MATRIX_SESCOPEITEM_6 = "Matrix:seScopeItem_6";//scopeId_groupId
	private static String MATRIX_FORMSECURITY = "Matrix:formSecurity";//scopeId_componentId:FormSecurityRuntimeMsg
	private static String MATRIX_FORMSECURITYCONDITION = "Matrix:formSecurityCondition";//scopeId:FormSecurityRuntimeConditions
	public static String MATRIX_FORM_AUTH_VALID_SCOPE = "matrix_form_auth_valid_scope";
	public static String MATRIX_FORM_AUTH_SECURITY_LIST = "matrix_form_auth_security_list";
	
	private static MSecurityRedisSingleton instance ;
	/**
	 * Resolved once, when the single instance is constructed, and shared by every database query
	 * below.
	 */
	DataService dataService = (DataService) MFormContext.getService("DataService");
	
	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static MSecurityRedisSingleton getInstance(){
		if(instance==null){
			instance = new MSecurityRedisSingleton();
		}
		return instance;
	}
	
	/**
	 * 获取有效的授权ID
	 * @param context
	 * @param formTid
	 * @return
	 */
	public Set getValidScopeIds(MFacesContext context,String formTid){
		Set validScopeIds = new HashSet();
		if(CommonUtil.isNullOrEmpty(formTid)){
			return validScopeIds;
		}
		// The cached comma list of the form's scope ids, written by setScopeIds and rewritten by
		// delScopeByFtid.
		String scopeIdStr = MJedisUtil.getInstance().hget(MATRIX_FORM_SECURITY_SCOPE, formTid);
		
		// An empty stored list also counts as blank, so a form whose last scope was removed is
		// reloaded from the database here.
		if(StringUtils.isBlank(scopeIdStr)){
			String mutexKey = "mutext:key:" + formTid;
			// Only the caller that wins this set-if-absent key with expiry 180 rebuilds the cache;
			// the finally block releases the key even if the query or the write throws.
			if(MJedisUtil.getInstance().setNxEx(mutexKey,"1",180)){
				try{
					String formUuid = (String) dataService.querySqlValue("SELECT MF.M_UUID FROM MF_TMPL_FORM MF WHERE MF.M_FTID=? ", new String[]{formTid}, null);
					scopeIdStr = setScopeIds(formUuid);
				}finally{
					MJedisUtil.getInstance().del(mutexKey);
				}
			}else{
				// A caller that lost the race waits 50 ms and reads the cache once more; if the
				// rebuild has not finished by then, it falls through to the empty-set return
				// below.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scopeIdStr = MJedisUtil.getInstance().hget(MATRIX_FORM_SECURITY_SCOPE, formTid);
			}
			
			// Null when setScopeIds skipped the write because Redis is disabled or the form has no
			// scopes, or when the retry above still found nothing.
			if(scopeIdStr==null){
				return validScopeIds;
			}
			
		}
		// The process and activity ids from the request, used to build the flow-activity fields
		// for item hash 5.
		String adid = context.getExternalContext().getRequestParameterMap().get("adid");
		String pdid = context.getExternalContext().getRequestParameterMap().get("pdid");
    	
		String mAuthScopeId = context.getExternalContext().getRequestParameterMap().get("mAuthScopeId");
		boolean scopeFromParameter = true;
    	// A scope named in the request parameter takes priority; otherwise the request attribute
    	// is used, and that source is accepted without a membership check.
    	if(mAuthScopeId==null||mAuthScopeId.trim().length()==0){
    		mAuthScopeId = (String)MFormContext.getRequestAttribute("mAuthScopeId");
    		scopeFromParameter = false;
    	}
		MFUser user = MFormContext.getUser();
		String[] scopeArr = null;
		if (!CommonUtil.isNullOrEmpty(scopeIdStr)) {
			scopeArr = scopeIdStr.split(",");
		} 
		if (scopeArr != null) { // (,) 分隔
			List paramsBytype_1 = new ArrayList();
			List paramsBytype_2 = new ArrayList();
			List paramsBytype_3 = new ArrayList();
			List paramsBytype_4 = new ArrayList();
			List paramsBytype_5 = new ArrayList();
			List paramsBytype_6 = new ArrayList();
			
			// If one of the form's scopes equals mAuthScopeId, the result is that scope alone;
			// fields already collected for earlier scopes are discarded.
			for(String str : scopeArr){
				
				// a scope named by a request parameter also requires the user to match one of its items
				if(str.equals(mAuthScopeId)&&(!scopeFromParameter||isUserInScope(str, user, pdid, adid))){
					validScopeIds.add(str);
					return validScopeIds;
				}
				
				// Candidate fields for all scopes are gathered per type first, so that each type
				// needs only one HMGET call below.
				paramsBytype_1.addAll(getParamsByType(str, user, MATRIX_SESCOPEITEM_1));
				paramsBytype_2.addAll(getParamsByType(str, user, MATRIX_SESCOPEITEM_2));
				paramsBytype_3.addAll(getParamsByType(str, user, MATRIX_SESCOPEITEM_3));
				paramsBytype_4.addAll(getParamsByType(str, user, MATRIX_SESCOPEITEM_4));
				// Flow-activity fields carry no user part. For example, scope "S1" with pdid "P"
				// and adid "A" gives the single field "S1_P_A", which is the key form
				// setValidScopeIds writes. A missing parameter is appended as the text "null".
				paramsBytype_5.addAll(getParamsByType(new StringBuffer(str).append("_").append(pdid).append("_").append(adid).toString(), user, MATRIX_SESCOPEITEM_5));
				paramsBytype_6.addAll(getParamsByType(str, user, MATRIX_SESCOPEITEM_6));
			}
			
			// Each lookup adds the scope ids whose fields exist, so the set becomes the union of
			// every item type that matched.
			getScopeIdsByType(paramsBytype_1, validScopeIds, MATRIX_SESCOPEITEM_1);
			getScopeIdsByType(paramsBytype_2, validScopeIds, MATRIX_SESCOPEITEM_2);
			getScopeIdsByType(paramsBytype_3, validScopeIds, MATRIX_SESCOPEITEM_3);
			getScopeIdsByType(paramsBytype_4, validScopeIds, MATRIX_SESCOPEITEM_4);
			getScopeIdsByType(paramsBytype_5, validScopeIds, MATRIX_SESCOPEITEM_5);
			getScopeIdsByType(paramsBytype_6, validScopeIds, MATRIX_SESCOPEITEM_6);
			return validScopeIds;
		}
		return validScopeIds;
	}

	/**
	 * 保存权限(新增)
	 * @param formUUID
	 * @return
	 */
	public String setScopeIds(String formUUID){
		if(!MAppProperties.getIsUsedRedis()){
			return null;
		}
		StringBuffer stringBuffer = new StringBuffer();
        String formTid = "";
		dataService.flush("FormSecurityScope");
		// Each row holds a scope uuid and the tid of its form; the form tid is taken from these
		// rows so the cache key matches what getValidScopeIds reads.
		List list = dataService.querySqlList("SELECT MS.M_UUID,MF.M_FTID FROM MF_TMPL_FORM_SE_SCOPE MS LEFT JOIN MF_TMPL_FORM MF ON MF.M_UUID=MS.M_FORM_UUID WHERE MS.M_FORM_UUID=? ", new String[]{formUUID}, null);
		int index=0;
		for (Object obj:list) {
			Object[] arr = (Object[]) obj;
			if (stringBuffer.length()>0) {
				stringBuffer.append(",");
			}
			if (arr!=null) {
				if(arr[0]!=null){
					if(arr[1]!=null){
						formTid = arr[1].toString();
					}
					stringBuffer.append(arr[0].toString());
				}
			}
		}
		// An empty list is not written, so a form without scopes stays uncached and is queried
		// again on every miss.
		if(stringBuffer.length()>0){
			MJedisUtil.getInstance().hset(MATRIX_FORM_SECURITY_SCOPE, formTid, stringBuffer.toString());
		}
		return stringBuffer.toString();
	}
	/**
	 *  删除权限(根据scopeId id获取)
	 * @param uuid scopeId id
	 * @param formUUID
	 */
	public void delScopeById(String uuid,String formUUID){
		if(!MAppProperties.getIsUsedRedis()){
			return;
		}
		String ftid = (String) dataService.querySqlValue("SELECT MF.M_FTID FROM MF_TMPL_FORM MF WHERE MF.M_UUID=? ", new String[]{formUUID}, null);
		if(ftid!=null){
			delScopeByFtid(uuid, ftid);
		}
	}
	/**
	 * 删除权限(根据formTid获取)
	 * @param uuid
	 * @param ftid
	 */
	public void delScopeByFtid(String uuid,String ftid){
		if(!MAppProperties.getIsUsedRedis()){
			return;
		}
		
		StringBuffer stringBuffer = new StringBuffer();
		String scopeIdStr = MJedisUtil.getInstance().hget(MATRIX_FORM_SECURITY_SCOPE, ftid);
		String[] scopeArr = null;
		if(!CommonUtil.isNullOrEmpty(scopeIdStr)){
			scopeArr = scopeIdStr.split(",");
		}
		if (uuid == null) { // 最后一个一方案删除全部
			if (scopeArr != null) {
				for(String str : scopeArr){
					// The field argument is the scope id followed by "*"; what that matches
					// depends on MJedisUtil.hdel.
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_1, new StringBuffer(str).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_2, new StringBuffer(str).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_3, new StringBuffer(str).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_4, new StringBuffer(str).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_5, new StringBuffer(str).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_FORM_AUTH_SECURITY_LIST, str);
				}
			}
			// Dropping the form's list makes the next getValidScopeIds reload it from the
			// database.
			MJedisUtil.getInstance().hdel(MATRIX_FORM_SECURITY_SCOPE, ftid);
			return;
		}

		// The list is rebuilt rather than edited in place. For example, "a,b,c" without "b"
		// becomes "a,c", and removing the only scope "a" stores "" (an empty list). A uuid that is
		// not in the list rewrites the list unchanged.
		if (scopeArr != null) {//重新设置防止特殊情况 有删除某一个
			for(String str : scopeArr){
				if (str.equals(uuid)) {// 某一方案删除 不在存入Rdis
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_1, new StringBuffer(uuid).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_2, new StringBuffer(uuid).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_3, new StringBuffer(uuid).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_4, new StringBuffer(uuid).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_5, new StringBuffer(uuid).append("*").toString());
					MJedisUtil.getInstance().hdel(MATRIX_FORM_AUTH_SECURITY_LIST, uuid);
				}else {
					if (stringBuffer.length()>0) {
						stringBuffer.append(",");
					}
					stringBuffer.append(str);
				}
			}
			MJedisUtil.getInstance().hset(MATRIX_FORM_SECURITY_SCOPE, ftid, stringBuffer.toString());
		}
	}
	/**
	 * 设置权限条目
	 * @param fssi
	 */
	public void setValidScopeIds(FormSecurityScopeItem fssi){
		if(!MAppProperties.getIsUsedRedis()){
			return;
		}
		if(fssi==null){
			return;
		}
		if (fssi.getType()==AuthorizationScopeItem.USER_TYPE) {
			MJedisUtil.getInstance().hset(MATRIX_SESCOPEITEM_1, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getUserId()).toString(),fssi.getScopeUuid());
		}else if(fssi.getType()==AuthorizationScopeItem.DEP_TYPE){
			MJedisUtil.getInstance().hset(MATRIX_SESCOPEITEM_2, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getDepId()).toString(),fssi.getScopeUuid());
		}else if(fssi.getType()==AuthorizationScopeItem.ROLE_TYPE){
			MJedisUtil.getInstance().hset(MATRIX_SESCOPEITEM_3, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getRoleId()).toString(),fssi.getScopeUuid());
		}else if(fssi.getType()==AuthorizationScopeItem.POSITION_TYPE){
			MJedisUtil.getInstance().hset(MATRIX_SESCOPEITEM_4, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getDepId()).append("_").append(fssi.getRoleId()).toString(), fssi.getScopeUuid());
		}
		else if(fssi.getType()==AuthorizationScopeItem.FLOWACT_TYPE){
			MJedisUtil.getInstance().hset(MATRIX_SESCOPEITEM_5, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getPdId()).append("_").append(fssi.getAdId()).toString(),fssi.getScopeUuid());
		}
	}
	/**
	 * 删除权限条目
	 * @param uuid
	 */
	public void delValidScopeIds(String uuid){
		if(!MAppProperties.getIsUsedRedis()){
			return;
		}
		FormSecurityScopeItem fssi = null;
		String hql = "from FormSecurityScopeItem fssi where fssi.uuid = ?";
		fssi = (FormSecurityScopeItem) dataService.queryObject(hql, new String[]{uuid});
		if(fssi!=null){
			deleteScopeItem(fssi);
		}
	}
 
	/**
	 * Builds exactly the same field layout as setValidScopeIds, so that the delete hits the entry
	 * that was written.
	 */
	private void deleteScopeItem(FormSecurityScopeItem fssi) {
		if (fssi.getType()==AuthorizationScopeItem.USER_TYPE) {
			MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_1, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getUserId()).toString());
		}else if(fssi.getType()==AuthorizationScopeItem.DEP_TYPE){
			MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_2, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getDepId()).toString());
		}else if(fssi.getType()==AuthorizationScopeItem.ROLE_TYPE){
			MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_3, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getRoleId()).toString());
		}else if(fssi.getType()==AuthorizationScopeItem.POSITION_TYPE){
			MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_4, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getDepId()).append("_").append(fssi.getRoleId()).toString());
		}
		else if(fssi.getType()==AuthorizationScopeItem.FLOWACT_TYPE){
			MJedisUtil.getInstance().hdel(MATRIX_SESCOPEITEM_5, new StringBuffer(fssi.getScopeUuid()).append("_").append(fssi.getPdId()).append("_").append(fssi.getAdId()).toString());
		}
	}
	
	/**
	 * 保存权限安全内容
	 * @param fsy
	 */
	public void setSecurityList(List<FormSecurityMessage> fsy){
		if(!MAppProperties.getIsUsedRedis()){
			return;
		}
		if(fsy==null||fsy.isEmpty()){
			return;
		}
		for(FormSecurityMessage formSecurityMessage:fsy){
			try{
				MJedisUtil.getInstance().hset(MATRIX_FORMSECURITY, new StringBuffer(formSecurityMessage.getScopeUuid()).append("_").append(formSecurityMessage.getComponentId()).toString(),convert2AuthorizationInfoJson(formSecurityMessage).toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(formSecurityMessage.getControlSet()!=null&&formSecurityMessage.getControlSet().trim().length()>0){
				JSONObject jsonObj = JSONObject.fromObject(formSecurityMessage.getControlSet());
		    	try{
		    		MJedisUtil.getInstance().hset(MATRIX_FORMSECURITYCONDITION,formSecurityMessage.getScopeUuid(), json2OperateSet(jsonObj,formSecurityMessage.getScopeUuid()));
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		}
	}
	
	/**
	 * 删除权限安全内容
	 * @param fsy
	 */
	public void deleteSecurityList(List<FormSecurityMessage> fsy){
		if(!MAppProperties.getIsUsedRedis()){
			return;
		}
		// The condition field is removed only for messages with a non-blank control set, which
		// mirrors when setSecurityList writes it.
		for(FormSecurityMessage formSecurityMessage:fsy){
			try{
				MJedisUtil.getInstance().hdel(MATRIX_FORMSECURITY,new StringBuffer(formSecurityMessage.getScopeUuid()).append("_").append(formSecurityMessage.getComponentId()).toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(formSecurityMessage.getControlSet()!=null&&formSecurityMessage.getControlSet().trim().length()>0){
				JSONObject jsonObj = JSONObject.fromObject(formSecurityMessage.getControlSet());
		    	try{
		    		MJedisUtil.getInstance().hdel(MATRIX_FORMSECURITYCONDITION,formSecurityMessage.getScopeUuid());
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		}
	}
	
	/**
	 * 获取登录人有效的权限内容
	 * @param validScopeIds ValidScopeIds 获取登录人有效的授权[List]
	 * @param componentId  控件ID
	 * @return
	 */
	public List<AuthorizationInfo> getAuthorizationInfos(Set validScopeIds, String componentId){
		if(validScopeIds==null||validScopeIds.isEmpty()){
			return null;
		}
		List<AuthorizationInfo> authorizationInfos = new ArrayList<AuthorizationInfo>();
		List<String> param = new ArrayList<String>();
		for(Iterator iter = validScopeIds.iterator();iter.hasNext();){
			String scopeId = (String)iter.next();
			if(scopeId!=null){
				param.add(new StringBuffer(scopeId).append("_").append(componentId).toString());
			}
		}
		List data = MJedisUtil.getInstance().hmget(MATRIX_FORMSECURITY,param);
		List<String> securityIds = new ArrayList<String>();
		for(Object str:data){
			if(str!=null){
				JSONObject jsonObject = JSONObject.fromObject(str);
				try{
					AuthorizationInfo authorizationInfo = json2AuthorizationInfo(jsonObject);
					authorizationInfos.add(authorizationInfo);
					securityIds.add(authorizationInfo.getUuid());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// Condition lists are looked up by each info's uuid and attached only where a list's
		// securityUuid equals that uuid.
		Map<String,List> securityOperateSetsMap = getSecurityOperateSetsMap(securityIds);
		if(securityOperateSetsMap.isEmpty()){
			return authorizationInfos;
		}
		for(int i=0;i<authorizationInfos.size();i++){
			AuthorizationInfo authorizationInfo = authorizationInfos.get(i);
			if(securityOperateSetsMap.containsKey(authorizationInfo.getUuid())){
				authorizationInfo.setConditionSet(securityOperateSetsMap.get(authorizationInfo.getUuid()));
			}
		}
		return authorizationInfos;
	}
	
	
	/**
	 * 获取登录人有效的权限内容
	 * @param validScopeIds ValidScopeIds 获取登录人有效的授权[List]
	 * @param componentIds  控件ID
	 * @return
	 */
	public List<AuthorizationInfo> getAuthorizationInfos(Set validScopeIds, Set componentIds){
		if(validScopeIds==null||validScopeIds.isEmpty()){
			return null;
		}
		List<AuthorizationInfo> authorizationInfos = new ArrayList<AuthorizationInfo>();
		List<String> param = new ArrayList<String>();
		for(Iterator iter = validScopeIds.iterator();iter.hasNext();){
			String scopeId = (String)iter.next();
			if(scopeId!=null){
				for(Iterator compIter = componentIds.iterator();compIter.hasNext();){
					String componentId = (String)compIter.next();
					param.add(new StringBuffer(scopeId).append("_").append(componentId).toString());
				}
			}
		}
		List data = MJedisUtil.getInstance().hmget(MATRIX_FORMSECURITY,param);
		List<String> securityIds = new ArrayList<String>();
		for(Object str:data){
			if(str!=null){
				JSONObject jsonObject = JSONObject.fromObject(str);
				try{
					AuthorizationInfo authorizationInfo = json2AuthorizationInfo(jsonObject);
					authorizationInfos.add(authorizationInfo);
					securityIds.add(authorizationInfo.getUuid());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		Map<String,List> securityOperateSetsMap = getSecurityOperateSetsMap(securityIds);
		if(securityOperateSetsMap.isEmpty()){
			return authorizationInfos;
		}
		
		for(int i=0;i<authorizationInfos.size();i++){
			AuthorizationInfo authorizationInfo = authorizationInfos.get(i);
			if(securityOperateSetsMap.containsKey(authorizationInfo.getUuid())){
				authorizationInfo.setConditionSet(securityOperateSetsMap.get(authorizationInfo.getUuid()));
			}
		}
		return authorizationInfos;
	}
	/**
	 * 根据条目类型生成当前用户对应的Redis字段名
	 * @param str
	 * @param user
	 * @param type
	 * @return
	 */
	private List<String> getParamsByType(String str,MFUser user,String type){
		List<String> list = new ArrayList<String>();
		if(MATRIX_SESCOPEITEM_1.equals(type)){
			list.add(str + "_" + user.getUserId());
		}else if(MATRIX_SESCOPEITEM_2.equals(type)){
			List deps = user.getTotalDepIds();
			for(int i=0;i<deps.size();i++){
				list.add(new StringBuffer(str).append("_").append(deps.get(i)).toString());
			}
		}else if(MATRIX_SESCOPEITEM_3.equals(type)){
			List roles = user.getTotalRoleIds();
			for(int i=0;i<roles.size();i++){
				list.add(new StringBuffer(str).append("_").append(roles.get(i)).toString());
			}
		}else if(MATRIX_SESCOPEITEM_4.equals(type)){
			List roles = user.getTotalRoleIds();
			List deps = user.getTotalDepIds();
			for(int i=0;i<deps.size();i++){
				for(int j=0;j<roles.size();j++){
					list.add(new StringBuffer(str).append("_").append(deps.get(i)).append("_").append(roles.get(j)).toString());
				}
			}
		}else if(MATRIX_SESCOPEITEM_5.equals(type)){
			list.add(str);
		}else if(MATRIX_SESCOPEITEM_6.equals(type)){
			List groups = user.getSecurityGroups();
			for(int i=0;i<groups.size();i++){
				list.add(new StringBuffer(str).append("_").append(groups.get(i)).toString());
			}
		}
		return list;
	}
	
	/**
	 * 读取条件设置，按securityUuid分组
	 * @param securityIds
	 * @return
	 */
	private Map<String,List> getSecurityOperateSetsMap(List<String> securityIds){
		Map<String,List> hashMap = new HashMap<String,List>();
		List conditionStrs = MJedisUtil.getInstance().hmget(MATRIX_FORMSECURITYCONDITION,securityIds);
		for(Object str:conditionStrs){
			if(str!=null){
				JSONArray jsonArr = JSONArray.fromObject(str);
				List<FormSecurityOperateSet> formSecurityOperateSets = new ArrayList<FormSecurityOperateSet>();
				for(int j=0;j<jsonArr.size();j++){
					try{
						JSONObject jsonObject = jsonArr.getJSONObject(j);
						FormSecurityOperateSet formSecurityOperateSet = json2OperateSet(jsonObject);
						formSecurityOperateSets.add(formSecurityOperateSet);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(!formSecurityOperateSets.isEmpty()){
					hashMap.put(formSecurityOperateSets.get(0).getSecurityUuid(),formSecurityOperateSets);
				}
			}
		}
		return hashMap;
	}
	/**
	 * 根据条目获取作用域
	 * @param param
	 * @param validScopeIds
	 * @param type
	 */
	private void getScopeIdsByType(List<String> param,Set validScopeIds,String type){
		// Skipping an empty list avoids an HMGET call with no fields, which Redis rejects.
		if(param.size()==0){
			return;
		}
		// The values returned are the stored scope ids; null marks a field that does not exist.
		List data = MJedisUtil.getInstance().hmget(type, param);
		if(data!=null){
			for(Object scopeId:data){
				if(scopeId!=null){
					validScopeIds.add(scopeId);
				}
			}
		}
	}
	
	/**
	 * Runs the same six lookups as getValidScopeIds, limited to one scope. The result is true only
	 * if at least one item entry for that scope matches the user, the process id or the activity
	 * id.
	 */
	private boolean isUserInScope(String str,MFUser user,String pdid,String adid){
		Set ids = new HashSet();
		getScopeIdsByType(getParamsByType(str, user, MATRIX_SESCOPEITEM_1), ids, MATRIX_SESCOPEITEM_1);
		getScopeIdsByType(getParamsByType(str, user, MATRIX_SESCOPEITEM_2), ids, MATRIX_SESCOPEITEM_2);
		getScopeIdsByType(getParamsByType(str, user, MATRIX_SESCOPEITEM_3), ids, MATRIX_SESCOPEITEM_3);
		getScopeIdsByType(getParamsByType(str, user, MATRIX_SESCOPEITEM_4), ids, MATRIX_SESCOPEITEM_4);
		getScopeIdsByType(getParamsByType(new StringBuffer(str).append("_").append(pdid).append("_").append(adid).toString(), user, MATRIX_SESCOPEITEM_5), ids, MATRIX_SESCOPEITEM_5);
		getScopeIdsByType(getParamsByType(str, user, MATRIX_SESCOPEITEM_6), ids, MATRIX_SESCOPEITEM_6);
		return ids.contains(str);
	}
	
	/**
	 * Builds the JSON stored per scope and component. "formTid" is filled from the message's form
	 * uuid, and "isToText" is always false.
	 */
	private JSONObject convert2AuthorizationInfoJson(FormSecurityMessage formSecurityMessage) throws Exception{
    	JSONObject newObj = new JSONObject();
    	if(formSecurityMessage!=null){
        	newObj.accumulate("componentId", formSecurityMessage.getComponentId());
        	newObj.accumulate("isBusEnable", formSecurityMessage.getIsBusOper());//否能根据业务字段进行锁定
        	newObj.accumulate("isDisplay", formSecurityMessage.getIsDisplay());//是否显示  0否/2编辑 1是/1显示 2禁用
        	newObj.accumulate("isEditable", formSecurityMessage.getIsEdit());//控件是否可用 0只读/1可用
        	newObj.accumulate("isRequired", formSecurityMessage.getIsRequired());//控件是否必填  1必填/0非必填
        	newObj.accumulate("scopeId", formSecurityMessage.getScopeUuid());//授权方案ID
        	newObj.accumulate("uuid", formSecurityMessage.getUuid());
        	newObj.accumulate("formTid", formSecurityMessage.getFormUuid());
        	newObj.accumulate("isToText", false);
    	}
    	return newObj;
    }
	
	/**
	 * The reverse of convert2AuthorizationInfoJson; a missing or non-boolean key throws, and
	 * callers catch the exception and skip that entry.
	 */
	private AuthorizationInfo json2AuthorizationInfo(JSONObject authorizationInfoObj) throws Exception{
    	AuthorizationInfo authorizationInfo = new AuthorizationInfo();
    	authorizationInfo.setComponentId(authorizationInfoObj.getString("componentId"));
    	authorizationInfo.setBusEnable(authorizationInfoObj.getBoolean("isBusEnable"));//否能根据业务字段进行锁定
    	authorizationInfo.setDisplay(authorizationInfoObj.getBoolean("isDisplay"));//是否显示
    	authorizationInfo.setEditable(authorizationInfoObj.getBoolean("isEditable"));//控件是否可用
    	authorizationInfo.setRequired(authorizationInfoObj.getBoolean("isRequired"));//控件是否必填
    	authorizationInfo.setScopeId(authorizationInfoObj.getString("scopeId"));//授权方案ID
    	authorizationInfo.setUuid(authorizationInfoObj.getString("uuid"));
    	authorizationInfo.setFormTid(authorizationInfoObj.getString("formTid"));
    	authorizationInfo.setToText(authorizationInfoObj.getBoolean("isToText"));
		return authorizationInfo;
    }
    
    /**
     * Parses one element of a stored condition array. Only conditionSecurity is optional; the
     * other keys must be present.
     */
    private FormSecurityOperateSet json2OperateSet(JSONObject securityOperateSetObj) throws Exception{
    	FormSecurityOperateSet formSecurityOperateSet = new FormSecurityOperateSet();
    	formSecurityOperateSet.setUuid(securityOperateSetObj.getString("uuid"));
    	formSecurityOperateSet.setCondition(securityOperateSetObj.getString("condition"));
    	if(securityOperateSetObj.has("conditionSecurity")){
    		formSecurityOperateSet.setConditionSecurity(securityOperateSetObj.getInt("conditionSecurity"));
    	}
    	formSecurityOperateSet.setRequired(securityOperateSetObj.getBoolean("required"));//表单状态是否必填
    	formSecurityOperateSet.setSecurityUuid(securityOperateSetObj.getString("securityUuid"));
		return formSecurityOperateSet;
    }
    
    /**
     * The control set holds three keys per condition: ifCondition_j, genre_j and isRequired_j. The
     * count is size/3 with integer division, so 6 or 7 keys both give conditions 0 and 1. A blank
     * genre leaves out conditionSecurity, while a non-numeric one throws and setSecurityList
     * stores nothing for that message.
     */
    private String json2OperateSet(JSONObject jsonObj,String securityUuid) throws Exception{
    	JSONArray jsonArray = new JSONArray();
		for(int j=0;j<jsonObj.size()/3;j++){
			JSONObject securityOperateSetObj = new JSONObject();
			securityOperateSetObj.put("uuid", "");
			String condition = jsonObj.getString("ifCondition_"+j);
			securityOperateSetObj.put("condition", condition);
			String conditionSecurity = jsonObj.getString("genre_"+j); 
			if(conditionSecurity!=null&&!conditionSecurity.isEmpty()){
				securityOperateSetObj.put("conditionSecurity", Integer.parseInt(conditionSecurity));
			}
			boolean required = jsonObj.getBoolean("isRequired_"+j);
			securityOperateSetObj.put("required", required);
			securityOperateSetObj.put("securityUuid", securityUuid);
			jsonArray.add(securityOperateSetObj);
		}    	
    	return jsonArray.toString();
    }
}
