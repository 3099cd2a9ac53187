<%-- An event of the form or of a component (eventType: form, submitForm, event, command, formAction; ajaxEventType):
its operations and its scripts. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Event</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/form/form.jsp">Form settings</a></p>
<c:set var="ev" value="eventType=${fn:escapeXml(eventType)}&amp;ajaxEventType=${fn:escapeXml(ajaxEventType)}"/>
<h1>Event ${fn:escapeXml(eventType)} ${fn:escapeXml(ajaxEventType)}</h1>
<p><a href="${ctx}/designer/formDesign_addFormInnerLogic.action?${ev}">Add a logic service operation</a>
 | <a href="${ctx}/designer/formDesign_addFormCustomLogic.action?${ev}">Add a script operation</a>
 | <a href="${ctx}/designer/formDesign_loadAjaxRelateJSPage.action?${ev}">Scripts around the call</a></p>
<iframe src="${ctx}/designer/formDesign_loadOperationListPage.action?${ev}" width="100%" height="300"></iframe>
</body>
</html>
