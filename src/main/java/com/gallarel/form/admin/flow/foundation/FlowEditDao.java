/*
 * Data access for the flow editor. It loads department tree nodes, process authorization groups,
 * calendars, and the full lists of departments, roles and users. getCatalogByUuid uses BaseDao's
 * session, the calendar query uses queryListHql, and the rest build HQL strings for DataService.
 * getActivityNodeAuthData and getActivityNodeCalendarData render rows as {"total":"","rows":[...]}
 * for a grid. processType values are parsed with Integer.valueOf, so non-numeric text throws
 * NumberFormatException.
 */
package com.gallarel.form.admin.flow.foundation;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.flow.model.Calendar;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class FlowEditDao extends BaseDao{

	public Department getCatalogByUuid(String uuid) {
		Department catalogNode = null;
		catalogNode = (Department) this.getSession().load(Department.class, uuid);
		return catalogNode;
		}
	
	@SuppressWarnings("unchecked")
	public List<Department> getSubCatalog(String uuid) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		// Only children that are not deleted (isDeleted=0) are read, and the uuid is quote-doubled
		// so it stays inside the literal.
		String hql = "from Department dep where dep.parentId='" + escapeHql(uuid) + "' and dep.isDeleted=0" ;
				
		List<Department> catalogList = dataService.queryList(hql, null);
		// The HQL has no order by, so children are sorted in memory by depIndex; a list of 0 or 1
		// needs no sort.
		if(catalogList != null && catalogList.size()>1){
			Collections.sort(catalogList, new ASCComparator());
		}
		return catalogList;
	}
	
	/**
	 * Ascending depIndex, e.g. indexes 3,1,2 sort to 1,2,3. Comparing with > and < rather than
	 * subtracting avoids int overflow, and because Collections.sort is stable, equal indexes keep
	 * query order.
	 */
	class ASCComparator implements Comparator<Department>{
		public int compare(Department cata1, Department cata2){
			
			int index1 = cata1.getDepIndex();
			int index2 = cata2.getDepIndex();
			
			if(index1>index2){
				return 1;
			}else if(index1<index2){
				return -1;
			}else{
				return 0;
			}
		}
	}
	
	/**
	 * @description 获得流转路径所有的进程组数据
	 * @return
	 */
	public String getActivityNodeAuthData(String processType){
		DataService dataService = (DataService) CommonServiceHelper.getService("DataService");
		
		// The current phase from CommonUtil decides whether groups are filtered by area.
		int phase = CommonUtil.getCurPhase();
		
		List<DataObject> dataList = null;
		
		// 阶段4时按区域过滤进程组
		if (phase == 4) {
			// In phase 4 a blank processType leaves dataList null, which yields empty rows.
			// Otherwise the value must parse as an int, e.g. "3" gives area = 3.
			if(processType != null && processType.trim().length() > 0){
				dataList = dataService.queryList("from office.document.support.ProcessAuthorizationGroup where area = "+Integer.valueOf(processType), null);
			}
		}else{
			// Every phase other than 4 lists all groups and ignores processType.
			dataList = dataService.queryList("from office.document.support.ProcessAuthorizationGroup", null);
		}
		
		StringBuffer str = new StringBuffer();
		
		str.append("{");
		
		// total is always the empty string, never a row count.
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		
		str.append("\"rows\":[");
		
		if(dataList != null && dataList.size() > 0){
			for(DataObject data : dataList){
				str.append("{\"uuid\":\"" + data.getString("uuid") + "\",");
				str.append("\"groupName\":\"" + data.getString("groupName") + "\"}");
				
				// Every group not equal to the last one is followed by a comma, so the rows array
				// has no trailing comma.
				if(!data.equals(dataList.get(dataList.size() - 1))){
					str.append(",");
				}
			}
		}
		
		str.append("]}");
		
		return str.toString();
	}
	
	/**
	 * @description 获得所有的日历数据
	 * @return
	 */
	public String getActivityNodeCalendarData(){
		CommonServiceHelper.getService("DataService");
		List<Calendar> dataList = this.queryListHql("from Calendar ",null);
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if(dataList != null && dataList.size() > 0){
			for(Calendar data : dataList){
				// The last calendar (compared by equals) closes without a comma and every other
				// one ends with one, e.g. calendars A and B give "rows":[{A},{B}].
				if(data.equals(dataList.get(dataList.size() - 1))){
					str.append("{\"calendarId\":\""+ data.getCalendarId() + "\",");
					str.append("\"name\":\"" + data.getName() + "\"}");
				}else {
					str.append("{\"calendarId\":\""+ data.getCalendarId() + "\",");
					str.append("\"name\":\"" + data.getName() + "\"},");
				}
			}
		}
		
		str.append("]}");
		
		return str.toString();
	}
	
	/**
	 * @description 根据实体Id获得部门节点，当前始终返回null
	 * @param entityId
	 * @return
	 */
	public List<Department> getDepNodesByEntityId(String entityId) {
		return null;
	}
	
	/**
	 * @description 查询SecurityGroup
	 * @param processType
	 * @return
	 */
	public DataObject getSecurityGroup(String processType) {
		DataService ds = (DataService)MFormContext.getService("DataService");
		// A null processType or the text "null" defaults to area 2; any other non-numeric value
		// throws from Integer.valueOf.
		if(processType == null || "null".equals(processType)){
			processType = "2";
		}
		// Category 2 is fixed here. Only the first matching group is returned, and null is
		// returned when none matches.
		String hql = "from office.document.support.ProcessAuthorizationGroup where category = 2 and area=" + Integer.valueOf(processType);
		List<DataObject> list = ds.queryList(hql, null);
		if(list != null && list.size() > 0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * @description 查询所有部门
	 * @return
	 */
	public List<DataObject> getAllDeps() {
		DataService ds = (DataService)MFormContext.getService("DataService");
		String hql = "from foundation.org.Department";
		return ds.queryList(hql, null);
	}
	/**
	 * @description 查询所有的角色
	 * @return
	 */
	public List<DataObject> getAllRoles() {
		DataService ds = (DataService)MFormContext.getService("DataService");
		String hql = "from foundation.org.Role";
		return ds.queryList(hql, null);
	}
	/**
	 * @description 查询所有的人员
	 * @return
	 */
	public List<DataObject> getAllUsers() {
		// No isDeleted filter is applied, so deleted users are included.
		DataService ds = (DataService)MFormContext.getService("DataService");
		String hql = "from foundation.org.User";
		return ds.queryList(hql, null);
	}
	
	/**
	 * Doubling quotes keeps the value a single HQL literal. Null returns null, which concatenates
	 * into the query as the text null.
	 */
	private String escapeHql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
}
