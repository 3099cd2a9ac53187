/*
 * Names where a select component's items come from, as one of three source kinds, and builds a
 * readable summary of that source. getCodeInfo picks the kind from getDataType. For the code and
 * custom kinds with a catalog id, codeInfo looks up the m_code table through the DataService from
 * MFORMCONTEXT, once for the entry and once for its parent's name.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.model.component.abstracts.AbstractSelectItems;
import com.gallarel.form.util.CommonUtil;

import form.MFORMCONTEXT;

import java.util.List;

public class SelectItems extends AbstractSelectItems{

	/**
	 * 自定义字段
	 */
	public static final String ITEM_TYPE_CUSTOM = "custom";

	
	/**
	 * 基本代码
	 */
	public static final String ITEM_TYPE_PARAMENTRY = "code";

	/**
	 * 全局变量
	 */
	public static final String ITEM_TYPE_PAGEVAR = "pageVar";
	
	/**
	 * 类型整理
	 */
	public static final String[] TYLE_ITEMS = {ITEM_TYPE_CUSTOM,ITEM_TYPE_PARAMENTRY,ITEM_TYPE_PAGEVAR};

    /**
     * Gives "SelectItems" when CommonUtil.isMatrixFormType() is true, otherwise
     * "MatrixSelectItems".
     */
    public String getTagName() {
		if(CommonUtil.isMatrixFormType()){
			return "SelectItems";
		}
		return "MatrixSelectItems";
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted literal, so O'Neil becomes
		// O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 根据dataType和catalogId获取码值的说明
	 * @return
	 */
	public String getCodeInfo(){
		// Stays empty when the code kind has no non-blank catalog id.
		String info = "";
		String type = getDataType();
		if (ITEM_TYPE_PARAMENTRY.equals(type)) {//基本代码
			if(this.getCatalogId()!=null&&this.getCatalogId().trim().length()>0){
				info = codeInfo("基本代码");
			}
		} else if (ITEM_TYPE_CUSTOM.equals(type) ) {//自定义代码
			if(this.getCatalogId()!=null&&this.getCatalogId().trim().length()>0){
				info = codeInfo("自定义代码");
			}else{
				info = "自定义代码()";	
			}
		}else{//全局变量
			// Any other data type, null included, is treated as a page variable; the value is cast
			// to String, so a non-String value throws ClassCastException.
			String var = "";
			if (this.getValue() != null) {
				var = (String)this.getValue();
			}
			info = "表单变量(变量:"+var+")";
		}
		
		return info;
	}

	/**
	 * The description of the code entry that catalogId names, under the kind's label: its parent's
	 * name and its own, or the missing entry when no row matches.
	 */
	private String codeInfo(String kind){
		DataService ds = (DataService) MFORMCONTEXT.getService("DataService");
		String ssql = "select m_name,M_PARENT_UUID from m_code where m_id='"+escapeSql(this.getCatalogId())+"'";
		// Only the first matching row is used; an empty list leads to the not-found text.
		List<Object[]> ls =(List<Object[]>)ds.querySqlList(ssql,null,null);
		if(ls.size()>0){//存在的数据项
			Object[] objs = ls.get(0);
			String code = (String)objs[0];
			String parentUuid = (String)objs[1];
			ssql = "select m_name from m_code where m_uuid='"+escapeSql(parentUuid)+"'";
			String parentName = (String)ds.querySqlValue(ssql,null,null);
			// An entry named Male whose parent is Gender, with kind 基本代码, gives
			// 基本代码([Gender]Male).
			return kind+"(["+parentName+"]"+code+")";
		}
		return kind+"(不存在的数据项："+this.getCatalogId()+")";
	}
}
