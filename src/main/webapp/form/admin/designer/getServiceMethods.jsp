<%-- The methods of a logic service (formDesign_getServiceMethods: data); one is added to the event as an operation
by formDesign_saveFormOperations (actionType=add, data: the operation as JSON, whose inputs' values may be set first).
The operation names the logic service by its id (param service), by which the run time finds it, else by its class. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Service methods</title>
</head>
<body>
<p><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?eventType=${fn:escapeXml(eventType)}&amp;ajaxEventType=${fn:escapeXml(ajaxEventType)}">Event</a></p>
<h1>Methods of ${fn:escapeXml(param.serviceLocation)}</h1>
<c:set var="service" value="${empty param.service ? param.serviceLocation : param.service}"/>
<c:forEach var="m" items="${data}">
<form method="post" action="${ctx}/designer/formDesign_saveFormOperations.action" target="answer">
<input type="hidden" name="actionType" value="add">
<p>${fn:escapeXml(m.fullName)}</p>
<textarea name="data" rows="3" cols="120">{"type":"${fn:escapeXml(param.type)}","eventType":"${fn:escapeXml(eventType)}","ajaxEventType":"${fn:escapeXml(ajaxEventType)}","name":"${m.methodName}","service":"${fn:escapeXml(service)}","serviceName":"${fn:escapeXml(service)}","location":"${fn:escapeXml(param.serviceLocation)}","methodName":"${m.methodName}","inputs":${empty m.inputJsonList ? '[]' : fn:escapeXml(m.inputJsonList)},"returnPO":[${fn:escapeXml(m.outputJsonObj)}]}</textarea>
<button>Add</button></form>
</c:forEach>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
