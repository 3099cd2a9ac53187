/*
 * Gives selected input fields on a business-document form an in-field hint, and writes the browser
 * scripts for the dialogs that fill those fields. convertDocComponent looks only at the component
 * it is given. It sets a hint on inputs whose id is majorUnit, copyUnit, copyReportUnit or
 * subjectItems. outDocJs prints six script groups into the page, for subjectItems, majorUnit,
 * copyUnit, sendDocDep, reciveDocDep and copyReportUnit. Each group declares an open function,
 * creates a hidden modal window that loads a form page, and declares a close callback. That
 * callback copies a property of the returned data into the matching form item.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;

import java.io.PrintWriter;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Holds no fields, so one instance can serve any number of components and writers.
 */
public class BizDocComponentUtil {

	/**
	 * Changes nothing unless the component is an MUIInput with one of the four ids. Among those,
	 * only InputText and InputTextArea get the hint, and both get the same text shown inside the
	 * field. Any other MUIInput subtype with a matching id is left as it is. The context argument
	 * is not read.
	 */
	public void convertDocComponent(MUIComponent com, MFacesContext context) {
		if (com instanceof MUIInput) {
			com.getId();
			String id = com.getId();
			// The four branches are identical. A new field needs its own branch with the same two
			// setter calls. sendDocDep and reciveDocDep have dialogs in outDocJs but get no hint
			// here.
			if ("majorUnit".equals(id)) {
				if (com instanceof InputText) {
					((InputText) com).setShowHintInField(true);
					((InputText) com).setHint("请输入或双击选择");
				} else if (com instanceof InputTextArea) {
					((InputTextArea) com).setShowHintInField(true);
					((InputTextArea) com).setHint("请输入或双击选择");
				}
			} else if ("copyUnit".equals(id)) {
				if (com instanceof InputText) {
					((InputText) com).setShowHintInField(true);
					((InputText) com).setHint("请输入或双击选择");
				} else if (com instanceof InputTextArea) {
					((InputTextArea) com).setShowHintInField(true);
					((InputTextArea) com).setHint("请输入或双击选择");
				}
			} else if ("copyReportUnit".equals(id)) {
				if (com instanceof InputText) {
					((InputText) com).setShowHintInField(true);
					((InputText) com).setHint("请输入或双击选择");
				} else if (com instanceof InputTextArea) {
					((InputTextArea) com).setShowHintInField(true);
					((InputTextArea) com).setHint("请输入或双击选择");
				}
			} else if ("subjectItems".equals(id)) {
				if (com instanceof InputText) {
					((InputText) com).setShowHintInField(true);
					((InputText) com).setHint("请输入或双击选择");
				} else if (com instanceof InputTextArea) {
					((InputTextArea) com).setShowHintInField(true);
					((InputTextArea) com).setHint("请输入或双击选择");
				}
			}
		}
	}

	/**
	 * Prints everything with print and no line breaks. The output is only usable inside an HTML
	 * page where the window library object isc, the Matrix helper object and a webContextPath
	 * variable already exist before these scripts run. Each field's markup ties four names to one
	 * id X: openXDialog, a window with id X and global ID 'M'+X, the hide call on that global, and
	 * onXDialogClose. Renaming a dialog means changing all four.
	 */
	public void outDocJs(PrintWriter out){
		//主题词部分
		 out.print("<script>");
		 // Matrix.showWindow is passed the plain id, not the 'M'-prefixed ID that the hide call
		 // uses.
		 out.print("function openSubjectDialog(){");
		 out.print("Matrix.showWindow('subjectItemsDialog');");
		 out.print("}");
		 out.print("</script>");
		 out.print("<script>");	
		 // autoDraw false together with the later hide call keeps the window off screen until its
		 // open function shows it. isModal blocks the rest of the page while it is open.
		 out.print("isc.Window.create({");
		 out.print("ID:'MsubjectItemsDialog',");
		 out.print("id:'subjectItemsDialog',");
		 out.print("name:'subjectItemsDialog',");
		 out.print("position:'absolute',");
		 out.print("height: '50%',");
		 out.print("width: '50%',");
		 out.print("title: '选择主题词',");
		 out.print("autoCenter: true,");
		 out.print("animateMinimize: false,");
		 out.print("canDragReposition: false,");
		 out.print("showHeaderIcon:false,");
		 out.print("showTitle:true,");
		 out.print("showMinimizeButton:false,");
		 out.print("showMaximizeButton:false,");
		 out.print("howCloseButton:true,");
		 out.print("showModalMask: false,");
		 out.print("isModal:true,");
		 out.print("autoDraw: false,");
		 // Both sources are built from the page variable webContextPath, so the dialog page
		 // resolves under the application's context path.
		 out.print("initSrc:webContextPath+'/MutiSubject.rform',");
		 out.print("src:webContextPath+'/MutiSubject.rform'");
		 out.print("});");
		 out.print("</script>");	
		 out.print("<script>");
		 // Placed in its own script block after the create call, so the global named by ID already
		 // exists when hide runs.
		 out.print("MsubjectItemsDialog.hide();");
		 out.print("</script>");
		 //close
		 out.print("<script>");
		 // When data is null the subjectItems field keeps its current value. Otherwise the field
		 // is replaced with data.subject.
		 out.print("function onsubjectItemsDialogClose(data){");
		 out.print("if(data!=null){");
		 out.print("var subject= data.subject;");
		 out.print("Matrix.setFormItemValue('subjectItems',subject);");
		 out.print("}}");
		 out.print("</script>");
		 //以上结束主题词部分
		
		 out.print("<script>");
		 // The majorUnit and copyUnit dialogs load the same SelectCarbonCopy page and both read
		 // copyNames from the result. They differ only in window id and target field.
		 out.print("function openMajorUnitDialog(){");
		 out.print("Matrix.showWindow('MajorUnitDialog');");
		 out.print("}");
		 out.print("</script>");
		 out.print("<script>");	
		 out.print("isc.Window.create({");
		 out.print("ID:'MMajorUnitDialog',");
		 out.print("id:'MajorUnitDialog',");
		 out.print("name:'MajorUnitDialog',");
		 out.print("position:'absolute',");
		 out.print("height: '50%',");
		 out.print("width: '50%',");
		 out.print("title: '请选择',");
		 out.print("autoCenter: true,");
		 out.print("animateMinimize: false,");
		 out.print("canDragReposition: false,");
		 out.print("showHeaderIcon:false,");
		 out.print("showTitle:true,");
		 out.print("showMinimizeButton:false,");
		 out.print("showMaximizeButton:false,");
		 out.print("howCloseButton:true,");
		 out.print("showModalMask: false,");
		 out.print("isModal:true,");
		 out.print("autoDraw: false,");
		 out.print("initSrc:webContextPath+'/SelectCarbonCopy.rform',");
		 out.print("src:webContextPath+'/SelectCarbonCopy.rform'");
		 out.print("});");
		 out.print("</script>");	
		 out.print("<script>");
		 out.print("MMajorUnitDialog.hide();");
		 out.print("</script>");
		 out.print("<script>");
		 out.print("function onMajorUnitDialogClose(data){");
		 out.print("if(data!=null){");
		 // Expects the dialog's result object to carry copyNames. A result without it would set
		 // majorUnit to undefined.
		 out.print("var allNames= data.copyNames;");
		 out.print("Matrix.setFormItemValue('majorUnit',allNames);");
		 out.print("}}");
		 out.print("</script>");	
		
		 
		 out.print("<script>");
		 out.print("function openCopyUnitDialog(){");
		 out.print("Matrix.showWindow('CopyUnitDialog');");
		 out.print("}");
		 out.print("</script>");
		 out.print("<script>");	
		 out.print("isc.Window.create({");
		 out.print("ID:'MCopyUnitDialog',");
		 out.print("id:'CopyUnitDialog',");
		 out.print("name:'CopyUnitDialog',");
		 out.print("position:'absolute',");
		 out.print("height: '50%',");
		 out.print("width: '50%',");
		 out.print("title: '请选择',");
		 out.print("autoCenter: true,");
		 out.print("animateMinimize: false,");
		 out.print("canDragReposition: false,");
		 out.print("showHeaderIcon:false,");
		 out.print("showTitle:true,");
		 out.print("showMinimizeButton:false,");
		 out.print("showMaximizeButton:false,");
		 out.print("howCloseButton:true,");
		 out.print("showModalMask: false,");
		 out.print("isModal:true,");
		 out.print("autoDraw: false,");
		 out.print("initSrc:webContextPath+'/SelectCarbonCopy.rform',");
		 out.print("src:webContextPath+'/SelectCarbonCopy.rform'");
		 out.print("});");
		 out.print("</script>");	
		 out.print("<script>");
		 out.print("MCopyUnitDialog.hide();");
		 out.print("</script>");
		 out.print("<script>");
		 out.print("function onCopyUnitDialogClose(data){");
		 out.print("if(data!=null){");
		 out.print("var allNames= data.copyNames;");
		 // Writes into copyUnit, not majorUnit, even though this callback reads the same property
		 // as the previous one.
		 out.print("Matrix.setFormItemValue('copyUnit',allNames);");
		 out.print("}}");
		 out.print("</script>");	
		 
		 //发文单位
		 out.print("<script>");
		 // sendDocDep, reciveDocDep and copyReportUnit all load the MutiDeps page and read
		 // depNames. Each writes to its own form item.
		 out.print("function openSendDocDepDialog(){");
		 out.print("Matrix.showWindow('SendDocDepDialog');");
		 out.print("}");
		 out.print("</script>");
		 out.print("<script>");	
		 out.print("isc.Window.create({");
		 out.print("ID:'MSendDocDepDialog',");
		 out.print("id:'SendDocDepDialog',");
		 out.print("name:'SendDocDepDialog',");
		 out.print("position:'absolute',");
		 out.print("height: '50%',");
		 out.print("width: '50%',");
		 out.print("title: '请选择',");
		 out.print("autoCenter: true,");
		 out.print("animateMinimize: false,");
		 out.print("canDragReposition: false,");
		 out.print("showHeaderIcon:false,");
		 out.print("showTitle:true,");
		 out.print("showMinimizeButton:false,");
		 out.print("showMaximizeButton:false,");
		 out.print("howCloseButton:true,");
		 out.print("showModalMask: false,");
		 out.print("isModal:true,");
		 out.print("autoDraw: false,");
		 out.print("initSrc:webContextPath+'/MutiDeps.rform',");
		 out.print("src:webContextPath+'/MutiDeps.rform'");
		 out.print("});");
		 out.print("</script>");	
		 out.print("<script>");
		 out.print("MSendDocDepDialog.hide();");
		 out.print("</script>");
		 out.print("<script>");
		 out.print("function onSendDocDepDialogClose(data){");
		 out.print("if(data!=null){");
		 out.print("var depNames= data.depNames;");
		 // The target item id sendDocDep must match a field on the rendered form, or the value has
		 // nowhere to go.
		 out.print("Matrix.setFormItemValue('sendDocDep',depNames);");
		 out.print("}}");
		 out.print("</script>");	
		 
		 //收文单位
		 out.print("<script>");
		 out.print("function openReciveDocDepDialog(){");
		 out.print("Matrix.showWindow('ReciveDocDepDialog');");
		 out.print("}");
		 out.print("</script>");
		 out.print("<script>");	
		 out.print("isc.Window.create({");
		 out.print("ID:'MReciveDocDepDialog',");
		 out.print("id:'ReciveDocDepDialog',");
		 out.print("name:'ReciveDocDepDialog',");
		 out.print("position:'absolute',");
		 out.print("height: '50%',");
		 out.print("width: '50%',");
		 out.print("title: '请选择',");
		 out.print("autoCenter: true,");
		 out.print("animateMinimize: false,");
		 out.print("canDragReposition: false,");
		 out.print("showHeaderIcon:false,");
		 out.print("showTitle:true,");
		 out.print("showMinimizeButton:false,");
		 out.print("showMaximizeButton:false,");
		 out.print("howCloseButton:true,");
		 out.print("showModalMask: false,");
		 out.print("isModal:true,");
		 out.print("autoDraw: false,");
		 out.print("initSrc:webContextPath+'/MutiDeps.rform',");
		 out.print("src:webContextPath+'/MutiDeps.rform'");
		 out.print("});");
		 out.print("</script>");	
		 out.print("<script>");
		 out.print("MReciveDocDepDialog.hide();");
		 out.print("</script>");
		 out.print("<script>");
		 out.print("function onReciveDocDepDialogClose(data){");
		 out.print("if(data!=null){");
		 out.print("var depNames= data.depNames;");
		 // The form item id is spelled reciveDocDep, and it must match the field id exactly.
		 out.print("Matrix.setFormItemValue('reciveDocDep',depNames);");
		 out.print("}}");
		 out.print("</script>");	
		 
		 out.print("<script>");
		 // copyReportUnit reuses the departments page rather than SelectCarbonCopy, so its result
		 // is read from depNames.
		 out.print("function openCopyReportUnitDialog(){");
		 out.print("Matrix.showWindow('CopyReportUnitDialog');");
		 out.print("}");
		 out.print("</script>");
		 out.print("<script>");	
		 out.print("isc.Window.create({");
		 out.print("ID:'MCopyReportUnitDialog',");
		 out.print("id:'CopyReportUnitDialog',");
		 out.print("name:'CopyReportUnitDialog',");
		 out.print("position:'absolute',");
		 out.print("height: '50%',");
		 out.print("width: '50%',");
		 out.print("title: '请选择',");
		 out.print("autoCenter: true,");
		 out.print("animateMinimize: false,");
		 out.print("canDragReposition: false,");
		 out.print("showHeaderIcon:false,");
		 out.print("showTitle:true,");
		 out.print("showMinimizeButton:false,");
		 out.print("showMaximizeButton:false,");
		 out.print("howCloseButton:true,");
		 out.print("showModalMask: false,");
		 out.print("isModal:true,");
		 out.print("autoDraw: false,");
		 out.print("initSrc:webContextPath+'/MutiDeps.rform',");
		 out.print("src:webContextPath+'/MutiDeps.rform'");
		 out.print("});");
		 out.print("</script>");	
		 out.print("<script>");
		 out.print("MCopyReportUnitDialog.hide();");
		 out.print("</script>");
		 out.print("<script>");
		 out.print("function onCopyReportUnitDialogClose(data){");
		 out.print("if(data!=null){");
		 out.print("var depNames= data.depNames;");
		 // Completes the last group. Every dialog printed by this method now has open, create,
		 // hide and close scripts.
		 out.print("Matrix.setFormItemValue('copyReportUnit',depNames);");
		 out.print("}}");
		 out.print("</script>");	
}

}
