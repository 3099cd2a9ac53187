/*
 * Renders a DataList as HTML, repeating its children once per row. encodeBegin writes script for
 * any popup select dialogs inside the list. encodeChildren uses the request parameters to decide
 * whether this request renders the list at all, writes the hidden floating add/delete icon
 * container, and then sets each row index in turn and renders the children with per-row add/delete
 * icons. encodeEnd writes the closing div. The code shares state through the request map:
 * "matrix_rowIndexvar" is set around each row, "curentRow" and the row variable carry a clicked
 * row, and "matrix_rowIndexList_<clientId>" can list explicit row indexes to render.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.abstracts.HtmlRenderer;
import com.gallarel.form.render.util.DialogRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIData;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 将DataList按行渲染，并输出增加、删除行的操作图标
 */
public class DataListRenderer extends HtmlRenderer {

	
	/**
	 * Returns true so that child rendering is left to encodeChildren, which renders the children
	 * once for each row.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	/**
	 * Throws NullPointerException when the context or the component is null. When compClass is
	 * given and the component is not an instance of it, throws IllegalArgumentException with the
	 * component's path. A null compClass skips the type check.
	 */
	public static void checkParamValidity(MFacesContext facesContext,
			MUIComponent uiComponent, Class compClass) {
		if (facesContext == null) {
			throw new NullPointerException("facesContext may not be null");
		}
		if (uiComponent == null) {
			throw new NullPointerException("uiComponent may not be null");
		}

		if (compClass != null) {
			if (compClass.isInstance(uiComponent) == false) {
				throw new IllegalArgumentException("uiComponent : "
						+ getPathToComponent(uiComponent)
						+ " is not instance of " + compClass.getName()
						+ " as it should be");
			}
		}
	}

	/**
	 * @return e.g.
	 *         {Component-Path
	 *         :[Class:javax.faces.component.UIViewRoot][Class:javax
	 *         .faces.component.UIForm,Id:a][Class:javax.faces
	 *         .component.UICommand,Id:b]}
	 */
	public static String getPathToComponent(MUIComponent component) {
		// A null component gives "{Component-Path : [null]}". Otherwise the helper prepends one
		// segment per ancestor, so the root comes first: for component b in form a, the text is
		// "{Component-Path : [Class: ...,ViewId: ...][Class: ...,Id: a][Class: ...,Id: b]}".
		StringBuffer buf = new StringBuffer();

		if (component == null) {
			buf.append("{Component-Path : ");
			buf.append("[null]}");

			return buf.toString();
		}

		getPathToComponent(component, buf);

		buf.insert(0, "{Component-Path : ");
		buf.append("}");

		return buf.toString();
	}

	/**
	 * Inserts this component's segment at position 0 and then recurses to the parent, stopping at
	 * null. Because each call inserts at the front, the leaf ends up last.
	 */
	private static void getPathToComponent(MUIComponent component,
			StringBuffer buf) {

		if (component == null) {
			return;
		}

		StringBuffer intBuf = new StringBuffer();

		intBuf.append("[Class: ");
		intBuf.append(component.getClass().getName());
		// The view root is identified by its view id, and every other component by its id.
		if (component instanceof MUIViewRoot) {
			intBuf.append(",ViewId: ");
			intBuf.append(((MUIViewRoot) component).getViewId());
		} else {
			intBuf.append(",Id: ");
			intBuf.append(component.getId());
		}
		intBuf.append("]");

		buf.insert(0, intBuf.toString());

		getPathToComponent(component.getParent(), buf);
	}
	
	public void encodeChildren(MFacesContext facesContext, MUIComponent component)
			throws IOException {
		MResponseWriter writer = facesContext.getResponseWriter();
		String divId = RenderKitUtils.getComponentDisplayId(getClientId(
				facesContext, component));
		// When "getNewRepeatSection" is "true", only a new repeated section is being produced, so
		// the wrapper div and the icon container are left out.
		String newRepeatSection = MFormContext.getParameter("getNewRepeatSection");
		DataList uiData = (DataList)component;
		if(!uiData.isEditList() && !"true".equals(newRepeatSection)){
			writer.write("<div id='"+divId+"' name='"+divId+"' class=\"form-group col-md-12 formItem\">");
		}
		String comboBoxRelationAjax = facesContext
				.getExternalContext().getRequestParameterMap()
				.get("comboBoxRelationAjax");
		// An ordinary ajax request renders nothing unless it asks for a new repeat section. A
		// combo box relation ajax request goes on only if it concerns this list.
		if (!"true".equals(comboBoxRelationAjax)) {
			boolean ajaxRequest = AjaxUtils.isAjaxRequest(facesContext);
			if (ajaxRequest && !"true".equals(newRepeatSection)) {
				return;
			}
		} else {
			boolean ajaxRequest = AjaxUtils.isAjaxRequest(facesContext);
			if (ajaxRequest && !"true".equals(newRepeatSection)) {
				String releComId = facesContext.getExternalContext().getRequestParameterMap().get("matrix_main_combobox_id");
				String datalistId = facesContext.getExternalContext().getRequestParameterMap().get("datalistId");
				// A relation request without a main combobox id renders nothing.
				if (releComId == null) {
					return;
				}
				// A datalistId that is present, not "null" and not blank must equal this list's
				// id.
				if (!(datalistId == null || "null".equals(datalistId)
						|| datalistId.trim().length() <= 0 || datalistId
							.equals(uiData.getId()))) {
					return;
				}
				// If the initflag for the combobox is not "true", the id loses its last "_" suffix
				// (for example "city_2" becomes "city"). The component found under that id must
				// have this DataList among its ancestors. If no such component is found, rendering
				// continues.
				String initFlag = facesContext.getExternalContext().getRequestParameterMap().get(releComId + "_initflag");
				if (!"true".equals(initFlag)) {
					FormModel model = (FormModel) MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);	
					int index = releComId.lastIndexOf("_");
					if (index > 0) {
						releComId = releComId.substring(0, index);
					}
					MUIComponent com1 = FacesUtils.findComponentById(model.getViewRoot(), releComId);
					if (com1 != null) {
						MUIComponent parent = com1.getParent();
						boolean isCurDataList = false;
						while (parent != null) {
							if ((parent instanceof DataList) && parent.getId().equals(uiData.getId())) {
								isCurDataList = true;
								break;
							}
							parent = parent.getParent();
						}
						if (!isCurDataList) {
							return;
						}
					}
				}
			}
		}

		// For HTML5 edit lists, the "<id>_fields" request entry, when present, is emitted as a
		// global script variable named "<id>Fields".
		if (RenderKitUtils.isHtml5(facesContext) && uiData.isEditList()) {
			String fields = (String)facesContext.getExternalContext().getRequestMap().get(component.getId()+"_fields");
			if (fields != null) {
				writer.write("<script>");
				writer.write(" var "+component.getId()+"Fields="+fields);
				writer.write("</script>");
			}
		}
		if (!"true".equals(newRepeatSection) && !"true".equals(comboBoxRelationAjax)) {
			boolean canAdd = true;
			boolean canDel = true;
			DataList dataList = (DataList) component;
			// When auth info is set for this list, editability alone decides both add and delete.
			// Otherwise each operation is checked as an edit-list function.
			boolean hasSetAuthInfo = RenderKitUtils.hasSetAuthInfo(
					facesContext, dataList.getId());
			if (hasSetAuthInfo) {
				boolean isEdit = RenderKitUtils.canEditableCurrentComponent(
						facesContext, dataList);
				if (isEdit == false) {
					canAdd = false;
					canDel = false;
				}
			} else {
				// The function id drops the last character of the id: "orderList1" becomes
				// "orderList".
				String dataListId = dataList.getId().substring(
						0,
						dataList.getId()
								.trim().length() - 1);
				boolean isMobileForm = false;
				FormModel formModel = (FormModel) MFormContext
						.getRequestAttribute(ActionConstants.FORM_MODEL);
				if (formModel != null) {
					String formId = formModel.getFormId();
					// On the two flow forms, isMobileForm is true only when the shortened id names
					// a component in the view root.
					if ("StartFlowForm".equals(formId)
							|| "MobileFlowForm".equals(formId)) {
						if (FacesUtils.findComponentById(
								formModel.getViewRoot(), dataListId) != null) {
							isMobileForm = true;
						}
					}
				}
				// An id ending in "RAllListVar" keeps its full length unless isMobileForm is set.
				// The "_Add" or "_Delete" suffix is then appended for the checks.
				if (dataList.getId().endsWith("RAllListVar")
						&& isMobileForm == false) {
					dataListId = dataList.getId().substring(0,
							dataList.getId().trim().length());
				}
				canAdd = RenderKitUtils.isRenderEditListFunction(facesContext,
						dataListId + "_Add");
				canDel = RenderKitUtils.isRenderEditListFunction(facesContext,
						dataListId + "_Delete");
			}
			// The hidden, absolutely positioned container "img" holds the shared icons. The hidden
			// inputs clickRowIndex and clickDataGrid are filled on the client, for example by the
			// per-row onclick below.
			if ((canAdd || canDel)) {
				writer.write("<div>");
				writer.write("<div class=\"\" style=\"position: absolute; width: 16px; visibility: hidden; height: auto;\" id=\"img\" name=\"img\">");
			}
			if (canAdd) {
				// This block adds the add icon to the hidden floating icon container; the
				// container is closed after both icons.
				writer.write("<div id=\"addDiv\" style=\"height: auto;\"><span id=\"addImg\" class=\"repeat_ico16 operate_plus_16\" title=\"增加空行\" style=\"display: block;\"></span></div>");
			}
			if (canDel)
				writer.write("<div id=\"delDiv\" style=\"height: auto;\">"
						+ "<span id=\"delImg\" class=\"repeat_ico16 operate_reduce_16\" title=\"删除此行\" style=\"display: block;\"></span></div>");
			if ((canAdd || canDel)) {
				writer.write("</div></div>");
				writer.write("<input type=\"hidden\" id=\"clickRowIndex\" name=\"clickRowIndex\">");
				writer.write("<input type=\"hidden\" id=\"clickDataGrid\" name=\"clickDataGrid\">");
			}
		}
		// Throws IllegalArgumentException unless the component is an MUIData. This check runs only
		// after the icon markup has been written.
		checkParamValidity(facesContext, component, MUIData.class);
		
		// The full row list, read before any narrowing to a clicked row.
		List data = (List) uiData.getValue();
		
		String clientId = getClientId(facesContext, component);
		String clickRowIndex=null;
		// clickRowIndex is taken from the request only on ajax requests.
		boolean ajaxRequest = AjaxUtils.isAjaxRequest(facesContext);
		if(ajaxRequest){
			clickRowIndex = facesContext.getExternalContext().getRequestParameterMap().get("clickRowIndex");
		}
		// rowsStr is a comma-separated list of row numbers posted under "<clientId>_rows".
		String rowsStr = facesContext.getExternalContext().getRequestParameterMap().get(clientId+"_rows");
		String releComId = facesContext.getExternalContext().getRequestParameterMap().get("matrix_main_combobox_id");
		// The part of the combobox id after the last "_" is a row number. With "city_3" and rows
		// "0,3,5", clickRowIndex becomes "3". If "city" is not inside this list, nothing more is
		// rendered. rowsStr must be present on this path, because it is split without a null
		// check.
		if(releComId != null && releComId.trim().length() > 0){
			int index = releComId.lastIndexOf("_");
			if(index > 0) {
				String comId = releComId.substring(0,index);
				if(FacesUtils.findComponentById(uiData, comId)==null){
					return;
				}
				String[] rows = rowsStr.split(",");
				String numberStr = releComId.substring(index+1);
				for(int i=0;i<rows.length;i++){
					String value=rows[i];
					if(numberStr.equals(value)){
						clickRowIndex = numberStr;
						break;
					}
				}
			}
		}
		// The clicked number is mapped to its position in rowsStr: with rows "0,3,5" and click
		// "5", row 2 of the data is used. If the number is not listed, it is used directly as the
		// index. The value is then narrowed to a one-row list, and that row is stored under
		// "curentRow" and the row variable.
		if(!("null".equals(clickRowIndex) || null == clickRowIndex||clickRowIndex.trim().length()<=0)){
			int curRow = Integer.valueOf(clickRowIndex).intValue();
			String[] rowsInfo = rowsStr.split(",");
			for(int i=0;i<rowsInfo.length;i++){
				String number = rowsInfo[i];
				if((curRow+"").equals(number)){
					curRow = i;
					break;
				}
			}
			List curList = new ArrayList();
			DataObject curObj =  (DataObject) data.get(curRow);
			curList.add(curObj);
			uiData.setValue(curList);
			facesContext.getExternalContext().getRequestMap().put("curentRow", curObj);
			facesContext.getExternalContext().getRequestMap().put(uiData.getRowVar(), curObj);
		}
		// Empty data gets one new object of the entity type, so that one blank row renders. This
		// happens when outFirstRow is set or the list is not an edit list. For edit lists it
		// happens only while CommonUtil.getCurPhase() is not 3.
		if((uiData.getOutFirstRow() || !uiData.isEditList()) && (data == null || data.size() == 0) 
				&& ((!uiData.isEditList()) || (uiData.isEditList()	&& CommonUtil.getCurPhase() != 3))
				) {
			String entityName = uiData.getEntityType();
			List list = new ArrayList();
			DataObject newData = DataObjectHelper.getDataObjectOfEntity(entityName);
			list.add(newData);
			uiData.setValue(list);
		}
		
		Map requestMap = MFacesContext.getCurrentInstance().getExternalContext().getRequestMap();
		
		// A clicked row replaces the contents of any stored index list with the clicked number
		// itself, not its position. The list is created if none was stored.
		List rowIndexList = (List) requestMap.get("matrix_rowIndexList_"+getClientId(facesContext, component));
		if(!("null".equals(clickRowIndex) || null == clickRowIndex||clickRowIndex.trim().length()<=0)){
			if(rowIndexList==null)
				rowIndexList = new ArrayList();
			else
				rowIndexList.clear();
			int curRow = Integer.valueOf(clickRowIndex).intValue();
			rowIndexList.add(curRow);
		}
		
		// Each listed index is rendered through setRowIndex, and the method then returns, so the
		// ranged loop below is skipped. A clicked row renders even when isRowAvailable is false.
		if(rowIndexList != null && rowIndexList.size() > 0){
			Iterator it = rowIndexList.iterator();
			while(it.hasNext()){
				int rowIndex = (Integer) it.next();
				requestMap.put("matrix_rowIndexvar", uiData.getRowIndexVar());
				uiData.setRowIndex(rowIndex);
				if(!(clickRowIndex==null || clickRowIndex.trim().length()<=0)){
					facesContext.getExternalContext().getRequestMap().put(uiData.getRowVar(), facesContext.getExternalContext().getRequestMap().get("curentRow"));
				}
				// A clicked row keeps its own index for the ids; its data is the one row of the
				// narrowed list, put under the row variable just above.
				if (uiData.isRowAvailable() || !("null".equals(clickRowIndex) || null == clickRowIndex || clickRowIndex.trim().length() <= 0)) {
					renderChildren(facesContext, component);
				}
				requestMap.remove("matrix_rowIndexvar");
			}
			return;
		}
		
		// rows <= 0 means every row from first on. For example, first 2, rows 0 and rowCount 5
		// give last 5. first 0, rows 10 and rowCount 4 give last 4.
		String id = uiData.getId();
		int first = uiData.getFirst();
		int rows = uiData.getRows();
		int rowCount = uiData.getRowCount();
		if (rows <= 0) {
			rows = rowCount - first;
		}
		int last = first + rows;
		if (last > rowCount) {
			last = rowCount;
		}
		for (int i = first; i < last; i++) {
			requestMap.put("matrix_rowIndexvar", uiData.getRowIndexVar());
			uiData.setRowIndex(i);
			if (uiData.isRowAvailable()) {
				DataList dataList = (DataList) component;
				
				
				
				// Same function-id derivation as in the icon-container block above.
				String dataListId = dataList.getId().substring(0,
						dataList.getId().trim().length() - 1);
				boolean isMobileForm = false;
				FormModel formModel = (FormModel) MFormContext
						.getRequestAttribute(ActionConstants.FORM_MODEL);
				if (formModel != null) {
					String formId = formModel.getFormId();
					if ("StartFlowForm".equals(formId)
							|| "MobileFlowForm".equals(formId)) {
						if (FacesUtils.findComponentById(
								formModel.getViewRoot(), dataListId) != null) {
							isMobileForm = true;
						}
					}
				}
				if (dataList.getId().endsWith("RAllListVar")
						&& isMobileForm == false) {
					dataListId = dataList.getId().substring(0,
							dataList.getId().trim().length());
				}
				// Here auth info is not consulted: a non-editable list, or "matrix_view_flag" set
				// to "true", turns off both icons.
				boolean canEdit = RenderKitUtils
						.canEditableCurrentComponent(facesContext, dataList);
				boolean canAdd = RenderKitUtils.isRenderEditListFunction(
						facesContext, dataListId + "_Add");
				boolean canDel = RenderKitUtils.isRenderEditListFunction(
						facesContext, dataListId + "_Delete");
				if (!canEdit) {
					canAdd = false;
					canDel = false;
				}
				if (("true").equals(MFormContext
						.getParameter("matrix_view_flag"))) {
					canAdd = false;
					canDel = false;
				}
				if (canAdd || canDel) {
					
					writer.write("<div>");
				}
				// Each row is wrapped in "<id>_div_<i>", and clicking it sets clickRowIndex to i.
				// Row 0's icon column is absolutely positioned with a high z-index. The add and
				// delete calls both receive the wrapper id, the list id and i.
				if ((canAdd || canDel) && !uiData.isEditList() && !"true".equals(newRepeatSection)){
					// 显示增加和删除图标
					writer.write("<div id=\""
							+ id
							+ "_div_"
							+ i
							+ "\" style=\"width:100%\" onclick=\"Matrix.setFormItemValue('clickRowIndex','"+i+"');\">");
					if (i == 0) {
						writer.write("<div style=\"width:16px;float:left;position:absolute;z-index: 99999;\">");
					} else {
						writer.write("<div style=\"width:16px;float:left;\">");
					}
					writer.write("<table>");
						if (canAdd && canDel) {
							// On mobile, both icons share one table row side by side. Elsewhere
							// they are stacked in two rows.
							if (RenderKitUtils.isMobile()) {
								writer.write("<tr><td>"
										+ "<span class=\"repeat_ico16 operate_plus_16 right\" type=\"button\" onclick=\"Matrix.addRepeatRow('"
										+ id + "_div_" + i + "','" + id + "','"
										+ i + "','copy');\"></span></td>");
								writer.write("<td style='padding-left:8px;'>"
										+ "<span type=\"button\" class=\"repeat_ico16 operate_reduce_16 right\" onclick=\"Matrix.deleteRepeatRow('"
										+ id + "_div_" + i + "','" + id + "','"
										+ i + "');\"></span></td></tr></table>");
							} else {
								writer.write("<tr><td>"
										+ "<span class=\"repeat_ico16 operate_plus_16 right\" type=\"button\" onclick=\"Matrix.addRepeatRow('"
										+ id + "_div_" + i + "','" + id + "','"
										+ i + "','copy');\"></span></td></tr>");
								writer.write("<tr><td>"
										+ "<span type=\"button\" class=\"repeat_ico16 operate_reduce_16 right\" onclick=\"Matrix.deleteRepeatRow('"
										+ id + "_div_" + i + "','" + id + "','"
										+ i + "');\"></span></td></tr></table>");
							}
						} else {
							if (canAdd) {
								writer.write("<tr><td>"
										+ "<span class=\"repeat_ico16 operate_plus_16 right\" type=\"button\" onclick=\"Matrix.addRepeatRow('"
										+ id + "_div_" + i + "','" + id + "','"
										+ i + "','copy');\"></span></td></tr>");
							}
							// The table is closed after whichever icons were written.
							if (canDel) {
								writer.write("<tr><td>"
										+ "<span type=\"button\" class=\"repeat_ico16 operate_reduce_16 right\" onclick=\"Matrix.deleteRepeatRow('"
										+ id + "_div_" + i + "','" + id + "','"
										+ i + "');\"></span></td></tr>");
							}
							writer.write("</table>");
						}
					writer.write("</div>");

					// 显示表格
					writer.write("<div style=\"width:100%;float:left;\">");
				}
				renderChildren(facesContext, component);
				// Closes the content div and the row wrapper opened above, then the outer div
				// opened for the icons.
				if ((canAdd || canDel) && !uiData.isEditList() && !"true".equals(newRepeatSection)){
					writer.write("</div>");
					writer.write("</div>");
				}
				if (canAdd || canDel) {
					writer.write("</div>");
				}
			}
			// The row-index marker is cleared after every row, whether or not the row was
			// available.
			requestMap.remove("matrix_rowIndexvar");
		}
	}
	
	/**
	 * Ordinary ajax requests write nothing here, including no opening markup from the superclass.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		String comboBoxRelationAjax = context
				.getExternalContext().getRequestParameterMap()
				.get("comboBoxRelationAjax");
		if (!"true".equals(comboBoxRelationAjax)) {
			boolean ajaxRequest = AjaxUtils.isAjaxRequest(context);
			if (ajaxRequest) {
				return;
			}
		}
		super.encodeBegin(context, component);
		
		
		// On HTML5, each dialog's edit list dialog id becomes the list id followed by the dialog
		// id, so "orders" and "pick" give "orderspick". On combo box relation ajax requests, this
		// is all that happens: no script is written.
		List popupSelectDialogs = new ArrayList();
		getPopupSelectDialogs(component,popupSelectDialogs);
		if(RenderKitUtils.isHtml5(context)&& popupSelectDialogs != null && popupSelectDialogs.size() > 0) {
			Iterator iter = popupSelectDialogs.iterator();
			
			while(iter.hasNext()) {
				PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) iter.next();
				String dialogId = component.getId() + pupupSelectDialog.getId();
				pupupSelectDialog.setEdListDialogId(dialogId);
			}
		}	
		
		// On full HTML5 page renders, one script block is written with three generated fragments
		// per dialog: the params function, the dialog JS and the callback.
		if(RenderKitUtils.isHtml5(context)&&(!AjaxUtils.isAjaxRequest(context))) {
			
			if(popupSelectDialogs != null && popupSelectDialogs.size() > 0) {
				
				StringBuffer dialogSB = new StringBuffer();
				
				Iterator iter = popupSelectDialogs.iterator();
				
				while(iter.hasNext()) {
					PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) iter.next();
					String dialogId = component.getId() + pupupSelectDialog.getId();
					pupupSelectDialog.setEdListDialogId(dialogId);
					dialogSB.append(DialogRenderHelper.getDialogParamsFunction(context,pupupSelectDialog,dialogId));
					dialogSB.append(DialogRenderHelper.getPopupSelectDialogJSForH5(context,pupupSelectDialog,dialogId));
					dialogSB.append(DialogRenderHelper.getPopupSelectDialogCallbackFunctionForHtml5(context,pupupSelectDialog,dialogId));
				}
			
				if(dialogSB.toString().length() > 0) {
					
					MResponseWriter writer = context.getResponseWriter();				
					writer.write("<script>"+dialogSB.toString()+"</script>");	
				}				
			}	
		}
	}
	
	/**
	 * Depth-first search that collects PopupSelectDialog descendants in child order. It does not
	 * search inside a dialog's own children.
	 */
	public void getPopupSelectDialogs(MUIComponent component,List components) {
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			
			MUIComponent subComponent = (MUIComponent) iter.next();
			if(subComponent instanceof PopupSelectDialog) {
				components.add(subComponent);
			}
			else {
				getPopupSelectDialogs(subComponent,components);
			}
		}
	}	

	/**
	 * Recursive rendering used for each row. A child that is not rendered is skipped together with
	 * its subtree. A child that renders its own children gets encodeChildren; otherwise its
	 * children are walked here between encodeBegin and encodeEnd.
	 */
	public static void renderChildren(MFacesContext facesContext,
			MUIComponent component) throws IOException {
		if (component.getChildCount() > 0) {
			for (java.util.Iterator it = component.getChildren().iterator(); it
					.hasNext();) {
				MUIComponent child = (MUIComponent) it.next();
				renderChild(facesContext, child);
			}
		}
	}

	public static void renderChild(MFacesContext facesContext,
			MUIComponent child) throws IOException {
		if (!child.isRendered()) {
			return;
		}
		child.encodeBegin(facesContext);
		if (child.getRendersChildren()) {
			child.encodeChildren(facesContext);
		} else {
			renderChildren(facesContext, child);
		}
		child.encodeEnd(facesContext);
	}
	public void encodeEnd(MFacesContext facesContext, MUIComponent uiComponent)
			throws IOException {
		
		MResponseWriter writer = facesContext.getResponseWriter();
		RenderKitUtils.getComponentDisplayId(getClientId(facesContext, uiComponent));
		writer.write("</div>");
		
	}
	
	/**
	 * Reads the variable name stored under "matrix_rowIndexvar" and returns that attribute's value
	 * as a string. A missing attribute gives "null". When no row is being rendered, the method
	 * returns null.
	 */
	private String getRowIndexValue(MFacesContext context){
		Map requestMap = context.getExternalContext().getRequestMap();
		String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");
		if(rowIndexVar != null){
			return requestMap.get(rowIndexVar) + "";
		}
		return null;
	}
}
