/*
 * Takes a catalogue uuid from the request, loads the current user's performance records for it and
 * returns a view name, either "perTemplateTree" or "perTemplateList". loadData queries
 * PerformanceBO rows of type '0' and keeps those whose authorize field names the user as a whole
 * id. Only when every kept row has temType 1 does it flatten their parallel template columns into
 * PerTemModel entries. convertStr then drops entries with a repeated mBizIds and stores a
 * bracketed, single-quoted list in the request attribute "str" for the list view. Prototype scope
 * gives each bean lookup its own instance.
 */
package com.gallarel.office.performance.action;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.performance.foundation.PerTemModel;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 模板树
 */
@Controller
@Scope("prototype")
public class PerTemplateAction extends BaseAction{
	/**
	 * 加载模板
	 * @return
	 */
	public String loadData(){
		MFUser curUser = MFormContext.getUser();
		List<PerTemModel> dataContainer = new ArrayList<PerTemModel>();
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String userId = curUser.getUserId();
		String id = request.getParameter("uuid");
		StringBuilder data_hql = new StringBuilder();
		// The catalogue id and the user id are bound as parameters. like also finds the user id
		// inside a longer id, so only the rows whose authorize lists it whole are kept below.
		data_hql.append("from comprehensive.performance.PerformanceBO where type='0'").append(" and catalogueId = ?")
								.append(" and authorize like ?");
		
		// With a missing or empty uuid no query runs and the tree view is returned by the outer
		// else.
		if(id!=null && !id.isEmpty()){
			Object[] params = new Object[2];
			params[0] = id;
			params[1] = "%" + userId + "%";
			List<DataObject> dataList = dataService.queryList(data_hql.toString(), params);
			// The lookarounds require that no word character or hyphen touches the id on either
			// side. Example: with userId u12, authorize "u12;u7" keeps the row, while "u123" is
			// dropped even though the like test matched it.
			Pattern wholeUserId = Pattern.compile("(?<![\\w-])" + Pattern.quote(userId) + "(?![\\w-])");
			for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
				if(!wholeUserId.matcher(((DataObject) iterator.next()).getString("authorize")).find()){
					iterator.remove();
				}
			}
			if(dataList!=null && dataList.size()>0){
				boolean sign = false;
				for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
					DataObject obj = (DataObject) iterator.next();
					// The first row whose temType is not 1 ends the scan and forces the tree view.
					// Entries already gathered from earlier rows are then never passed to
					// convertStr.
					if(1==obj.getInt("temType")){//自定义
					}else{
						sign = true;
						break;
					}
					
					// The four columns are parallel lists. Entry i of the 、-separated names pairs
					// with entry i of each ;-separated id column, so the names column decides how
					// many entries are made, and a blank name drops the ids at its position.
					String[] names = obj.getString("templet").split("、");
					String[] mBizIds = obj.getString("templetVal").split(";");
					String[] flowUuids = obj.getString("flowUuid").split(";");
					String[] formUuids = obj.getString("formUuid").split(";");
					int size = names.length;
					for (int i = 0; i < size; i++) {
						if(names[i]!=null && !names[i].isEmpty()){
							PerTemModel ptm = new PerTemModel();
							ptm.setName(names[i]);
							ptm.setmBizIds(mBizIds[i]);
							ptm.setFlowUuids(flowUuids[i]);
							ptm.setFormUuids(formUuids[i]);
							dataContainer.add(ptm);
						}
					}
				}
				
				if(sign){//模板树展示
					return "perTemplateTree";
				}else{
					// This line is reached only when every row had temType 1. If dataContainer is
					// empty here, the attribute "str" is left unset.
					convertStr(dataContainer);
					return "perTemplateList";
				}
				
			}else{
				return "perTemplateTree";
			}
		}else{
			return "perTemplateTree";
		}
	}
	
	/**
	 * 将去重后的模板列表拼成字符串放入请求属性str
	 * @param dataContainer
	 */
	private void convertStr(List<PerTemModel> dataContainer) {
		StringBuilder str = new StringBuilder();
		if(dataContainer!=null && dataContainer.size()>0){
			// contains relies on PerTemModel.equals, which compares mBizIds only. Example: entries
			// (A,a), (B,a) and (C,c) keep A and C in their first-seen order.
			List<PerTemModel> tempList = new ArrayList<PerTemModel>();
			for (Iterator iterator = dataContainer.iterator(); iterator
					.hasNext();) {
				PerTemModel i = (PerTemModel) iterator.next();
				if(!tempList.contains(i)){
					tempList.add(i);
				}
			}
			str.append("[");
			for(Iterator<PerTemModel> ptm = tempList.iterator();ptm.hasNext();){
				PerTemModel pt = ptm.next();
				str.append("{'templateNames':'");
				str.append(pt.getName()+"',");
				str.append("'mBizIds':'");
				str.append(pt.getmBizIds()+"',");
				str.append("'flowUuids':'");
				str.append(pt.getFlowUuids()+"',");
				str.append("'formUuids':'");
				str.append(pt.getFormUuids()+"'");
				// The comma goes only between objects, so the last object closes without a
				// trailing comma.
				if(ptm.hasNext()){
					str.append("},");
				}else{
					str.append("}");
				}
			}
			str.append("]");
			request.setAttribute("str", str);
		}
	}
}
