/*
 * Builds JavaScript source text for popup select dialogs: a parameter function named getParamsFor
 * plus the dialog id, a window or layer creation script, and a close callback named on plus the
 * dialog id plus Close that copies the returned data into form fields or grid rows. The window
 * script and the HTML5 open function both call the parameter function by name, so the same id must
 * be used for both. Each lookup scans the dialog's children, and the last OpenDialog or
 * CallbackDialog child found is the one used. The callback's method attribute picks which close
 * function is generated.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.CallbackValue;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.component.hidden.OpenParam;
import com.gallarel.form.render.message.Messages;

import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * All members are static and keep no state; each call returns a new JavaScript fragment as a
 * string for the caller to write into the page.
 */
public class DialogRenderHelper {
	
	/**
	 * Wraps the parameter body in a no-argument function named getParamsFor followed by the dialog
	 * id, using the component's client id when dialogId is null; for dialogId dlg1 the result
	 * starts with "function getParamsFordlg1(){".
	 */
	public static String getDialogParamsFunction(MFacesContext context, MUIComponent dialog, String dialogId) {
		if (dialogId == null) {
			dialogId = dialog.getClientId(context);
		}
		StringBuffer dialogParamsFun = new StringBuffer();
		dialogParamsFun.append("function getParamsFor" + dialogId + "(){");
		dialogParamsFun.append(getDialogParamsFunctionContent(context, dialog));
		dialogParamsFun.append("}");
		
		return dialogParamsFun.toString();
	}
	
	/**
	 * Same body as getDialogParamsFunction, but the function takes grid, record, rowNum and
	 * columnNum, so parameter values evaluated on the client can refer to the grid cell being
	 * edited.
	 */
	public static String getDialogParamsFunctionForDataCell(MFacesContext context, MUIComponent dialog, String dialogId) {
		if (dialogId == null) {
			dialogId = dialog.getClientId(context);
		}
		StringBuffer dialogParamsFun = new StringBuffer();
		dialogParamsFun.append("function getParamsFor" + dialogId + "(grid,record,rowNum,columnNum){");
		dialogParamsFun.append(getDialogParamsFunctionContent(context, dialog));
		dialogParamsFun.append("}");
		
		return dialogParamsFun.toString();
	}
	
	/**
	 * Emits a JS body that builds a query fragment from the OpenParam children of the dialog's
	 * last OpenDialog child; with params a=x and b=y it returns "&a=x&b=y". With no OpenDialog
	 * child, or one with no children, the body just returns "&".
	 */
	private static String getDialogParamsFunctionContent(MFacesContext context, MUIComponent dialog){
		OpenDialog openDialog = null;
		Iterator iter = dialog.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof OpenDialog) {
				openDialog = (OpenDialog) component;
			}
		}
		StringBuffer dialogParamsFun = new StringBuffer();
		// The leading '&' lets callers append the result directly to a URL that already has a
		// query string, as appendLayerParam's content expression does.
		dialogParamsFun.append("var params='&';");
		dialogParamsFun.append("var value;");
		if (openDialog != null && openDialog.getChildCount() > 0) {
			// Set after a param writes its entry and cleared by a param whose value is blank; the
			// '&' separator is emitted only while it is set.
			boolean flag = false;
			Iterator it = openDialog.getChildren().iterator();
			while (it.hasNext()) {
				// Reset for every child, so the null check in the eval branch sees only this
				// param's result.
				dialogParamsFun.append("value=null;");
				Object paramO = it.next();
				if (paramO instanceof OpenParam) {
					if (flag) {
						dialogParamsFun.append("params+='&';");
					}
					OpenParam param = (OpenParam) paramO;
					String value = param.getValue();
					boolean resolved = false;
					// A non-empty value is first treated as the name of a value expression bound
					// on the dialog; when one exists, its evaluated result, cast to String,
					// replaces the text and is marked resolved.
					if (value != null && value.length() != 0) {
						ValueExpression _ve = dialog.getValueExpression(value);
						if (_ve != null) {
							value = (String) _ve.getValue(context.getELContext());
							resolved = true;
						}
					}
					String paramName = escapeJsString(param.getParam());
					// A null or whitespace-only value, after any resolution, emits no entry.
					if (value != null && value.trim().length() > 0) {
						// The text "list" is written as-is, giving for example name=list.
						if ("list".equals(value)) {
							dialogParamsFun.append("value=\"list\";");
							dialogParamsFun.append("value=\"" + paramName + "=\"+value;");
							dialogParamsFun.append("params+=value;");
							flag = true;
						} else if (resolved || (value.indexOf("(") < 0 || value.indexOf(")") < 0)) {
							dialogParamsFun.append("value=\"" + escapeJsString(value) + "\";");
							dialogParamsFun.append("value=\"" + paramName + "=\"+value;");
							dialogParamsFun.append("params+=value;");
							flag = true;
						} else {
							// values that look like calls are evaluated on the client, falling back to the literal text
							String literal = escapeJsString(value);
							// The escaped text is evaluated in the browser; if evaluation throws,
							// the literal text is used instead, and a null or undefined result
							// skips the entry.
							dialogParamsFun.append("try{value=eval(\"" + literal + "\");}catch(error){value=\"" + literal + "\"}");
							dialogParamsFun.append("if(value!=null){");
							dialogParamsFun.append("value=\"" + paramName + "=\"+value;");
							dialogParamsFun.append("params+=value;");
							dialogParamsFun.append("}");
							flag = true;
						}
					} else {
						flag = false;
					}
				}
			}
		}
		dialogParamsFun.append("return params;");
		return dialogParamsFun.toString();
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "null";
		}
		// The 16 extra chars leave room for a few escapes before the builder has to grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Emits a clientId+"Var" global and a function clientId+"Open"(data), which first calls
	 * getParamsFor plus the clientId. With a targetDialog, it stores the layer options in the
	 * target's Var object and shows that window through Matrix.showWindow. Otherwise it opens a
	 * layer through MatrixDialog.openLayer, using options carried on the data argument when
	 * present.
	 */
	public static String getPopupSelectDialogJSForH5(MFacesContext context,PopupSelectDialog pupupSelectDialog,String clientId){
		pupupSelectDialog.getClientId(context);
		String targetDialog =pupupSelectDialog.getTargetDialog();
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("var "+clientId+"Var=null;");
		if(targetDialog!=null&&targetDialog.trim().length()>0){
			// Declared empty at render time and reassigned inside the open function, so the
			// options include the params computed when the dialog is opened.
			componentJS.append("var "+targetDialog+"Var={};");
			componentJS.append("function "+clientId+"Open(data){");
			componentJS.append("var params=getParamsFor"+clientId+"();");
			componentJS.append(targetDialog+"Var={");
			appendLayerParam(componentJS,context,pupupSelectDialog);

			componentJS.append("};");


			componentJS.append("Matrix.showWindow(\""+targetDialog+"\");");
			componentJS.append("}");


		}else{
			componentJS.append("function "+clientId+"Open(data){");
			componentJS.append("layer.target=data;");
			// The params variable must be declared here, because appendLayerParam's content
			// expression ends with +params.
			componentJS.append("var params=getParamsFor"+clientId+"();");
			// A real null and the text 'null' are both treated as missing, so the options built
			// from the component are used instead.
			componentJS.append("if(data."+clientId+"Var!=null&&data."+clientId+"Var!='null'){");
			componentJS.append(" var pageii = MatrixDialog.openLayer(data."+clientId+"Var);");
			componentJS.append("}else{");
			componentJS.append(" var pageii = MatrixDialog.openLayer({");
			appendLayerParam(componentJS,context,pupupSelectDialog);
			componentJS.append("});");
			componentJS.append("}");
			componentJS.append("}");





		}

		return componentJS.toString();
	}
	
	/**
	 * Emits an isc.Window.create call for the dialog, with ID from getMatrixComponentID and id and
	 * name set to the client id. The window is modal, auto-centered, not resizable by drag and not
	 * drawn until shown. Height and width come from dialogStyle and default to "50%".
	 */
	public static String getPopupSelectDialogJS(MFacesContext context, PopupSelectDialog dialog, String dialogId) {
		if (dialogId == null) {
			dialogId = dialog.getClientId(context);
		}
		StringBuffer dialogSB = new StringBuffer();
		String itemID = RenderKitUtils.getMatrixComponentID(dialogId);
		dialogSB.append("isc.Window.create({");
		dialogSB.append("ID:\"" + itemID + "\"");
		dialogSB.append(",id:\"" + dialogId + "\"");
		dialogSB.append(",name:\"" + dialogId + "\"");
		String top = RenderKitUtils.getComponentStyleAttr(dialog, "top");
		String left = RenderKitUtils.getComponentStyleAttr(dialog, "left");
		// top and left are written only when set on the component, each on its own; otherwise
		// autoCenter places the window.
		if (!FacesUtils.isEmpty(top) || !FacesUtils.isEmpty(left)) {
			if (!FacesUtils.isEmpty(top)) {
				dialogSB.append(",top:\"" + top + "\"");
			}
			if (!FacesUtils.isEmpty(left)) {
				dialogSB.append(",left:\"" + left + "\"");
			}
		}
		dialogSB.append(",position:\"absolute\"");
		String height = RenderKitUtils.getComponentStyleAttr(dialog, dialog.getDialogStyle(), "height");
		if (height != null && height.trim().length() > 0) {
			dialogSB.append(",height: \"" + height + "\"");
		} else {
			dialogSB.append(",height: \"50%\"");
		}
		String width = RenderKitUtils.getComponentStyleAttr(dialog, dialog.getDialogStyle(), "width");
		if (width != null && width.trim().length() > 0) {
			dialogSB.append(",width: \"" + width + "\"");
		} else {
			dialogSB.append(",width: \"50%\"");
		}
		String title = dialog.getTitle();
		// The title is looked up through Messages.getResourceString, and a blank result becomes an
		// empty title.
		title = Messages.getResourceString(title);
		if (title != null && title.trim().length() > 0) {
			dialogSB.append(",title: \"" + title + "\"");
		} else {
			dialogSB.append(",title: \"\"");
		}
		String overflow = dialog.getOverflow();
		if (overflow != null && overflow.trim().length() > 0) {
			dialogSB.append(",overflow: \"" + overflow + "\"");
		}
		dialogSB.append(",autoCenter: true");
		dialogSB.append(",animateMinimize: false");
		dialogSB.append(",canDragReposition: false");
		String targetDialog = dialog.getTargetDialog();
		if (targetDialog != null && targetDialog.trim().length() > 0) {
			dialogSB.append(",targetDialog: \"" + targetDialog + "\"");
		}
		dialogSB.append(",showHeaderIcon:false");
		dialogSB.append(",showTitle:true");
		dialogSB.append(",showMinimizeButton:false");
		dialogSB.append(",showMaximizeButton:false");
		dialogSB.append(",showCloseButton:true");
		if (dialog.isCanDragResize()) {
		}
		// Only the mask follows the component setting; isModal is always true.
		boolean showModalMask = dialog.showModalMask();
		if (!showModalMask) {
			dialogSB.append(",showModalMask: false");
		} else {
			dialogSB.append(",showModalMask: true");
		}
		dialogSB.append(",isModal:true");
		dialogSB.append(",autoDraw: false");
		
		// With a src, the encoded URL is used for both initSrc and src, and getParamsFun points at
		// getParamsFor plus dialogId, so that function must also be written to the page or this
		// reference fails when the script runs.
		String src = dialog.getSrc();
		if (!FacesUtils.isEmpty(src)) {
			src = RenderKitUtils.encodeResourceURL(context, src);
			dialogSB.append(",getParamsFun:getParamsFor" + dialogId);
			dialogSB.append(",initSrc:\"" + src + "\"");
			dialogSB.append(",src:\"" + src + "\"");
		}

		
		// Extension attributes are appended directly after the last property, so the returned text
		// must start with a comma to keep the object literal valid.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dialog);
		if (!FacesUtils.isEmpty(extAttribute)) {
			dialogSB.append(extAttribute);
		}
		dialogSB.append(" });");
		return dialogSB.toString();
	}
	
	/**
	 * Returns the field-to-field close function when the dialog has a CallbackDialog child or a
	 * non-blank onPostClose, and returns "" otherwise; the callback's method attribute is not
	 * consulted here.
	 */
	public static String getPopupSelectDialogCallbackFunction(MFacesContext context, PopupSelectDialog dialog, String dialogId) {
		if (dialogId == null) {
			dialogId = dialog.getClientId(context);
		}
		CallbackDialog callbackDialog = null;
		Iterator iter = dialog.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof CallbackDialog) {
				callbackDialog = (CallbackDialog) component;
			}
		}
		if (callbackDialog != null || (dialog.getOnPostClose() != null && dialog.getOnPostClose().trim().length() != 0)) {
			return getUpdateObj2ObjFunc(dialog, callbackDialog, dialogId);
		}else{
			return "";
		}
	}
	
	
	/**
	 * Returns "" when there is no CallbackDialog child, even if onPostClose is set. Otherwise it
	 * chooses by the callback's method: blank or updateObj2Obj gives form-field copying,
	 * updateObj2List gives row-indexed field copying, createList2List adds grid rows, and any
	 * other text is used as a user-defined expression.
	 */
	public static String getPopupSelectDialogCallbackFunctionForHtml5(MFacesContext context, PopupSelectDialog dialog, String dialogId) {
		if (dialogId == null) {
			dialogId = dialog.getClientId(context);
		}
		CallbackDialog callbackDialog = null;
		Iterator iter = dialog.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof CallbackDialog) {
				callbackDialog = (CallbackDialog) component;
			}
		}
		if (dialog instanceof PopupSelectDialog || (callbackDialog != null && dialog.getOnPostClose() != null && dialog.getOnPostClose().trim().length() != 0)) {

			if(callbackDialog==null){
				return "";
			}
			String method = callbackDialog.getMethod();
			if (method == null || method.trim().length() == 0 || "updateObj2Obj".equals(method)) {
				return getUpdateObj2ObjFuncForHtml5(dialog, callbackDialog, dialogId);
			}
			else if ("updateObj2List".equals(method)) {
				return getUpdateObj2ListFuncForH5(dialog, callbackDialog, dialogId);
			}
			else if ("createList2List".equals(method)) {
				return getCreateList2ListFunc(dialog, callbackDialog, dialogId);
			}
			else if (method != null && method.trim().length() > 0){
				return getUserDefinedFunc(dialog, callbackDialog, dialogId);
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * With no CallbackDialog child it returns "". Otherwise it returns the edit-row close function
	 * aimed at the grid that owns the cell.
	 */
	public static String getPopupSelectDialogCallbackFunctionForDataCell(MFacesContext context, DataGrid dataGrid, DataCell dataCell, PopupSelectDialog dialog, String dialogId) {
		if (dialogId == null) {
			dialogId = dialog.getClientId(context);
		}
		CallbackDialog callbackDialog = null;
		Iterator iter = dialog.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof CallbackDialog) {
				callbackDialog = (CallbackDialog) component;
			}
		}
		if (callbackDialog == null) {
			return "";
		}
		// the callback writes into the grid that owns the cell
		callbackDialog.setTargetGridId(dataGrid.getClientId(context));
		return getUpdateObj2ListFunc(dialog, callbackDialog, dialogId);
	}


	/**
	 * Generated on...Close(data) returns true for null data and JSON-decodes string data. For each
	 * CallbackValue with both from and to set, it copies data[from] into form field to through the
	 * form component, calling the field's editorExit if present, or into the DOM element with that
	 * id when the form has no such field. It then applies onPostClose.
	 */
	public static String getUpdateObj2ObjFunc(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId) {
		StringBuffer fun = new StringBuffer();
		fun.append("function on" + dialogId + "Close(data){");
		fun.append("\n\r");
		fun.append("if(data ==null) return true;");
		fun.append("if(isc.isA.String(data)) data=isc.JSON.decode(data);");
		if (callbackDialog != null) {
			String formId = null;
			MUIComponent component = callbackDialog;
			Form form = null;
			// Walks up from the callback to the nearest Form ancestor; if none is found, formId
			// stays null and the generated lookup uses the text 'null'.
			while (component != null && !(component instanceof Form)) {
				component = component.getParent();
				if (component instanceof Form) {
					form = (Form) component;
				}
			}
			if (form != null) {
				formId = form.getId();
			}
			List list = callbackDialog.getChildren();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof CallbackValue) {
					CallbackValue value = (CallbackValue) obj;
					String from = value.getFrom();
					String to = value.getTo();
					if (from != null && to != null) {
						// A null or undefined source value leaves the target unchanged; from
						// userName and to owner produce mform.setValue ('owner',
						// data['userName']).
						fun.append("if(data['" + from + "'] != null){\n");
						fun.append("var mform = Matrix.getMatrixComponentById('" + formId + "');\n");
						fun.append("var field = mform.getField('" + to + "');\n");
						fun.append("if(field!=null){\n");
						fun.append("mform.setValue ('" + to + "', data['" + from + "']);\n");
						fun.append("if(field.editorExit != null && isc.isA.Function(field.editorExit))field.editorExit(mform,field);");
						fun.append("}else{");
						fun.append("field = document.getElementById('" + to + "');");
						fun.append("if(field!=null){");
						fun.append("field.value = data['" + from + "']");
						fun.append("}");
						fun.append("}");
						fun.append("}");
					}
				}
			}
		}
		// onPostClose is inlined as a JS expression and runs after all copies; a non-null result
		// is returned, otherwise the function returns undefined.
		if (dialog instanceof PopupSelectDialog) {
			PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) dialog;
			String onPostClose = pupupSelectDialog.getOnPostClose();
			if (onPostClose != null && onPostClose.trim().length() > 0) {
				fun.append("var result =" + onPostClose + ";");
				fun.append("if(result != null) return result;");
			}
		}
		fun.append("\n\r");
		fun.append("}");
		return fun.toString();
	}

	/**
	 * HTML5 form of the field copy: string data is parsed by eval of the parenthesized text, and
	 * each mapping calls Matrix.setFormItemValue. Unlike the isc version, a missing source value
	 * clears the target by setting it to ''.
	 */
	public static String getUpdateObj2ObjFuncForHtml5(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId) {
		StringBuffer fun = new StringBuffer();
		fun.append("function on" + dialogId + "Close(data){");
		fun.append("\n\r");
		fun.append("if(data ==null) return true;");
		fun.append("if((typeof data=='string')&&data.constructor==String) data=eval('(' + data + ')') ;");
		if (callbackDialog != null) {
			String formId = null;
			MUIComponent component = callbackDialog;
			Form form = null;
			while (component != null && !(component instanceof Form)) {
				component = component.getParent();
				if (component instanceof Form) {
					form = (Form) component;
				}
			}
			if (form != null) {
				formId = form.getId();
			}else{
				formId = "form0";
			}
			List list = callbackDialog.getChildren();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof CallbackValue) {
					CallbackValue value = (CallbackValue) obj;
					String from = value.getFrom();
					String to = value.getTo();
					if (from != null && to != null) {
						fun.append("if(data['" + from + "'] != null){\n");
						fun.append("Matrix.setFormItemValue('"+to+"',"+"data['" + from + "']);");
						fun.append("}else{");
						fun.append("Matrix.setFormItemValue('"+to+"',"+"'');");
						fun.append("}");

					}
				}
			}
		}
		if (dialog instanceof PopupSelectDialog) {
			PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) dialog;
			String onPostClose = pupupSelectDialog.getOnPostClose();
			if (onPostClose != null && onPostClose.trim().length() > 0) {
				fun.append("var result =" + onPostClose + ";");
				fun.append("if(result != null) return result;");
			}
		}
		fun.append("}");
		return fun.toString();
	}


	/**
	 * Generated close function writes data into the row being edited in the callback's target
	 * grid, so targetGridId must be set first, as the DataCell variant does. Null data returns
	 * undefined. With no edit row it returns true. Otherwise each mapping calls setEditValue with
	 * data[from] unchecked, and saveAllEdits commits the row.
	 */
	public static String getUpdateObj2ListFunc(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId) {
		StringBuffer fun = new StringBuffer();
		fun.append("function on" + dialogId + "Close(data){");
		fun.append("if(data ==null) return;");
		fun.append("if(isc.isA.String(data)) data=isc.JSON.decode(data);");
		String gridId = callbackDialog.getTargetGridId();
		fun.append("var dataGrid = Matrix.getMatrixComponentById('" + gridId + "');");
		fun.append("var editRowNum = dataGrid.getEditRow();");
		fun.append("if(editRowNum!=null){");
		List list = callbackDialog.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof CallbackValue) {
				CallbackValue value = (CallbackValue) obj;
				String from = value.getFrom();
				String to = value.getTo();
				if (from != null && to != null) {
					fun.append("dataGrid.setEditValue(editRowNum,'"+to+"',"+"data['"+from+"']);");
				}
			}
		}
		fun.append("dataGrid.saveAllEdits();");
		fun.append("}else{");
		// The else branch returns, so onPostClose below runs only when an edit row existed.
		fun.append("return true;}");
		if (dialog instanceof PopupSelectDialog) {
			PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) dialog;
			String onPostClose = pupupSelectDialog.getOnPostClose();
			if (onPostClose != null && onPostClose.trim().length() > 0) {
				fun.append("var result =" + onPostClose + ";");
				fun.append("if(result != null) return result;");
			}
		}
		fun.append("\n\r");
		fun.append("}");
		return fun.toString();
	}


	/**
	 * Reads the clicked row index and grid from the form items clickRowIndex and clickDataGrid,
	 * and targets element ids made of to, an underscore and the row index; to price with row 3
	 * writes price_3. A null clickDataGrid returns true before onPostClose.
	 */
	public static String getUpdateObj2ListFuncForH5(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId) {
		StringBuffer fun = new StringBuffer();
		fun.append("function on" + dialogId + "Close(data){");
		fun.append("if(data ==null) return;");
		fun.append("if((typeof data=='string')&&data.constructor==String) data=eval('(' + data + ')') ;");
		fun.append(" var rowIndex = Matrix.getFormItemValue('clickRowIndex');");
		fun.append(" var clickDataGrid = Matrix.getFormItemValue('clickDataGrid');");
		fun.append("if(clickDataGrid!=null){");
		List list = callbackDialog.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof CallbackValue) {
				CallbackValue value = (CallbackValue) obj;
				String from = value.getFrom();
				String to = value.getTo();
				if (from != null && to != null) {
					fun.append("var toId ='"+to+"_'+rowIndex;");
					fun.append("if(data['" + from + "'] != null){\n");
					fun.append("Matrix.setFormItemValue(toId, data['" + from + "']);");
					fun.append("}else{");
					fun.append("Matrix.setFormItemValue(toId, '');");
					fun.append("}");
				}
			}
		}
		fun.append("}else{");
		fun.append("return true;}");
		if (dialog instanceof PopupSelectDialog) {
			PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) dialog;
			String onPostClose = pupupSelectDialog.getOnPostClose();
			if (onPostClose != null && onPostClose.trim().length() > 0) {
				fun.append("var result =" + onPostClose + ";");
				fun.append("if(result != null) return result;");
			}
		}
		fun.append("\n\r");
		fun.append("}");
		return fun.toString();
	}
	
	
	/**
	 * Builds a single new record from the mappings and adds it to the target grid with addData.
	 * Each to value becomes a dotted property name, so it must be a valid JS identifier.
	 */
	public static String getCreateObj2ListFunc(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId) {
		StringBuffer fun = new StringBuffer();
		fun.append("function on" + dialogId + "Close(data){");
		fun.append("\n\r");
		fun.append("if(data ==null) return true;");
		fun.append("if(isc.isA.String(data)) data=isc.JSON.decode(data);");
		fun.append("var newRow = {};");
		List list = callbackDialog.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof CallbackValue) {
				CallbackValue value = (CallbackValue) obj;
				String from = value.getFrom();
				String to = value.getTo();
				if (from != null && to != null) {
					fun.append("newRow." + to + "=data['" + from + "'];");
				}
			}
		}
		String gridId = callbackDialog.getTargetGridId();
		fun.append("var dataGrid = Matrix.getMatrixComponentById('" + gridId + "');");
		fun.append("dataGrid.addData(newRow);");
		if (dialog instanceof PopupSelectDialog) {
			PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) dialog;
			String onPostClose = pupupSelectDialog.getOnPostClose();
			if (onPostClose != null && onPostClose.trim().length() > 0) {
				fun.append("var result =" + onPostClose + ";");
				fun.append("if(result != null) return result;");
			}
		}
		fun.append("\n\r");
		fun.append("}");
		return fun.toString();
	}
	
	/**
	 * Expects data to be an array and adds one grid row per element, looking the grid up again on
	 * each pass; two selected rows give two addData calls. Null data returns undefined, and an
	 * array with no elements adds nothing.
	 */
	public static String getCreateList2ListFunc(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId){
		StringBuffer fun = new StringBuffer();
		fun.append("function on" + dialogId + "Close(data){");
		fun.append("if(data ==null) return;");
		fun.append("if(isc.isA.String(data)) data=isc.JSON.decode(data);");
		fun.append("for(var i=0;i<data.length; ++i){");
		fun.append("var rowData = data[i];");
		fun.append("var newRow = {};");
		List list = callbackDialog.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof CallbackValue) {
				CallbackValue value = (CallbackValue) obj;
				String from = value.getFrom();
				String to = value.getTo();
				if (from != null && to != null) {
					fun.append("newRow." + to + "=rowData['" + from + "'];");
				}
			}
		}
		String gridId = callbackDialog.getTargetGridId();
		fun.append("var dataGrid = Matrix.getMatrixComponentById('" + gridId + "');");
		fun.append("dataGrid.addData(newRow);");
		fun.append("}");
		if (dialog instanceof PopupSelectDialog) {
			PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) dialog;
			String onPostClose = pupupSelectDialog.getOnPostClose();
			if (onPostClose != null && onPostClose.trim().length() > 0) {
				fun.append("var result =" + onPostClose + ";");
				fun.append("if(result != null) return result;");
			}
		}
		fun.append("\n\r");
		fun.append("}");
		return fun.toString();
	}
	
	/**
	 * The method text becomes the returned expression, with data in scope; method mySelect(data)
	 * for id dlg gives function ondlgClose(data){ return mySelect(data);}. A blank method returns
	 * "".
	 */
	public static String getUserDefinedFunc(MUIComponent dialog, CallbackDialog callbackDialog, String dialogId) {
		String method = callbackDialog.getMethod();
		if (method == null || method.trim().length() == 0) {
			return "";
		} else {
			StringBuffer fun = new StringBuffer();
			fun.append("function on" + dialogId + "Close(data){");
			if (method != null && method.trim().length() > 0) {
				fun.append(" return ");
				fun.append(method);
				fun.append(";}");
			}
			return fun.toString();
		}
	}

	/**
	 * Writes only the body of a layer options object, without braces, so the caller supplies them.
	 * The component id, not the client id, is used as the layer id and as iframewindowid.
	 */
	private static void appendLayerParam(StringBuffer componentJS,MFacesContext context,PopupSelectDialog pupupSelectDialog){
		String clientId = pupupSelectDialog.getId();
		componentJS.append("id:'" + clientId + "',");
		componentJS.append("type : 2,");
		String title = pupupSelectDialog.getTitle();
		title = Messages.getResourceString(title);
		if (title != null && title.trim().length() > 0) {
			componentJS.append("title : ['" + title + "'],");
		} else {
			componentJS.append("title : [''],");
		}
		// Both closeBtn entries are written, and the later one is the value the object literal
		// keeps.
		componentJS.append("closeBtn : 2,");

		componentJS.append("closeBtn : 1,");
		componentJS.append("shadeClose: false,");

		String height = RenderKitUtils.getComponentStyleAttr(pupupSelectDialog, pupupSelectDialog.getDialogStyle(), "height");
		if (height != null && height.trim().length() > 0) {
		} else {
			height = "50%";
		}
		String width = RenderKitUtils.getComponentStyleAttr(pupupSelectDialog, pupupSelectDialog.getDialogStyle(), "width");
		if (width != null && width.trim().length() > 0) {
		} else {
			width = "50%";
		}
		// area has no trailing comma; the content entry below supplies its own leading comma, so
		// the two must change together.
		componentJS.append("area : [ '" + width + "', '" + height + "' ]");
		String src = pupupSelectDialog.getSrc();
		if (!FacesUtils.isEmpty(src)) {
			src = RenderKitUtils.encodeResourceURL(context, src);
			// The separator depends on whether a query string exists: an encoded src of
			// /app/pick.jsp for id dlg1 becomes /app/pick.jsp?iframewindowid=dlg1&mHtml5Flag=true,
			// and params such as &a=x are then added on the client.
			if (src.contains("?")) {
				src = src.concat("&iframewindowid=" + clientId);
			} else {
				src = src.concat("?iframewindowid=" + clientId);
			}
			// URLs containing TabUserSelect do not get the mHtml5Flag parameter.
			if (!src.contains("TabUserSelect")) {


				if (src.contains("?")) {
					src = src.concat("&mHtml5Flag=true");
				} else {
					src = src.concat("?mHtml5Flag=true");
				}
			}
			// The content is a JS expression that concatenates the runtime params variable, which
			// both open branches declare just before the options are built.
			componentJS.append(",content : '" + src + "'+params");
		}else{
			componentJS.append(",content : ''");
		}
	}
	
}
