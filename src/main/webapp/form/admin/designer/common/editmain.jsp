<%-- A component being created or edited in the designer. formDesignerServlet forwards here (and to the other pages
of this folder, which show through this one) with the component in "var" (edit: a copy, also in the session's
matrix_component_model or matrix_composite_model) or, for a new composite, in matrix_composite_model only.
Attributes are set on that copy (command=updateAttribute, itemId for a part); update puts the copy in the form, a
part's (opened as a row of its parent's editor, rowNum) into its parent's copy, and then the parent is applied;
postCreate adds a new composite at parentId/componentIndex (those of the designer's request that opened it). A command's
operations on click are its event of type "command", followed by its transitions (a transition made, added and set). A select
component's items from a code table are a SelectItems made (edit), set and put in the copy (complete). Its answers show in a frame of its own, as the page opens inside the
designer's frame "answer" when a new composite is made there. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Component</title>
</head>
<body>
<c:set var="com" value="${not empty var ? var : (not empty sessionScope.matrix_composite_model ? sessionScope.matrix_composite_model : sessionScope.matrix_component_model)}"/>
<c:set var="type" value="${paramValues.componentType[fn:length(paramValues.componentType) - 1]}"/>
<c:set var="creating" value="${paramValues.command[fn:length(paramValues.command) - 1] == 'create'}"/>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Designer</a></p>
<h1>${creating ? 'New' : 'Edit'} ${fn:escapeXml(type)} ${fn:escapeXml(com.id)}</h1>
<table border="1">
<tr><td>Type</td><td>${com.tagName}</td></tr>
<tr><td>Id</td><td>${fn:escapeXml(com.id)}</td></tr>
<tr><td>Name</td><td>${fn:escapeXml(com.name)}</td></tr>
<c:forTokens var="a" items="value,title,style,styleClass,event,entity,src" delims=",">
<c:catch><c:if test="${not empty com[a]}"><tr><td>${a}</td><td>${fn:escapeXml(com[a])}</td></tr></c:if></c:catch>
</c:forTokens>
</table>
<c:if test="${com.childCount > 0}">
<h2>Parts</h2>
<table border="1"><tr><th>Id</th><th>Type</th><th>Name</th></tr>
<c:forEach var="p" items="${com.children}"><tr><td>${fn:escapeXml(p.id)}</td><td>${p.tagName}</td><td>${fn:escapeXml(p.name)}</td></tr></c:forEach>
</table>
</c:if>
<form method="post" action="${ctx}/formDesignerServlet" target="componentAnswer">
<input type="hidden" name="command" value="updateAttribute"><input type="hidden" name="componentType" value="${fn:escapeXml(type)}">
<input type="hidden" name="componentId" value="${fn:escapeXml(com.id)}">
Set <input name="attrName" size="12" placeholder="attribute"> to <input name="attrValue" size="40">
of part <input name="itemId" size="10" placeholder="(itself)"> <button>Set</button></form>
<c:set var="owner" value="${not empty sessionScope.matrix_composite_model ? sessionScope.matrix_composite_model : sessionScope.matrix_component_model}"/>
<form method="post" action="${ctx}/formDesignerServlet" target="componentAnswer"<c:if test="${not empty param.rowNum}"> onsubmit="return sendSteps([new FormData(this),
	{command: 'update', componentType: '${owner.tagName}', componentId: '${owner.id}'}], 'componentAnswer')"</c:if>>
<input type="hidden" name="componentType" value="${fn:escapeXml(type)}">
<c:choose>
<c:when test="${creating}"><input type="hidden" name="command" value="postCreate">
Add it under <input name="parentId" value="${empty param.parentId ? 'form0' : fn:escapeXml(param.parentId)}" size="10">
at <input name="componentIndex" value="${empty param.componentIndex ? 0 : fn:escapeXml(param.componentIndex)}" size="3"> <button>Add to the form</button></c:when>
<c:otherwise><input type="hidden" name="command" value="update"><input type="hidden" name="componentId" value="${fn:escapeXml(com.id)}">
<input type="hidden" name="rowNum" value="${fn:escapeXml(param.rowNum)}"><button>Apply to the form</button></c:otherwise>
</c:choose></form>
<c:if test="${fn:contains(com.tagName, 'Tree')}"><p><a href="${ctx}/designer/treeCompDesign_loadTreeIndexPage.action">Tree nodes</a></p></c:if>
<c:if test="${fn:contains('button,link,imgButton,toolBarItem', com.tagName)}"><p>Its action on click (then apply it to the form):
<a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?eventType=command">operations</a></p>
<form onsubmit="return sendSteps([{command: 'create', componentType: 'transition', level: 'subItem'},
	{command: 'postCreate', componentType: 'transition', level: 'subItem'}].concat(['target', 'targetType', 'condition'].map(function (name) {
	return {command: 'updateAttribute', componentType: 'transition', attrName: name, attrValue: this.elements[name].value};}, this)), 'componentAnswer');">
and then a transition to <select name="targetType"><option>form</option><option>url</option></select> <input name="target" size="20">
on <input name="condition" value="*" size="6"> <button>Add</button></form></c:if>
<c:forTokens var="t" items="comboBox,listBox,multiFilteringSelect,radioGroup,checkBoxGroup" delims=","><c:if test="${t == com.tagName}"><c:set var="hasItems" value="true"/></c:if></c:forTokens>
<c:if test="${hasItems}">
<form onsubmit="return sendSteps([{command: 'edit', componentType: 'SelectItems'}].concat(['dataType', 'catalogId'].map(function (name) {
	return {command: 'updateAttribute', componentType: 'SelectItems', attrName: name, attrValue: this.elements[name].value};}, this),
	[{command: 'complete', componentType: 'SelectItems'}]), 'componentAnswer');">
Its items from the code table <input name="catalogId" size="15"> of the console's <select name="dataType"><option value="code">code
tables</option><option value="custom">custom code tables</option></select> <button>Set the items</button> (then apply it to the form;
a fixed item is a selectItem added under it on the designer page, its itemValue and itemLabel set as properties)</form></c:if>
<%@ include file="/form/admin/designer/steps.jspf"%>
<c:if test="${com.tagName == 'ActionSupport'}"><p><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?eventType=event&amp;ajaxEventType=${fn:escapeXml(com.event)}">Operations of the event</a></p></c:if>
<c:if test="${com.tagName == 'innerHtml'}"><p><a href="${ctx}/designer/formPropertyCode_loadCompContentPage.action">Content</a></p></c:if>
<p><a href="${ctx}/designer/formValidatorDesign_getInputValidators.action">Validators</a></p>
<iframe name="componentAnswer" width="100%" height="80"></iframe>
</body>
</html>
