/*
 * Fills a QueryForm with carbon-copy recipients parsed from the "copyIds" request parameter, whose
 * entries look like "id:type" and are separated by ';'. Each entry becomes a QueryCopy data
 * object. Its display name comes from a department, group or outside-unit query, chosen by type
 * code 1, 2 or 3. The whole list is set on the form at once, with no paging query.
 */
package com.gallarel.office.document.support.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 传阅消息处理类
 * 
 */
public class CarbonCopyQueryProcessor implements DataProcessor {

	/**
	 * 接口方法，不用管
	 */
	public void loadData(Object dataProvider) {
		this.loadData(dataProvider, null);
	}

	public void loadData(Object dataProvider, String condition) {
		// Providers that are not a QueryForm are ignored, and the form is left untouched.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			// The cached-query flag is copied to AppContext before the data is loaded.
			if(qf.isQueryCached())AppContext.setQueryCachedFlag(true);
			loadDataForQueryForm(qf);
		}

	}
	@SuppressWarnings("unchecked")
	private void loadDataForQueryForm(QueryForm qf){
		List listData = null;
			listData = queryAllCopys(qf);
			if(listData!=null){
				qf.setTotalCount(listData.size());
				// In query-all mode the page size becomes the list size and the page resets to 1,
				// so 7 entries show as one page of 7.
				if(qf.isQueryAll()){
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}
			else
				qf.setTotalCount(0);
		if(listData==null)
			listData = new ArrayList();
		// The form receives a fresh ArrayList holding the loaded items.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	private List queryAllCopys(QueryForm qf){
		List<DataObject> list=new ArrayList();
		DataService ds = (DataService) MFormContext.getService("DataService");
		String copyIds=MFormContext.getParameter("copyIds");
		if(copyIds!=null && copyIds.length()>0){
		// For example, "d1:1;g2:2" yields two entries: d1 is looked up as a department sequenceId
		// and g2 as a group cUuid.
		String[] copyItems=copyIds.split(";");
		for(int i=0; i<copyItems.length; i++){
			String copyItem=copyItems[i];  //cUuid1:1
			DataObject dbo = DataObjectHelper
			.getDataObjectOfEntity("office.document.support.QueryCopy");
			// An entry without ':' leaves copyParts with one element, so reading copyParts[1]
			// throws ArrayIndexOutOfBoundsException.
			String[] copyParts=copyItem.split(":");
			dbo.setString("copyId", copyParts[0]);
			//转义单引号，防止拼接查询语句时被注入
			String safeId=copyParts[0].replace("'", "''");
			// A type code other than 1, 2 or 3 still adds the entry with its type, but copyName is
			// left unset.
			if("1".equals(copyParts[1])){
				StringBuffer hql=new StringBuffer("select depName from foundation.org.Department");
				hql.append(" where ");
				hql.append(" sequenceId='"+safeId+"'");
				dbo.setString("copyName", (String) ds.queryValue(hql.toString(), null));
			}
			else if("2".equals(copyParts[1])){
				StringBuffer hql=new StringBuffer("select cName from office.document.support.mecGroup");
				hql.append(" where ");
				hql.append(" cUuid='"+safeId+"'");
				dbo.setString("copyName", (String) ds.queryValue(hql.toString(), null));
			}
			else if("3".equals(copyParts[1])){
				StringBuffer hql=new StringBuffer("select cName from office.document.support.outUnit");
				hql.append(" where ");
				hql.append(" cUuid='"+safeId+"'");
				dbo.setString("copyName", (String) ds.queryValue(hql.toString(), null));
			}
			dbo.setString("type", copyParts[1]);
			list.add(dbo);
		}
		return list;
		}else{
		return list;
		}
	}
}
