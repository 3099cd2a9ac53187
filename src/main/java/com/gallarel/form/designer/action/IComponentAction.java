/*
 * Declares a designer action on one form component. It has accessors for the command, component
 * type, component id, parent id, servlet request, faces context and base item id. It also declares
 * the operations create, get, update, delete, resize, two kinds of move and updateAttribute, plus
 * getResult for the response code after an action runs. Only get, update and delete declare
 * FormDesignerException.
 */
package com.gallarel.form.designer.action;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletRequest;

/**
 * 用于针对组件实现创建（复制）、获取、修改（定位、属性修改）、移动(移动定位、设置父组件)、删除等操作
 */
public interface IComponentAction {

	/* 命令 */
	public abstract String getCommand();

	public abstract void setCommand(String command);

	/* 组件类型 */
	public abstract void setComponentType(String componentType);

	/* 组件Id */
	public abstract String getComponentId();

	public abstract void setComponentId(String componentId);

	/* 父组件Id */
	public abstract String getParentComId();

	public abstract void setParentComId(String parentComId);

	public abstract ServletRequest getRequest();

	public abstract void setRequest(ServletRequest request);

	public abstract void setContext(MFacesContext context);

	public abstract MFacesContext getContext();

	/* 动作执行后响应码 */
	public abstract String getResult();

	/* 创建（复制）新的组件节点 */
	public abstract MUIComponent create();

	/* 根据组件Id获取组件 */
	public abstract MUIComponent get() throws FormDesignerException;

	// 修改组件属性
	public abstract void update() throws FormDesignerException;

	// 移除组件节点
	public abstract void delete() throws FormDesignerException;

	/* 调整组件大小 */
	public abstract void resize();

	/* 移动组件到新位置 */
	public abstract void moveLocation();

	/* 移动组件到其它父组件下 */
	public abstract void moveToOtherParent();

	/* 更新组件属性 */
	public abstract void updateAttribute();

	/* 基础项目Id */
	public abstract String getItemId();

	public abstract void setItemId(String itemId);

}
