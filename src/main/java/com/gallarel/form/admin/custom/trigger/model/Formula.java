package com.gallarel.form.admin.custom.trigger.model;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Has only static members, so implementing Serializable adds no instance state.
 */
public class Formula implements Serializable {
	
	/**
	 * Display labels for current-user organisation variables. Entry i pairs with
	 * orgVarArrayVal[i], and the conversion loops run over this array's length, so both arrays
	 * must keep the same length and order.
	 */
	private static String[] orgVarArray = { "当前用户编码", "当前用户名称", "当前用户部门编码", "当前用户部门名称", "当前用户机构编码", "当前用户机构名称"};
	/**
	 * Stored tokens for the org labels, written in brackets in stored text; for example index 0
	 * turns [当前用户编码] into [loger_id].
	 */
	private static String[] orgVarArrayVal = { "loger_id", "loger_name", "loger_deptId", "loger_deptName", "loger_orgId", "loger_orgName" };
	
	/**
	 * Date variable labels, 23 entries paired by index with dateVarArrayVal. Brackets are added
	 * around each label when replacing, so [系统日期] never matches inside [系统日期时间].
	 */
	private static String[] dateVarArray = { "系统日期", "系统日期时间","系统时间", "本周初日期", "本周末日期", "本月初日期", "本月末日期", "本季度初日期",
		"本季度末日期", "本年初日期", "本年末日期", "上周初日期", "上周末日期", "上月初日期",
		"上月末日期", "上季度初日期", "上季度末日期", "上年初日期", "上年末日期", "本年", "本季", "本月", "本日"};
	
	/**
	 * Stored date tokens in the same order as dateVarArray; adding or removing an entry in only
	 * one array shifts every later pairing.
	 */
	private static String[] dateVarArrayVal = { "system_date", "system_date_time", "system_time", "currentWeek_begin_date", 
		"currentWeek_end_date", "currentMonth_begin_date", "currentMonth_end_date", "currentQuarter_begin_date", "currentQuarter_end_date",
		"currentYear_begin_date", "currentYear_end_date", "lastWeek_begin_date", "lastWeek_end_date", "lastMonth_begin_date",
		"lastMonth_end_date", "lastQuarter_begin_date", "lastQuarter_end_date", "lastYear_begin_date", "lastYear_end_date", "currentYear", "currentQuarter", "currentMonth", "currentDay" };
	
	
	/**
	 * Labels for record creation and modification time, exposed through getSysDataVarsList; the
	 * convert methods rewrite [创建时间] and [修改时间] inline rather than through these arrays.
	 */
	private static String[] sysDataVarArray = { "创建时间", "修改时间" };
	
	/**
	 * Tokens paired by index with sysDataVarArray and returned by getSysDataValList.
	 */
	private static String[] sysDataVarArrayVal = { "create_date", "modify_date" };
	
	/**
	 * 显示值到存储值的转换
	 */
	public static String convertTextToValue(String condition) {
		// Design-time variant: the model comes from the HTTP session and field lists come from
		// CommonHelper by variable id.
		return convertTextToValue(condition, false);
	}

	/**
	 * Main-table fields {[主表]name} and '[主表]name' become #{varId.mid} and '#{varId.mid}';
	 * repeating-table and repeating-section fields become [varId.mid] or '[varId.mid]'. A null
	 * condition yields an empty string, and if no FormModel is found the input comes back
	 * untouched, skipping even the system-field pass.
	 */
	public static String convertTextToValue(String condition, boolean isRuntime) {
		
		if (condition != null) {
			// 显示值：主表 {[主表]名称} 或 '[主表]名称'，重复表 {[重复表]名称}，重复节 {[重复节]名称}
			// 存储值：主表 #{变量id.字段}，重复表、重复节 [变量id.字段]
			try {
				// Fetched before the model check; it is used only for runtime property lookup by
				// entity name.
				FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
				
				FormModel model = null;
				
				// At runtime the model is a request attribute; at design time it is a session
				// attribute under the same key.
				if(isRuntime){
					model = (FormModel)SessionContextHolder.getRequest().getAttribute(
							ActionConstants.FORM_MODEL);
				}else{
					model = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(
							ActionConstants.FORM_MODEL);
				}
				
				// Returns before the system-field conversion, so org, date and function labels
				// stay in display form when there is no model.
				if(model == null)
					return condition;

				List<FormVariable> formVars = model.getFormVariables();

				for (FormVariable formVar : formVars) {
					List properties = null;
					// Runtime resolves fields by the variable's entity name through FormStore;
					// design time resolves them by variable id through CommonHelper.
					if(isRuntime){
						properties = formStore.getEntityPropsByName(formVar.getEntity());
					}else{
						properties = CommonHelper.getEntityProps(formVar.getId());
					}


					// Variables typed DataObject are the main table; every other type is handled
					// as a repeating table or section.
					if (formVar.getType().equals("DataObject")) {// 主表
						// {}格式 主表
						for (Iterator iter = properties.iterator(); iter.hasNext();) {

							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();

							// Example: variable main1 with field mid amt named Amount gives
							// optValue main1.amt and optText [主表]Amount, so {[主表]Amount} becomes
							// #{main1.amt}.
							String optValue = formVar.getId() + "."
									+ basicInfo.getMid();
							String optText = "[主表]" + basicInfo.getName();

							// The closing brace or quote in each pattern keeps a field named
							// Amount from matching inside {[主表]AmountTotal}. Because replace
							// rewrites every occurrence, when two main variables share a field
							// name the first variable in the list takes all references.
							String reg = "{" + optText + "}";
							String replaceStr = "#{" + optValue + "}";
							
							String reg1 = "'" + optText + "'";
							String replaceStr1 = "'#{" + optValue + "}'";

							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
						

						// Runs once per main-table variable, so with several DataObject variables
						// the first one's id receives every [创建时间] and [修改时间].
						condition = condition.replace("[创建时间]", "#{"+ formVar.getId() + ".createDate}");

						condition = condition.replace("[修改时间]", "#{"+ formVar.getId() + ".lastModifyDate}");

					} else {// 重复表 重复节
						// [] or '[]' 格式
						for (Iterator iter = properties.iterator(); iter.hasNext();) {

							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();

							String optValue = formVar.getId() + "."
									+ basicInfo.getMid();
							String optText = "";
							
							basicInfo.getEditorType();
							
							// Ids that end in AllListVar but not in RAllListVar are labelled
							// repeating table, and all others repeating section. For example
							// itemsAllListVar gives [重复表], while itemsRAllListVar and detailVar
							// give [重复节]. The reverse conversion and the field-list builders use
							// the same rule, so the labels must stay in step.
							if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								optText = "[重复表]"
									+ basicInfo.getName();
							} else {
								optText = "[重复节]"
									+ basicInfo.getName();
							}
							
							String reg = "{" + optText + "}";
							String reg1 = "'" + optText + "'";
							// Sub-table fields are stored in square brackets rather than #{...},
							// which is how convertValueToText tells them apart from main-table
							// fields.
							String replaceStr = "[" + optValue + "]";
							String replaceStr1 = "'[" + optValue + "]'";

							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
					}

				}

			}catch (Exception e) {
				// Any failure while walking the model is printed and swallowed; replacements
				// already made are kept and the fixed steps below still run.
				e.printStackTrace();
			}
			// These steps and the system-field pass sit outside the try block, so database or
			// parsing exceptions from the function helpers reach the caller. The audit labels
			// become bare property names with no variable prefix.
			condition = condition.replace("{[主表]记录创建人}", "createUser");
			condition = condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
			condition = condition.replace("{[主表]记录创建时间}", "createDate");
			condition = condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
			
			// 转换表单系统字段，包括组织机构、日期、单据主键等
			condition = convertSysText2Value(condition);
		}
		
		// Only a null input is still null here, so a normal return is never null.
		if (condition==null) {
			condition = "";
		}
		
		return condition;

	}

	/**
	 * 转换表单系统字段 将显示值转换为存储值，包括组织机构、日期、单据主键等
	 */
	public static String convertSysText2Value(String condition) {

		// The plain, a and b prefixes all map to mBizId; the a and b forms are the labels
		// loadTargetForm produces for the current and target form. A null condition throws
		// NullPointerException here, so callers must pass non-null text.
		condition = condition.replace("[主表]业务主键", "[主表]mBizId");
		condition = condition.replace("[a主表]业务主键", "[a主表]mBizId");
		condition = condition.replace("[b主表]业务主键", "[b主表]mBizId");

		// 转换组织机构变量
		for (int i = 0; i < orgVarArray.length; i++) {
			// Both label and token are wrapped in brackets, so only whole [label] tokens are
			// rewritten.
			String reg = "[" + orgVarArray[i] + "]";
			String replaceStr = "[" + orgVarArrayVal[i] + "]";

			condition = condition.replace(reg, replaceStr);
		}

		// 转换公式里日期变量 dateVarArray
		for (int i = 0; i < dateVarArray.length; i++) {
			String reg = "[" + dateVarArray[i] + "]";
			String replaceStr = "[" + dateVarArrayVal[i] + "]";

			condition = condition.replace(reg, replaceStr);
		}

		// Each helper matches its own name followed by '(', so {部门( never matches inside {部门包含( or
		// {当前部门(; exact prefixes, not call order, keep these functions apart.
		condition = convertName2Id(condition, "{部门包含", "{depInclude");
		condition = convertName2Id(condition, "{部门不包含", "{depUninclude");

		condition = convertName2Id(condition, "{角色包含", "{roleInclude");
		condition = convertName2Id(condition, "{角色不包含", "{roleUninclude");
		
		condition = convertName2Id(condition, "{当前部门包含", "{currentdepInclude");
		condition = convertName2Id(condition, "{当前部门不包含", "{currentdepUninclude");
		
		condition = convertName1Id(condition, "{部门", "{dep");
		condition = convertName1Id(condition, "{角色", "{role");
		condition = convertName1Id(condition, "{人员", "{user");
		condition = convertName1Id(condition, "{当前部门", "{currentDep");


		// Serial-number and code functions are resolved last; a failed lookup inside any helper is
		// not caught here.
		condition = convertName3Id(condition, "{流水号", "{number");
		condition = convertName4Id(condition, "{代码", "{code");
		
		return condition;

	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal, for example
		// O'Neil becomes O''Neil; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Converts two-argument functions from names to ids. Example: {部门包含('当前人部门编码','Sales,HR')}
	 * gives paramsValue '当前人部门编码','Sales,HR', param1 '当前人部门编码' and param2 Sales,HR. The department
	 * query returns their sequence ids in input order, say D1 and D2, and the call is rewritten to
	 * {depInclude('curDepId','D1,D2')}.
	 */
	private static String convertName2Id(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		// Each pass locates only the first occurrence; after replacing it, the search restarts
		// from the start of the updated string.
		int index = express.indexOf(methodName + "(");
		// 一个表达式中最多8个部门函数
		int number = 0;
	
		// The counter stops after 8 passes, so a ninth call of the same function stays in display
		// form.
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodName.length()+ 1);
			
			// Names must not contain ')', because the parameter text ends at the first one; if
			// there is none, substring throws StringIndexOutOfBoundsException.
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			
			if(paramsValue != null) {
				// params is used only for the first argument; the rest is recovered from
				// paramsValue because the name list is itself comma-separated.
				String[] params = paramsValue.split(",");
				
				//参数1（人员、角色或部门编码）
				String param1 = params[0];
				String param2 = null;
				// Removing param1 and its comma, then taking the text between the first and last
				// single quote, gives the bare name list, e.g. 'Sales,HR' becomes Sales,HR. With
				// no quote left, substring(0,-1) throws.
				param2 = paramsValue.replace(param1+",", "");
				param2 = param2.substring(param2.indexOf("'")+1,param2.lastIndexOf("'"));	
				String [] result = param2.split(",");
				StringBuffer condition = new StringBuffer(); 
				StringBuffer fieldStr = new StringBuffer();
				// Oracle has no field(), so decode(col,'a','1','b','2') gives the same input-order
				// sort; that is why fieldStr pairs each name with its 1-based position there.
				boolean isOracle = false;
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					isOracle = true;
				}
				// For Sales,HR this builds condition ('Sales','HR') and fieldStr 'Sales','HR', or
				// 'Sales','1','HR','2' on Oracle.
				if(result != null && result.length > 0){
					condition.append("(");
					int i=1;
					for(String name:result){
						condition.append("'");
						condition.append(escapeSql(name));
						condition.append("'");
						fieldStr.append("'");
						fieldStr.append(escapeSql(name));
						fieldStr.append("'");
						//如果是oracle,则排序的顺序按照用户输入的顺序进行排序
						if(isOracle){
							fieldStr.append(",");
							fieldStr.append("'");
							fieldStr.append(i);
							fieldStr.append("'");
						}
						if(i < result.length){
							condition.append(",");
							fieldStr.append(",");
						}
						i++;
					}
					condition.append(")");
				}
				// param1 containing 部门 past index 0, or containing '{', selects the department
				// lookup; anything else is looked up as a role.
				if(param1.indexOf("部门")>0 || param1.indexOf("{")>0){
					if (param2 != null && param2.trim().length() > 0 ) {
						//param2是部门名称
						List<DataObject> deptList = null;
						if(isOracle){
							deptList = dataService.queryList("from foundation.org.Department where depName in "+condition+" and isDeleted = 0"+" order by decode(depName,"+fieldStr+")",null);
						}else{
							deptList = dataService.queryList("from foundation.org.Department where depName in "+condition+" and isDeleted = 0"+" order by field(depName,"+fieldStr+")",null);
						}
						StringBuffer deptIds = new StringBuffer();
						// Names with no matching row are dropped, so the id list can be shorter
						// than the name list, and an empty query result leaves param2 empty.
						if(deptList != null && deptList.size()>0){
							for(DataObject dept : deptList){
								deptIds.append(dept.getString("sequenceId"));
								if(!dept.equals(deptList.get(deptList.size()-1))){
									deptIds.append(",");
								}
							}
						}
						param2 = deptIds.toString();
					}
				}else{
					if (param2 != null && param2.trim().length() > 0 ) {
						//param2是角色名称
						List<DataObject> roleList = null;
						if(isOracle){
							roleList = dataService.queryList("from foundation.org.Role where roleName in "+condition+" order by decode(roleName,"+fieldStr+")",null);
						}else{
							roleList = dataService.queryList("from foundation.org.Role where roleName in "+condition+" order by field(roleName,"+fieldStr+")",null);
						}
						StringBuffer roleIds = new StringBuffer();
						if(roleList != null && roleList.size()>0){
							for(DataObject role : roleList){
								roleIds.append(role.getString("roleId"));
								if(!role.equals(roleList.get(roleList.size()-1))){
									roleIds.append(",");
								}
							}
						}
						param2 = roleIds.toString();
					}
				}
	
				// Known source labels for param1 become fixed tokens that converId2Name maps back;
				// any other param1 is kept as written.
				if("'当前人部门编码'".equals(param1)) {
					param1 = "'curDepId'";
				}
				else if("'发起人部门编码'".equals(param1)) {
					param1 = "'startDepId'";
				}
				else if("'上一环节执行人部门编码'".equals(param1)) {
					param1 = "'lastActDepId'";
				}
				else if("'当前人角色编码'".equals(param1)) {
					param1 = "'curRoleId'";
				}
				else if("'发起人角色编码'".equals(param1)) {
					param1 = "'startRoleId'";
				}
				else if("'上一环节执行人角色编码'".equals(param1)) {
					param1 = "'lastActRoleId'";
				}
				
				StringBuffer textBuffer = new StringBuffer();
				// The call text is rebuilt from paramsValue exactly as written so replace finds
				// it, and every identical call in the expression is rewritten at once.
				textBuffer.append(methodName+"("+paramsValue+")}");
				StringBuffer valueBuffer = new StringBuffer();
				valueBuffer.append(methodId+ "(" + param1 + ",'" + param2+"')}");
				express = express.replace(textBuffer,valueBuffer);
			}	
			
			index = express.indexOf(methodName + "(");
			
			number++;
		}	
		return express;
	}
	
	/**
	 * Single-argument functions become the matching id through one SQL lookup, for example
	 * {角色(Auditor)} becomes {role(r3)} when role Auditor has id r3. The branches are substring
	 * tests on methodName, and none of the four names contains another's prefix, so one branch
	 * fires per call.
	 */
	private static String convertName1Id(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodName + "(");
		
		int number = 0;
	
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodName.length()
					+ 1);
			
			int endIndex = afterParen.indexOf(")");
			
			String paramsValue = afterParen.substring(0, endIndex);

			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName+"("+paramsValue+")}");
			
			StringBuffer valueBuffer = new StringBuffer();
			
			// A blank parameter leaves the call in place, so the same text is found again and only
			// the 8-pass counter ends the loop.
			if (paramsValue != null && paramsValue.trim().length() > 0) {
				String safeValue = escapeSql(paramsValue);
				
				if(methodName.indexOf("{部门")!=-1) {
					// With no matching row the null result is concatenated as the text null.
					String sequence_id = (String)dataService.querySqlValue("select sequence_id from mf_org_dep where dep_name='"+safeValue+"' and is_deleted = 0", null, null);
					valueBuffer.append(methodId+ "(" + sequence_id + ")}");
				}
				
				if(methodName.indexOf("{角色")!=-1) {
					String role_id = (String)dataService.querySqlValue("select role_id from mf_org_role where role_name='"+safeValue+"'", null, null);
					valueBuffer.append(methodId+ "(" + role_id + ")}");
				}
				
				if(methodName.indexOf("{人员")!=-1) {
					String user_id = (String)dataService.querySqlValue("select user_id from mf_org_user where user_name='"+safeValue+"'  and is_deleted = 0", null, null);
					valueBuffer.append(methodId+ "(" + user_id + ")}");
				}
				
				if(methodName.indexOf("{当前部门")!=-1) {
					String currentdept_id = (String)dataService.querySqlValue("select sequence_id from mf_org_dep where dep_name='"+safeValue+"' and is_deleted = 0", null, null);
					valueBuffer.append(methodId+ "(" + currentdept_id + ")}");
				}
				
				express = express.replace(textBuffer,valueBuffer);
			}	
			index = express.indexOf(methodName + "(");
			number++;
		}	
		return express;
	}
	
	/**
	 * {流水号(name)} becomes {number(m_id)} by looking up the name in mf_number_def; there is no
	 * blank check, so an empty name is still queried.
	 */
	private static String convertName3Id(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodName + "(");
		
		int number = 0;
	
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodName.length()
					+ 1);
			
			int endIndex = afterParen.indexOf(")");
			
			String paramsValue = afterParen.substring(0, endIndex);

			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName+"("+paramsValue+")}");
			
			StringBuffer valueBuffer = new StringBuffer();
			
			if (paramsValue != null) {
				String mUuid = (String)dataService.querySqlValue("select m_id from mf_number_def where m_name = '"+escapeSql(paramsValue)+"'", null, null);
				valueBuffer.append(methodId+ "(" + mUuid + ")}");	
			}	
			express = express.replace(textBuffer,valueBuffer);
			index = express.indexOf(methodName + "(");
			number++;
		}	
		return express;
	}
	
	/**
	 * {代码(codeName:opt1,opt2)} becomes {code(codeId:optId1,optId2)}. The code row named codeName
	 * supplies its m_id and its m_uuid, and options are looked up by name among rows whose
	 * m_parent_uuid is that uuid. Up to 10 calls are converted here, against 8 in the other
	 * helpers.
	 */
	private static String convertName4Id(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodName + "(");
		
		int number = 0;
	
		while (index >= 0 && number < 10) {
			
			String afterParen = express.substring(index + methodName.length() + 1);
			
			// Parameters end at the first ')}', so option names may contain a lone ')'. Text
			// before the first ':' is the code name and everything after it is the option list;
			// with no ':' the substring call throws.
			int endIndex = afterParen.indexOf(")}");
			
			String paramValue = afterParen.substring(0, endIndex);
			
			String mName = paramValue.substring(0, paramValue.indexOf(":"));
			String mOptionName = paramValue.substring(paramValue.indexOf(":")+1);
			
			String [] result = mOptionName.split(",");
			
			StringBuffer condition = new StringBuffer(); 
			
			if(result != null && result.length > 0){
				condition.append("(");
				for(String name:result){
					condition.append("'");
					condition.append(escapeSql(name));
					condition.append("'");
					if(!name.equals(result[result.length-1])){
						condition.append(",");
					}
				}
				condition.append(")");
			}
			
			
			// get(0) throws IndexOutOfBoundsException when the query returns an empty list, and
			// the exception leaves convertSysText2Value uncaught.
			List list = dataService.querySqlList("select m_uuid from m_code where m_name = '"+escapeSql(mName)+"'", null, null);
			
			String parentId = (String) list.get(0);
			
			List list2 = dataService.querySqlList("select m_id from m_code where m_name = '"+escapeSql(mName)+"'", null, null);
			String mId = (String) list2.get(0);
			
			// There is no ORDER BY, so option ids come back in whatever order the database
			// returns; option names with no row are dropped.
			List mOptionIdList = dataService.querySqlList("select m_id from m_code where m_name in " + condition + " and m_parent_uuid= '"+escapeSql(parentId)+"'", null, null);
			
			StringBuffer optionIds = new StringBuffer();
			
			for(int i=0;i<mOptionIdList.size();i++) {
				optionIds.append(mOptionIdList.get(i));
				if(i != mOptionIdList.size()-1)
					optionIds.append(",");
			}
			String mOptionId = optionIds.toString();
			
			StringBuffer textBuffer = new StringBuffer();
			// mName, ':' and mOptionName together reproduce paramValue exactly, so the replace
			// finds the call text as written.
			textBuffer.append(methodName+"("+ mName+":"+mOptionName +")}");
			
			StringBuffer valueBuffer = new StringBuffer();
			
			valueBuffer.append(methodId+ "(" + mId + ":" + mOptionId +")}");
				
			express = express.replace(textBuffer,valueBuffer);
			index = express.indexOf(methodName + "(");
			number++;
		}	
		return express;
	}

	/**
	 * 存储值到显示值的转换
	 */
	public static String convertValueToText(String condition) {
		// Design-time variant, reading the model from the session.
		return convertValueToText(condition, false);
	}

	/**
	 * Reverse of convertTextToValue: rewrites stored field references to display labels for each
	 * form variable, then restores audit names and system fields. A null input gives an empty
	 * string, and a missing model returns the input unchanged.
	 */
	public static String convertValueToText(String condition, boolean isRuntime) {

		if (condition != null) {
			FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
			
			try {
				
				FormModel model = null;
				if(isRuntime){
					model = (FormModel)SessionContextHolder.getRequest().getAttribute(
							ActionConstants.FORM_MODEL);
				}else{
					model = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(
							ActionConstants.FORM_MODEL);
				}
				
				if(model == null)
					return condition;

				List<FormVariable> formVars = model.getFormVariables();

				for (FormVariable formVar : formVars) {
					List properties = null;
					if(isRuntime){
						properties = formStore.getEntityPropsByName(formVar.getEntity());
					}else{
						properties = CommonHelper.getEntityProps(formVar.getId());
					}


					if (formVar.getType().equals("DataObject")) {// 主表
						// {}格式 主表
						for (Iterator iter = properties.iterator(); iter.hasNext();) {

							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();

							String optValue = formVar.getId() + "."
									+ basicInfo.getMid();
							String optText = "[主表]" + basicInfo.getName();

							basicInfo.getEditorType();

							// Quoted forms are replaced before bare ones; doing the bare #{...}
							// first would turn '#{v.m}' into '{[主表]name}' and lose the quoted
							// display form.
							String reg = "'#{" + optValue + "}'";
							String replaceStr = "'" + optText + "'";
							
							String reg1 = "#{" + optValue + "}";
							String replaceStr1 = "{" + optText + "}";

							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
						

						// Must run before the bare createDate and lastModifyDate replacements
						// below, which would otherwise rewrite the name inside
						// #{varId.createDate}.
						condition = condition.replace(
								"#{" + formVar.getId() + ".createDate}", "[创建时间]");

						condition = condition.replace(
								"#{" + formVar.getId()
										+ ".lastModifyDate}",
								"[修改时间]");

					} else {// 重复表 重复节
						// [] or '[]' 格式
						for (Iterator iter = properties.iterator(); iter.hasNext();) {

							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();

							String optValue = formVar.getId() + "."
									+ basicInfo.getMid();
							String optText = "";
							
							basicInfo.getEditorType();
							
							if(formVar.getId().endsWith("AllListVar")  && !formVar.getId().endsWith("RAllListVar"))  {
								optText = "[重复表]"
										+ basicInfo.getName();
							} else {
								optText = "[重复节]"
										+ basicInfo.getName();
							}

							// Same quoted-first order as the main table: '[itemsAllListVar.qty]'
							// becomes '[重复表]Qty', and [itemsAllListVar.qty] becomes {[重复表]Qty}.
							String reg = "'[" + optValue + "]'";
							String replaceStr = "'" + optText + "'";
							
							String reg1 = "[" + optValue + "]";
							String replaceStr1 = "{" + optText + "}";

							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						
						}
					}

				}

			}

			catch (Exception e) {
				// Failures are printed and swallowed; replacements already made are kept.
				e.printStackTrace();

			}
			// These replace every occurrence of the bare name wherever it appears, so they come
			// after all #{...} patterns containing the same names have been converted.
			condition = condition.replace("createUser", "{[主表]记录创建人}");
			condition = condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
			condition = condition.replace("createDate", "{[主表]记录创建时间}");
			condition = condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
			// 转换表单系统字段
			condition = convertSysValue2Text(condition);

		}

		if (condition==null) {
			condition = "";
		}
		
		return condition;
	}
	
	/**
	 * 显示表单系统字段
	 */
	public static String convertSysValue2Text(String condition) {

		// Reverse of convertSysText2Value, in the same order: business key, org tokens, date
		// tokens, then function helpers. A null input throws.
		condition = condition.replace("[主表]mBizId", "[主表]业务主键");
		condition = condition.replace("[a主表]mBizId", "[a主表]业务主键");
		condition = condition.replace("[b主表]mBizId", "[b主表]业务主键");

		// 转换组织机构变量
		for (int i = 0; i < orgVarArray.length; i++) {
			// Matches the stored token and writes the label at the same index, for example
			// [loger_orgId] becomes [当前用户机构编码].
			String reg = "[" + orgVarArrayVal[i] + "]";
			String replaceStr = "[" + orgVarArray[i] + "]";

			condition = condition.replace(reg, replaceStr);
			
		}

		// 转换公式里日期变量 dateVarArray
		for (int i = 0; i < dateVarArray.length; i++) {
			String reg = "[" + dateVarArrayVal[i] + "]";
			String replaceStr = "[" + dateVarArray[i] + "]";

			condition = condition.replace(reg, replaceStr);
		}

		condition = converId2Name(condition, "{部门包含", "{depInclude");
		condition = converId2Name(condition, "{部门不包含", "{depUninclude");

		condition = converId2Name(condition, "{角色包含", "{roleInclude");
		condition = converId2Name(condition, "{角色不包含", "{roleUninclude");
		
		condition = converId2Name(condition, "{当前部门包含", "{currentdepInclude");
		condition = converId2Name(condition, "{当前部门不包含", "{currentdepUninclude");
		
		condition = converId1Name(condition, "{部门", "{dep");
		condition = converId1Name(condition, "{角色", "{role");
		condition = converId1Name(condition, "{人员", "{user");
		condition = converId1Name(condition, "{当前部门", "{currentDep");
		
		condition = converId3Name(condition, "{流水号", "{number");
		condition = converId4Name(condition, "{代码", "{code");
		
		return condition;

	}
	
	/**
	 * Reverse of convertName2Id. Example: {depInclude('curDepId','D1,D2')} gives param1 'curDepId'
	 * and ids D1,D2. Because param1 contains Dep past index 0, the ids are read back as department
	 * names in the given order, and the call becomes {部门包含('当前人部门编码','Sales,HR')}. Ids with no
	 * live row are dropped.
	 */
	private static String converId2Name(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodId + "(");
		// 一个表达式中最多8个部门函数
		int number = 0;
	
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodId.length()+ 1);
			
			// As in the forward direction, the parameter text ends at the first ')', and substring
			// throws if there is none.
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			
			if(paramsValue != null) {
				
				String[] params = paramsValue.split(",");
				
				//参数1（人员、角色或部门编码）
				String param1 = params[0];
				String param2 = null;
				param2 = paramsValue.replace(param1+",", "");
				param2 = param2.substring(param2.indexOf("'")+1,param2.lastIndexOf("'"));	
				
				String [] result = param2.split(",");
				
				StringBuffer condition = new StringBuffer(); 
				StringBuffer fieldStr = new StringBuffer();
				boolean isOracle = false;
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					isOracle = true;
				}
	
				if(result != null && result.length > 0){
					condition.append("(");
					int i=1;
					for(String name:result){
						condition.append("'");
						condition.append(escapeSql(name));
						condition.append("'");
						
						fieldStr.append("'");
						fieldStr.append(escapeSql(name));
						fieldStr.append("'");
						//如果是oracle,则排序的顺序按照用户输入的顺序进行排序
						if(isOracle){
							fieldStr.append(",");
							fieldStr.append("'");
							fieldStr.append(i);
							fieldStr.append("'");
						}
						
						if(!name.equals(result[result.length-1])){
							condition.append(",");
							fieldStr.append(",");
						}
						i++;
					}
					condition.append(")");
				}
	
				// The department branch runs when param1 contains Dep beyond its first character,
				// or contains '['; role tokens such as 'curRoleId' fall to the role branch.
				if(param1.indexOf("Dep")>0 || param1.indexOf("[")>0){
					if (param2 != null && param2.trim().length() > 0 ) {
						//param2是部门编码
						List<DataObject> deptList = null;
						if(isOracle){
							deptList = dataService.queryList("from foundation.org.Department where sequenceId in "+condition+" and isDeleted = 0"+" order by decode(sequenceId,"+fieldStr+")",null);
						}else{
							deptList = dataService.queryList("from foundation.org.Department where sequenceId in "+condition+" and isDeleted = 0"+" order by field(sequenceId,"+fieldStr+")",null);
						}
						StringBuffer deptIds = new StringBuffer();
						if(deptList != null && deptList.size()>0){
							for(DataObject dept : deptList){
								deptIds.append(dept.getString("depName"));
								if(!dept.equals(deptList.get(deptList.size()-1))){
									deptIds.append(",");
								}
							}
						}
						param2 = deptIds.toString();
					}
				}else{
					if (param2 != null && param2.trim().length() > 0 ) {
						//param2是角色编码
				
						List<DataObject> roleList = null;
						if(isOracle){
							roleList = dataService.queryList("from foundation.org.Role where roleId in "+condition+" order by decode(roleId,"+fieldStr+")",null);
						}else{
							roleList = dataService.queryList("from foundation.org.Role where roleId in "+condition+" order by field(roleId,"+fieldStr+")",null);
						}
						StringBuffer roleIds = new StringBuffer();
						if(roleList != null && roleList.size()>0){
							for(DataObject role : roleList){
								roleIds.append(role.getString("roleName"));
								if(!role.equals(roleList.get(roleList.size()-1))){
									roleIds.append(",");
								}
							}
						}
						param2 = roleIds.toString();
					}
				}
	
				// Restores the labels that convertName2Id replaced; unknown tokens stay as
				// written.
				if("'curDepId'".equals(param1)) {
					param1 = "'当前人部门编码'";
				}
				else if("'startDepId'".equals(param1)) {
					param1 = "'发起人部门编码'";
				}
				else if("'lastActDepId'".equals(param1)) {
					param1 = "'上一环节执行人部门编码'";
				}
				else if("'curRoleId'".equals(param1)) {
					param1 = "'当前人角色编码'";
				}
				else if("'startRoleId'".equals(param1)) {
					param1 = "'发起人角色编码'";
				}
				else if("'lastActRoleId'".equals(param1)) {
					param1 = "'上一环节执行人角色编码'";
				}
				
				StringBuffer textBuffer = new StringBuffer();
				textBuffer.append(methodName+"("+param1+",'" + param2 + "')}");
				
				StringBuffer valueBuffer = new StringBuffer();
				valueBuffer.append(methodId+ "(" + paramsValue+")}");
				
				// valueBuffer rebuilds the stored call exactly, and replace swaps every identical
				// stored call for the display text.
				express = express.replace(valueBuffer,textBuffer);
			}	
			
			index = express.indexOf(methodId + "(");
			
			number++;
		}	
		return express;
	}
	
	/**
	 * Reverse of convertName1Id, for example {role(r3)} becomes {角色(Auditor)}. With no matching
	 * row the name is the text null. The branch is chosen by a substring test on methodId, and
	 * {dep does not occur in {currentDep, so one branch fires.
	 */
	private static String converId1Name(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodId + "(");
		
		int number = 0;
	
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodId.length()+ 1);
			
			int endIndex = afterParen.indexOf(")");

			String paramsValue = afterParen.substring(0, endIndex);
	
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId+ "(" + paramsValue+")}");
			
			StringBuffer textBuffer = new StringBuffer();
			// express cannot be blank here because a match was just found, so every located call
			// is looked up.
			if (express != null && express.trim().length() > 0) {
				String safeValue = escapeSql(paramsValue);
				
				if(methodId.indexOf("{dep")!=-1) {
					String depName = (String)dataService.querySqlValue("select dep_name from mf_org_dep where sequence_id='"+safeValue+"' and is_deleted=0", null, null);
					textBuffer.append(methodName+ "(" + depName + ")}");
				}
				
				if(methodId.indexOf("{role")!=-1) {
					String roleName = (String)dataService.querySqlValue("select role_name from mf_org_role where role_id='"+safeValue+"'", null, null);
					textBuffer.append(methodName+ "(" + roleName + ")}");
				}
				
				if(methodId.indexOf("{user")!=-1) {
					String userName = (String)dataService.querySqlValue("select user_name from mf_org_user where user_id='"+safeValue+"'  and is_deleted=0", null, null);
					textBuffer.append(methodName+ "(" + userName + ")}");
				}
				
				if(methodId.indexOf("{currentDep")!=-1) {
					String currentdeptName = (String)dataService.querySqlValue("select dep_name from mf_org_dep where sequence_id='"+safeValue+"'  and is_deleted=0", null, null);
					textBuffer.append(methodName+ "(" + currentdeptName + ")}");
				}
				
				express = express.replace(valueBuffer,textBuffer);
			}	
			
			index = express.indexOf(methodId + "(");
			number++;
		}	
		return express;
	}
	
	/**
	 * Reverse of convertName3Id: the m_id is turned back into the serial-number definition name;
	 * with no row the text null is written.
	 */
	private static String converId3Name(String express,String methodName, String methodId) {
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodId + "(");
		
		int number = 0;
	
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodId.length()+ 1);
			
			int endIndex = afterParen.indexOf(")");
			
			String paramsValue = afterParen.substring(0, endIndex);

			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId+ "(" + paramsValue+")}");
			
			StringBuffer textBuffer = new StringBuffer();
			
			if (paramsValue != null) {
				String mName = (String)dataService.querySqlValue("select m_name from mf_number_def where m_id = '"+escapeSql(paramsValue)+"'", null, null);
				textBuffer.append(methodName+"("+mName+")}");	
			}	
			
			express = express.replace(valueBuffer,textBuffer);
			index = express.indexOf(methodId + "(");
			number++;
		}	
		return express;
	}
	
	/**
	 * Reverse of convertName4Id: {code(codeId:optId1,optId2)} becomes
	 * {代码(codeName:optName1,optName2)}. The name and uuid of the code row are read by m_id, and
	 * option names are read among its children. This direction stops after 8 passes, while the
	 * forward one allows 10.
	 */
	private static String converId4Name(String express,String methodName, String methodId) {
		
		DataService dataService=(DataService) MFormContext.getService("DataService");
		
		int index = express.indexOf(methodId + "(");
		
		int number = 0;
	
		while (index >= 0 && number < 8) {
			
			String afterParen = express.substring(index + methodId.length() + 1);
			
			int endIndex = afterParen.indexOf(")}");
			
			String paramValue = afterParen.substring(0, endIndex);
			
			String mId = paramValue.substring(0, paramValue.indexOf(":"));
			String mOptionId = paramValue.substring(paramValue.indexOf(":")+1);
			
			String [] result = mOptionId.split(",");
			
			StringBuffer condition = new StringBuffer(); 
			
			if(result != null && result.length > 0){
				condition.append("(");
				for(String id:result){
					condition.append("'");
					condition.append(escapeSql(id));
					condition.append("'");
					if(!id.equals(result[result.length-1])){
						condition.append(",");
					}
				}
				condition.append(")");
			}
			
			
			// get(0) throws when the code id has no row; the exception passes through
			// convertSysValue2Text to the caller.
			List list = dataService.querySqlList("select m_uuid from m_code where m_id = '"+escapeSql(mId)+"'", null, null);
			String parentId = (String) list.get(0);
			
			List list2 = dataService.querySqlList("select m_name from m_code where m_id = '"+escapeSql(mId)+"'", null, null);
			String mName = (String) list2.get(0);
			
			// There is no ORDER BY, so names follow database order rather than the stored id
			// order.
			List mOptionIdList = dataService.querySqlList("select m_name from m_code where m_id in " + condition + " and m_parent_uuid= '"+escapeSql(parentId)+"'", null, null);
			
			StringBuffer optionNames = new StringBuffer();
			
			for(int i=0;i<mOptionIdList.size();i++) {
				optionNames.append(mOptionIdList.get(i));
				if(i != mOptionIdList.size()-1)
					optionNames.append(",");
			}
			String mOptionName = optionNames.toString();

			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName+"("+ mName+":"+mOptionName +")}");
			
			StringBuffer valueBuffer = new StringBuffer();
			
			valueBuffer.append(methodId+ "(" + mId + ":" + mOptionId +")}");
			
			express = express.replace(valueBuffer, textBuffer);
			
			index = express.indexOf(methodId + "(");
			
			number++;
		}	
		return express;
	}
	
	/**
	 * Arrays.asList returns a fixed-size list backed by the static array, so set() on it changes
	 * the labels every conversion uses, and add or remove throws UnsupportedOperationException.
	 */
	public static List<String> getOrgVarsList(){
		return Arrays.asList(orgVarArray);
	}
	
	/**
	 * Same backed, fixed-size view; index i matches index i of getDateValList.
	 */
	public static List<String> getDateVarsList(){
		return Arrays.asList(dateVarArray);
	}
	
	/**
	 * Same backed view over the two audit-time labels.
	 */
	public static List<String> getSysDataVarsList(){
		return Arrays.asList(sysDataVarArray);
	}
	
	/**
	 * Backed view of the date tokens, aligned by index with getDateVarsList.
	 */
	public static List<String> getDateValList(){
		return Arrays.asList(dateVarArrayVal);
	}
	
	/**
	 * Backed view of the org tokens, aligned by index with getOrgVarsList.
	 */
	public static List<String> getOrgValList(){
		return Arrays.asList(orgVarArrayVal);
	}
	
	/**
	 * Backed view of the audit-time tokens, aligned with getSysDataVarsList.
	 */
	public static List<String> getSysDataValList(){
		return Arrays.asList(sysDataVarArrayVal);
	}
	
	/**
	 * Appends to entVal the display labels of main-table fields, then of sub-table fields, that
	 * survive CommonHelper.filtField and have type 2, 3, 4 or 5. Returns a brace-wrapped map from
	 * varId.mid to editor type; one main field main1.amt with editor type E gives
	 * {'main1.amt':'E'}. Without a FormModel in the session, getFormVariables on null throws
	 * NullPointerException.
	 */
	public static String getFormData(List<String> entVal) throws Exception{
		
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = model.getFormVariables();
		
		CommonHelper comHelper=new CommonHelper();
		
		StringBuffer strBuffer=new StringBuffer();
		
		// Labels are collected in two temporary lists so that all main-table labels come before
		// sub-table labels in entVal, while the returned map keeps variable order.
		List<String> entValTemp_M = new ArrayList<String>();
		List<String> entValTemp_S = new ArrayList<String>();
		strBuffer.append("{");
		for(FormVariable formVar : formVars){
			List<PropertyBasicInfo> properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			
			if(formVar.getType().equals("DataObject")){
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
		            //获取字段basic信息
		            PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
		            

					String optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					String optText = "[主表]" + entityProperty.getName();
					
					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					
					// Only field types 2 to 5 are listed; other types get neither a label nor a
					// map entry.
					if (type == 2 || type == 3
							|| type == 4 || type == 5) {
						
						entValTemp_M.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			}else{
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();

					String optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					String optText = "";

					if(formVar.getId().endsWith("AllListVar")  && !formVar.getId().endsWith("RAllListVar"))  {
						optText = "[重复表]"
								+ entityProperty.getName();
					} else {
						optText = "[重复节]"
								+ entityProperty.getName();
					}

					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					
					if (type == 2 || 
							type == 3 || type == 4 || type == 5) {
						entValTemp_S.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			}
		}
		// Drops the trailing comma; with no matching fields the result is {}.
		if(strBuffer.toString().endsWith(",")){
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		
		for(String val : entValTemp_M) {
			entVal.add(val);
		}
		
		for(String val : entValTemp_S) {
			entVal.add(val);
		}
		
		getOrgVarsList();
		
		getDateVarsList();

		return strBuffer.toString();
	}
	
	/**
	 * 重复表、重复节、零星
	 * @param entVal 字段显示名称列表
	 * @param strBuffertwo 字段选项
	 * @return 字段显示名称与编辑类型
	 * @throws Exception
	 */
	
	public static String getSubFormData(List<String> entVal, StringBuffer strBuffertwo) throws Exception{
		
		// Covers only non-DataObject variables and every field type except 8. The returned map is
		// keyed by display label and holds editor types. strBuffertwo receives a second map from
		// the same labels to M_OPTIONS read from the template tables; it is appended to, not
		// cleared, so callers pass an empty buffer.
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = model.getFormVariables();
		
		CommonHelper comHelper=new CommonHelper();
		
		StringBuffer strBuffer=new StringBuffer();
		
		strBuffer.append("{");
		strBuffertwo.append("{");
		for(FormVariable formVar : formVars){
			List<PropertyBasicInfo> properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			
			if(!formVar.getType().equals("DataObject")){
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();

					String optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					String optText = "";

					if(formVar.getId().endsWith("AllListVar")  && !formVar.getId().endsWith("RAllListVar"))  {
						optText = "[重复表]"
								+ entityProperty.getName();
					} else {
						optText = "[重复节]"
								+ entityProperty.getName();
					}

					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					
					// 排除类型为8的字段
					if(type!=8){
						entVal.add(optText);
						strBuffer.append("'");
						strBuffer.append(optText);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
						String entityId=formVar.getEntity();
						strBuffertwo.append("'");
						strBuffertwo.append(optText);
						strBuffertwo.append("':'");
						DataService dataService=(DataService) SpringAdapter.getBean("DataService");
						// Two queries per field: the entity uuid by entity name, then the field's
						// M_OPTIONS by mid and that uuid. A null option is appended as the text
						// null.
						String uuid=(String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
						String option=(String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
						strBuffertwo.append(option);
						strBuffertwo.append("',");
					}
				}
			}
		}
		// The size check also counts entries the caller put in entVal beforehand, so the
		// placeholder is added only when the list is empty overall.
		if(entVal.size()<1){entVal.add("无符合类型数据");}
		if(strBuffer.toString().endsWith(",")){
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		if(strBuffertwo.toString().endsWith(",")){
			strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
		}
		strBuffertwo.append("}");
		
		return strBuffer.toString();
	}
	
	
	/**
	 * If flag ends with EntityVar, fields from every variable are included; otherwise only
	 * main-table variables and the variable whose id equals flag are included. Fields come from
	 * filtField2, type 8 is skipped, the returned map holds uiType instead of editor type, and
	 * strBuffertwo collects M_OPTIONS per label as in getSubFormData. A null flag throws.
	 */
	public static String getMainFormData(List<String> entVal,String flag, StringBuffer strBuffertwo) throws Exception{
		
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = model.getFormVariables();
		
		CommonHelper comHelper=new CommonHelper();
		
		StringBuffer strBuffer=new StringBuffer();
		
		strBuffer.append("{");
		strBuffertwo.append("{");
		for(FormVariable formVar : formVars){
			List properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField2(properties);
			// The flag test does not depend on the variable, so with an EntityVar flag every
			// variable takes this branch.
			if(flag.endsWith("EntityVar")){
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optText = null,optValue = null;
					optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					if(formVar.getType().equals("DataObject")){
						optText = "[主表]" + entityProperty.getName();
					} else{
						if(formVar.getId().endsWith("AllListVar")  && !formVar.getId().endsWith("RAllListVar"))  {
							optText = "[重复表]"
									+ entityProperty.getName();
						} else {
							optText = "[重复节]"
									+ entityProperty.getName();
						}
					}


					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					
					int uiType = entityProperty.getUiType();
					// 排除类型为8的字段
					if(type!=8){
						entVal.add(optText);
						strBuffer.append("'");
						strBuffer.append(optText);
						strBuffer.append("':'");
						strBuffer.append(uiType);
						strBuffer.append("',");
						String entityId=formVar.getEntity();
						strBuffertwo.append("'");
						strBuffertwo.append(optText);
						strBuffertwo.append("':'");
						DataService dataService=(DataService) SpringAdapter.getBean("DataService");
						String uuid=(String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
						String option=(String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
						strBuffertwo.append(option);
						strBuffertwo.append("',");
					}
				}
			}else if(formVar.getType().equals("DataObject") || flag.equals(formVar.getId())){
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optText = null, optValue = null;
					optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					if(formVar.getType().equals("DataObject")){
						optText = "[主表]" + entityProperty.getName();
					} else{
						if(formVar.getId().endsWith("AllListVar")  && !formVar.getId().endsWith("RAllListVar"))  {
							optText = "[重复表]"
									+ entityProperty.getName();
						} else {
							optText = "[重复节]"
									+ entityProperty.getName();
						}
					}


					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					
					int uiType = entityProperty.getUiType();
					// 排除类型为8的字段
					if(type!=8){
							entVal.add(optText);
							strBuffer.append("'");
							strBuffer.append(optText);
							strBuffer.append("':'");
							strBuffer.append(uiType);
							strBuffer.append("',");
							String entityId=formVar.getEntity();
							strBuffertwo.append("'");
							strBuffertwo.append(optText);
							strBuffertwo.append("':'");
							DataService dataService=(DataService) SpringAdapter.getBean("DataService");
							String uuid=(String)dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+escapeSql(entityId)+"'", null, null);
							String option=(String)dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+escapeSql(entityProperty.getMid())+"' and M_ENTITY_UUID='"+escapeSql(uuid)+"'", null, null);
							strBuffertwo.append(option);
							strBuffertwo.append("',");
					}
				}
			}
		}
		if(strBuffer.toString().endsWith(",")){
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		if(strBuffertwo.toString().endsWith(",")){
			strBuffertwo.deleteCharAt(strBuffertwo.length()-1);
		}
		strBuffertwo.append("}");
		
		return strBuffer.toString();
	}
	
	/**
	 * Like getFormData restricted to main-table variables: labels of type 2 to 5 fields go to
	 * entVal, and the returned map keys varId.mid to editor type.
	 */
	public static String getDiverData(List<String> entVal) throws Exception{
		
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		List<FormVariable> formVars = model.getFormVariables();
		
		CommonHelper comHelper=new CommonHelper();
		
		StringBuffer strBuffer=new StringBuffer();
		
		List<String> entValTemp_M = new ArrayList<String>();
		strBuffer.append("{");
		for(FormVariable formVar : formVars){
			List<PropertyBasicInfo> properties = CommonHelper.getEntityProps(formVar.getId());
			List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
			
			if(formVar.getType().equals("DataObject")){
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
		            //获取字段basic信息
		            PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();

					String optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					String optText = "[主表]" + entityProperty.getName();
					
					String editorType = entityProperty.getEditorType();
					int type = entityProperty.getType();
					
					if (type == 2 || type == 3
							|| type == 4 || type == 5) {
						
						entValTemp_M.add(optText);
						strBuffer.append("'");
						strBuffer.append(optValue);
						strBuffer.append("':'");
						strBuffer.append(editorType);
						strBuffer.append("',");
					}
				}
			}
		}
		if(strBuffer.toString().endsWith(",")){
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		strBuffer.append("}");
		
		for(String val : entValTemp_M) {
			entVal.add(val);
		}
		
		getOrgVarsList();
		
		getDateVarsList();

		return strBuffer.toString();
	}
	
	/**
	 * 加载当前表单与目标表单的主表字段
	 * @param entVal 字段显示名称列表
	 * @param targetFormId 目标表单ID
	 * @throws Exception
	 */
	public static void loadTargetForm(List<String> entVal, String targetFormId) throws Exception{
		
		// Fills entVal with the labels of type 2 to 5 main-table fields, first from the current
		// form with prefix [a主表], then from the target form with prefix [b主表];
		// convertSysText2Value recognises both prefixes for the business key.
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		String safeFormId = escapeSql(targetFormId);
		// Selects the ftid of the template row with the latest m_created_date for this form id;
		// both embedded ids go through escapeSql.
		String sql = "select m_ftid from mf_tmpl_form where m_id='" + safeFormId + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + safeFormId + "');";
		String targetFormFtid = (String) ds.querySqlValue(sql, null, null);
		
		String text = "";
		
		// The current form's model comes from CommonHelper and its fields by variable id, as in
		// the design-time conversions.
		FormModel model_a = CommonHelper.getFormModel();
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");

		CommonHelper comHelper=new CommonHelper();
		
		// A表单
		if(model_a != null){
			List<FormVariable> formVars = model_a.getFormVariables();
		
			for(FormVariable formVar : formVars){
				
				List properties = CommonHelper.getEntityProps(formVar.getId());
				List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
				
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					
					String optValue = null;
					String optText = null;
					
					optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					if(formVar.getType().equals("DataObject")){
						int type = entityProperty.getType();
						
						// Only main-table fields of types 2 to 5 are labelled; sub-table variables
						// add nothing.
						if (type == 2 || type == 3
								|| type == 4 || type == 5) {
					
							optText = "[a主表]" + entityProperty.getName();
							entVal.add(optText);
						}
					}
				}
			}
		}
		
		// B表单
		FormContentHelper helper = new FormContentHelper();
		
		FormModel model_b = null;
		
		// If no ftid is found the target form is skipped, and entVal holds only the current form's
		// labels.
		if(targetFormFtid != null && !targetFormFtid.isEmpty()){
			model_b = helper.parseDocument(formStore.getFormModelByFTID(targetFormFtid), true);
		}

		if(model_b != null){
			List<FormVariable> formVars = model_b.getFormVariables();
		
			for(FormVariable formVar : formVars){
				
				// The target form is parsed from its stored template rather than read from the
				// session, so its fields are looked up by entity name through FormStore, as in
				// runtime conversions.
				List properties = formStore.getEntityPropsByName(formVar.getEntity());
				List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
				
				for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					
					String optValue = null;
					String optText = null;
					
					optValue = formVar.getId() + "."
							+ entityProperty.getMid();
					if(formVar.getType().equals("DataObject")){
						int type = entityProperty.getType();
						
						if (type == 2 || type == 3
								|| type == 4 || type == 5) {
					
							optText = "[b主表]" + entityProperty.getName();
							entVal.add(optText);
						}
					}
				}
			}
		}
	}
	
	
}
