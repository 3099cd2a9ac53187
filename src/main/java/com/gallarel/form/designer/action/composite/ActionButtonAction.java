/*
 * Manages the ordered buttons and separators in the ActionButtons group of the composite held in
 * the session. create and edit stage a new button or a clone in a fresh sub-component map and in
 * the component model. complete, update and postCreate then write the staged object into the
 * group's live children list. Page rows count only ToolBarItem, CommandButton and ToolBarSeperator
 * children, so up, down, delete and update count those types to turn a row number into a real
 * index. complete and addSeperator answer with a single-quoted JSON string through setResult.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.form.CommonComponentAction;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.servlet.http.HttpSession;

/**
 * 创建操作按钮的Action类
 */
public class ActionButtonAction extends CommonComponentAction {

	/**
	 * The button class depends on the session composite. A QueryList or QueryView whose container
	 * type is "table" gets a CommandButton, and so does an EditForm. Every other case gets a
	 * ToolBarItem, including when no composite is stored.
	 */
	@Override
	protected MUIComponent getNewComponent() {
		MUIComponent composite = (MUIComponent) this.getRequest()
				.getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		
		MUICommand newOne = null;

		if (composite instanceof QueryList) {
			// 查询、编辑视图两种抽象视图
			// 如果是表格类型的，则是按钮，否则就直接存的时默认格式：toolBarItem
			String containerType = ((QueryList) composite)
					.getQueryContainerType();
			if ("table".equals(containerType)) {
				newOne = new CommandButton();
			} else {
				newOne = new ToolBarItem();
			}
		} else if (composite instanceof QueryView) {
			String containerType = ((QueryView) composite)
					.getQueryContainerType();
			if ("table".equals(containerType)) {
				newOne = new CommandButton();
			} else {
				newOne = new ToolBarItem();
			}
		} else if (composite instanceof EditForm) {

			newOne = new CommandButton();
		} else {
			newOne = new ToolBarItem();
		}

		FormEvent formEvent = new FormEvent();

		newOne.setFormEvent(formEvent);

		// 新建检查器，自动为components设置id
		String numberStr = ComponentUtil.getNewComponentNumber(this.getRequest()
				.getSession(), newOne.getTagName());

		// The number comes from ComponentUtil for this tag name. The id joins the tag name and
		// that number, and name and value share the same number after a fixed label.
		newOne.setId(newOne.getTagName() + numberStr);
		newOne.setName("按钮" + numberStr);
		newOne.setValue("按钮" + numberStr);
		newOne.setActionStr("#{FormAction.doAction}");

		return newOne;
	}

	/**
	 * "ActionButton" is read as "button". When the entry for the requested type is absent, the
	 * button key and then the toolBarItem key are tried. Returns null when there is no map or no match.
	 */
	@Override
	protected MUIComponent getSubComponent() {
		Object obj = super
				.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map) obj;

			String type = this.getRequest().getParameter(
					ActionConstants.COMPONENT_TYPE);
			if("ActionButton".equals(type)){
				type = "button" ;
			}
			String subItemKey = type + ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj == null) {
				subItemKey = "button" + ActionConstants.SUBCOMPONETN_SUFFIX;
				subItemObj = subComMap.get(subItemKey);
			}
			if (subItemObj == null) {
				subItemKey = "toolBarItem" + ActionConstants.SUBCOMPONETN_SUFFIX;
			}
			subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				return (MUIComponent) subItemObj;
			}
		}
		return null;
	}

	/**
	 * Replaces the session's sub-component map with a new one holding only this component, keyed
	 * by its tag name plus the suffix, so entries staged earlier are dropped. The put that follows
	 * fills the same map object the session now holds.
	 */
	private void initSubComponent(MUIComponent component) {
		HttpSession session = this.getRequest().getSession();

		Map map = new HashMap();
		session.putValue(ActionConstants.SUBCOMPONENT_MODEL, map);

		// component就是复合功能相关的数据模型
		String subItemKey = component.getTagName()
				+ ActionConstants.SUBCOMPONETN_SUFFIX;
		map.put(subItemKey, component);
	}

	// 新建按钮并放入session供页面编辑
	@Override
	public MUIComponent create() {
		// The new button is staged twice: as the only sub-component entry, which postCreate reads
		// back through getSubComponent, and as the session's component model. The request
		// attribute var lets the page bind its fields.
		MUIComponent newOne = this.getNewComponent();

		this.initSubComponent(newOne);

		HttpSession session = this.getRequest().getSession();
		session.putValue(ActionConstants.COMPONENT_MODEL,
				newOne);

		this.getRequest().setAttribute("var", newOne);

		return newOne;
	}

	/**
	 * Appends the staged sub-component to the end of the live children list, after whatever other
	 * children the group holds.
	 */
	@Override
	public void postCreate(){
		// 将编辑好的按钮追加到按钮组末尾
		Object newComponent = this.getSubComponent();

		List children = this.getFullList();
		children.add(newComponent);
	}

	@Override
	public MUIComponent edit() {
		String rowNumStr = this.getRequest().getParameter("rowNum");

		// rowNum must parse as an integer. It indexes the filtered list from getList, so only
		// buttons and separators are counted.
		int rowNum = Integer.valueOf(rowNumStr).intValue();

		List children = this.getList();

		MUIComponent oldActionSupport = (MUIComponent) children
				.get(rowNum);

		// Editing works on a clone, so the group keeps the original until complete or update
		// writes the staged copy back.
		MUIComponent copy = (MUIComponent) this.cloneObj(oldActionSupport);

		// 在编辑界面要显示这个按钮的各个属性值
		this.getRequest().setAttribute("var", copy);

		this.initSubComponent(copy);

		HttpSession session = this.getRequest().getSession();
		session.putValue(ActionConstants.COMPONENT_MODEL,
				copy);

		return copy;
	}

	/**
	 * 完成本次编辑内容
	 */
	public void complete() {
		MUIComponent newComponent = null;

		Object obj = super
				.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map) obj;

			// The subItem parameter names the staged entry, e.g. "button" reads the key button
			// plus the suffix. newComponent stays null when there is no map or no such entry.
			String subItemKey = this.getRequest().getParameter("subItem")
					+ ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				newComponent = (MUIComponent) subItemObj;
			}
		}

		MUIComponent composite = (MUIComponent) this.getRequest()
				.getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		ActionButtons actionButtons = ((AbstractComposite) composite)
				.getActionButtons();

		String rowNumStr = this.getRequest().getParameter("rowNum");
		// A missing, blank or "null" rowNum appends. Otherwise rowNum indexes the group's full
		// children list directly, and the child there is replaced by removing it and inserting the
		// new one at the same index.
		if (rowNumStr == null || rowNumStr.trim().length() == 0
				|| "null".equals(rowNumStr.trim())) {
			actionButtons.getChildren().add(newComponent);
		} else {
			int rowNum = Integer.valueOf(rowNumStr).intValue();
			actionButtons.getChildren().remove(rowNum);
			actionButtons.getChildren().add(rowNum, newComponent);
		}

		// -----------------------格式组织并返回-----------------------------------
		// 放入返回列表中一些需要的信息，其余信息还可以从java model中直接获取
		String id = "";
		String value = "";
		String buttonType = "";
		// Only a CommandButton or a ToolBarItem fills in the reply; for any other object, id,
		// value and tagName stay empty strings.
		if (newComponent instanceof CommandButton) {
			CommandButton button = (CommandButton) newComponent;
			id = button.getId();
			value = button.getValue()==null?"":button.getValue().toString();
			buttonType = "button";
		} else if (newComponent instanceof ToolBarItem) {
			ToolBarItem button = (ToolBarItem) newComponent;
			id = button.getId();
			value = button.getName();
			value = button.getValue()==null?"":button.getValue().toString();
			buttonType = "toolBarItem";
		}

		// Values are appended without escaping, e.g. id b1 and value OK give
		// {'id':'b1','value':'OK','tagName':'button'}.
		StringBuffer result = new StringBuffer();
		result.append("{'id':'").append(id).append("',")
				.append("'value':'").append(value).append("',")
				.append("'tagName':'").append(buttonType).append("'}");

		setResult(result.toString());
	}
	
	/**
	 * 在按钮组末尾添加一个分隔符
	 */
	public void addSeperator() {
		// initBasicInfo runs before the separator is appended. Its name is set afterwards and
		// doubles as the reply's value, with tagName fixed to ToolBarSeperator.
		MUIComponent newComponent = new ToolBarSeperator();

		super.initBasicInfo(newComponent);
		
		MUIComponent composite = (MUIComponent) this.getRequest()
				.getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		ActionButtons actionButtons = ((AbstractComposite) composite)
				.getActionButtons();

		actionButtons.getChildren().add(newComponent);
		
		// -----------------------格式组织并返回-----------------------------------
		// 放入返回列表中一些需要的信息，其余信息还可以从java model中直接获取
		String id = "";
		String value = "";
		String buttonType = "";
		ToolBarSeperator button = (ToolBarSeperator) newComponent;
		id = button.getId();
		button.setName("分隔符");
		value = button.getName();
		buttonType = "ToolBarSeperator";

		StringBuffer result = new StringBuffer();
		result.append("{'id':'").append(id).append("',")
				.append("'value':'").append(value).append("',")
				.append("'tagName':'").append(buttonType).append("'}");

		setResult(result.toString());
	}
	
	
	/**
	 * 完成本次编辑内容
	 */
	@Override
	public void update() {
		// 从上面的内容获取对应的component
		Object newComponent = this.getSubComponent();

		String rowNumStr = this.getRequest().getParameter("rowNum");
		// A missing or blank rowNum appends the staged component; a negative rowNum leaves the
		// list unchanged.
		if (rowNumStr == null || rowNumStr.trim().length() == 0) {
			List children = this.getFullList();
			children.add(newComponent);
		} else {
			int rowNum = Integer.valueOf(rowNumStr).intValue();
			if(rowNum < 0){
				return ;
			}

			List children = this.getFullList();
			// 数到第rowNum个按钮，数不到则不更新
			int i = 0;
			int spot = -1;
			Iterator iter = children.iterator();
			// Walks the children counting buttons and separators until row rowNum is reached,
			// with spot at its full index. If the list runs out first, nothing is updated.
			do {
				if (!iter.hasNext()) {
					return;
				}
				Object obj = iter.next();
				spot++;
				if (((obj instanceof ToolBarItem)||(obj instanceof CommandButton)||(obj instanceof ToolBarSeperator))) {
					i++;
				}
			} while (i != rowNum + 1);
			
			this.getComponentType() ;
			
			MUIComponent component = this.getSubComponent() ;
			
			// The staged sub-component replaces the child at the full index found above, so it
			// keeps its place among any other children.
			children.remove(spot);
			children.add(spot, component);
		}

		
	}
	
	

	/**
	 * Builds a new list holding only ToolBarItem, CommandButton and ToolBarSeperator children, in
	 * order. Its indices are the page's row numbers, and changing it does not change the group.
	 */
	@Override
	protected List getList() {
		List children = this.getFullList();
		List items = new ArrayList();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof ToolBarItem
					||obj instanceof CommandButton
					||obj instanceof ToolBarSeperator) {
				items.add(obj);
			}
		}

		return items;
	}
	
	/**
	 * Returns the ActionButtons children list itself, so every add, remove or reorder on it
	 * changes the session composite directly. The stored composite must be an AbstractComposite.
	 */
	private List getFullList(){
		MUIComponent component = (MUIComponent) this.getRequest()
				.getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		ActionButtons actionButtons = ((AbstractComposite) component)
				.getActionButtons();
		return actionButtons.getChildren();
	}

	/**
	 * 选中一个根据所选中的上移
	 */
	@Override
	public void up() {
		// 获取选中的那个的index序列号
		String rowNumStr = this.getRequest().getParameter("rowNum");

		int rowNum = Integer.valueOf(rowNumStr).intValue();

		// rowNum counts only buttons and separators; row 0 has nothing above it.
		if (rowNum == 0) {
			return;
		}

		// 获取原先的直接前面那个父节点，然后和他进行互换就可以了
		List children = this.getFullList();
		
		// 获取上一个数据的实在位置
		int i = 0;
		int spot = 0 ;
		Object preOne = null;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			
			// 特殊对待
			if (((obj instanceof ToolBarItem)||(obj instanceof CommandButton)||(obj instanceof ToolBarSeperator))) {
				if (i == rowNum - 1) {
					preOne = obj;
				}

				if (i == rowNum) {
					break;
				}
				i++;
			}
			
			spot++ ;
		}

		// spot is the selected row's full index, since the loop breaks before counting it. With
		// [A,B] and rowNum 1, preOne is A and spot is 1. Removing A gives [B], and adding A at 1
		// gives [B,A].
		if (preOne != null) {
			children.remove(preOne);
			children.add(spot, preOne);
		}

	}

	/**
	 * 选中一个根据所选中的下移
	 */
	@Override
	public void down() {
		// 获取选中的那个的index序列号
		String rowNumStr = this.getRequest().getParameter("rowNum");

		int rowNum = Integer.valueOf(rowNumStr).intValue();

		// 获取原先的直接后面那个节点，然后和他进行互换就可以了
		List children = this.getFullList();
		
		// 获取下一个数据的实在位置
		int i = 0;
		int spot = 0 ;
		int selSpot = 0;
		Object postOne = null;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			
			// 特殊对待
			if (((obj instanceof ToolBarItem)||(obj instanceof CommandButton)||(obj instanceof ToolBarSeperator))) {
				// Stops on the row after the selected one, with selSpot at the selected row's full
				// index. For example, with [A,B] and rowNum 0, selSpot is 0. Removing B gives [A],
				// and adding at 0 gives [B,A]. On the last row nothing is found and nothing moves.
				if (i == rowNum) {
					selSpot = spot;
				}
				if (i == rowNum + 1) {
					postOne = obj;
					break;
				}
				i++;
			}
			
			spot++ ;
		}

		if (postOne != null) {
			children.remove(postOne);
			children.add(selSpot, postOne);
		}
	}

	@Override
	public void delete() {
		// 获取选中的那个的index序列号
		String rowNumStr = this.getRequest().getParameter("rowNum");

		int rowNum = Integer.valueOf(rowNumStr).intValue();

		List children = this.getFullList();
		
		
		// i is raised before the test, so row rowNum matches when i equals rowNum + 1. With
		// [X,A,B], where X is another kind of child, and rowNum 1, X is skipped, A makes i 1 and B
		// makes i 2, so B is removed. A negative or too large rowNum removes nothing. The break
		// right after removal ends the loop before it goes on over the changed list.
		int i = 0;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();

			if (!(((obj instanceof ToolBarItem)||(obj instanceof CommandButton)||(obj instanceof ToolBarSeperator)))) {
				continue;
			} else {
				i++;
			}

			if (i == rowNum + 1) {
				children.remove(obj);
				break;
			}
		}

	}

}
