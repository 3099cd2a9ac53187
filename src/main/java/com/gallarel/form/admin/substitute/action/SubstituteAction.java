/*
 * Handles the web actions for a user's substitute items: create, update, delete, load one, and
 * list them. Each public action reads fields bound from the request or raw request parameters,
 * calls SubstituteService with the execution service from BaseAction, and returns a result name
 * that the framework maps to a page. Create, update and delete all end by calling
 * querySubstituteItems, so a successful change answers with the refreshed list. The list is built
 * as a JavaScript array literal by convertSubsItemList2Json, with escapeJs escaping text values.
 * It is then either written out as a grid-update script for Ajax calls or stored on the request
 * for the list page.
 */
package com.gallarel.form.admin.substitute.action;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.substitute.ScopeType;
import com.gallarel.api.substitute.SubstituteItem;
import com.gallarel.api.substitute.SubstituteType;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.substitute.service.SubstituteService;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container hand out a new instance on each lookup. Because of this, the
 * request-bound fields below are not shared between lookups.
 */
@Controller
@Scope("prototype")
public class SubstituteAction extends BaseAction{
	private static final long serialVersionUID = 8910208605797599210L;
	@Resource
	SubstituteService substituteService;
	private String searchScopeType;
	private String searchSubstituteType;
	private String dataGridId;
	private String message;
	private String activityName;
	private String adid;
	private String id;
	private String processName;
	private String pdid;
	/**
	 * Scope code used by create and update. 1 copies no process or activity fields, 2 copies the
	 * process fields, and 3 copies the process and activity fields.
	 */
	private Integer scopeType;
	private Integer substituteType;
	private String substitutorId;
	private String substitutorName;
	private String userId;
	private String userName;
	private Timestamp lastModifiedDate;
	private Timestamp validFromDate;
	private Timestamp validToDate;
	private String oType;
	
	/**
	 * Puts an empty item on the request so the form starts blank. The same result name is reused
	 * for editing and for showing a rejected create or update again.
	 */
	public String loadSaveSubsPage(){
		SubstituteItem substituteItem = new SubstituteItem();
		request.setAttribute("substituteItem", substituteItem);
		return "loadSaveSubsPage";
	}
	
	public String createSubstituteItem(){
		SubstituteItem substitute = new SubstituteItem();
		try {
			MFExecutionService executionService = getMFExecutionService();
			MFUser user = executionService.getMFUser();
			// scopeType must be bound, because the comparisons below unbox it to an int.
			substitute.setScopeType(ScopeType.valueToType(scopeType));
			// For example, scope 2 copies processName and pdid, while scope 3 also copies
			// activityName and adid.
			if(scopeType !=1){
				substitute.setProcessName(processName);
				substitute.setPdid(pdid);
			}
			if(scopeType ==3){
				substitute.setActivityName(activityName);
				substitute.setAdid(adid);
			}
			substitute.setSubstituteType(SubstituteType.valueToType(substituteType));
			substitute.setSubstitutorId(substitutorId);
			substitute.setSubstitutorName(substitutorName);
			substitute.setValidFromDate(validFromDate);
			substitute.setValidToDate(validToDate);
			// The owner always comes from the logged-in user, not from the bound userId field.
			substitute.setUserId(user.getUserId());
			substitute.setUserName(user.getUserName());
			substitute.setPdid(pdid);
			substitute.setAdid(adid);
			substituteService.createSubstituteItem(executionService, substitute);
		} catch (MFException e) {
			e.printStackTrace();
			// 701: substitute item already exists
			if(e.getErrorCode() == 701){
				message="要创建的委托已存在！";
				request.setAttribute("message", message);
				request.setAttribute("substituteItem", substitute);
				return "loadSaveSubsPage";
			}else{
				request.setAttribute("exception", e);
				return "error";
			}
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		// Reached only when the create succeeded. The list is rebuilt using whatever search
		// parameters this request carries.
		return querySubstituteItems();
	}
	
	public String deleteSubstituteItems(){
		PrintWriter out = null;
		try {
			MFExecutionService executionService = getMFExecutionService();
			// ids is a comma-separated list. For example, "a,b" becomes ["a","b"] and "a" becomes
			// ["a"]. If the parameter is absent, nothing is deleted but the list is still
			// returned.
			String ids = request.getParameter("ids");
			String [] items = null;
			if(ids != null){
				if(ids.contains(",")){
					items = ids.split(",");
				}else{
					items = new String[]{ids};
				}
				List substituteIds = new ArrayList();
				for(int i=0;i<items.length;i++){
					substituteIds.add(items[i]);
				}
				substituteService.deleteSubstituteItems(executionService, substituteIds);
			}
			return querySubstituteItems();
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.print("isc.warn('删除失败!');");
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				request.setAttribute("exception", e);
				return "error";
			}
		}
	}

	public String getSubstituteItem(){
		try {
			MFExecutionService executionService = getMFExecutionService();

			// The id is read from the raw request parameter here, not from the bound id field.
			String substituteId = request.getParameter("id");
			SubstituteItem substitute = substituteService.getSubstituteItem(executionService,substituteId);
			// The dates are preformatted through CommonUtil into separate request attributes so
			// the form's date inputs can show them as text.
			String validFromDateStr = CommonUtil.getFormatDate(substitute.getValidFromDate());
			String validToDateStr = CommonUtil.getFormatDate(substitute.getValidToDate());
			request.setAttribute("validFromDateStr", validFromDateStr);
			request.setAttribute("validToDateStr", validToDateStr);
			request.setAttribute("substituteItem", substitute);
			return "loadSaveSubsPage";
		} catch (Exception e) {
			request.setAttribute("exception", e);
			return "error";
		}
	}
	
	/**
	 * Mirrors createSubstituteItem, but it carries the existing id and calls the service's update.
	 * Error code 701 is handled the same way.
	 */
	public String updateSubstituteItem(){
		SubstituteItem substitute = new SubstituteItem();
		try {
			MFExecutionService executionService = getMFExecutionService();
			MFUser user = executionService.getMFUser();
			substitute.setId(id);
			substitute.setScopeType(ScopeType.valueToType(scopeType));
			if(scopeType !=1){
				substitute.setProcessName(processName);
			}
			if(scopeType ==3){
				substitute.setActivityName(activityName);
			}
			substitute.setSubstituteType(SubstituteType.valueToType(substituteType));
			substitute.setSubstitutorId(substitutorId);
			substitute.setSubstitutorName(substitutorName);
			substitute.setValidFromDate(validFromDate);
			substitute.setValidToDate(validToDate);
			substitute.setUserId(user.getUserId());
			substitute.setPdid(pdid);
			substitute.setProcessName(processName);
			substitute.setAdid(adid);
			substitute.setActivityName(activityName);
			substituteService.updateSubstituteItem(executionService, substitute);
		} catch (MFException e) {
			e.printStackTrace();
			// 701: substitute item already exists
			if(e.getErrorCode() == 701){
				message="要更新的委托已存在！";
				request.setAttribute("message", message);
				request.setAttribute("substituteItem", substitute);
				return "loadSaveSubsPage";
			}else{
				request.setAttribute("exception", e);
				return "error";
			}
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		
		// Reached only on success. The response is the refreshed list.
		return querySubstituteItems();
	}
	
	public String querySubstituteItems(){
		// The default order is newest first. It is replaced only when the grid supplies a
		// non-blank sort filter.
		String sortStr = " order by LAST_MODIFIED_DATE DESC";
		List substitutes=null;
		try {
			MFExecutionService executionService = getMFExecutionService();
			// BaseAction supplies the sort filter for the grid named by dataGridId. For example,
			// "NAME asc" gives " order by NAME asc ".
			String sortFilter = getDataGridSortFilter(dataGridId);
			if (sortFilter != null && sortFilter.trim().length() > 0) {
				sortStr = " order by " + sortFilter
						+ " ";
			}
			// Each search parameter that is missing or empty leaves its key out of the map. Only
			// the filters the user actually filled in are passed to the service.
			Map conditions = new HashMap();
			String scopeType = request.getParameter("searchScopeType");
			if((scopeType!=null)&&(!"".equals(scopeType))){
				conditions.put("scopeType", scopeType);
			}
			String substituteType = request.getParameter("searchSubstituteType");
			if((substituteType!=null)&&(!"".equals(substituteType))){
				conditions.put("substituteType", substituteType);
			}
			String date1 = request.getParameter("searchStartDate");
			if((date1!=null)&&(!"".equals(date1))){
				conditions.put("validDate1", date1);
			}
			String date2 = request.getParameter("searchEndDate");
			if((date2!=null)&&(!"".equals(date2))){
				conditions.put("validDate2", date2);
			}
			String sItem = request.getParameter("searchItem");
			if((sItem!=null)&&(!"".equals(sItem))){
				conditions.put("itemName", sItem);
			}
			substitutes = substituteService.querySubstituteItems(executionService,conditions,sortStr);
			
			String subsListData = convertSubsItemList2Json(substitutes);
			// For Ajax calls the action writes a script, wrapped by CommonUtil's start and end
			// markers, that sets the grid's data. It then returns null so no page is rendered. The
			// grid id is escaped because it sits inside a quoted JavaScript string.
			if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				StringBuffer resultSB = new StringBuffer();
				resultSB.append(CommonUtil.writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('").append(escapeJs(dataGridId)).append("').setData(");
				resultSB.append(subsListData);
				resultSB.append(");");
				resultSB.append(CommonUtil.writeAjaxEnd());
				out.write(resultSB.toString());
				return null;
			}else{
				request.setAttribute("subsListData", subsListData);
				return "listSubstitute";
			}
		} catch (Exception e) {
			request.setAttribute("exception", e);
			return "error";
		}
	}
	
	/**
	 * Builds a JavaScript array of single-quoted object literals. For a null or empty list the
	 * result is "[]". For example, one scope-2 item with process "P" and substitute type 1 gives
	 * [{'subsItem':'P','SCOPE_TYPE':2,'SUBSTITUTE_TYPE':1,'VALID_FROM':'…','VALID_TO':'…','id':'…'}].
	 * The dates come from CommonUtil.getFormatDate and are not escaped.
	 */
	private String convertSubsItemList2Json(List subsItemList) {
		StringBuffer subsJsonSb = new StringBuffer();
		subsJsonSb.append("[");
		if (subsItemList != null && subsItemList.size() > 0) {
			SubstituteItem subsItem = null;
			int scopeType = 0;
			for (int i = 0; i < subsItemList.size(); i++) {
				subsItem = (SubstituteItem) subsItemList.get(i);
				scopeType = subsItem.getScopeType().getValue();
				// A comma is placed before every object except the first, so the array never has a
				// trailing comma.
				if(i!=0){
					subsJsonSb.append(",");
				}
				subsJsonSb.append("{");
				subsJsonSb.append("'subsItem':'");
				// Scope 1 gets a fixed label. A scope value outside 1 to 3 leaves subsItem as an
				// empty string.
				if (scopeType == 1) {
					subsJsonSb.append("所有任务");
				} else if (scopeType == 2) {
					subsJsonSb.append(escapeJs(subsItem.getProcessName()));
				} else if (scopeType == 3) {
					// The process and activity names are joined as "process/activity" and escaped
					// as one string.
					subsJsonSb.append(escapeJs(subsItem.getProcessName() +"/"+subsItem.getActivityName()));
				} 
				subsJsonSb.append("','SCOPE_TYPE':");
				subsJsonSb.append(scopeType);
				subsJsonSb.append(",'SUBSTITUTE_TYPE':");
				subsJsonSb.append(subsItem.getSubstituteType().getValue());
				subsJsonSb.append(",'VALID_FROM':'");
				subsJsonSb.append(CommonUtil.getFormatDate(subsItem.getValidFromDate()));
				subsJsonSb.append("','VALID_TO':'");
				subsJsonSb.append(CommonUtil.getFormatDate(subsItem.getValidToDate()));
				subsJsonSb.append("','id':'");
				subsJsonSb.append(escapeJs(subsItem.getId()));
				subsJsonSb.append("'");
				subsJsonSb.append("}");
			}
		}
		subsJsonSb.append("]");
		return subsJsonSb.toString();
	}

	/**
	 * Escapes a value so it can sit inside a single- or double-quoted JavaScript string within an
	 * HTML response. A null input returns null, and StringBuffer.append then writes it as the text
	 * "null".
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': case '>': case '&': case '\u2028': case '\u2029':
				sb.append(String.format("\\u%04X", (int) c));
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04X", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public String getSearchScopeType() {
		return searchScopeType;
	}

	public void setSearchScopeType(String searchScopeType) {
		this.searchScopeType = searchScopeType;
	}

	public String getSearchSubstituteType() {
		return searchSubstituteType;
	}

	public void setSearchSubstituteType(String searchSubstituteType) {
		this.searchSubstituteType = searchSubstituteType;
	}

	public String getDataGridId() {
		return dataGridId;
	}

	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

	public SubstituteService getSubstituteService() {
		return substituteService;
	}

	public void setSubstituteService(SubstituteService substituteService) {
		this.substituteService = substituteService;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getSubstitutorId() {
		return substitutorId;
	}

	public void setSubstitutorId(String substitutorId) {
		this.substitutorId = substitutorId;
	}

	public String getSubstitutorName() {
		return substitutorName;
	}

	public void setSubstitutorName(String substitutorName) {
		this.substitutorName = substitutorName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}


	public Timestamp getValidFromDate() {
		return validFromDate;
	}

	public void setValidFromDate(Timestamp validFromDate) {
		this.validFromDate = validFromDate;
	}

	public Timestamp getValidToDate() {
		return validToDate;
	}

	public void setValidToDate(Timestamp validToDate) {
		this.validToDate = validToDate;
	}

	public Integer getScopeType() {
		return scopeType;
	}

	/**
	 * Receives the scope code that createSubstituteItem and updateSubstituteItem pass to
	 * ScopeType.valueToType.
	 */
	public void setScopeType(Integer scopeType) {
		this.scopeType = scopeType;
	}

	public String getOType() {
		return oType;
	}

	/**
	 * With this getter and setter pair, JavaBeans naming gives the property the name "OType", not
	 * "oType".
	 */
	public void setOType(String type) {
		oType = type;
	}

	public Integer getSubstituteType() {
		return substituteType;
	}

	/**
	 * Receives the code that createSubstituteItem and updateSubstituteItem pass to
	 * SubstituteType.valueToType.
	 */
	public void setSubstituteType(Integer substituteType) {
		this.substituteType = substituteType;
	}
}
