/*
 * Converts a form model's component tree into JSON text and rebuilds that tree from a parsed JSON
 * object. Writing starts from the form's top-level components. Each one passes through
 * convertSubItem, which picks a writer by runtime type: either a method here or a per-type helper
 * class. Container writers call convertSubItem again for their children, and every writer appends
 * to one shared StringBuffer, with the caller placing the commas between elements. Reading clears
 * the same top-level list, then routes each JSON item by its "type" string through
 * convertJson2SubItem, and containers recurse into their own child lists. An included form is
 * expanded inline from the form store when written, but only its reference is kept when read back.
 */
package com.gallarel.form.model.config;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.model.component.layout.GridLayout;
import com.gallarel.form.model.component.layout.HorizontalContainer;
import com.gallarel.form.model.component.layout.SplitLine;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.cxf.common.util.StringUtils;

/**
 * Has no fields, so calls share no state between them; any instance can convert any model.
 * Per-type helpers are created fresh inside each call that needs them.
 */
public class FormJsonHelper {
	public FormJsonHelper(){
		
	}
	
	/**
	 * Writes the whole form as one JSON object: identity fields, a config object, then a "list"
	 * array holding the top-level components in model order. Values go between literal quote
	 * characters added by hand. published is therefore written as the quoted text "true" or
	 * "false", not as a JSON boolean. The result has the shape
	 * {"formCode":"..","formUuid":"..",..,"config":{..},"list":[..]}.
	 */
	public String convertForm2Json(FormModel formModel){
		StringBuffer formStr = new StringBuffer();
		
		formStr.append("{");
		formStr.append("\"formCode\":");
		formStr.append("\"");
		formStr.append(formModel.getId());
		formStr.append("\"");
		formStr.append(",\"formUuid\":");
		formStr.append("\"");
		formStr.append(formModel.getFormTId());
		formStr.append("\"");
		formStr.append(",\"formName\":");
		formStr.append("\"");
		formStr.append(formModel.getName());
		formStr.append("\"");
		formStr.append(",\"published\":");
		formStr.append("\"");
		formStr.append(formModel.isPublished());
		formStr.append("\"");
		
		// Turns a null or blank union key into the empty string, so unionPKText is always present.
		// Without this, StringBuffer.append would write the four characters null for a null value.
		String dataUnique = formModel.getUnionPKStr();
		if (dataUnique == null || dataUnique.trim().length() == 0)
			dataUnique = "";
		
		formStr.append(",\"unionPKText\":");
		formStr.append("\"");
		formStr.append(dataUnique);
		formStr.append("\"");
		
		// labelWidth "25%" and colClass 12 are fixed values; only labelPosition comes from the
		// model.
		formStr.append(",\"config\":{");
		formStr.append("\"labelWidth\": \"25%\"");
		
		String lablePosition = formModel.getViewRoot().getForm().getLablePosition();
		// The literal text "null" is treated like a missing value too, so a stored "null" writes
		// "labelPosition":"center". convertJson2Form sets the position only from a non-blank
		// value.
		if (lablePosition == null || lablePosition.trim().length() == 0 || "null".equals(lablePosition))
			lablePosition = "center";
		
		formStr.append(",\"labelPosition\":");
		formStr.append("\"");
		formStr.append(lablePosition);
		formStr.append("\"");
		
		formStr.append(",");
		formStr.append("\"colClass\": 12");
		formStr.append("}");
		
		
		
		formStr.append(",\"list\": [");
		
		// The top-level components sit under the view root's first child's first child.
		// convertJson2Form and loadSubFormContentJson use the same path. Either get(0) throws
		// IndexOutOfBoundsException when that level has no children.
		List children = formModel.getViewRoot().getChildren().get(0).getChildren().get(0).getChildren();
		// A comma goes before every element except the first. convertSubItem may remove that comma
		// again when the component writes nothing, as its opening check describes.
		boolean isFirst = true;
		for(int i=0; i<children.size(); i++){
			MUIComponent component = (MUIComponent)children.get(i);
			if (!isFirst)
				formStr.append(",");
			
			convertSubItem(formStr,component);
			isFirst = false;
		}
		
		formStr.append("]");
		formStr.append("}");
		
		return formStr.toString();
	}
	
	/**
	 * Appends the JSON object for one component to formStr, chosen by the first instanceof test
	 * that matches. Layout types are written by methods in this class, which come back here for
	 * their children; field, list, button and tree types go to their own helper classes. The
	 * caller writes the separating comma before the call, and this method removes it in the cases
	 * where the element before it wrote nothing.
	 */
	@SuppressWarnings("null")
	public void convertSubItem(StringBuffer formStr, MUIComponent component){
		// Removes a comma that would otherwise open an array. For children [owners, A], where
		// owners is a skipped potential-owner item: the buffer is "[", the skipped item adds
		// nothing, and the caller appends "," to give "[,". This check then deletes that comma,
		// and A follows the bracket. Length 1 covers loadSubFormContentJson, whose buffer starts
		// empty with no bracket, so a skipped first item leaves just ",".
		int len = formStr.length();
		if(len > 0 && formStr.charAt(len-1) == ',' && (len == 1 || formStr.charAt(len-2) == '[')){
			formStr.deleteCharAt(len-1);
		}
		if(component instanceof FormItem){
			FormItem formItem = (FormItem) component;
			
			// Both of these item types bypass FormItemJsonHelper; only the transition selector is
			// written.
			if("selectTurn2Transition".equals(formItem.getType()) || "selectPotentialOwners".equals(formItem.getType())){
				//process select potentialOwners and select transition
				if("selectPotentialOwners".equals(formItem.getType())){
					// A potential-owner item writes nothing and drops the comma the caller just
					// added. "[A," becomes "[A", and the next sibling's comma restores "[A,B".
					if(formStr.length() > 0 && formStr.charAt(formStr.length()-1) == ','){
						formStr.deleteCharAt(formStr.length()-1);
					}
					return;
				}
				
				// Transition selectors are written by SelectTransitionJsonHelper. On reading,
				// items of type "SelectTransition" go back through the same helper.
				SelectTransitionJsonHelper selectTransitionJsonHelper = new SelectTransitionJsonHelper();
				selectTransitionJsonHelper.convertSelectTransition2Json(formStr, formItem);
			}else{
				// Every other form item, such as a plain input field, is written by
				// FormItemJsonHelper. On reading, unrecognised types also fall through to that
				// helper.
				FormItemJsonHelper itemJsonHelper = new FormItemJsonHelper();			
				itemJsonHelper.convert2Json(formItem, formStr);
			}	
		}
		else if(component instanceof EditList){
			EditList editList = (EditList)component;
			
			EditListJsonHelper editListJsonHelper = new EditListJsonHelper();
			editListJsonHelper.convertEditList2Json(formStr, editList);
		}
		else if(component instanceof DataList){
			DataList dataList = (DataList)component;
			
			convertDataList2Json(formStr, dataList);
		}
		else if(component instanceof QueryList){
			QueryList queryList = (QueryList)component;
			
			QueryListJsonHelper queryListJsonHelper = new QueryListJsonHelper();
			queryListJsonHelper.convertQueryList2Json(formStr, queryList);
		}
		else if(component instanceof GridLayout){
			GridLayout gridLayout = (GridLayout)component;
			
			convertGridLayout2Json(formStr, gridLayout);
		}
		else if(component instanceof UITitlePanel){
			UITitlePanel titlePanel = (UITitlePanel)component;

			convertTitlePanel2Json(formStr, titlePanel);
		}
		else if(component instanceof TabContainer){
			TabContainer tabContainer = (TabContainer)component;

			convertTabContainer2Json(formStr, tabContainer);
		}
		else if(component instanceof SplitLine){
			SplitLine splitLine = (SplitLine)component;
			
			convertSplitLine2Json(formStr, splitLine);
		}
		else if(component instanceof OutputLabel){
			OutputLabel outputLabel = (OutputLabel)component;
			
			convertOutputLabel2Json(formStr, outputLabel);
		}
		else if(component instanceof InnerHtml){
			InnerHtml innerHtml = (InnerHtml)component;
			
			convertInnerHtml2Json(formStr, innerHtml);
		}
		else if(component instanceof Image){
			Image image = (Image)component;
			
			convertImage2Json(formStr, image);
		}else if(component instanceof CommandButton){
			CommandButton commandButton = (CommandButton) component;	
			FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
			formActionJsonHelper.convertCommandButton2Json(formStr, commandButton);
		}else if(component instanceof Tree){
			Tree tree = (Tree)component;
			// TreeJsonHelper is used through static methods, so no instance is created here.
			TreeJsonHelper.convertTree2Json(formStr, tree);
		}else if(component instanceof IncludeForm){
			IncludeForm includeForm = (IncludeForm)component;
			this.convertIncludeForm2Json(formStr, includeForm);
		}else if(component instanceof HorizontalContainer){
			HorizontalContainer horizontalContainer = (HorizontalContainer)component;
			this.convertHorizontalContainer2Json(formStr, horizontalContainer);
		}else if(component instanceof ContainerPanel){
			ContainerPanel containerPanel = (ContainerPanel)component;
			this.convertContainerPanel2Json(formStr, containerPanel);
		}
		
	}
	
	/**
	 * Writes a DataList as an object with key, type, name, title, options and a recursive "list"
	 * of its children. The title key carries the name; the model's own title goes into options as
	 * realName.
	 */
	private void convertDataList2Json(StringBuffer formStr, DataList dataList){
		formStr.append("{");
		formStr.append("\"key\":");
		formStr.append("\"");
		String dataListId = dataList.getId();
		// The key drops the "RAllListVar" suffix, while options.id keeps the full id. For example,
		// id "itemsRAllListVar" gives key "items". convertJson2DataList adds the suffix back for
		// lists that are not in design mode.
		if(dataListId != null && dataListId.endsWith("RAllListVar"))
		{
			dataListId=dataListId.substring(0, dataListId.trim().length()-"RAllListVar".length());
		}
		formStr.append(dataListId);
		formStr.append("\"");
		formStr.append(",\"type\":");
		formStr.append("\"DataList\"");
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(dataList.getName());
		formStr.append("\"");
		formStr.append(",\"title\":");
		formStr.append("\"");
		formStr.append(dataList.getName());
		formStr.append("\"");
		formStr.append(",\"options\": {");
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(dataList.getId());
		formStr.append("\"");
		// A null isDesign counts as false. Design-mode lists write all five binding fields, each
		// as "" when unset, plus isDesign true. Other lists write only bindDataValue.
		if(dataList.getIsDesign() != null && dataList.getIsDesign()){
			// getValue is cast to String, so a value of any other type throws ClassCastException
			// here.
			String bindDataValue=(String)dataList.getValue();
			if(!StringUtils.isEmpty(bindDataValue)){
				formStr.append(",\"bindDataValue\":");
				formStr.append("\"");
				formStr.append(bindDataValue);
				formStr.append("\"");
			}else{
				formStr.append(",\"bindDataValue\":");
				formStr.append("\"");
				formStr.append("\"");
			}
			
			String dataObject=dataList.getEntityType();
			if(!StringUtils.isEmpty(dataObject)){
				formStr.append(",\"dataObject\":");
				formStr.append("\"");
				formStr.append(dataObject);
				formStr.append("\"");
			}else{
				formStr.append(",\"dataObject\":");
				formStr.append("\"");
				formStr.append("\"");
			}
			
			String relationPro=dataList.getRelationId();
			if(!StringUtils.isEmpty(relationPro)){
				formStr.append(",\"relationPro\":");
				formStr.append("\"");
				formStr.append(relationPro);
				formStr.append("\"");
			}else{
				formStr.append(",\"relationPro\":");
				formStr.append("\"");
				formStr.append("\"");
			}
			
			String relationProValue=dataList.getRelationValue();
			if(!StringUtils.isEmpty(relationProValue)){
				formStr.append(",\"relationProValue\":");
				formStr.append("\"");
				formStr.append(relationProValue);
				formStr.append("\"");
			}else{
				formStr.append(",\"relationProValue\":");
				formStr.append("\"");
				formStr.append("\"");
			}
			
			String orderId=dataList.getOrderId();
			if(!StringUtils.isEmpty(orderId)){
				formStr.append(",\"orderId\":");
				formStr.append("\"");
				formStr.append(orderId);
				formStr.append("\"");
			}else{
				formStr.append(",\"orderId\":");
				formStr.append("\"");
				formStr.append("\"");
			}
			
			formStr.append(",\"isDesign\":");
			formStr.append("true");
		}else{
			String bindDataValue=(String)dataList.getValue();
			if(!StringUtils.isEmpty(bindDataValue)){
				formStr.append(",\"bindDataValue\":");
				formStr.append("\"");
				formStr.append(bindDataValue);
				formStr.append("\"");
			}else{
				formStr.append(",\"bindDataValue\":");
				formStr.append("\"");
				formStr.append("\"");
			}
		}
		
		// realName appears only for a non-blank title; convertJson2DataList does not read it.
		if (dataList.getTitle() != null && dataList.getTitle().trim().length() > 0){
			formStr.append(",\"realName\":");
			formStr.append("\"");
			formStr.append(dataList.getTitle());
			formStr.append("\"");
		}
		
		String renderedStr = dataList.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		formStr.append("}");
		
		formStr.append(",\"list\": [");
		
		// Children may be of any component type; each goes through convertSubItem, so nested lists
		// and panels are written in full.
		List subChildren = dataList.getChildren();
		
		boolean isFirst = true;
		
		for(int n=0; n<subChildren.size(); n++){
			MUIComponent subComponent = (MUIComponent)subChildren.get(n);
			if (!isFirst)
				formStr.append(",");

			convertSubItem(formStr,subComponent);
			
			isFirst = false;
		}
		
		formStr.append("]");
		
		formStr.append("}");
	}
	
	/**
	 * Writes a title panel with its children in "list". showMinimizeButton and isCollapsed are
	 * appended without quotes, as booleans. The gutter, justify and align values are fixed layout
	 * hints that convertJson2UITitlePanel does not read.
	 */
	private void convertTitlePanel2Json(StringBuffer formStr,UITitlePanel titlePanel){
		formStr.append("{");
		formStr.append("\"key\":");
		formStr.append("\"");
		formStr.append(titlePanel.getId());
		formStr.append("\"");
		formStr.append(",\"type\":");
		formStr.append("\"TitlePanel\"");
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(titlePanel.getName());
		formStr.append("\"");
		formStr.append(",\"title\":");
		formStr.append("\"");
		formStr.append(titlePanel.getTitle());
		formStr.append("\"");
		formStr.append(",\"options\": {");
		// Height is quoted, so a null height becomes the text null in quotes. The reader then
		// passes it to setHeight as a non-blank string.
		formStr.append("\"height\":");
		formStr.append("\"");
		formStr.append(titlePanel.getHeight());
		formStr.append("\"");
		formStr.append(",\"showMinimizeButton\":");
		formStr.append(titlePanel.getShowMinimizeButton());
		formStr.append(",\"isCollapsed\":");
		formStr.append(titlePanel.getIsCollapsed());
		
		String renderedStr = titlePanel.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		formStr.append(",\"gutter\": 0");
		formStr.append(", \"justify\": \"start\"");
		formStr.append(", \"align\": \"top\"");
		
		formStr.append("}");
		
		formStr.append(",\"list\": [");
		
		List subChildren = titlePanel.getChildren();
		
		boolean isFirst = true;
		
		for(int n=0; n<subChildren.size(); n++){
			MUIComponent subComponent = (MUIComponent)subChildren.get(n);
			if (!isFirst)
				formStr.append(",");

			convertSubItem(formStr,subComponent);
			
			isFirst = false;
		}
		
		formStr.append("]");
		
		formStr.append("}");
	}
	
	/**
	 * Writes a grid as an object with key, an optional name, type "Grid", options, and a "columns"
	 * array. Each column holds the span, position, width and a recursive "list" of that column's
	 * children.
	 */
	private void convertGridLayout2Json(StringBuffer formStr,GridLayout gridLayout){
		formStr.append("{");
		formStr.append("\"key\":");
		formStr.append("\"");
		formStr.append(gridLayout.getId());
		formStr.append("\"");
		
		// Name is written only when non-blank. The reader sets it only when the key exists.
		if (gridLayout.getName() != null && gridLayout.getName().trim().length() > 0){
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(gridLayout.getName());
			formStr.append("\"");
		}
		
		
		formStr.append(",\"type\":");
		formStr.append("\"Grid\"");
		formStr.append(",\"options\": {");
		formStr.append(" \"gutter\": 0");
		formStr.append(", \"justify\": \"start\"");
		formStr.append(", \"align\": \"top\"");
		
		String styleClass = gridLayout.getStyleClass();
		if (styleClass == null || styleClass.trim().length() == 0)
			styleClass = "";
		formStr.append(",\"styleClass\":");
		formStr.append("\"");
		formStr.append(styleClass);
		formStr.append("\"");
		
		// An unset height is written as "", and convertJson2GridLayout skips blank heights instead
		// of passing them to Integer.valueOf.
		formStr.append(",\"height\":");
		formStr.append("\"");
		if (gridLayout.getHeight() != null)
			formStr.append(gridLayout.getHeight());
		formStr.append("\"");
		
		String renderedStr = gridLayout.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		formStr.append("}");
		
		formStr.append(",\"columns\": [");
		
		List subChildren = gridLayout.getChildren();
		
		boolean isFirst = true;
		
		for(int n=0; n<subChildren.size(); n++){
			// Every direct child must be a GridItem; any other type throws ClassCastException.
			GridItem gridItem = (GridItem)subChildren.get(n);
			if (!isFirst)
				formStr.append(",");
			
			// span comes from colClass and is written unquoted, for example {"span":
			// 6,"gridPosition": "center","width": "", ...}. convertJson2GridLayout reads it back
			// with getInt.
			formStr.append("{ \"span\": " + gridItem.getColClass());
			
			String layout = gridItem.getLayout();
			// A blank layout is written as center, so the reader always finds a gridPosition.
			if (layout == null || layout.trim().length() == 0)
				layout = "center";
			formStr.append(",\"gridPosition\": \"" + layout + "\"");
			
			formStr.append(",\"width\": \"");
			
			// Width is left as "" when CommonUtil reports it null or empty.
			if(!CommonUtil.isNullOrEmpty(gridItem.getWidth()))
				formStr.append(gridItem.getWidth());
			
			formStr.append("\"");
			
			formStr.append(", \"list\": [");
			
			List children = gridItem.getChildren();
			
			boolean isChildFirst = true;
			
			for(int k=0; k<children.size(); k++){
				if (!isChildFirst)
					formStr.append(",");
				
				MUIComponent subComponent = (MUIComponent)children.get(k);
				
				convertSubItem(formStr,subComponent);
				
				isChildFirst = false;
			}
			
			formStr.append("]");
			
			formStr.append("}");
			
			isFirst = false;
		}
		
		formStr.append("]");
		
		formStr.append("}");
	}
	
	/**
	 * Writes a tab container with options and a "tabPanels" array. Each panel is written inline
	 * here rather than through convertSubItem, and each holds a recursive "list" of its contents.
	 */
	private void convertTabContainer2Json(StringBuffer formStr,TabContainer tabContainer){
		formStr.append("{");
		formStr.append("\"key\":");
		formStr.append("\"");
		formStr.append(tabContainer.getId());
		formStr.append("\"");
		formStr.append(",\"type\":");
		formStr.append("\"TabContainer\"");
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(tabContainer.getName());
		formStr.append("\"");
		formStr.append(",\"options\": {");
		formStr.append("\"height\":");
		formStr.append("\"");
		formStr.append(tabContainer.getHeight());
		formStr.append("\"");
		
		String renderedStr = tabContainer.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		String styleClass = tabContainer.getStyleClass();
		if (styleClass == null || styleClass.trim().length() == 0)
			styleClass = "";
		formStr.append(",\"styleClass\":");
		formStr.append("\"");
		formStr.append(styleClass);
		formStr.append("\"");
		
		formStr.append(",\"gutter\": 0");
		formStr.append(", \"justify\": \"start\"");
		formStr.append(", \"align\": \"top\"");
				
		formStr.append("}");
		
		formStr.append(",\"tabPanels\": [");
		
		List subChildren = tabContainer.getChildren();
		
		boolean isFirst = true;
		
		for(int n=0; n<subChildren.size(); n++){
			// Every direct child must be a TabPanel; any other type throws ClassCastException.
			TabPanel tabPanel = (TabPanel)subChildren.get(n);
			if (!isFirst)
				formStr.append(",");
			
			formStr.append("{");
			
			formStr.append("\"id\":");
			formStr.append("\"");
			formStr.append(tabPanel.getId());
			formStr.append("\"");
			formStr.append(",\"title\":");
			formStr.append("\"");
			formStr.append(tabPanel.getTitle());
			formStr.append("\"");
			
			formStr.append(",\"list\": [");
			
			List children = tabPanel.getChildren();
			
			boolean isChildFirst = true;
			
			for(int k=0; k<children.size(); k++){
				if (!isChildFirst)
					formStr.append(",");
				
				MUIComponent subComponent = (MUIComponent)children.get(k);
				
				convertSubItem(formStr,subComponent);
				
				isChildFirst = false;
			}
			
			formStr.append("]");
			formStr.append(",\"selected\":");
			// selected is appended unquoted; convertJson2TabContainer reads it with getBoolean.
			formStr.append(tabPanel.getSelected());
			
			// URL面板
			String viewUrl = tabPanel.getViewURL();
			// isURLPanel is derived from the URL: a non-empty viewURL gives true, while an empty
			// or null one gives false and writes viewURL as "". The reader restores only viewURL
			// and does not read isURLPanel.
			boolean isURLPanel = false;
			if(!StringUtils.isEmpty(viewUrl)){
				isURLPanel = true;
			}else{
				viewUrl="";
			}
			formStr.append(",\"isURLPanel\":");
			formStr.append(isURLPanel);
			formStr.append(",\"viewURL\":");
			formStr.append("\"");
			formStr.append(viewUrl);
			formStr.append("\"");
			
			formStr.append("}");
			
			isFirst = false;
		}
		
		formStr.append("]");
		
		formStr.append("}");
	}
	
	/**
	 * Writes an include reference with its options, then a "list" holding the included form's own
	 * components, expanded through loadSubFormContentJson. Reading keeps only the options, so the
	 * expanded components exist only in the written JSON.
	 */
	private void convertIncludeForm2Json(StringBuffer formStr,IncludeForm includeForm){
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"IncludeForm\"");
		formStr.append(",\"key\":");
		formStr.append("\"");
		formStr.append(includeForm.getId());
		formStr.append("\"");
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(includeForm.getName());
		formStr.append("\"");
		formStr.append(",\"options\":{");
		// styleText, formDid and containerId are always present, as "" when empty. isBizForm and
		// renderFormTag appear only when non-null.
		String styleText=includeForm.getStyle();
		if(!StringUtils.isEmpty(styleText)){
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append(styleText);
			formStr.append("\"");
		}else{
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append("\"");
		}
		
		String formDid=includeForm.getFormDid();
		if(!StringUtils.isEmpty(formDid)){
			formStr.append(",\"formDid\":");
			formStr.append("\"");
			formStr.append(formDid);
			formStr.append("\"");
		}else{
			formStr.append(",\"formDid\":");
			formStr.append("\"");
			formStr.append("\"");
		}
		
		Boolean isBizForm=includeForm.getIsBizForm();
		if(isBizForm!=null){
			formStr.append(",\"isBizForm\":");
			formStr.append(isBizForm);
		}
		
		String containerId=includeForm.getContainerId();
		if(!StringUtils.isEmpty(containerId)){
			formStr.append(",\"containerId\":");
			formStr.append("\"");
			formStr.append(containerId);
			formStr.append("\"");
		}else{
			formStr.append(",\"containerId\":");
			formStr.append("\"");
			formStr.append("\"");
		}
		
		// The display name is looked up in the catalog table only when formDid is non-empty. A
		// null or empty query result is written as "".
		String formName = "";
		if(!StringUtils.isEmpty(formDid)){
			DataService dataService = (DataService)MFormContext.getService("DataService");
			// escape single quotes so the id cannot break out of the SQL literal
			formName = (String)dataService.querySqlValue("select M_NAME from mf_tmpl_catalog where M_MID = '" + formDid.replace("'", "''") + "' and M_TYPE = 14", null, null);
			if(StringUtils.isEmpty(formName)) formName = "";
		}
		
		formStr.append(",\"formName\":");
		formStr.append("\"");
		formStr.append(formName);
		formStr.append("\"");
		
		Boolean renderFormTag=includeForm.getRenderFormTag();
		if(renderFormTag!=null){
			formStr.append(",\"renderFormTag\":");
			formStr.append(renderFormTag);
		}
		
		String renderedStr = includeForm.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		formStr.append("}");
		formStr.append(",\"list\": [");
		// The referenced form's top-level components are written here by the same convertSubItem
		// path, so an include inside the included form is expanded in turn. With no formDid, or a
		// form that cannot be loaded, the list stays "[]".
		if(!StringUtils.isEmpty(formDid)){
			StringBuffer subFormStr = this.loadSubFormContentJson(formDid);
			if (!StringUtils.isEmpty(subFormStr.toString()))
				formStr.append(subFormStr);
		}
		formStr.append("]");
		formStr.append("}");

	}
	
	/**
	 * Writes a horizontal container as options plus a "list" of its border panels. Each panel is
	 * written inline with id, name, width, URL fields and its own recursive "list".
	 */
	private void convertHorizontalContainer2Json(StringBuffer formStr,HorizontalContainer horizontalContainer){
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"HorizontalContainer\"");
		formStr.append(",\"key\":");
		formStr.append("\"");
		formStr.append(horizontalContainer.getId());
		formStr.append("\"");
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(horizontalContainer.getName());
		formStr.append("\"");
		formStr.append(",\"options\": {");
		String styleText=horizontalContainer.getStyle();
		if(!StringUtils.isEmpty(styleText)){
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append(styleText);
			formStr.append("\"");
		}else{
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append("\"");
		}
		
		String renderedStr = horizontalContainer.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		formStr.append("}");
		
		formStr.append(",\"list\": [");
		
		List subChildren = horizontalContainer.getChildren();
		
		boolean isFirst = true;
		
		for(int n=0; n<subChildren.size(); n++){
			// Every direct child must be a BorderPanel; any other type throws ClassCastException.
			BorderPanel borderPanel = (BorderPanel)subChildren.get(n);
			if (!isFirst)
				formStr.append(",");
			
			formStr.append("{");
			
			formStr.append("\"id\":");
			formStr.append("\"");
			formStr.append(borderPanel.getId());
			formStr.append("\"");
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(borderPanel.getName());
			formStr.append("\"");
			
			// The width is taken from the panel's CSS style: the text after the first colon of the
			// last ;-separated segment containing "width". For example, "height:200px;width: 30%"
			// gives " 30%", written as "30%" after trim and lowercase. With no style or no width
			// segment, 25% is written.
			String width="25%";
			String style=borderPanel.getStyle();
			if(!StringUtils.isEmpty(style)){
				String[] styleArr=style.split(";"); 
				for(int i=0;i<styleArr.length;i++){
					if(styleArr[i].indexOf("width")!=-1){
						String[] widthArr=styleArr[i].split(":");
						width=widthArr[1];
					}
				}
			}
			formStr.append(",\"width\":");
			formStr.append("\"");
			formStr.append(width.trim().toLowerCase());
			formStr.append("\"");
			
			formStr.append(",\"isURLPanel\":");
			// isURLPanel is appended unquoted as the Boolean the panel returns.
			formStr.append(borderPanel.getIsURLPanel());
			
			String viewUrl = borderPanel.getViewURL();
			if(StringUtils.isEmpty(viewUrl)) viewUrl = "";
			
			formStr.append(",\"viewURL\":");
			formStr.append("\"");
			formStr.append(viewUrl);
			formStr.append("\"");
			
			formStr.append(",\"list\": [");
			
			List children = borderPanel.getChildren();
			
			boolean isChildFirst = true;
			
			for(int k=0; k<children.size(); k++){
				if (!isChildFirst)
					formStr.append(",");
				
				MUIComponent subComponent = (MUIComponent)children.get(k);
				
				convertSubItem(formStr,subComponent);
				
				isChildFirst = false;
			}
			
			formStr.append("]");
			
			formStr.append("}");
			
			isFirst = false;
		}
		
		formStr.append("]");
		
		formStr.append("}");
	}
	
	/**
	 * Writes a container panel with options and a recursive "list" of children. isParent and
	 * outDiv are written as false when unset, overwrite only when set, and relativeFormUuid only
	 * when non-blank.
	 */
	private void convertContainerPanel2Json(StringBuffer formStr,ContainerPanel containerPanel){
		formStr.append("{");
		formStr.append("\"key\":");
		formStr.append("\"");
		formStr.append(containerPanel.getId());
		formStr.append("\"");
		formStr.append(",\"type\":");
		formStr.append("\"ContainerPanel\"");
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(containerPanel.getName());
		formStr.append("\"");
		formStr.append(",\"options\": {");
		
		String styleText=containerPanel.getStyle();
		if(!StringUtils.isEmpty(styleText)){
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append(styleText);
			formStr.append("\"");
		}else{
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append("\"");
		}
		
		Boolean overwrite=containerPanel.getOverwrite();
		if(overwrite!=null){
			formStr.append(",\"overwrite\":");
			formStr.append(overwrite);
		}
		
		Boolean isParent=containerPanel.getIsParent();
		if(isParent!=null){
			formStr.append(",\"isParent\":");
			formStr.append(isParent);
		}else{
			formStr.append(",\"isParent\":");
			formStr.append(false);
		}
		
		Boolean outDiv=containerPanel.getOutDiv();
		if(outDiv!=null){
			formStr.append(",\"outDiv\":");
			formStr.append(outDiv);
		}else{
			formStr.append(",\"outDiv\":");
			formStr.append(false);
		}
		
		String renderedStr = containerPanel.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		// relativeFormUuid is written but not read back by convertJson2ContainerPanel.
		String relativeFormUuid =containerPanel.getRelativeFormUuid();
		if(relativeFormUuid!= null && relativeFormUuid.trim().length() > 0){
			formStr.append(",\"relativeFormUuid\":");
			formStr.append("\"");
			formStr.append(relativeFormUuid);
			formStr.append("\"");
		}
		
		formStr.append("}");
		
		formStr.append(",\"list\": [");
		
		List subChildren = containerPanel.getChildren();
		
		boolean isFirst = true;
		
		for(int n=0; n<subChildren.size(); n++){
			MUIComponent subComponent = (MUIComponent)subChildren.get(n);
			if (!isFirst)
				formStr.append(",");

			convertSubItem(formStr,subComponent);
			
			isFirst = false;
		}
	
		formStr.append("]");
		
		formStr.append("}");
	}
	
	/**
	 * Writes a split line with type "splitline" in lowercase, which is the exact string
	 * convertJson2SubItem matches. A blank name or title becomes "".
	 */
	private void convertSplitLine2Json(StringBuffer formStr,SplitLine splitLine){
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"splitline\"");
		formStr.append(",\"key\":");
		formStr.append("\"");
		formStr.append(splitLine.getId());
		formStr.append("\"");
		String name = splitLine.getName();
		if (name == null || name.trim().length() == 0)
			name = "";
		
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(name);
		formStr.append("\"");

		String title = splitLine.getTitle();
		if (title == null || title.trim().length() == 0)
			title = "";
		
		formStr.append(",\"title\":");
		formStr.append("\"");
		formStr.append(title);
		formStr.append("\"");
			
		formStr.append(",\"options\":{");	

		formStr.append("\"showTitle\":");
		// showTitle and showLine are appended unquoted; convertJson2SplitLine reads them with
		// getBoolean.
		formStr.append(splitLine.getShowTitle());
		
		formStr.append(",\"showLine\":");
		formStr.append(splitLine.getShowLine());

		formStr.append("}");
		
		formStr.append("}");
	}
	
	/**
	 * Writes a label with type "label". Its text goes out as contentValue and its CSS values as
	 * styleText and styleClass, each "" when blank.
	 */
	private void convertOutputLabel2Json(StringBuffer formStr,OutputLabel outputLabel){
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"label\"");
		formStr.append(",\"key\":");
		formStr.append("\"");
		formStr.append(outputLabel.getId());
		formStr.append("\"");
		String name = outputLabel.getName();
		if (name == null || name.trim().length() == 0)
			name = "";
		
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(name);
		formStr.append("\"");
			
		formStr.append(",\"options\":{");	

		String styleText = outputLabel.getStyle();
		if (styleText == null || styleText.trim().length() == 0)
			styleText = "";
		
		formStr.append("\"styleText\":");
		formStr.append("\"");
		formStr.append(styleText);
		formStr.append("\"");

		// The value is cast to String. JSONUtils.quote supplies the surrounding quotes and escapes
		// the text, so no quote characters are appended by hand. For example, the text a"b becomes
		// "a\"b".
		String contentValue = (String)outputLabel.getValue();
		if (StringUtils.isEmpty(contentValue))
			contentValue = "";
		
		formStr.append(",\"contentValue\":");
		formStr.append(JSONUtils.quote(contentValue));
		
		String styleClass = outputLabel.getStyleClass();
		if (styleClass == null || styleClass.trim().length() == 0)
			styleClass = "";
		formStr.append(",\"styleClass\":");
		formStr.append("\"");
		formStr.append(styleClass);
		formStr.append("\"");
		
		formStr.append(",\"colClass\":");
		// colClass is written as a bare number; convertJson2OutputLabel reads it with getInt.
		formStr.append(outputLabel.getColClass());
		
		String renderedStr = outputLabel.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		formStr.append("}");
		
		formStr.append("}");
	}
	
	/**
	 * Writes inner HTML with type "innerhtml". Unlike the other writers, it builds options as a
	 * json-lib JSONObject, so json-lib produces the quoting and escaping of these values.
	 */
	private void convertInnerHtml2Json(StringBuffer formStr,InnerHtml innerHtml){
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"innerhtml\"");
		formStr.append(",\"key\":");
		formStr.append("\"");
		formStr.append(innerHtml.getId());
		formStr.append("\"");
		
		String name = innerHtml.getName();
		if (name == null || name.trim().length() == 0)
			name = "";
		
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(name);
		formStr.append("\"");
		
		JSONObject innerHtmlOpt = new JSONObject();
		innerHtmlOpt.put("styleText", innerHtml.getStyle());
		
		String contents = innerHtml.getContents();
		// contents must be non-null, since replace on null throws NullPointerException. Each
		// newline becomes a backslash followed by n before the text is put into the object.
		contents = contents.replace("\n", "\\n");
		innerHtmlOpt.put("contentValue", contents);
		
		
		innerHtmlOpt.put("colClass", innerHtml.getColClass());
		
		String renderedStr = innerHtml.getRenderedStr();
		// renderedStr is added only when non-blank, matching the hand-written writers.
		if (renderedStr != null && renderedStr.trim().length() > 0)
			innerHtmlOpt.put("renderedStr", renderedStr);
		
		formStr.append(",\"options\":").append(innerHtmlOpt.toString());
		
		formStr.append("}");
	}
	
	/**
	 * Writes an image with type "image", holding styleText and imgSrc between quotes and colClass
	 * as a bare number.
	 */
	private void convertImage2Json(StringBuffer formStr,Image image){
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"image\"");
		formStr.append(",\"key\":");
		formStr.append("\"");
		formStr.append(image.getId());
		formStr.append("\"");
		String name = image.getName();
		if (name == null || name.trim().length() == 0)
			name = "";
		
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(name);
		formStr.append("\"");
			
		formStr.append(",\"options\":{");	
		
		formStr.append("\"styleText\":");
		formStr.append("\"");
		formStr.append(image.getStyle());
		formStr.append("\"");

		formStr.append(",\"imgSrc\":");
		formStr.append("\"");
		formStr.append(image.getSrc());
		formStr.append("\"");
		
		formStr.append(",\"colClass\":");
		formStr.append(image.getColClass());
		
		String renderedStr = image.getRenderedStr();
		if (renderedStr != null && renderedStr.trim().length() > 0){
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(renderedStr);
			formStr.append("\"");
		}
		
		formStr.append("}");
		
		formStr.append("}");
	}
	
	
	//将Json对象转换成FormModel对象
	public void convertJson2Form(JSONObject jsonObj,FormModel formModel){
		// Rebuilds the form's top-level components in place. The existing list is cleared first,
		// so afterwards it holds only what the JSON "list" describes, in array order. The list key
		// is required: json-lib's getJSONArray throws JSONException when it is missing.
		List children = formModel.getViewRoot().getChildren().get(0).getChildren().get(0).getChildren();

		children.clear();
		
		// config is optional and only labelPosition is read from it. A blank value leaves the
		// form's current label position unchanged.
		if(jsonObj.containsKey("config")){
			JSONObject config =jsonObj.getJSONObject("config");
			
			if(config.containsKey("labelPosition")){
				String labelPosition = config.getString("labelPosition");
				if(labelPosition!=null && labelPosition.trim().length()>0){
					//转换字段
					formModel.getViewRoot().getForm().setLablePosition(labelPosition);
				}
			}
		}
		
		JSONArray items = jsonObj.getJSONArray("list");
		
		for(int i=0; i<items.size(); i++){
			JSONObject item = (JSONObject)items.get(i);
			
			convertJson2SubItem(item,formModel,children);			
		}
		
		
		// Only forms with a non-blank parentId are re-initialised through FormModelHelper. This
		// runs after all children are rebuilt, so it sees the complete new tree.
		String parentId=formModel.getViewRoot().getForm().getParentId();
		if(parentId!=null && parentId.trim().length()>0){
			FormModelHelper.reInitSubFormModel(formModel);
		}
		
	}
	
	/**
	 * Builds one component from a JSON item and appends it to children. Containers pass their own
	 * child list here, which is how nested items end up under the right parent. The type string
	 * picks the builder, and any unlisted type, including ordinary field types, becomes a form
	 * item through FormItemJsonHelper.
	 */
	@SuppressWarnings("unchecked")
	public void convertJson2SubItem(JSONObject item,FormModel formModel,List children){
		// type is required; json-lib's getString throws JSONException when the key is absent.
		String type = item.getString("type");
		
		if("EditList".equals(type)){
			EditListJsonHelper editListJsonHelper = new EditListJsonHelper();
			EditList editList = editListJsonHelper.convertJson2EditList(formModel, item);
			
			children.add(editList);
		}
		else if("DataList".equals(type)){
			DataList dataList = convertJson2DataList(formModel, item);
			
			children.add(dataList);
		}
		else if("QueryList".equals(type)){
			QueryListJsonHelper queryListJsonHelper = new QueryListJsonHelper();
			QueryList queryList = queryListJsonHelper.convertJson2QueryList(formModel, item);
			
			children.add(queryList);
		}
		else if("splitline".equals(type)){
			SplitLine splitLine = convertJson2SplitLine(formModel, item);
			
			children.add(splitLine);
		}
		else if("label".equals(type)){
			OutputLabel label = convertJson2OutputLabel(formModel, item);
			
			children.add(label);
		}
		else if("innerhtml".equals(type)){
			InnerHtml html = convertJson2InnerHtml(formModel, item);
			
			children.add(html);
		}
		else if("button".equals(type)){
			FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
			CommandButton button = formActionJsonHelper.convertJson2CommandButton(formModel, item);
			
			children.add(button);
		}
		else if("image".equals(type)){
			Image image = convertJson2Image(formModel, item);
			
			children.add(image);
		}
		else if("Grid".equals(type)){
			GridLayout grid = convertJson2GridLayout(formModel, item);
			
			children.add(grid);
		}else if("TabContainer".equals(type)){
			TabContainer tabContainer = convertJson2TabContainer(formModel, item);
			
			children.add(tabContainer);
		}else if("TitlePanel".equals(type)){
			UITitlePanel titlePanel = convertJson2UITitlePanel(formModel, item);
			
			children.add(titlePanel);
		}else if("Tree".equals(type)){
			Tree tree = TreeJsonHelper.convertJson2Tree(item);
			
			children.add(tree);
		}else if("IncludeForm".equals(type)){
			IncludeForm includeForm=this.convertJson2IncludeForm(formModel, item);
			
			children.add(includeForm);
		}else if("HorizontalContainer".equals(type)){
			HorizontalContainer horizontalContainer=this.convertJson2HorizontalContainer(formModel, item);
			
			children.add(horizontalContainer);
		}else if("ContainerPanel".equals(type)){
			ContainerPanel containerPanel=this.convertJson2ContainerPanel(formModel, item);
			
			children.add(containerPanel);
		}else if("SelectTransition".equals(type)){
			SelectTransitionJsonHelper selectTransitionJsonHelper = new SelectTransitionJsonHelper();
			// One transition-selector item can expand into several form items; addAll keeps them
			// in the helper's order.
			List<FormItem> selectTransition = selectTransitionJsonHelper.convertJson2SelectTransition(item);
			children.addAll(selectTransition);
		}else{
			//convertItem
			FormItemJsonHelper itemJsonHelper = new FormItemJsonHelper();
			FormItem formItem = itemJsonHelper.convert2Item(item);
			
			children.add(formItem);
		}
	}
	
	/**
	 * Rebuilds a DataList from its key, name, options and child list. It works out the bound
	 * entity first, then picks design or non-design bindings. Children are converted before the
	 * options pass, which applies design-mode overrides and renderedStr.
	 */
	private DataList convertJson2DataList(FormModel formModel, JSONObject item){
		String id = item.getString("key");
		
		String name = item.getString("name");
		
		List formVariables = formModel.getFormVariables();
		
		String entity = null;
		
		
		// Without an explicit entity, the form variables are scanned. The variable whose id is key
		// + "RAllListVar" gives the entity directly. Any variable ending in "EntityVar" records a
		// main entity, and the last such one wins.
		if(!item.containsKey("entity")){
			String mainEntity = "";
			for(Iterator iter = formVariables.iterator(); iter.hasNext(); ){
				FormVariable formVariable = (FormVariable)iter.next();
				if(formVariable.getId().equals(id + "RAllListVar")){
					entity = formVariable.getEntity();
				}else{
					if(formVariable.getId().endsWith("EntityVar")){
						mainEntity = formVariable.getEntity();
					}
				}
			}
			// Falls back to the main entity's package plus the key. Main entity "a.b.Order" with
			// key "items" gives "a.b.items". With no dot after the first character, or no main
			// entity found, entity stays null.
			if(entity == null){
				if(mainEntity != null && mainEntity.indexOf(".") > 0)
					entity = mainEntity.substring(0, mainEntity.lastIndexOf(".")) + "." + id;
			}
		}
		else{			
			entity = item.getString("entity");
		}
		
		
		DataList dataList = new DataList();
		
		// Every list rebuilt here is flagged as a basic form list.
		dataList.setBasicForm(true);
		
		dataList.setName(name);
		
		dataList.setEntityType(entity);
		
		boolean isDesignFlag=false;
		
		if(item.containsKey("options")){
			JSONObject props = item.getJSONObject("options");
			if(props.containsKey("isDesign")){
				// isDesign is compared as a string; json-lib's getString turns a boolean true into
				// "true", so both JSON forms match.
				String isDesign = props.getString("isDesign");
				if(isDesign.equals("true")){
					isDesignFlag=true;
				}
			}
		}
		//isDesign
		if(isDesignFlag){
			// A design-mode list keeps the key as its id and gets its bindings from the options
			// pass below.
			dataList.setId(id);
		}else{
			// A non-design list gets fixed bindings. Key "items" gives id "itemsRAllListVar" and
			// value "#{itemsRAllListVar}", with relation rBizId tied to #{param.mFlowBizId}.
			// convertDataList2Json strips the same suffix from the id when writing the key.
			dataList.setId(id + "RAllListVar");
			dataList.setRelationId("rBizId");
			dataList.setRelationValue("#{param.mFlowBizId}");
			dataList.setValueStr("#{" + id + "RAllListVar}");
		}
		
		// Rows are exposed under the fixed names rowIndex and rowData.
		dataList.setRowIndexVar("rowIndex");
		dataList.setRowVar("rowData");
		
		// list is required; each entry is added to the DataList's own children.
		JSONArray subList = item.getJSONArray("list");
		
		for(int k=0; k<subList.size(); k++){
			JSONObject subItem = (JSONObject)subList.get(k);
			
			convertJson2SubItem(subItem,formModel,dataList.getChildren());
		}
		
		if(item.containsKey("options")){
			JSONObject props = item.getJSONObject("options");
			if(props.containsKey("isDesign")){
				String isDesign = props.getString("isDesign");
				if(isDesign.equals("true")){
					// Only non-empty values override. The "" placeholders written by
					// convertDataList2Json leave the matching design fields unset, and a
					// dataObject value replaces the entity resolved above.
					if(props.containsKey("bindDataValue")){
						String bindDataValue = props.getString("bindDataValue");
						if(!StringUtils.isEmpty(bindDataValue)) dataList.setValueStr(bindDataValue);
					}
					if(props.containsKey("dataObject")){
						String dataObject = props.getString("dataObject");
						if(!StringUtils.isEmpty(dataObject)) dataList.setEntityType(dataObject);
					}
					
					if(props.containsKey("relationPro")){
						String relationPro = props.getString("relationPro");
						if(!StringUtils.isEmpty(relationPro)) dataList.setRelationId(relationPro);
					}
					
					if(props.containsKey("relationProValue")){
						String relationProValue = props.getString("relationProValue");
						if(!StringUtils.isEmpty(relationProValue)) dataList.setRelationValue(relationProValue);
					}
					
					if(props.containsKey("orderId")){
						String orderId = props.getString("orderId");
						if(!StringUtils.isEmpty(orderId)) dataList.setOrderId(orderId);
					}
					
					// isDesign is set only in design mode; otherwise it keeps its default.
					dataList.setIsDesign(true);
				}
			}
			if(props.containsKey("renderedStr")){
				dataList.setRenderedStr(props.getString("renderedStr"));
			}
		}
		
		
		return dataList;
	}
	
	/**
	 * Rebuilds a grid column by column. Each column becomes a GridItem with span, optional
	 * position and width, and recursively converted children. Options are applied after all
	 * columns are built.
	 */
	private GridLayout convertJson2GridLayout(FormModel formModel, JSONObject grid){
		GridLayout gridLayout = new GridLayout();
		if (grid.containsKey("key")){
			String id = grid.getString("key");
			gridLayout.setId(id);
		}
		
		if (grid.containsKey("name")){
			String name = grid.getString("name");
			gridLayout.setName(name);
		}
		
		JSONArray jsonArray = grid.getJSONArray("columns");
		
		for(int i=0; i<jsonArray.size(); i++){
			JSONObject item = (JSONObject)jsonArray.get(i);

			GridItem gridItem = new GridItem();
			
			// span is required and must be an integer; a missing key or a non-numeric value throws
			// JSONException.
			int span = item.getInt("span");
			
			if(item.containsKey("gridPosition"))
				gridItem.setLayout(item.getString("gridPosition"));
			
			gridItem.setColClass(span);
			
			if(item.containsKey("width"))
				gridItem.setWidth(item.getString("width"));
			
			// Every column needs a list array, even an empty one.
			JSONArray list = item.getJSONArray("list");
			
			for(int k=0; k<list.size(); k++){
				JSONObject subItem = (JSONObject)list.get(k);
				
				convertJson2SubItem(subItem,formModel,gridItem.getChildren());
			}
			
			gridLayout.getChildren().add(gridItem);
		}
		
		if(grid.containsKey("options")){
			JSONObject props = grid.getJSONObject("options");
			
			// When options exist, height is required and is parsed with Integer.valueOf. "300"
			// sets 300, "" is skipped, and non-digit text such as "300px" throws
			// NumberFormatException.
			String height = props.getString("height");
			if (height != null && height.trim().length() > 0)
				gridLayout.setHeight(Integer.valueOf(height));
			
			if(props.containsKey("renderedStr")){
				gridLayout.setRenderedStr(props.getString("renderedStr"));
			}
			
			if(props.containsKey("styleClass")){
				gridLayout.setStyleClass(props.getString("styleClass"));
			}
		}
		
		return gridLayout;
	}
	
	/**
	 * Rebuilds a tab container, then its panels from "tabPanels". Each panel gets its optional id,
	 * title, selected and viewURL, plus recursively converted contents. name, tabPanels, options
	 * and options.height are required keys.
	 */
	private TabContainer convertJson2TabContainer(FormModel formModel, JSONObject tab){
		TabContainer tabContainer = new TabContainer();
		if(tab.containsKey("key")){
			String id = tab.getString("key");
			tabContainer.setId(id);
		}
		tabContainer.setName(tab.getString("name"));
		
		JSONArray jsonArray = tab.getJSONArray("tabPanels");
		
		for(int i=0; i<jsonArray.size(); i++){
			JSONObject item = (JSONObject)jsonArray.get(i);
		
			TabPanel tabPanel = new TabPanel();
			if(item.containsKey("id")){
				String id = item.getString("id");
				tabPanel.setId(id);
			}
			
			if(item.containsKey("title")){
				String title = item.getString("title");
				tabPanel.setTitle(title);
			}
			
			// Each panel needs a list array; its entries become that panel's children.
			JSONArray list = item.getJSONArray("list");
			
			for(int k=0; k<list.size(); k++){
				JSONObject subItem = (JSONObject)list.get(k);
				
				convertJson2SubItem(subItem,formModel,tabPanel.getChildren());
			}
			
			if(item.containsKey("selected")){
				Boolean selected = item.getBoolean("selected");
				tabPanel.setSelected(selected);
			}
			
			if(item.containsKey("viewURL")){
				String viewURL = item.getString("viewURL");
				tabPanel.setViewURL(viewURL);
			}
			
			tabContainer.getChildren().add(tabPanel);
		}
		
		
		JSONObject props = tab.getJSONObject("options");
		// A present but blank styleText leaves the style unset. Only a missing key applies the
		// full-size default below, and convertTabContainer2Json never writes styleText, so its own
		// output always takes that default.
		if(props.containsKey("styleText")){
			String styleText = props.getString("styleText");
			if(styleText != null && styleText.trim().length() > 0) tabContainer.setStyle(styleText);
		}
		else{
			tabContainer.setStyle("width:100%;height:100%;");
		}
		
		// height is required in options. convertTabContainer2Json always writes it, though
		// possibly as "" or the text null.
		String height = props.getString("height");
		if(height != null && height.trim().length() > 0) tabContainer.setHeight(height);
		
		if(props.containsKey("styleClass")){
			String styleClass = props.getString("styleClass");
			if(styleClass != null && styleClass.trim().length() > 0) tabContainer.setStyleClass(styleClass);
		}
		
		if(props.containsKey("renderedStr")){
			tabContainer.setRenderedStr(props.getString("renderedStr"));
		}
		
		return tabContainer;
	}
	
	/**
	 * Rebuilds a title panel. key, name, options, options.height and list are required, while
	 * title and the boolean options are optional.
	 */
	private UITitlePanel convertJson2UITitlePanel(FormModel formModel, JSONObject panel){
		UITitlePanel titlePanel = new UITitlePanel();
		// The close button is always turned off for panels built here, whatever the JSON says.
		titlePanel.setShowCloseButton(false);	//隐藏关闭按钮
		titlePanel.setId(panel.getString("key"));
		titlePanel.setName(panel.getString("name"));
		
		if(panel.containsKey("title")){
			titlePanel.setTitle(panel.getString("title"));
		}
		
		JSONObject props = panel.getJSONObject("options");
		
		String height = props.getString("height");
		if(height != null && height.trim().length() > 0) titlePanel.setHeight(height);
		if(props.containsKey("showMinimizeButton")){
			Boolean showMinimizeButton = props.getBoolean("showMinimizeButton");
			if(showMinimizeButton != null) titlePanel.setShowMinimizeButton(showMinimizeButton);
		}
		if(props.containsKey("isCollapsed")){
			Boolean isCollapsed = props.getBoolean("isCollapsed");
			if(isCollapsed != null) titlePanel.setIsCollapsed(isCollapsed);
		}
		if(props.containsKey("renderedStr")){
			titlePanel.setRenderedStr(props.getString("renderedStr"));
		}
		
		JSONArray subList = panel.getJSONArray("list");
		
		for(int k=0; k<subList.size(); k++){
			JSONObject subItem = (JSONObject)subList.get(k);
			
			convertJson2SubItem(subItem,formModel,titlePanel.getChildren());
		}
		
		return titlePanel;
	}
	
	@SuppressWarnings("unused")
	private IncludeForm convertJson2IncludeForm(FormModel formModel,JSONObject subform){
		IncludeForm includeForm=new IncludeForm();
		includeForm.setId(subform.getString("key"));
		includeForm.setName(subform.getString("name"));
		if(subform.containsKey("options")){
			JSONObject props = subform.getJSONObject("options");
			
			if(props.containsKey("styleText")){
				includeForm.setStyle(props.getString("styleText"));
			}
			
			if(props.containsKey("formDid")){
				includeForm.setFormDid(props.getString("formDid"));
			}
			
			if(props.containsKey("containerId")){
				includeForm.setContainerId(props.getString("containerId"));
			}
			
			if(props.containsKey("isBizForm")){
				includeForm.setIsBizForm(props.getBoolean("isBizForm"));
			}
			
			if(props.containsKey("renderFormTag")){
				includeForm.setRenderFormTag(props.getBoolean("renderFormTag"));
			}
			
			if(props.containsKey("renderedStr")){
				includeForm.setRenderedStr(props.getString("renderedStr"));
			}
		}
		
		return includeForm;
		
	}
	
	/**
	 * Rebuilds a horizontal container from its "list" of border panels, each with optional id,
	 * name, width, URL fields and recursively converted contents. name, list and options are
	 * required keys.
	 */
	private HorizontalContainer convertJson2HorizontalContainer(FormModel formModel, JSONObject Hcon){
		HorizontalContainer horizontalContainer = new HorizontalContainer();
		if(Hcon.containsKey("key")){
			String id = Hcon.getString("key");
			horizontalContainer.setId(id);
		}
		horizontalContainer.setName(Hcon.getString("name"));
		
		JSONArray jsonArray = Hcon.getJSONArray("list");
		
		for(int i=0; i<jsonArray.size(); i++){
			JSONObject item = (JSONObject)jsonArray.get(i);
		
			BorderPanel borderPanel = new BorderPanel();
			if(item.containsKey("id")){
				String id = item.getString("id");
				borderPanel.setId(id);
			}
			
			if(item.containsKey("name")){
				String name = item.getString("name");
				borderPanel.setName(name);
			}
			
			// The width is kept only if it contains px or %; otherwise 25% is used. " 300PX "
			// becomes "300px", while "auto" or "" becomes "25%".
			if(item.containsKey("width")){
				String width = "25%";
				String leftWidth=item.getString("width");
				if(!StringUtils.isEmpty(leftWidth)){
					String currentWidth=leftWidth.trim().toLowerCase();
					if(currentWidth.indexOf("px")!=-1 || currentWidth.indexOf("%")!=-1){
						width=currentWidth;
					}
					
				}
				// The width is stored as the style "width: 300px", which
				// convertHorizontalContainer2Json later splits on ";" and ":" to recover the
				// width.
				borderPanel.setStyle("width: "+width);
			}
			
			if(item.containsKey("isURLPanel")){
				Boolean isURLPanel = item.getBoolean("isURLPanel");
				borderPanel.setIsURLPanel(isURLPanel);
			}
			
			if(item.containsKey("viewURL")){
				String viewURL = item.getString("viewURL");
				borderPanel.setViewURL(viewURL);
			}
			
			
			
			JSONArray list = item.getJSONArray("list");
			
			for(int k=0; k<list.size(); k++){
				JSONObject subItem = (JSONObject)list.get(k);
				
				convertJson2SubItem(subItem,formModel,borderPanel.getChildren());
			}
			
			horizontalContainer.getChildren().add(borderPanel);
		}
		
		// A missing styleText applies the full-size default; a present but blank one leaves the
		// style unset.
		JSONObject props = Hcon.getJSONObject("options");
		if(props.containsKey("styleText")){
			String styleText = props.getString("styleText");
			if(styleText != null && styleText.trim().length() > 0) horizontalContainer.setStyle(styleText);
		}
		else{
			horizontalContainer.setStyle("width:100%;height:100%;");
		}
		
		if(props.containsKey("renderedStr")){
			horizontalContainer.setRenderedStr(props.getString("renderedStr"));
		}
		
		return horizontalContainer;
	}
	
	
	@SuppressWarnings("unused")
	private ContainerPanel convertJson2ContainerPanel(FormModel formModel, JSONObject conPanel){
		ContainerPanel containerPanel = new ContainerPanel();
		if(conPanel.containsKey("key")){
			String id = conPanel.getString("key");
			containerPanel.setId(id);
		}
		containerPanel.setName(conPanel.getString("name"));
		
		JSONObject props = conPanel.getJSONObject("options");
		
		if(props.containsKey("styleText")){
			containerPanel.setStyle(props.getString("styleText"));
		}
		
		if(props.containsKey("overwrite")){
			Boolean overwrite = props.getBoolean("overwrite");
			containerPanel.setOverwrite(overwrite);
		}
		
		if(props.containsKey("isParent")){
			Boolean isParent = props.getBoolean("isParent");
			containerPanel.setIsParent(isParent);
		}
		
		if(props.containsKey("renderedStr")){
			containerPanel.setRenderedStr(props.getString("renderedStr"));
		}
		
		if(props.containsKey("outDiv")){
			Boolean outDiv = props.getBoolean("outDiv");
			containerPanel.setOutDiv(outDiv);
		}
		
		// Children are converted last, into the panel's own list.
		JSONArray subList = conPanel.getJSONArray("list");
		
		for(int k=0; k<subList.size(); k++){
			JSONObject subItem = (JSONObject)subList.get(k);
			
			convertJson2SubItem(subItem,formModel,containerPanel.getChildren());
		}
		
		return containerPanel;
	}
	
	/**
	 * Rebuilds a split line; key and name are required, while title and options are optional.
	 * Boolean options are read only when present.
	 */
	private SplitLine convertJson2SplitLine(FormModel formModel, JSONObject item){
		SplitLine splitLine = new SplitLine();
		splitLine.setId(item.getString("key"));
		splitLine.setName(item.getString("name"));

		if(item.containsKey("title")){
			splitLine.setTitle(item.getString("title"));
		}
		
		if(item.containsKey("options")){
			JSONObject props = item.getJSONObject("options");
			
			if(props.containsKey("showTitle")){
				splitLine.setShowTitle(props.getBoolean("showTitle"));
			}
			
			if(props.containsKey("showLine")){
				splitLine.setShowLine(props.getBoolean("showLine"));
			}			
		}
		
		return splitLine;
	}
	
	/**
	 * Rebuilds a label from key, name and optional options. colClass must be an integer when
	 * present.
	 */
	private OutputLabel convertJson2OutputLabel(FormModel formModel, JSONObject item){
		OutputLabel label = new OutputLabel();
		label.setId(item.getString("key"));
		label.setName(item.getString("name"));
		
		if(item.containsKey("options")){
			JSONObject props = item.getJSONObject("options");
			
			if(props.containsKey("styleText")){
				label.setStyle(props.getString("styleText"));
			}
			
			// contentValue becomes the label's value as plain text, matching what JSONUtils.quote
			// wrote.
			if(props.containsKey("contentValue")){
				label.setValue(props.getString("contentValue"));
			}
			
			if(props.containsKey("styleClass")){
				label.setStyleClass(props.getString("styleClass"));
			}
			
			if(props.containsKey("colClass")){
				label.setColClass(props.getInt("colClass"));
			}
			
			if(props.containsKey("renderedStr")){
				label.setRenderedStr(props.getString("renderedStr"));
			}
		}
		
		return label;
	}
	
	/**
	 * Rebuilds inner HTML from key, name and optional options, storing contentValue as the
	 * contents exactly as json-lib parsed it.
	 */
	private InnerHtml convertJson2InnerHtml(FormModel formModel, JSONObject item){
		InnerHtml html = new InnerHtml();
		html.setId(item.getString("key"));
		html.setName(item.getString("name"));
		
		if(item.containsKey("options")){
			JSONObject props = item.getJSONObject("options");
			
			if(props.containsKey("styleText")){
				html.setStyle(props.getString("styleText"));
			}
			
			if(props.containsKey("contentValue")){
				html.setContents(props.getString("contentValue"));
			}
			
			if(props.containsKey("colClass")){
				html.setColClass(props.getInt("colClass"));
			}
			
			if(props.containsKey("renderedStr")){
				html.setRenderedStr(props.getString("renderedStr"));
			}
		}
		
		return html;
	}
	
	/**
	 * Rebuilds an image from key, name and optional options; imgSrc becomes the source and
	 * colClass must be an integer.
	 */
	private Image convertJson2Image(FormModel formModel, JSONObject item){
		Image image = new Image();
		image.setId(item.getString("key"));
		image.setName(item.getString("name"));
		
		if(item.containsKey("options")){
			JSONObject props = item.getJSONObject("options");
			
			if(props.containsKey("styleText")){
				image.setStyle(props.getString("styleText"));
			}
			
			if(props.containsKey("imgSrc")){
				image.setSrc(props.getString("imgSrc"));
			}
			
			if(props.containsKey("colClass")){
				image.setColClass(props.getInt("colClass"));
			}
			
			if(props.containsKey("renderedStr")){
				image.setRenderedStr(props.getString("renderedStr"));
			}
		}
		
		return image;
	}
	
	/**
	 * Returns the referenced form's top-level components as comma-separated JSON objects, with no
	 * enclosing brackets; convertIncludeForm2Json adds those. The buffer is empty when the form
	 * cannot be loaded or has no components.
	 */
	public StringBuffer loadSubFormContentJson(String formId){
		StringBuffer subFormStr=new StringBuffer();
		
		FormModel formModel = this.getFormModelByFormId(formId);
		
		if(formModel != null){
			List children = formModel.getViewRoot().getChildren().get(0).getChildren().get(0).getChildren();
			
			// The buffer starts empty, so a skipped first component leaves a lone comma.
			// convertSubItem's length-1 check removes it.
			boolean isFirst = true;
			for(int i=0; i<children.size(); i++){
				MUIComponent component = (MUIComponent)children.get(i);
				if (!isFirst)
					subFormStr.append(",");
				
				convertSubItem(subFormStr,component);
				isFirst = false;
			}
			return subFormStr;
		}
		
		return subFormStr;
	}
	
	// 加载子表单FormModel图元对象
	private FormModel getFormModelByFormId(String formId){
		// Asks the form store for the latest template id of the given form id, then parses that
		// template into a model. Returns null when no id is found or parsing throws; the exception
		// is printed, not rethrown, so callers see only the null.
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		String toFid=formStore.getLatestFTIDByFDID(formId);
		FormModel model=null;
		if(toFid!=null && toFid.trim().length()>0){
			FormContentHelper helper=new FormContentHelper();
			try {
				model=helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		return model;			
	} 
}
