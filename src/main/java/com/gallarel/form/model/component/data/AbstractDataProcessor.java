/*
 * Loads rows for a QueryForm or a DataSource by building an HQL string from the component's
 * entity, dotted property names, conditions and sort settings, running it through the DataService
 * and storing the list back on the component. loadData dispatches on the provider type and raises
 * the AppContext query-cached flag around the load when the component asks for caching. The
 * query-form path also merges tree-grid foreign-key filters, an advanced filter and request sort
 * parameters, and chooses a paged or full query, updating page number, page size and total count.
 */
package com.gallarel.form.model.component.data;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.component.hidden.DataSourceItem;
import com.gallarel.mybatis.MyBatisThreadContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDataProcessor implements DataProcessor {

	public void AbstractDataProcessor() {

	}

	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	/**
	 * A null provider, or one that is neither a QueryForm nor a DataSource, is ignored and leaves
	 * all data unchanged.
	 */
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null) {
			if (dataProvider instanceof QueryForm) {
				QueryForm qf = (QueryForm) dataProvider;
				if (qf.isQueryCached()) {
					AppContext.setQueryCachedFlag(true);
				}
				try {
					loadDataForQueryForm(qf, condition);
				} finally {
					if (qf.isQueryCached()) {
						AppContext.setQueryCachedFlag(false);
					}
				}
			}else if (dataProvider instanceof DataSource) {
				DataSource mds =  (DataSource) dataProvider;
				if (mds.isQueryCached()) {
					AppContext.setQueryCachedFlag(true);
				}
				loadDataForDataSource(mds, condition);
				if (mds.isQueryCached()) {
					AppContext.setQueryCachedFlag(false);
				}
			}	
		}
	}
	
	/**
	 * Entity Emp with children name and dept.name yields roughly select o from Emp as o left join
	 * fetch o.dept as dept where ...; a property needs a dot after its first character to produce
	 * a join, and with no children the text starts at from.
	 */
	private void loadDataForDataSource(DataSource dataSource,String otherQueryCondition) {
		String queryCondition = dataSource.getQueryString();
		StringBuffer hql = new StringBuffer();
		StringBuffer otherObj = new StringBuffer();
		DataService ds = (DataService) MFormContext.getService("DataService");

		List<MUIComponent> fields = dataSource.getChildren();
		if (fields != null && fields.size() > 0) {
			hql.append(" select o");
			Iterator it = fields.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof DataSourceItem) {
					DataSourceItem dataField = (DataSourceItem) obj;
					String fieldName = dataField.getPropertyName();

					if (fieldName.indexOf(".") > 0) {
						String objName = fieldName.substring(0, fieldName.indexOf("."));
						otherObj.append(" left join fetch o.");
						otherObj.append(objName);
						otherObj.append(" as ");
						otherObj.append(objName);
						otherObj.append(" ");
					}

				}

			}
		}

		hql.append(" from ");
		hql.append(dataSource.getEntity());
		hql.append(" as ");
		hql.append("o");
		hql.append(" ");
		hql.append(otherObj.toString());
		
		String allCondition = "";
		boolean conditionFlag = false;
		// The component's own query string comes first and the caller's condition is appended in
		// parentheses, e.g. o.a=1 and o.b=2 become o.a=1 AND (o.b=2); a blank string on either
		// side is skipped.
		if (queryCondition != null && queryCondition.trim().length() > 0) {
			allCondition = queryCondition;
			conditionFlag = true;
		}
		if (otherQueryCondition != null && otherQueryCondition.trim().length() > 0) {
			if (conditionFlag) {
				allCondition += " AND (" + otherQueryCondition + ")";
			} else {
				allCondition = otherQueryCondition;
			}
		}
		if (allCondition != null && allCondition.trim().length() > 0) {
			hql.append(" where ");
			hql.append(allCondition);
		}
		if(StringUtils.isNotEmpty(hql.toString())&&StringUtils.isNotEmpty(dataSource.getDataSortType())){
			hql.append(" order by ");
			hql.append(dataSource.getDataSortType());
		}

		List listData = ds.queryList(hql.toString(), null);
		dataSource.setData(listData);
		
	}

	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition) {

		boolean listGridFlag = true;
		String sqlId = qf.getSqlId();
		// A non-blank sqlId is set as the MyBatis thread-context key before any query runs.
		if (sqlId != null && sqlId.trim().length() > 0) {
			MyBatisThreadContext.setKey(sqlId);
		}
		
		Object owner = qf.getOwner();
		String fkCondition = null;
		if (owner != null && (owner instanceof DataGrid)) {
			
			DataGrid dataGrid = (DataGrid) owner;
			// For a tree grid the form is narrowed to one level: with a parent key value an equal
			// filter on the foreign key is added to the form's filter conditions; with none, a fk
			// IS NULL condition selects the top-level rows.
			if ("MatrixTreeGrid".equals(dataGrid.getGridRenderType())) {
				String fk = dataGrid.getForeignKey();
				String fkValue = dataGrid.getForeignKeyValue();
				if (!FacesUtils.isEmpty(fkValue)) {
					QueryItem field = new QueryItem();
					field.setKey(fk);
					field.setValue(fkValue);
					field.setValid("true");
					field.setOperator("equal");
					qf.getFilterConditions().add(field);
				} else {

					fkCondition = fk + " IS NULL ";
				}

			}

			// A non-null render type other than grid, on an owner that is not a DataView, marks a
			// list grid and turns paging off below.
			if (dataGrid.getRenderType() != null && !("grid".equals(dataGrid.getRenderType())) && !(owner instanceof DataView)) {//表示listGrid
				listGridFlag = false;
			} else {
				listGridFlag = true;
			}
		}

		String queryCondition = qf.getQueryString();

		// Conditions are joined in a fixed order: form query string, foreign-key condition, caller
		// condition, advanced filter; each later one is appended as AND ( ... ) or used alone when
		// nothing came before.
		if (!CommonUtil.isNullOrEmpty(fkCondition)) {
			if (!CommonUtil.isNullOrEmpty(queryCondition)) {
				queryCondition += " AND ( " + fkCondition + " ) ";
			} else {
				queryCondition = fkCondition;
			}
		}

		if (!CommonUtil.isNullOrEmpty(otherQueryCondition)) {
			if (!CommonUtil.isNullOrEmpty(queryCondition)) {
				queryCondition += " AND ( " + otherQueryCondition + " ) ";
			} else {
				queryCondition = otherQueryCondition;
			}
		}

		String advancedFilter = qf.getAdvancedFilter();
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			// When 00:00:00 appears past the first character, every occurrence is shortened to
			// 00:00 before the filter is appended.
			if(advancedFilter.indexOf("00:00:00")>0){
				advancedFilter = advancedFilter.replaceAll("00:00:00", "00:00");
			}
			if (!CommonUtil.isNullOrEmpty(queryCondition)) {
				queryCondition += " AND ( " + advancedFilter + " ) ";
			} else {
				queryCondition = advancedFilter;
			}
		}
	
		List queryFromSet = qf.getQuerySelectItems();

		// Query OBJECT List
		DataService ds = (DataService) SpringAdapter.getBean("DataService");

		StringBuffer hql = new StringBuffer();
		StringBuffer countHql = new StringBuffer();
		StringBuffer otherObj = new StringBuffer();
		if (queryFromSet != null && queryFromSet.size() > 0) {
			hql.append(" select o");
			Iterator iter = queryFromSet.iterator();
			boolean isFirst = true;
			while (iter.hasNext()) {
				String keyName = (String) iter.next();
				if (keyName.indexOf(".") > 0) {
					String objName = keyName.substring(0, keyName.indexOf("."));
					otherObj.append(" left join fetch o.");
					otherObj.append(objName);
					otherObj.append(" as ");
					otherObj.append(objName);
					otherObj.append(" ");
				}

			}
		}		

		hql.append(" from ");
		hql.append(qf.getEntity());
		hql.append(" as ");
		hql.append("o");
		hql.append(" ");
		countHql.append(" from ");
		countHql.append(qf.getEntity());
		countHql.append(" as ");
		countHql.append("o");
		countHql.append(" ");

		hql.append(otherObj.toString());
		if (queryCondition.trim().length() > 0) {
			hql.append(" where ");
			hql.append(queryCondition);
			countHql.append(" where ");
			countHql.append(queryCondition);
		}

		boolean isdefault = false;
		String sortName = com.gallarel.form.api.MFormContext.getParameter("sort");
		String sortOrder = com.gallarel.form.api.MFormContext.getParameter("order");
		if (sortName == null || sortName.trim().length() == 0) {
			isdefault = true;
		}
		// request sort parameters go into the query text, so only plain property names and asc/desc are accepted
		if (!isdefault && !sortName.trim().matches("[A-Za-z0-9_.]+")) {
			isdefault = true;
		}
		// An order value other than asc or desc, in any case, becomes empty so the clause falls
		// back to the database's default direction.
		if (sortOrder == null || !(sortOrder.trim().equalsIgnoreCase("asc") || sortOrder.trim().equalsIgnoreCase("desc"))) {
			sortOrder = "";
		}

		// A valid request sort wins over the form's order string: sort=name and order=DESC append
		// order by name DESC, while a missing or rejected sort uses the form's order string if it
		// has one.
		if (StringUtils.isNotEmpty(hql.toString()) && StringUtils.isNotEmpty(qf.getOrderString())&&isdefault) {
			hql.append(" order by ");
			hql.append(qf.getOrderString());
		
		} else if (StringUtils.isNotEmpty(hql.toString()) && !isdefault) {
			hql.append(" order by " + sortName + " " + sortOrder + " ");
		}
		
		String configUUID = com.gallarel.form.api.MFormContext.getParameter("configUUID");// 配置表主键UUID,当此值为null时,证明为缺省设置
		// When a configUUID parameter is present, the form's order string, or an empty string when
		// it is null, is stored in the session under _sortFilter_.
		if (configUUID != null && configUUID.trim().length() > 0) {
			if (qf.getOrderString() != null) {
				com.gallarel.form.api.MFormContext.setSessionAttribute("_sortFilter_", qf.getOrderString());
			} else {
				com.gallarel.form.api.MFormContext.setSessionAttribute("_sortFilter_", "");
			}
		}
		
		List listData = null;
		// Paging applies only when the form paginates, the owner is not a list grid and query-all
		// is off; the offset is (page - 1) times page size, so page 3 at 20 rows starts at row 40.
		if (qf.getPagination() && listGridFlag && !qf.isQueryAll()) {

			Page page = null;
			if (qf.isQueryObject()) {
				page = ds.queryPage(hql.toString(),qf.getQueryParametersOfMybatis(), (qf.getCurrentPageNumber() - 1) * qf.getPerPageCount(), qf.getPerPageCount());
			} else {
				page = ds.queryPage(hql.toString(),qf.getQueryParameters(), (qf.getCurrentPageNumber() - 1) * qf.getPerPageCount(), qf.getPerPageCount());
			}

			listData = page.getDataList();
			if(listData == null) {
				listData = new ArrayList();
			}
			// An empty page beyond the first steps the form back one page and reloads, e.g. page 2
			// when page 3 no longer has rows; the total count still comes from the first query.
			if (listData.size() == 0) {// 需要查询前一页的结果
				if (qf.getCurrentPageNumber() > 1) {// 当前页数大于1，否则无需查询前一页的结果
					qf.setCurrentPageNumber(qf.getCurrentPageNumber() - 1);// 查询前一页结果
					if (qf.isQueryObject()) {
						listData = ds.queryList2(hql.toString(),qf.getQueryParametersOfMybatis(), (qf.getCurrentPageNumber() - 1) * qf.getPerPageCount(), qf.getPerPageCount());
					} else {
						listData = ds.queryList2(hql.toString(),qf.getQueryParameters(), (qf.getCurrentPageNumber() - 1) * qf.getPerPageCount(), qf.getPerPageCount());
					}
				}
			}
			qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
		} else {
			listData = ds.queryList(hql.toString(),qf.getQueryParameters());
			if (listData != null ) {				
				qf.setTotalCount(listData.size());
				// Query-all makes the whole list one page: the page size becomes the row count and
				// the page number 1.
				if (qf.isQueryAll()) {// 所有数据一次性显示
					qf.setPerPageCount(listData.size());// 只查显示1页
					qf.setCurrentPageNumber(1);// 从第1页开始查
				}
			}else{
				qf.setTotalCount(0);
			}
		}

		// Rows are copied into a new list, so the form always receives a non-null list, empty when
		// the query returned nothing.
		ArrayList result = new ArrayList();
		if (listData != null ) {
			result.addAll(listData);
		}
		qf.setData(result);
	}
	
	protected String getDBObject(String namespace, String localeName) {
		String result = "";

		String str = namespace.replace("http://", "");
		str = str.replace("/", ".");

		result = str + "." + localeName;
		return result;

	}

}
