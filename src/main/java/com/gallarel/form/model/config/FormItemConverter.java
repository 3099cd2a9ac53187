/*
 * Builds the visible component tree for a FormItem. A builder method is chosen by the item's type
 * string, and the result is attached as a child of the item itself. An item without a title
 * receives the bare component with its style. A titled item receives a container panel holding a
 * label and a value container, and the label position comes from the form model stored as a
 * request attribute. Either way, validators move from the item onto the input, and the item is
 * flagged as converted so repeated calls return it unchanged.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;

/**
 * 表单项转换器，按表单项类型构建对应的组件并包装标签与容器
 */
public class FormItemConverter{
	/**
	 * 用来构建Form表单项
	 * @param formItem
	 * @return
	 */
	public MUIComponent convert(FormItem formItem){
		// A null item yields null.
		if(formItem==null){
			return null;
		}
		// Already converted items come back as they are, which stops children from being added
		// twice and the id suffix below from being applied twice.
		if(formItem.isConverted()){
			return formItem;
		}
		String type = formItem.getType();
		// The form model is read only in the titled branch, and that branch needs it present in
		// the request.
		FormModel formModel = (FormModel) MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);
		MUIComponent component = null;
		//文本输入框
		if("input".equals(type)){
			component = FormItemBuilder.getInputText(formItem);
		}else if("number".equals(type)){
			component = FormItemBuilder.getNumberSpinner(formItem);
		}else if("date".equals(type)){
			component = FormItemBuilder.getDateTextBox(formItem);
		}else if("time".equals(type)){
			component = FormItemBuilder.getTimeField(formItem);
		}else if("textarea".equals(type)){
			component = FormItemBuilder.getInputTextArea(formItem);
		}else if("radio".equals(type)){
			component = FormItemBuilder.getRadio(formItem);
		}else if("radiogroup".equals(type)){
			component = FormItemBuilder.getRadioGroup(formItem);
		}else if("checkbox".equals(type)){
			component = FormItemBuilder.getCheckBox(formItem);
		}else if("checkboxgroup".equals(type)){
			component = FormItemBuilder.getCheckBoxGroup(formItem);
		}else if("select".equals(type)){
			component = FormItemBuilder.getComboBox(formItem);
		}else if("multiselect".equals(type)){
			component = FormItemBuilder.getMultiFilteringSelect(formItem);
		}else if("listbox".equals(type)){
			component = FormItemBuilder.getListBox(formItem);
		}else if("SingleFileUpload".equals(type)){
			component = FormItemBuilder.getSingleFileUpload(formItem);
		}else if("MultiFileUpload".equals(type)){
			component = FormItemBuilder.getMultiFileUpload(formItem);
		}else if("SingleUserSelect".equals(type)){
			component = FormItemBuilder.getSingleUserSelect(formItem);
		}else if("MultiUserSelect".equals(type)){
			component = FormItemBuilder.getMultiUserSelect(formItem);
		}else if("SingleDeptSelect".equals(type)){
			component = FormItemBuilder.getSingleDepSelect(formItem);
		}else if("MultiDeptSelect".equals(type)){
			component = FormItemBuilder.getMultiDepSelect(formItem);
		}else if("ProcessOpinion".equals(type)){
			component = FormItemBuilder.getProcessOpinion(formItem);
		}else if("popupselect".equals(type)){
			component = FormItemBuilder.getPopupSelectDialog(formItem);
		}else if("DesignSingleFileUpload".equals(type)){
			component = FormItemBuilder.getDesignSingleFileUpload(formItem);
		}else if("DesignMultiFileUpload".equals(type)){
			component = FormItemBuilder.getDesignMultiFileUpload(formItem);
		}else if("selectTurn2Transition".equals(type)){
			component = FormItemBuilder.getSelectTurn2Transition(formItem);
		}else if("selectPotentialOwners".equals(type)){
			component = FormItemBuilder.getSelectPotentialOwners(formItem);
		}
		// The "Item" suffix is appended after the builder has run, so the builders see the item's
		// original id.
		formItem.setId(formItem.getId()+"Item");
		
		String title = formItem.getTitle();
		
		// Without a title, no label or wrapper is built and the component becomes the item's
		// direct child.
		if(title==null||title.trim().length()==0){
			convertValidators(formItem, component);
			String style = formItem.getStyle();
			// The value style is appended only when a base style exists. For example, style
			// "width:100px" and valueStyle "color:red" give "width:100px;color:red", while a
			// valueStyle alone is not applied here.
			if(style!=null&&style.trim().length()>0){
				String valueStyle = formItem.getValueStyle();
				if(valueStyle!=null&&valueStyle.trim().length()>0){
					style += ";"+valueStyle;
				}
				if(component instanceof MUIInput){
					((MUIInput)component).setStyle(style);
				}else if(component instanceof CustomComponent){
					((CustomComponent)component).setStyle(style);
				}
			}
			formItem.getChildren().add(component);
			formItem.setConverted(true);
			return formItem;
		}
		// A blank label position, or the literal string "null", falls back to "center".
		String labelPosition = formModel.getViewRoot().getForm().getLablePosition();
		if(labelPosition==null||labelPosition.trim().length()==0||"null".equals(labelPosition)){
			labelPosition = "center";
		}
		ContainerPanel containerPanel = new ContainerPanel();
		containerPanel.setOutDiv(true);
		String style = formItem.getStyle();
		// Inside a grid cell, the bottom margin is zeroed by appending to the item style, or by
		// replacing an empty style.
		if(formItem.getParent() instanceof GridItem){
			if(style!=null&&style.trim().length()>0){
				style += ";margin-bottom:0px;";
			}else{
				style ="margin-bottom:0px;" ; 
			}
		}
		// The id already carries the suffix, so an item "name" gets the container id
		// "nameItem_FID".
		containerPanel.setId(formItem.getId()+"_FID");
		// For example, colClass 6 on a required item gives "form-group col-xs-12 col-md-6 formItem
		// is_req".
		String containerStyleClass = "form-group col-xs-12 col-md-"+formItem.getColClass()+" formItem";
		boolean isRequired=formItem.getRequired();
		if(isRequired){
			containerStyleClass +=" is_req";
		}
		containerPanel.setStyleClass(containerStyleClass);
		if(style!=null&&style.trim().length()>0){
			containerPanel.setStyle(style);
		}
		OutputLabel label = new OutputLabel();
		label.setId(component.getId()+"Label");
		label.setName(formItem.getName());
		if(formItem.getTitle()!=null){
			label.setValue(formItem.getTitle()+":");
		}
		label.setFor(component.getId());
		String labelStyle = "";
		// Any position other than "top" pins the label absolutely at the left and centres it
		// vertically, and the position value becomes the text-align.
		if(!"top".equals(labelPosition)){
			labelStyle+="text-align:"+labelPosition+";float:left;position:absolute;top:50%;left:0px;margin-top:-10px;";
		}
		String itemLabelStyle = formItem.getLabelStyle();
		if(itemLabelStyle!=null&&itemLabelStyle.trim().length()>0){
			labelStyle+=";"+itemLabelStyle;
		}
		label.setStyle(labelStyle);
		label.setStyleClass("itemLable");
		String itemCls = "itemValue";
		if("top".equals(labelPosition)){
			itemCls="itemValue2";
		}
		String styleClass = formItem.getStyleClass();
		if(styleClass!=null&&styleClass.trim().length()>0){
			styleClass+=" "+itemCls;
		}else{
			styleClass=itemCls;
		}
		ContainerPanel comContainer = new ContainerPanel();
		comContainer.setOutDiv(true);
		comContainer.setStyleClass(styleClass);
		StringBuffer valueStyle = new StringBuffer();
		// The value container is shifted right by the label's width. For example, a label style
		// with width:120px gives "margin-left: 120px;", followed by the item's value style.
		String labelWidth = RenderKitUtils.getComponentStyleAttr(labelStyle, "width");
		if(labelWidth!=null&&labelWidth.trim().length()>0){
			valueStyle.append("margin-left: "+labelWidth+";");
		}
		if(formItem.getValueStyle()!=null&&formItem.getValueStyle().trim().length()>0){
			valueStyle.append(formItem.getValueStyle());
		}
		
		comContainer.setStyle(valueStyle.toString());
		comContainer.getChildren().add(component);
		containerPanel.getChildren().add(label);
		containerPanel.getChildren().add(comContainer);
		
		
		convertValidators(formItem, component);
		formItem.getChildren().add(containerPanel);
		formItem.setConverted(true);
		return formItem;
		
	}
	
	/**
	 * Only an MUIInput takes validators. A non-empty list is handed to the input, and the item's
	 * list is then replaced by a new empty one, so the validators remain only on the input. For
	 * other components, the item's list is left untouched.
	 */
	private void convertValidators(FormItem formItem,MUIComponent component){
		if(component instanceof MUIInput){
			MUIInput input = (MUIInput)component;
			List validators = formItem.getValidatorList();
			if(validators!=null&&validators.size()>0){
				input.setValidatorList(validators);
			}
			formItem.setValidatorList(new ArrayList());
		}
	}
}
