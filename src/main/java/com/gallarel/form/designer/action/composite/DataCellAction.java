/*
 * Manages the DataCell items of the composite held in session under COMPOSITE_MODEL, and needs
 * that composite to have been stored by an earlier edit. getNewComponent picks a sequence number
 * for a new cell. getFullList finds or creates the DataRow that holds the cells, and postCreate
 * appends the new cell to that row and returns its title. edit() picks a cell by the rowNum
 * request parameter and stores it in a fresh SUBCOMPONENT_MODEL map, which getSubComponent reads
 * back by component type plus suffix.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpSession;

/**
 * 新增子项的时候取出MaxNUmber来算数。不需要进行状态的管理。
 * 
 * 
 */
public class DataCellAction extends AbstractMixedAction {

	protected MUIComponent getNewComponent() {
		DataCell dataCell = new DataCell();
		// 得到新增组件的序列号
		String numberStr = ComponentUtil.getNewComponentNumber(this.getRequest().getSession(), dataCell.getTagName());
		
		// 列之间也有可能出现断号的情况。
		Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		// The composite is read through the faces session map here, while getFullList reads the
		// same COMPOSITE_MODEL key from the servlet session.
		MUIComponent component = (MUIComponent) sessionMap.get(ActionConstants.COMPOSITE_MODEL);
		String numberStr2 = ComponentUtil.getValidComponentNumber(component, dataCell.getTagName());
		// 列进行算一算，如果两个都存在
		if (numberStr2 != null && Integer.valueOf(numberStr2).intValue()> Integer.valueOf(numberStr).intValue()){
			numberStr = numberStr2;
		}
		
		dataCell.setId(dataCell.getTagName() + numberStr);
		dataCell.setName("数据项"+ numberStr);
		dataCell.setTitle("数据项"+ numberStr);
		dataCell.setIsProperty(false);
		return dataCell;
	}

	/**
	 * A child counts as an item of this action only when it is a DataCell.
	 */
	protected boolean getType(Object obj) {
		return (obj instanceof DataCell);
	}



	/**
	 * For QueryList, QueryView and EditList a missing DataRow is created, numbered from the
	 * session counter, named "DataRow" plus that number, and added to their DataGrid. A bare
	 * DataGrid gets the row directly. Any other type, or no composite in session, gets a new empty
	 * list that is attached to nothing, so anything added to it is not kept.
	 */
	protected List getFullList() {
		// 首先从SESSION中得到组件对象
		MUIComponent component = (MUIComponent) this.getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		List children = new ArrayList();
		if (component instanceof QueryList) {
			DataRow dataRow = ((QueryList) component).getDataRow();
			if (dataRow == null) {
				DataRow newOne = new DataRow();
				String numberStr = ComponentUtil.getNewComponentNumber(this.getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((QueryList) component).getDataGrid().getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		}else if (component instanceof QueryView){
			DataRow dataRow = ((QueryView) component).getDataRow();
			if (dataRow == null){
				DataRow newOne = new DataRow();				
				String numberStr = ComponentUtil.getNewComponentNumber(this.getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((QueryView) component).getDataGrid().getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		}else if (component instanceof EditList){
			DataRow dataRow = ((EditList) component).getDataRow();
			if (dataRow == null){
				DataRow newOne = new DataRow();
				String numberStr = ComponentUtil.getNewComponentNumber(this.getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((EditList) component).getDataGrid().getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		}else if (component instanceof DataGrid){
			DataRow dataRow = ((DataGrid) component).getDataRow();
			if (dataRow == null){
				DataRow newOne = new DataRow();
				String numberStr = ComponentUtil.getNewComponentNumber(this.getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("DataRow" + numberStr);
				((DataGrid) component).getChildren().add(newOne);
				dataRow = newOne;
			}
			return dataRow.getChildren();
		}
		return children;
	}

	/**
	 * The lookup key is the COMPONENT_TYPE request parameter followed by SUBCOMPONETN_SUFFIX;
	 * returns null when no map is stored or the key has no entry.
	 */
	protected MUIComponent getSubComponent() {
		Object obj = super.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null){
			Map subComMap = (Map)obj;
			String subItemKey = this.getRequest().getParameter(ActionConstants.COMPONENT_TYPE) + ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null){
				return (MUIComponent)subItemObj;
			}
		}
		return null;
	}
	/**
	 * 将当前编辑的子组件存入session
	 */
	private void initSubComponent(MUIComponent component) {
		HttpSession session = this.getRequest().getSession();
		Map map = new HashMap();
		// A new map replaces the old one on each call, so only one sub-component is held at a
		// time; putValue is the servlet API's older alias for setAttribute.
		session.putValue(ActionConstants.SUBCOMPONENT_MODEL, map);
		map.put(this.getKey(), component);
	}
	public MUIComponent edit(){
		String rowNumStr = this.getRequest().getParameter("rowNum");
		// rowNum is a zero-based index into getList(); a missing or non-numeric value throws
		// NumberFormatException, and an out-of-range index throws IndexOutOfBoundsException.
		int rowNum = Integer.valueOf(rowNumStr).intValue();
		List children = this.getList();
		MUIComponent component = (MUIComponent)children.get(rowNum);
		this.getRequest().setAttribute("var", component);		
		this.initSubComponent(component);
		return component;
	}
	public void postCreate(){
		DataCell newCell = (DataCell)this.getNewComponent();
		List children = this.getFullList();
		children.add(newCell);
		StringBuffer result = new StringBuffer();
		// For a cell numbered 6 the result is {'propertyName':'','title':'数据项6'}.
		result.append("{'propertyName':'','title':'" + newCell.getTitle()+ "'}");
		this.setResult(result.toString());
	}
}
