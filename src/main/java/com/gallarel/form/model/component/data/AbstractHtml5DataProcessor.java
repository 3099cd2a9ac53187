/*
 * Loads rows for a form data provider by building an HQL-style query string, running it through a
 * DataService and storing the result back on the provider. loadData dispatches on the provider
 * type: a QueryForm goes to loadDataForQueryForm and a DataSource to loadDataForDataSource, with
 * the AppContext query-cached flag raised while the provider asks for caching. Both builders
 * select from the entity aliased as o, add a left join fetch for each dotted property and AND
 * together condition fragments. The QueryForm path also reads sort, order and paging parameters
 * from the request, maps a grid column id to its property through getFieldId, and writes the total
 * count and page settings back onto the form.
 */
package com.gallarel.form.model.component.data;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.component.hidden.DataSourceItem;
import com.gallarel.form.render.runtime.html5.composite.DataGridRenderHelper;
import com.gallarel.mybatis.MyBatisThreadContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Subclasses inherit both loadData entry points; the two query builders are private, while
 * getDBObject and getFieldId are protected helpers.
 */
public abstract class AbstractHtml5DataProcessor implements DataProcessor {
    public void AbstractHtml5DataProcessor() {

    }

    @Override
    public void loadData(Object dataProvider) {
        // The one-argument form is the two-argument form with no extra condition.
        loadData(dataProvider, null);
    }

    @Override
    public void loadData(Object dataProvider, String condition) {
        // A null provider, or one that is neither a QueryForm nor a DataSource, is ignored and
        // nothing is loaded.
        if (dataProvider != null) {
            if (dataProvider instanceof QueryForm) {
                QueryForm qf = (QueryForm) dataProvider;

                if (qf.isQueryCached()) {
                    AppContext.setQueryCachedFlag(true);
                }

                // The finally block lowers the cached flag even when the load throws, so a failed
                // query does not leave the flag set.
                try {
                    this.loadDataForQueryForm(qf, condition);
                } finally {
                    if (qf.isQueryCached()) {
                        AppContext.setQueryCachedFlag(false);
                    }
                }
            } else if (dataProvider instanceof DataSource) {
                DataSource mds = (DataSource) dataProvider;

                if (mds.isQueryCached()) {
                    AppContext.setQueryCachedFlag(true);
                }

                this.loadDataForDataSource(mds, condition);

                if (mds.isQueryCached()) {
                    AppContext.setQueryCachedFlag(false);
                }
            }
        }
    }

    /**
     * Builds the query from the data source's entity, its dotted item properties, its own query
     * string and the caller's extra condition, runs it with no bound parameters and stores the
     * list on the data source.
     */
    private void loadDataForDataSource(DataSource dataSource, String otherQueryCondition) {
        String queryCondition = dataSource.getQueryString();
        StringBuffer hql = new StringBuffer();
        StringBuffer countHql = new StringBuffer();
        StringBuffer otherObj = new StringBuffer();

        DataService ds = (DataService) MFormContext.getService("DataService");

        List<MUIComponent> fields = dataSource.getChildren();

        // The select o clause is written only when the source has children; with none the query
        // starts at from.
        if ((fields != null) && (fields.size() > 0)) {
            hql.append(" select o");
            Iterator it = fields.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof DataSourceItem) {
                    DataSourceItem dataField = (DataSourceItem) obj;
                    String fieldName = dataField.getPropertyName();

                    // indexOf > 0 requires text before the dot, so property dept.name adds left
                    // join fetch o.dept as dept while .name adds nothing; each dotted item adds
                    // its own join, so two items under dept repeat it.
                    if (fieldName.indexOf(".") > 0) {
                        String objName = fieldName.substring(0, fieldName.indexOf("."));
                        otherObj.append(" left join fetch o." + objName + " as " + objName + " ");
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
        if ((queryCondition != null) && (queryCondition.trim().length() > 0)) {
            allCondition = queryCondition;
            conditionFlag = true;
        }

        // Example: source condition a=1 and extra condition b=2 give a=1 AND (b=2); only the extra
        // condition is put in parentheses.
        if ((otherQueryCondition != null) && (otherQueryCondition.trim().length() > 0)) {
            if (conditionFlag) {
                allCondition += " AND ("
                        + otherQueryCondition
                        + ")";
            } else {
                allCondition = otherQueryCondition;
            }
        }

        if ((allCondition != null) && (allCondition.trim().length() > 0)) {
            hql.append(" where ");
            hql.append(allCondition);
        }

        // hql is never empty at this point, so the sort type alone decides whether an order by is
        // appended.
        if (!StringUtils.isEmpty(hql.toString()) && !StringUtils.isEmpty(dataSource.getDataSortType())) {
            hql.append(" order by ");
            hql.append(dataSource.getDataSortType());
        }

        // Conditions are written into the query text itself, so no parameter map is passed.
        List listData = ds.queryList(hql.toString(), null);

        dataSource.setData(listData);
    }

    /**
     * Builds the where clause from several sources, adds request-driven sorting, then runs either
     * a paged or a full query and writes data, total count and possibly page settings back onto
     * the form.
     */
    private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
        boolean listGridFlag = true;

        String sqlId = qf.getSqlId();
        if ((sqlId != null) && (sqlId.trim().length() > 0)) {
            // The sql id is handed to MyBatisThreadContext before any query runs; a blank id
            // leaves it untouched.
            MyBatisThreadContext.setKey(sqlId);
        }

        Object owner = qf.getOwner();
        String fkCondition = null;
        DataGrid dataGrid = null;
        if ((owner != null) && (owner instanceof DataGrid)) {
            dataGrid = (DataGrid) owner;
            // For a tree grid, a known foreign key value becomes an equality filter item on the
            // form, while a missing one restricts rows to those whose foreign key IS NULL.
            if ("MatrixTreeGrid".equals(dataGrid.getGridRenderType())) {
                String fk = dataGrid.getForeignKey();
                String fkValue = dataGrid.getForeignKeyValue();
                if (!FacesUtils.isEmpty(fkValue)) {
                    QueryItem field = new QueryItem();
                    field.setKey(fk);
                    field.setValue(fkValue);
                    field.setValid("true");
                    field.setOperator("equal");
                    // The item is added to the form's own filter list, so it stays there after
                    // this call returns.
                    qf.getFilterConditions().add(field);
                } else {
                    fkCondition = fk
                            + " IS NULL ";
                }
            }

            // Paging applies only to plain grids: a render type other than grid turns it off
            // unless the owner is a DataView, and an owner that is not a DataGrid keeps the
            // default true.
            if (dataGrid.getRenderType() != null && !"grid".equals(dataGrid.getRenderType())
                    && !(owner instanceof DataView)) {
                listGridFlag = false;
            } else {
                listGridFlag = true;
            }
        }

        // Fragments are joined in a fixed order: extra condition, data-authority condition in
        // parentheses, form query string, foreign-key IS NULL, then advanced filter. Example:
        // extra x=1, authority y=2 and query z=3 give x=1 AND (y=2) AND z=3.
        StringBuffer strCondition = new StringBuffer(100);
        if (!CommonUtil.isNullOrEmpty(otherQueryCondition)) {
            strCondition.append(otherQueryCondition);
        }

        String dataAuthCondition = DataGridRenderHelper.appendDataAuthCondition(qf, null);
        if (!CommonUtil.isNullOrEmpty(dataAuthCondition)) {
            if (strCondition.length() > 0) {
                strCondition.append(" AND (").append(dataAuthCondition).append(")");
            } else {
                strCondition.append("(").append(dataAuthCondition).append(")");
            }
        }

        String queryCondition = qf.getQueryString();
        if (!CommonUtil.isNullOrEmpty(queryCondition)) {
            if (strCondition.length() > 0) {
                strCondition.append(" AND ").append(queryCondition);
            } else {
                strCondition.append(queryCondition);
            }
        }

        if (!CommonUtil.isNullOrEmpty(fkCondition)) {
            if (strCondition.length() > 0) {
                strCondition.append(" AND ").append(fkCondition);
            } else {
                strCondition.append(fkCondition);
            }
        }

        String advancedFilter = qf.getAdvancedFilter();
        if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
            // Each 00:00:00 in the filter is shortened to 00:00; the check needs it after the
            // first character, so a filter that begins with it is left as is.
            if (advancedFilter.indexOf("00:00:00") > 0) {
                advancedFilter = advancedFilter.replaceAll("00:00:00", "00:00");
            }
            if (strCondition.length() > 0) {
                strCondition.append(" AND ").append(advancedFilter);
            } else {
                strCondition.append(advancedFilter);
            }
        }
        List queryFromSet = qf.getQuerySelectItems();

        DataService ds = (DataService) SpringAdapter.getBean("DataService");
        StringBuffer hql = new StringBuffer();
        StringBuffer countHql = new StringBuffer();
        StringBuffer otherObj = new StringBuffer();

        // As for data sources, each dotted select item such as dept.name adds left join fetch
        // o.dept as dept; items are cast to String, so a non-string entry throws
        // ClassCastException.
        if ((queryFromSet != null) && (queryFromSet.size() > 0)) {
            hql.append(" select o");
            boolean isFirst = true;
            Iterator iter = queryFromSet.iterator();
            while (iter.hasNext()) {
                String keyName = (String) iter.next();

                if (keyName.indexOf(".") > 0) {
                    String objName = keyName.substring(0, keyName.indexOf("."));
                    otherObj.append(" left join fetch o." + objName + " as " + objName + " ");
                }
            }
        }

        hql.append(" from ");
        hql.append(qf.getEntity());
        hql.append(" as ");
        hql.append("o");
        hql.append(" ");

        // The count query shares the entity and where clause but has no select, joins or ordering.
        countHql.append(" from ");
        countHql.append(qf.getEntity());
        countHql.append(" as ");
        countHql.append("o");
        countHql.append(" ");

        hql.append(otherObj.toString());

        if (strCondition.length() > 0) {
            hql.append(" where ");
            hql.append(strCondition);

            countHql.append(" where ");
            countHql.append(strCondition);
        }

        boolean isdefault = false;
        // The sort parameter is prefixed with the alias, so sort=col1 becomes o.col1; the prefix
        // is stripped again before the column lookup below.
        String sortName = MFormContext.getParameter("sort");
        if (sortName != null && sortName.trim().length() > 0) {
            sortName = "o." + sortName;
        }
        String sortOrder = MFormContext.getParameter("order");
        // only plain sort directions may reach the query
        if (sortOrder == null
                || !("asc".equalsIgnoreCase(sortOrder.trim()) || "desc".equalsIgnoreCase(sortOrder.trim()))) {
            // Anything else, including a missing parameter, becomes empty and leaves no direction
            // in the order by.
            sortOrder = "";
        }

        // The form's own order string is used only when no sort parameter was sent.
        if ((sortName == null) || (sortName.trim().length() == 0)) {
            isdefault = true;
        }

        if (!StringUtils.isEmpty(hql.toString()) && !StringUtils.isEmpty(qf.getOrderString()) && isdefault) {
            hql.append(" order by ");
            hql.append(qf.getOrderString());
        } else if (!StringUtils.isEmpty(hql.toString()) && !isdefault) {
            // Example: sort=col1 matching a DataCell whose property is dept.name yields
            // o.dept.name, while an unmatched id falls back to col1 and becomes o.col1. If the
            // result fails the pattern below, no order by is added at all and the form's order
            // string is not used either.
            String fieldId = this.getFieldId(sortName.substring(2), dataGrid);
            if (!fieldId.startsWith("o.")) {
                fieldId = "o" + "." + fieldId;
            }
            // the sort field comes from the request, so only property paths are accepted
            if (fieldId.matches("[\\w.]+")) {
                hql.append(" order by " + fieldId + " " + sortOrder + " ");
            }
        }

        List listData = null;
        // Paging applies only when the form paginates, the owner counts as a list grid and
        // query-all is off.
        if (qf.getPagination() && listGridFlag && !qf.isQueryAll()) {
            String pageSizeStr = MFormContext.getParameter("pageSize");
            if ((pageSizeStr == null) || (pageSizeStr.trim().length() == 0)) {
                pageSizeStr = (qf.getPerPageCount()) + "";
            }
            // Integer.parseInt throws NumberFormatException if the request sends a non-numeric
            // pageSize or pageNumber.
            int pageSize = Integer.parseInt(pageSizeStr);
            String pageNumberStr = MFormContext.getParameter("pageNumber");
            if ((pageNumberStr == null) || (pageNumberStr.trim().length() == 0)) {
                pageNumberStr = "0";
            }
            int pageNumber = Integer.parseInt(pageNumberStr);

            Page page = null;
            if (qf.isQueryObject()) {
                // The offset comes from the form's own page state: page 3 with 20 per page starts
                // at row 40. Object queries use the MyBatis parameter set, others the plain one.
                page = ds.queryPage(hql.toString(), qf.getQueryParametersOfMybatis(), ((qf.getCurrentPageNumber() - 1) * qf.getPerPageCount()), qf.getPerPageCount());
            } else {
                page = ds.queryPage(hql.toString(), qf.getQueryParameters(), ((qf.getCurrentPageNumber() - 1) * qf.getPerPageCount()), qf.getPerPageCount());
            }
            listData = page.getDataList();
            if (listData == null) {
                listData = new ArrayList();
            }

            // A page past the end, such as page 5 after filtering left only one page of rows,
            // resets the form to page 1 and refetches from offset 0.
            if ((listData.size() == 0) && (qf.getCurrentPageNumber() > 1)) {
                qf.setCurrentPageNumber(1);

                if (qf.isQueryObject()) {
                    listData = ds.queryList2(hql.toString(), qf.getQueryParametersOfMybatis(), ((qf.getCurrentPageNumber() - 1) * qf.getPerPageCount()), qf.getPerPageCount());
                } else {
                    listData = ds.queryList2(hql.toString(), qf.getQueryParameters(), ((qf.getCurrentPageNumber() - 1) * qf.getPerPageCount()), qf.getPerPageCount());
                }
            }

            // The total comes from the first page query even when the refetch ran; parsing its
            // string form throws NumberFormatException if it exceeds int range.
            qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));

        } else {
            // Without paging the whole result is fetched and its size becomes the total.
            listData = ds.queryList(hql.toString(), qf.getQueryParameters());

            if (listData != null) {
                qf.setTotalCount(listData.size());

                // Query-all sets the page size to the row count and the page to 1 so every row
                // fits on one page; with zero rows the page size becomes 0.
                if (qf.isQueryAll()) {
                    qf.setPerPageCount(listData.size());
                    qf.setCurrentPageNumber(1);

                }
            } else {
                // A null result counts as zero rows.
                qf.setTotalCount(0);
            }
        }

        // The form always receives a new list, which is empty when the service returned null.
        List result = new ArrayList();
        if (listData != null) {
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

    /**
     * Searches DataCell children of each DataRow and HiddenCell children of HiddenCells for the
     * first id equal to name and returns that cell's property name, skipping other children. With
     * no grid or no match, name itself is returned; a null name throws NullPointerException at the
     * first cell checked.
     */
    protected String getFieldId(String name, DataGrid dataGrid) {
        if (dataGrid != null) {
            for (MUIComponent uc : dataGrid.getChildren()) {
                if (uc instanceof DataRow) {
                    for (MUIComponent uii : uc.getChildren()) {
                        if (uii instanceof DataCell) {
                            DataCell dc = (DataCell) uii;
                            if (name.equals(dc.getId())) {
                                return dc.getPropertyName();
                            }
                        }
                    }
                } else if (uc instanceof HiddenCells) {
                    for (MUIComponent uii : uc.getChildren()) {
                        if (uii instanceof HiddenCell) {
                            HiddenCell dc = (HiddenCell) uii;
                            if (name.equals(dc.getId())) {
                                return dc.getPropertyName();
                            }
                        }
                    }
                }
            }
        }
        return name;
    }
}
