/*
 * Rewrites the depInclude and depUninclude macros in a list condition into plain clauses over
 * department ids. convertCondition runs the inclusion pass first and then the exclusion pass on
 * its output. Each pass expands every listed department into itself plus all its descendants,
 * found through the organization IdentityStore. A pass opens a database connection only when its
 * macro occurs, and closes it in finally.
 */
package com.gallarel.office.custom.datalist;

import com.gallarel.api.identity.BasicMFDep;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConditionHelper {
	/**
	 * properties supply the labels that name the compared field.
	 */
	public static String convertCondition(String condition,List<EntityProperty> properties)
	{
		MFUser loginUser =  MFormContext.getUser();
		condition = depInclude(condition,loginUser,properties);
		condition = depUnInclude(condition,loginUser,properties);
		return condition;
	}
	
	/**
	 * Depth-first: each child id is appended and then its own descendants, before the next child;
	 * duplicates are kept, so overlapping roots list an id twice.
	 */
	private static void getSubDepIds(String depId,List totalDepIds,IdentityStore store,Connection conn)
	{
		List subDeps =  store.getSubDepInfosOfDep(depId, conn);
		if(subDeps.size()>0)
		{
			for(int k=0;k<subDeps.size();k++)
			{
				BasicMFDep subBasicMFDep = (BasicMFDep)subDeps.get(k);
				String subId = subBasicMFDep.getDepId();
				totalDepIds.add(subId);
				getSubDepIds(subId, totalDepIds, store,conn);
			}
		}
	}
	
	/**
	 * 部门包含的情况，例如{depInclude('[主表]部门','00001')}
	 * @param condition
	 * @param loginUser
	 * @return
	 */
	private static String depInclude(String condition,MFUser loginUser,List<EntityProperty> properties)
	{
		final String methodName = "depInclude";
		// The token is matched literally and case-sensitively, so only depInclude( is found.
		int beginIndex = condition.indexOf(methodName+"(");
		if(beginIndex<0){
			return condition;
		}
		IdentityStore store = OrganizationDAO.getOrganizationStore();
		Connection conn = DBHelper.getConnection();
		try{
			String value = "";
			while(beginIndex>=0)
			{
				value = "";
				String subStr = condition.substring(beginIndex+methodName.length()+1);
				// endIndex is relative to subStr and marks the first closing parenthesis, so the
				// parameters cannot themselves contain one.
				int endIndex = subStr.indexOf(")");
				if(endIndex>=0)
				{
					String params = condition.substring(beginIndex + 
							methodName.length() + 1, beginIndex + 
							methodName.length() + 1 + endIndex);
					// The first comma separates the quoted property label from the department
					// list; with no comma, substring(0,-1) throws StringIndexOutOfBoundsException.
					int index = params.indexOf(",");
					String mainEntityProperty = params.substring(0,index);
					// Drops the first and last characters (the quotes), leaving e.g. [主表]部门, which
					// is compared with [主表] plus each property name; the last match's mid wins,
					// and no match leaves propId empty.
					mainEntityProperty = mainEntityProperty.substring(1, mainEntityProperty.length() - 1);
					String propId = "";
					Iterator iter = properties.iterator();
					while(iter.hasNext()){
						EntityProperty property = (EntityProperty)iter.next();
						String propertyName = "[主表]"+property.getName();
						if(propertyName.equals(mainEntityProperty)){
							propId = property.getMid();
						}
					}
					
					String treePath = params.substring(index + 1);
					List totalDepIds;

			        String[] treePaths = treePath.split(",");
			        totalDepIds = new ArrayList();
			        for (int i = 0; i < treePaths.length; i++) {
			          String _treePath = treePaths[i];
			          // Each department entry also loses its first and last character, so entries
			          // must be quoted, e.g. '00001' gives 00001.
			          _treePath = _treePath.substring(1, _treePath.length() - 1);
			          totalDepIds.add(_treePath);
			          getSubDepIds(_treePath,totalDepIds,store,conn);
			        }
			        Iterator iter2 = totalDepIds.iterator();
			        while(iter2.hasNext()){
			        	String id = (String)iter2.next();
			        	
			        	if((value!=null)&&(value.trim().length()>0)){
			        		value = value + " OR ";
			        	}
			        	// Each id becomes propId + "Id = 'id'" and the terms are joined by OR; for
			        	// mid dept, root 00001 and child 00002 this yields ( deptId = '00001' OR
			        	// deptId = '00002' ).
			        	value = value + propId.trim()+"Id = '"+id+"' ";
			        }
			        value = " ("+value+") ";
				}
				// The cut resumes two characters past the closing parenthesis, dropping it and the
				// character after it, normally the closing brace. If no parenthesis was found,
				// value stays empty and the name, the opening parenthesis and one more character
				// are removed.
				condition = condition.substring(0,beginIndex)+value+condition.substring(beginIndex + 
						methodName.length() + 1 + endIndex + 2);
				// A brace directly before the macro is then removed, so {depInclude(...)} is
				// replaced without its braces.
				if((beginIndex>0)&&("{".equals(condition.substring(beginIndex-1, beginIndex)))){
					condition = condition.substring(0,beginIndex-1)+
					condition.substring(beginIndex);
				}
				// Searching again from the start works because each replacement removes the token
				// it matched.
				beginIndex = condition.indexOf(methodName+"(");
			}
			
		}finally{
			// Failures on close are ignored so they cannot replace the result or an earlier
			// exception.
			if(conn!=null){
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		return condition;
	}
	/**
	 * 部门不包含的情况，例如{depUninclude('[主表]部门','00001')}
	 * @param condition
	 * @param loginUser
	 * @return
	 */
	private static String depUnInclude(String condition,MFUser loginUser,List<EntityProperty> properties)
	{
		// Matches depUninclude( with a lower-case i; parsing, cutting and brace removal follow
		// depInclude step for step.
		final String methodName = "depUninclude";
		int beginIndex = condition.indexOf(methodName+"(");
		if(beginIndex<0){
			return condition;
		}
		IdentityStore store = OrganizationDAO.getOrganizationStore();
		Connection conn = DBHelper.getConnection();
		try{
			String value = "";
			while(beginIndex>=0)
			{
				value = "";
				String subStr = condition.substring(beginIndex+methodName.length()+1);
				int endIndex = subStr.indexOf(")");
				if(endIndex>=0)
				{
					String params = condition.substring(beginIndex + 
							methodName.length() + 1, beginIndex + 
							methodName.length() + 1 + endIndex);
					int index = params.indexOf(",");
					String mainEntityProperty = params.substring(0,index);
					mainEntityProperty = mainEntityProperty.substring(1, mainEntityProperty.length() - 1);
					String propId = "";
					Iterator iter = properties.iterator();
					while(iter.hasNext()){
						EntityProperty property = (EntityProperty)iter.next();
						String propertyName = "[主表]"+property.getName();
						if(propertyName.equals(mainEntityProperty)){
							propId = property.getMid();
						}
					}
					
					String treePath = params.substring(index + 1);
					List totalDepIds;

			        String[] treePaths = treePath.split(",");
			        totalDepIds = new ArrayList();
			        for (int i = 0; i < treePaths.length; i++) {
			          String _treePath = treePaths[i];
			          _treePath = _treePath.substring(1, _treePath.length() - 1);
			          totalDepIds.add(_treePath);
			          getSubDepIds(_treePath,totalDepIds,store,conn);
			        }
			        Iterator iter2 = totalDepIds.iterator();
			        while(iter2.hasNext()){
			        	String id = (String)iter2.next();
			        	
			        	if((value!=null)&&(value.trim().length()>0)){
			        		value = value + " AND ";
			        	}
			        	// Each id becomes propId + "Id <> 'id'" and the terms are joined by AND,
			        	// so a row passes only when its department is none of the listed ones or
			        	// their descendants.
			        	value = value + propId.trim()+"Id <> '"+id+"' ";
			        }
			        value = " ("+value+") ";
				}
				condition = condition.substring(0,beginIndex)+value+condition.substring(beginIndex + 
						methodName.length() + 1 + endIndex + 2);
				if((beginIndex>0)&&("{".equals(condition.substring(beginIndex-1, beginIndex)))){
					condition = condition.substring(0,beginIndex-1)+
					condition.substring(beginIndex);
				}
				beginIndex = condition.indexOf(methodName+"(");
			}
			
		}finally{
			if(conn!=null){
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		return condition;
	}
}
