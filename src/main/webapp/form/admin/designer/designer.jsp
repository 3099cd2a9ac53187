<%-- The form designer: the form of the session (matrix_form_model) as FormDesignTimeServlet renders it, its
components at any depth (components.jsp), and the forms that send the designer's requests: every type that
formDesignerServlet makes and the settings' own components (ExComponents), under a parent chosen among them. Answers
of the servlets and ajax actions show in the frame "answer"; reload this page to see the list again. --%>
<!DOCTYPE html>
<html>
<head>
<%@ page import="com.gallarel.form.api.MFormContext"%>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form designer</title>
</head>
<body>
<c:set var="model" value="${sessionScope.matrix_form_model}"/>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<c:choose>
<c:when test="${empty model}"><p>No form is open in the designer: open one from the console's forms.</p></c:when>
<c:otherwise>
<h1>Form ${fn:escapeXml(model.name)} (${fn:escapeXml(model.id)})<c:if test="${model.published}">, published</c:if></h1>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Reload</a>
 | <a href="${ctx}/formDesignerServlet?componentType=form&amp;command=edit">Form settings and variables</a>
 | <a href="${ctx}/designer/formDesign_loadSourceView.action">Source</a>
 | <a href="${ctx}/trigger/trigger_loadTriggerSet.action?optString=0">Triggers</a>
 | <a href="${ctx}/validation/validation_getValidationList.action">Validations</a>
 | <a href="${ctx}/condition/condition_loadConditionSet.action?entrance=FormJointValidation">Conditions</a>
 | <a href="${ctx}/form/admin/custom/queryset/TreeSuccess.jsp">Query sets</a>
 | <a href="${ctx}/form/admin/custom/utilization/TreeSuccess.jsp">Utilizations</a></p>

<h2>Components</h2>
<table border="1">
<tr><th>Parent of a new one</th><th>Id</th><th>Type</th><th>Name</th><th>Parent</th><th></th></tr>
<tr><td><input type="radio" name="parentId" value="${model.viewRoot.form.id}" data-type="form" form="add" checked></td>
<td>${model.viewRoot.form.id}</td><td>form</td><td></td><td></td><td></td></tr>
<c:set var="parent" value="${model.viewRoot.form}" scope="request"/>
<jsp:include page="/form/admin/designer/components.jsp"/>
</table>

<h2>Add a component</h2>
<p>Under the parent chosen above. A part (a grid's column, a tab container's pane ...) goes into its parent through the
parent's editor: the parent is opened, the part made and added, and the parent applied to the form. A composite that
opens its page on creation (edit list, query list, tree, include form, dialog ...) is added to the form from that page.</p>
<form id="add" method="post" action="${ctx}/formDesignerServlet" target="answer" onsubmit="return addComponent(this);">
<input type="hidden" name="command" value="create"><input type="hidden" name="customType">
Type <select name="componentType">
<optgroup label="Controls"><c:forTokens var="t" items="input,label,inputTextArea,numberSpinner,inputDate,inputTime,comboBox,listBox,multiFilteringSelect,checkBox,checkBoxGroup,radio,radioGroup,button,link,imgButton,image,innerHtml,richText,fileUpload,multiFileUpload,popupSelectDialog,selectItem" delims=","><option>${t}</option></c:forTokens></optgroup>
<optgroup label="Composites"><c:forTokens var="t" items="DataGrid,DataView,EditList,EditForm,QueryForm,QueryList,QueryView,Tree,IncludeForm" delims=","><option>${t}</option></c:forTokens></optgroup>
<optgroup label="Layouts, tool bars and dialogs"><c:forTokens var="t" items="TabContainer,SectionStack,TitlePanel,ContainerPanel,VerticalContainer,HorizontalContainer,toolBar,toolBarItem,toolBarMenu,toolBarSeperator,dialog" delims=","><option>${t}</option></c:forTokens></optgroup>
<optgroup label="Parts, through their parent"><c:forTokens var="t" items="DataCell,DataViewItem,EditField,DataSortItem" delims=","><option class="part">${t}</option></c:forTokens>
<c:forTokens var="t" items="TabPanel,Section,HiddenCell,QueryField,MergeHeader,ActionButton" delims=","><option class="part made">${t}</option></c:forTokens></optgroup>
<optgroup label="Components of the settings"><c:forEach var="t" items="${MFormContext.getFormProperties().exComponents}"><option value="CustomComponent" data-custom="${fn:escapeXml(t.type)}">${fn:escapeXml(t.name)} (${fn:escapeXml(t.type)})</option></c:forEach></optgroup>
</select>
Position <input name="componentIndex" value="0" size="3">
<button>Add</button></form>
<script>
/**
 * Sends a new component as one request, or a part as the requests of its parent's editor: the parent opened, the part
 * added (a "made" part is made first, the others are made as they are added) and the parent applied.
 */
function addComponent(form) {
	var type = form.componentType.options[form.componentType.selectedIndex], parent = document.querySelector('input[name=parentId]:checked');
	form.customType.value = type.getAttribute('data-custom') || '';
	if (type.className.indexOf('part') < 0) {
		return true;
	}
	var steps = [{command: 'postCreate', componentType: type.value, level: 'subItem'}];
	if (type.className == 'part made') {
		steps.unshift({command: 'create', componentType: type.value, level: 'subItem'});
	}
	return throughParent(parent.getAttribute('data-type'), parent.value, steps);
}
/** Sends the steps of a part's job (add, delete) between its parent opened and its parent applied. */
function throughParent(parentType, parentId, steps) {
	return sendSteps([{command: 'edit', componentType: parentType, componentId: parentId}].concat(steps,
		[{command: 'update', componentType: parentType, componentId: parentId}]), 'answer');
}
</script>
<%@ include file="/form/admin/designer/steps.jspf"%>

<h2>Properties</h2>
<form action="${ctx}/properties/designProperties_getPropertiesByType.action" target="answer">
Of <select name="type"><option>control</option><option>form</option></select> component id <input name="id" size="12">
<button>Show</button></form>
<form method="post" action="${ctx}/properties/designProperties_updatePropertiesByType.action" target="answer">
Set on <select name="type"><option>control</option><option>form</option></select> component id <input name="id" size="12">
property <input name="attrName" size="12"> to <input name="attrValue" size="30"> <button>Set</button></form>

<h2>Version</h2>
<form method="post" action="${ctx}/form/formInfo_saveFormVersion.action" target="answer" style="display:inline"><button>Save</button></form>
<form method="post" action="${ctx}/form/formInfo_updateFormState.action" target="answer" style="display:inline">
<input type="hidden" name="fromDesigner" value="true"><input type="hidden" name="state" value="1"><button>Publish</button></form>
<form method="post" action="${ctx}/form/formInfo_updateFormState.action" target="answer" style="display:inline">
<input type="hidden" name="fromDesigner" value="true"><input type="hidden" name="state" value="0"><button>Withdraw</button></form>

<h2>Answer</h2>
<iframe name="answer" width="100%" height="120"></iframe>

<h2>The form as the designer renders it</h2>
<iframe src="${ctx}/FormDesignTimeServlet" width="100%" height="500"></iframe>
</c:otherwise>
</c:choose>
</body>
</html>
