<%-- formDesign_getUpdateFormOper for a service operation: operation, inputsJson, outputJson, methodFullName;
changed by formDesign_saveFormOperations (actionType=update, rowNum). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Operation</title>
</head>
<body>
<p><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?eventType=${fn:escapeXml(eventType)}&amp;ajaxEventType=${fn:escapeXml(param.ajaxEventType)}">Event</a></p>
<h1>Operation ${fn:escapeXml(methodFullName)}</h1>
<p>Service ${fn:escapeXml(operation.serviceName)} at ${fn:escapeXml(operation.location)}</p>
<form method="post" action="${ctx}/designer/formDesign_saveFormOperations.action" target="answer">
<input type="hidden" name="actionType" value="update"><input type="hidden" name="rowNum" value="${fn:escapeXml(param.rowNum)}">
<textarea name="data" rows="4" cols="120">{"type":"${operation.type}","eventType":"${fn:escapeXml(eventType)}","ajaxEventType":"${fn:escapeXml(param.ajaxEventType)}","name":"${fn:escapeXml(operation.name)}","service":"${fn:escapeXml(operation.service)}","serviceName":"${fn:escapeXml(operation.serviceName)}","location":"${fn:escapeXml(operation.location)}","methodName":"${operation.methodName}","inputs":${empty inputsJson ? '[]' : fn:escapeXml(inputsJson)},"returnPO":[${fn:escapeXml(outputJson)}]}</textarea><br>
<button>Save</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
