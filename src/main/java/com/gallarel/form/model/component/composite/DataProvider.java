package com.gallarel.form.model.component.composite;

import java.util.Collection;
import java.util.List;

/**
 * Source of rows for a grid. The two constants name the supported kinds of data object.
 */
public interface DataProvider {
	public static String DATAOBJECT_TYPE_JAVABEAN = "javabean";
	public static String DATAOBJECT_TYPE_SDO = "sdo";

	/**
	 * 取得所有数据
	 * 
	 * @return 所有数据
	 */
	public Collection getData();

	public void setData(Collection list);

	/**
	 * 取得数据的类型
	 * 
	 * @return 数据的类型
	 */
	@Deprecated
	public String getEntityType();

	/**
	 * 取得数据总条数
	 * 
	 * @return 数据总条数
	 */
	public int getTotalCount();

	/**
	 * 取得每页的数据条数
	 * 
	 * @return 每页的数据条数
	 */
	public int getPerPageCount();

	/**
	 * 取得被加载数据的起始记录号
	 */
	public int getStartRowNumber();
	
	/**
	 * 取得当前页的页号
	 * 
	 * @return 当前页的页号
	 */
	public int getCurrentPageNumber();

	/**
	 * 设定当前页的页号
	 */
	public void setCurrentPageNumber(int currentPageNumber);

	/**
	 * 设定每页的数据条数
	 */
	public void setPerPageCount(int perPageCount);

	/**
	 * 加载数据
	 */
	public void loadData();
	

	/**
	 * 根据entity的名称加载数据
	 */
	public void loadData(String entity);

	/**
	 * Sort settings are exposed both as this value and as the item list below.
	 */
	public String getDataSortType();

	/**
	 * 取得数据的排序条件集合
	 */
	public List<DataSortItem> getDataSortTypeList();
	
	public void setDataSortTypeList(List<DataSortItem> orderByList);
	
	public String getType();

	public String getEntity();
	
	/**
	 * 重新设置order by 条件
	 * @param fieldName  排序字段
	 * @param isIncrement 是否升序排列
	 */
	public void resetOrder(String fieldName,boolean isIncrement);
	
	/**
	 * 重新设置order by 条件，升序排列
	 */
	public void resetOrder(String fieldName);
	
	/**
	 * The Boolean accessor may return null. isAutoLoadData returns a primitive, so it gives a
	 * definite answer.
	 */
	public void setAutoLoadData(Boolean autoLoadData);
	public Boolean getAutoLoadData();
	public boolean isAutoLoadData();
	
	public void setQueryAll(boolean queryAll);
}
