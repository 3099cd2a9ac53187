/*
 * Serves an in-memory list as pageable data. The constructor fixes whether paging applies and the
 * page size. setCurrentPageNumber and setPerPageCount move the window, and getData cuts the
 * current page from the list. When paging is off or queryAll is set, the whole list is returned.
 * The sort and load methods required by DataProvider do nothing here.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.core.util.Assert;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class ListDataProvider implements DataProvider, Serializable {

    private static final long serialVersionUID = 1L;

    private List source;

    private String type = "sdo";

    int currentPageNumber;

    int perPageCount;

    private boolean autoLoadData;

    private String entity;

    private boolean needPage;

    private boolean queryAll;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ListDataProvider(List source, String type, String entity, boolean needPage, int perPageCount) {

        // A null list is rejected up front because getData, getTotalCount and setData all call
        // methods on source.
        Assert.notNull(source, "can't create a ListDataProvider with a null List.");
        this.type = type;
        this.entity = entity;
        this.source = source;
        this.currentPageNumber = 1;
        this.needPage = needPage;

        if (needPage) {

            // A page size below 1 falls back to 10; for example, passing 0 gives 10 rows per page.
            this.perPageCount = perPageCount < 1 ? 10 : perPageCount;

        } else {
            // 不分页，每页显示数量为0
            this.perPageCount = 0;
        }

    }

    public void setCurrentPageNumber(int currentPageNumber) {

        this.currentPageNumber = currentPageNumber;

    }

    public int getCurrentPageNumber() {

        return this.currentPageNumber;

    }

    public Collection getData() {

        if (!needPage) {
            return source;
        }

        // queryAll also rewrites the paging state, so getCurrentPageNumber, getPerPageCount and
        // getStartRowNumber then describe one page holding every row.
        if (queryAll) {
            currentPageNumber = 1;
            perPageCount = source.size();
            return source;
        }

        // Example: page 3 with 10 per page gives indexes 20 to 30, cut to the list size; a start
        // past the end gives an empty page.
        int endIndex = currentPageNumber * perPageCount;

        if (endIndex > source.size()) {
            endIndex = source.size();
        }

        int startIndex = (currentPageNumber - 1) * perPageCount;

        if (startIndex > endIndex) {
            startIndex = endIndex;
        }

        // subList returns a view backed by source, so later changes to source show through the
        // returned page.
        return source.subList(startIndex, endIndex);
    }

    @Deprecated
    public String getEntityType() {

        return type + ":" + entity;

    }

    public void setPerPageCount(int count) {

        this.perPageCount = count;

    }

    public int getPerPageCount() {

        return this.perPageCount;

    }

    public int getTotalCount() {

        return source.size();

    }

    /**
     * addAll appends to the same list object that was passed to the constructor, rather than
     * replacing the reference.
     */
    public void setData(Collection data) {
        source.removeAll(source);
        source.addAll(data);

    }

    public void setDataSortTypeList(List<DataSortItem> dataSortType) {

    }

    public List<DataSortItem> getDataSortTypeList() {
        return null;
    }

    /**
     * Delegates with a null condition; since loadData(String) has an empty body, the list is used
     * as given.
     */
    public void loadData() {

        this.loadData(null);
    }

    @Override
    public void loadData(String otherQueryContidion) {

    }

    @Override
    public String getDataSortType() {
        // not support;
        return null;

    }

    public String getType() {
        return this.type;

    }

    @Override
    public void resetOrder(String orderFieldName, boolean desc) {

    }

    @Override
    public void resetOrder(String orderTypeStr) {
        // not support;

    }

    @Override
    public boolean isAutoLoadData() {
        return autoLoadData;
    }

    public void setAutoLoadData(Boolean auto) {

        this.autoLoadData = auto;
    }

    public Boolean getAutoLoadData() {
        return autoLoadData;
    }

    @Override
    public int getStartRowNumber() {
        // For example, page 3 with 10 per page gives 20. With the zero page size that the
        // constructor sets when paging is off, this gives 0.
        return (getCurrentPageNumber() - 1) * getPerPageCount();
    }

    public boolean isQueryAll() {
        return queryAll;
    }

    @Override
    public void setQueryAll(boolean queryAll) {
        this.queryAll = queryAll;
    }

    @Override
    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

}
