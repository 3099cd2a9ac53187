/*
 * Turns survey selections and the current user into HQL condition text and entity objects.
 * Selections arrive as ";"-separated entries of the form "id:type", where type 1 is a user, 2 a
 * department, 3 a role and 4 a "dep,role" pair; an entry with no type is read as type 1. The
 * getSecInfoList overloads turn entries into DataObjects tied to a business id, and getUserList
 * resolves them to user ids through the identity store. The condition builders quote every value
 * through escapeLiteral and fetch the DataService from MFormContext on each call. The remaining
 * helpers group options and results by subject uuid and pick an icon path.
 */
package com.gallarel.office.investigation.common;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.FormValue;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonHelper 
{

	/**
	 * 功能描述:将list转换为实体查询的查询条件
	 * @param list 数据集合
	 * @param propName 字段名
	 * @return String
	 */
	public static String ListConvert2HqlConditionStr(List<DataObject> list,String propName)
	{
		StringBuffer s = new StringBuffer();
		// A null or empty list returns null, not "()".
		if(list!=null&&list.size()>0)
		{
			s.append("(");
			for (DataObject dataObject : list) {
				s.append("'");
				// escapeLiteral passes null through, and StringBuffer.append of a null String
				// writes "null", so a missing property becomes the literal 'null'.
				s.append(escapeLiteral(dataObject.getString(propName)));
				s.append("'");
				// A comma follows every element whose equals() differs from the last element's.
				// Values a, b give ('a','b').
				if(!dataObject.equals(list.get(list.size()-1)))
				{
					s.append(",");
				}
			}
			s.append(")");
			return s.toString();
		}
		else
			return null;
		
	}
	
	/**
	 * Doubles each single quote so a value stays one quoted literal, e.g. O'Neil becomes O''Neil.
	 * Null stays null.
	 */
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Follows parentId upward, adding one OR clause per department found, until parentId is null
	 * or "org". An orgId that matches no department adds nothing. Returns the whole buffer,
	 * including what the caller put in it.
	 */
	private static String getAllParentOrgId(String orgId, StringBuffer criteria)
	{
		// The department is found by sequenceId, and its parentId is then passed back in as the
		// next sequenceId, so the walk relies on parentId holding another department's sequenceId.
		String hql="from foundation.org.Department where sequenceId='"+escapeLiteral(orgId)+"'";
		DataService dataService=(DataService)MFormContext.getService("DataService");
		DataObject obj=(DataObject)dataService.queryObject(hql,null);
		if(obj!=null)
		{
			// The clause names orgId itself, so the first call covers the user's own org. With o1
			// whose parent o0 has parent "org", the buffer gains " OR (depId='o1')  OR
			// (depId='o0') ".
			criteria.append(" OR ("+"depId='"+escapeLiteral(orgId)+"') ");
			String parentId=obj.getString("parentId");
			if(parentId!=null && !parentId.equals("org"))
				getAllParentOrgId(parentId,criteria);
		}
		return criteria.toString();
	}
	
	/**
	 * Builds one parenthesised OR of four match kinds: type 1 by user, 2 by department, 3 by role,
	 * 4 by department and role together. Own-org and ancestor clauses come right after the user
	 * clause. Each already starts with " OR ", so they join without an extra separator.
	 */
	public static String generateCriteria2(MFUser curUser) throws MFFoundationException
	{
		String userId = curUser.getUserId();
		List<String> depIds = curUser.getDepIds();
		List<String> roleIds = curUser.getRoleIds();
		List positions = curUser.getPositions();
		List totalRoleIds = new ArrayList();
		String orgId= curUser.getOrgId();
		
		// Only getRoleIds feeds the type 3 clauses.
		totalRoleIds.addAll(roleIds);
		
		StringBuffer sql = new StringBuffer();
		
		// The user clause always comes first and opens the outer parenthesis that the final append
		// closes.
		sql.append(" ( ( userId ='"+escapeLiteral(userId)+"' AND type =1");
		sql.append(" ) ");
		
		//处理部门对象
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depIds.size(); i++) {
			String depId = depIds.get(i);
			if(groupCriteria.length()>0)
			{
				// The first clause gets no leading OR; the joining OR is added when the whole
				// group is appended.
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='"+ escapeLiteral(depId)+"' AND type =2");
			groupCriteria.append(" ) ");
		}
		
		
		//处理角色对象
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleId = (String)totalRoleIds.get(i);
			if(titleCriteria.length()>0)
			{
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='"+ escapeLiteral(roleId)+"' AND type=3");
			titleCriteria.append(" ) ");
		}
		
		//处理所在机构及其上级机构
		if(orgId !=null && orgId.trim().length()>0){
			StringBuffer str=new StringBuffer();
			// A fresh buffer is passed, so only the org OR clauses come back, and they land before
			// the department and role groups.
			sql.append(getAllParentOrgId(orgId,str));}
	
		//处理岗位对象
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < positions.size(); i++) {
			MFRole position = (MFRole)positions.get(i);
			if(positionCriteria.length()>0)
			{
				positionCriteria.append(" OR ");
			}
			// A position matches on its limit department and its role at once.
			positionCriteria.append(" ( depId ='"+ escapeLiteral(position.getLimitDepId())+"' AND roleId='"+ escapeLiteral(position.getRoleId())+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}
		
		//拼接部门条件
		if(depIds.size()>=1)
		{
			// groupCriteria has no leading OR, so one is added here before it.
			sql.append(" OR ");
			sql.append(groupCriteria.toString());
		}
		
		//拼接角色条件
		if(totalRoleIds.size()>=1)
		{
			sql.append(" OR ");
			sql.append(titleCriteria.toString());
		}
		
	
		// Tested by buffer length, unlike the size checks above; an empty positions list adds
		// nothing.
		if(positionCriteria.length()>0)
		{
			sql.append(" OR ");
			sql.append(positionCriteria.toString());
		}
		
		// With user u, department d, role r, no org and no positions, the result is " ( ( userId
		// ='u' AND type =1 )  OR  ( depId ='d' AND type =2 )  OR  ( roleId ='r' AND type=3 )  ) ".
		sql.append(" ) ");

		return sql.toString();
	}
	
	/**
	 * [解析]接受人员
	 */
	public static List<DataObject> getSecInfoList(String id,String allIds,String entityName){
		// A null string gives null; otherwise each entry becomes one object, so "u1;d1:2" gives
		// two.
		if(allIds==null)return null;
		String[]secInfoIds=allIds.split(";");
		List<DataObject>dataList=new ArrayList<DataObject>();
		if(secInfoIds!=null&&secInfoIds.length>0){
			for(int i=0;i<secInfoIds.length;i++){
				DataObject newObject=CommonServiceHelper.createDataObject(entityName);
				String secInfos=secInfoIds[i];
				int secType=1;
				String ids="";
				if(secInfos.contains(":")){
					// The text after the first colon is parsed as the type, so "d1:2" yields type
					// 2 with id d1. A type outside 1 to 4 leaves only type and mBizId set.
					secType=Integer.valueOf(secInfos.split(":")[1]);
					ids=secInfos.split(":")[0];
				}
				else{
					ids=secInfos;
				}
				newObject.set("type", secType);
				switch(secType)
				{
					case 1:newObject.set("userId", ids);break;
					case 2:newObject.set("depId", ids);break;
					case 3:newObject.set("roleId", ids);break;
					// A type 4 id holds department and role separated by a comma, as in "d1,r1:4".
					case 4:newObject.set("depId", ids.split(",")[0]);newObject.set("roleId", ids.split(",")[1]);break;
				};
				newObject.set("mBizId", id);
				dataList.add(newObject);
			}
			return dataList;
		}else{
			return dataList;
		}
	}
	
	/**
	 * [解析]获取下一个排序号
	 */
	public static int getNextIndex(String foreignKey,String foreignValue,String entityName){
		DataService ds = (DataService)MFormContext.getService("DataService");
		// Only foreignValue is escaped and quoted; entityName and foreignKey are inserted as
		// given.
		String hql="from "+entityName+" where "+foreignKey+" ='"+escapeLiteral(foreignValue)+"'";
		List list=ds.queryList(hql, null);
		int index=0;
		if(list!=null){
			// The next index is the current row count, so with three matching rows it returns 3,
			// and with none or a null list it returns 0.
			index=list.size();
		}
		return index;
	}
	/**
	 * [解析]获取每个试题的选项
	 */
	@SuppressWarnings("rawtypes")
	public static Map<String,List<DataObject>>getSubjectOptionMap(List<DataObject>titleInfoList, List<DataObject>selectTypeList){
		Map<String,List<DataObject>>map=new HashMap<String,List<DataObject>>();
		if(titleInfoList!=null&&titleInfoList.size()>0){
			List<String>titleInfoIdList=new ArrayList<String>();
			// Title uuids are gathered first and then each is matched against every option.
			for (Object obj : titleInfoList) {
				DataObject titleInfo=(DataObject)obj;
				String uuid=titleInfo.getString("uuid");
				titleInfoIdList.add(uuid);
			}
			if(titleInfoIdList!=null&&titleInfoIdList.size()>0){
				for(String uuid:titleInfoIdList){
					List<DataObject>optionList=new ArrayList<DataObject>();
					for(DataObject option:selectTypeList){
						// An option belongs to a title when its subjectId equals the title's uuid.
						if(option.getString("subjectId").equals(uuid)){
							optionList.add(option);
						}
					}
					// Every title gets an entry, empty if no option matches, so callers can look
					// up any title.
					map.put(uuid, optionList);
				}
				return map;
			}else{
				return map;
			}
			
		}else{
			return map;
		}
	}
	/**
	 * [解析]获取每个选项的结果
	 */
	public static Map<String,List<DataObject>>getOptionResultMap(List<DataObject>subjectList, List<DataObject>resultList){
		Map<String,List<DataObject>>map=new HashMap<String,List<DataObject>>();
		if(subjectList!=null&&subjectList.size()>0){
			List<String>titleInfoIdList=new ArrayList<String>();
			for (Object obj : subjectList) {
				DataObject titleInfo=(DataObject)obj;
				String uuid=titleInfo.getString("uuid");
				titleInfoIdList.add(uuid);
			}
			if(titleInfoIdList!=null&&titleInfoIdList.size()>0){
				for(String uuid:titleInfoIdList){
					List<DataObject>optionList=new ArrayList<DataObject>();
					for(DataObject result:resultList){
						// A result belongs to a subject when its invesSubjectId equals the
						// subject's uuid.
						if(result.getString("invesSubjectId").equals(uuid)){
							optionList.add(result);
						}
					}
					map.put(uuid, optionList);
				}
				// Unlike getSubjectOptionMap, this returns null rather than an empty map when
				// subjectList is null or empty.
				return map;
			}else{
				return null;
			}
			
		}else{
			return null;
		}
	}
	

	public static String getImgSrc(String fileType)
	{
		// A null or blank type gets the generic file icon.
		if(fileType==null||fileType.trim().length()<=0)
		{
			return "../../resource/images/file.png";
		}
		else{
			String src = "";
			// Matching is exact and case-sensitive with the leading dot, so ".DOC" gets the
			// generic icon.
			if(".doc".equals(fileType)||".docx".equals(fileType))
			{
				src = "../../resource/images/word.png";
			}
			else if(".xls".equals(fileType)||".xlsx".equals(fileType))
			{
				src = "../../resource/images/execl.png";
			}
			else if(".pdf".equals(fileType))
			{
				src = "../../resource/images/pdf.png";
			}
			else if(".txt".equals(fileType))
			{
				src = "../../resource/images/txt.png";
			}
			else if(".xml".equals(fileType))
			{
				src = "../../resource/images/xml.png";
			}
			else{
				src = "../../resource/images/file.png";
			}
			return src;
		}
	}
	
	/**
	 * 根据选择的调查对象，搜索获取需要调查的人员
	 */
	public static Integer getInvesPersonCount(String allIds){
		// getUserList removes duplicates, so this counts distinct user ids; an empty result gives
		// 0.
		List userList=getUserList(allIds);
		if(userList!=null&&userList.size()>0)
			return userList.size();
		else
			return 0;
	}
	
	/**
	 * 根据选择的调查对象，搜索获取需要调查的人员的ID
	 */
	public static List getUserList(String allIds)
	{
		// Entries use the same "id:type" form as getSecInfoList.
		String[] secInfoIds = allIds.split(";");
		List userList=new ArrayList();
		Connection orgConn = null;
		
		try {
			// One connection serves every identity store call in the loop and is closed in the
			// finally block.
			orgConn = DBHelper.getConnection();
			IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			if (secInfoIds != null && secInfoIds.length > 0) 
			{
				for (int i = 0; i < secInfoIds.length; i++) {
					String secInfos = secInfoIds[i];
					int secType = 1;  //默认类型为1
					// Untyped entries become departments only when no entry in the whole string
					// has a type. "d1;d2" gives two departments, but in "u1;d2:2" u1 is a user.
					if(allIds.toString().indexOf(":")<0)  //不含类型标记时按部门处理
					{
						secType = 2;
					}
					String ids = "";
					if (secInfos.contains(":")) {
						secType = Integer.valueOf(secInfos.split(":")[1]);
						ids = secInfos.split(":")[0];
					} else {
						ids = secInfos;
					}
					switch (secType) {
					// A type 1 id is added as it stands, without a lookup.
					case 1: userList.add(ids);
						break;
					case 2: List userIds = new ArrayList();
						// "root" selects every user linked in UserInOrg instead of one department.
						if(ids.equals("root"))  // 所有人
						{
							List users=dataService.queryList("from foundation.org.UserInOrg o",null);
							Iterator iter=users.iterator();
							while(iter.hasNext())
							{
								DataObject user = (DataObject)iter.next();
								String userId=user.getString("userId");
								userIds.add(userId);
							}
						}
						else
						{
							// Any other department id is resolved by the identity store over the
							// shared connection.
							userIds = orgStore.getUserIdsInDep(ids, orgConn);
						}
					
						userList.addAll(userIds);
						break;
					case 3: List userIdsWithRole = orgStore.getUserIdsWithRole(ids, null, orgConn);
						userList.addAll(userIdsWithRole);
						break;
					// The id must hold "dep,role", which is split into the two lookup arguments.
					case 4: List userIdsInDepAndRole = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
						userList.addAll(userIdsInDepAndRole);
						break;
					}
					
					//去除重复的userID
					for (int m = 0; m < userList.size()-1; m++) 
					{
							// Scanning from the end down to m means each remove leaves the indexes
							// still to be checked unchanged, and the first occurrence is kept;
							// [a,b,a] becomes [a,b].
							for(int j=userList.size()-1;j>m;j--)
							{
								if(userList.get(j).equals(userList.get(m)))
								{
									userList.remove(j);
								}
							}
					}
				}
				return userList;
			}
		} finally {
			// Errors from close are ignored so they cannot hide the result or the original
			// exception.
			try {
				orgConn.close();
			} catch (Exception e) {
			}
		}
		
		return userList;
	}
	
	/**
	 * 拼接成sec_id数据库查询条件
	 */
	public static StringBuffer getCondition(MFUser curUser)
	{
		StringBuffer condition = new StringBuffer();
		String curUserId = curUser.getUserId();
		// The current user always comes first as "id:1;".
		condition.append(curUserId+":1");
		condition.append(";");
		// Department ids come from getTotalDepIds.
		List<String> curUserDepIds = curUser.getTotalDepIds();
		for (int i = 0; i < curUserDepIds.size(); i++)
		{
			String curUserDepId = curUserDepIds.get(i);
			condition.append(curUserDepId+":2");
			condition.append(";");
		}
		
		List<String> curUserRoleIds = curUser.getTotalRoleIds();
		for (int i = 0; i < curUserRoleIds.size(); i++)
		{
			String curUserRoleId = curUserRoleIds.get(i);
			condition.append(curUserRoleId+":3");
			
			// No ";" follows the final role, so user u, department d1 and roles r1, r2 give
			// "u:1;d1:2;r1:3;r2:3". With no roles the string ends with ";".
			if(!curUserRoleId.equals(curUserRoleIds.get(curUserRoleIds.size()-1))) 
			{
				condition.append(";");
			}
		}
		return condition;
	}
	
	/**
	 * Appends the given ids, quoted, to criteria and then recurses into their child departments
	 * until none are left. Input "a" with child b gives 'a','b'.
	 */
	public static StringBuffer getHasAuthSubOrgDep(String allIds, StringBuffer criteria)
	{
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Ids arrive separated by ";", the same form this method builds for its recursive call.
		String[] secInfoIds = allIds.split(";");
		if (secInfoIds != null && secInfoIds.length > 0)
		{
			// condition holds only this level's ids for the child query, while criteria gathers
			// every level.
			StringBuffer condition = new StringBuffer();
			for(int k=0;k<secInfoIds.length;k++)
			{
				String id = secInfoIds[k];
				criteria.append("'");
				criteria.append(escapeLiteral(id));
				criteria.append("'");
				
				condition.append("'");
				condition.append(escapeLiteral(id));
				condition.append("'");
				
				if(k<secInfoIds.length-1)
				{
					criteria.append(",");
					condition.append(",");
				}
			}

			// Direct children are found by parentId among this level's ids.
			String hql = "from foundation.org.Department where parentId in("+condition.toString()+")";
			List<DataObject> deps = dataService.queryList(hql, null);
			if(deps!=null && deps.size() >0)
			{
				StringBuffer ids = new StringBuffer();
				for (DataObject dep : deps)
				{
					//criteria拼接
					if(criteria!=null && criteria.length()>0 && !criteria.toString().endsWith(","))
					{
						// The first department adds one comma before the next level's ids; later
						// ones see the trailing comma and add none.
						criteria.append(",");
					}
					
					//ids拼接
					ids.append(dep.getString("sequenceId"));
					// Child ids are joined with ";" to match the split at the start of the
					// recursive call.
					if(!dep.getString("sequenceId").equals(deps.get(deps.size()-1).getString("sequenceId")))
					{
						ids.append(";");
					}
				}
				// The same criteria buffer is passed on, so the recursion stops at a level with no
				// children.
				getHasAuthSubOrgDep(ids.toString(),criteria);
				return criteria;
			}
			else
			{
				return criteria;
			}
		}
		else
		{
			return criteria;
		}
	}
	
	/**
	 * [解析]接受人员
	 */
	public static List<DataObject> getSecInfoList(String id,String allIds,String entityName,int publishStatus,String titleName){
		String[]secInfoIds=allIds.split(";");
		List<DataObject>dataList=new ArrayList<DataObject>();
		List userList=new ArrayList();
		
		Connection orgConn = null;
		// The connection is opened before the try, and the finally block closes it after all
		// entries are parsed.
		orgConn = DBHelper.getConnection();
		IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
		
		try {
			if(secInfoIds!=null&&secInfoIds.length>0)
			{
				for(int i=0;i<secInfoIds.length;i++)
				{
					DataObject newObject=CommonServiceHelper.createDataObject(entityName);
					String secInfos=secInfoIds[i];
					int secType=1;
					String ids="";
					if(secInfos.contains(":"))
					{
						secType=Integer.valueOf(secInfos.split(":")[1]);
						ids=secInfos.split(":")[0];
					}
					else
					{
						ids=secInfos;
					}
					
					newObject.set("type", secType);
					// Parsing matches the other overload, but each entry is also resolved to user
					// ids for notification.
					switch(secType)
					{
						case 1:
								newObject.set("userId", ids);
								userList.add(ids);
								break;
						case 2:
								newObject.set("depId", ids);
								List userIds = orgStore.getUserIdsInDep(ids, orgConn);  //获取部门人员
								userList.addAll(userIds);
								break;
						case 3:
								newObject.set("roleId", ids);
								List userIdsWithRole = orgStore.getUserIdsWithRole(ids, null, orgConn);  //获取角色人员
								userList.addAll(userIdsWithRole);
								break;
						case 4:
								newObject.set("depId", ids.split(",")[0]);
								newObject.set("roleId", ids.split(",")[1]);
								List userIdsInDepAndRole = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
								userList.addAll(userIdsInDepAndRole);
								break;
					};
					newObject.set("mBizId", id);
					dataList.add(newObject);
				}
			}
		} finally {
			try {
				orgConn.close();
			} catch (Exception e) {
			}
		}
		
		//发送通知
		if(publishStatus==1)
		{
			// Duplicates are removed only when notifying, so each user gets one message.
			for (int m = 0; m < userList.size()-1; m++) 
			{
					for(int j=userList.size()-1;j>m;j--)
					{
						if(userList.get(j).equals(userList.get(m)))
						{
							userList.remove(j);
						}
					}
			}
			
			MessageHelper helper = new MessageHelper();
			FormValue formValue = new FormValue();
			// The title is built from the top department name from FormValue and titleName.
			String title=formValue.getTopDepName()+"发起调查 : "+"《"+titleName+"》"+"你是管理员！";
			StringBuffer url=new StringBuffer();
			// The link opens the survey question list for this survey id in view mode.
			url.append("office/survery/QuestionsList.jsp?");
			url.append("invesInfoId="+id);
			url.append("&matrix_view_flag=");
			url.append("true");
			for(Object userId:userList)
			{
				// Every message names the current form user as its sender.
				helper.addUserMessage((String)userId, MFormContext.getUser().getUserName(), title, url.toString(),title,id, 4);
			}
			return dataList;
		}else{
			return dataList;
		}
	}
}
