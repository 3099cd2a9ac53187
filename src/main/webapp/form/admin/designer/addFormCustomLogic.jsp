<%-- Add a script operation (type custom) to an event, through formDesign_saveFormOperations. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Script operation</title>
</head>
<body>
<p><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?eventType=${fn:escapeXml(eventType)}&amp;ajaxEventType=${fn:escapeXml(ajaxEventType)}">Event</a></p>
<h1>${empty operation ? 'Add a script operation' : 'Script operation'}</h1>
<form method="post" action="${ctx}/designer/formDesign_saveFormOperations.action" target="answer"
 onsubmit="this.data.value=JSON.stringify({type:'custom',eventType:'${fn:escapeXml(eventType)}',ajaxEventType:'${fn:escapeXml(ajaxEventType)}',service:this.service.value,content:this.content.value});">
<input type="hidden" name="data"><input type="hidden" name="actionType" value="${empty operation ? 'add' : 'update'}">
<input type="hidden" name="rowNum" value="${fn:escapeXml(param.rowNum)}">
<p>Name <input name="service" value="${fn:escapeXml(operation.service)}"></p>
<textarea name="content" rows="10" cols="100">${fn:escapeXml(operation.content)}</textarea><br>
<button>Save</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
