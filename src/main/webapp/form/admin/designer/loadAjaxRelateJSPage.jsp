<%-- The scripts around an event's call (type, condition, asynJSFunc, callbackSuccFunc, callbackFailFunc), each set by
formDesignerServlet updateAttribute with attrName relateJS_<name>_<eventType>_<ajaxEventType>. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Event scripts</title>
</head>
<body>
<p><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?eventType=${fn:escapeXml(eventType)}&amp;ajaxEventType=${fn:escapeXml(ajaxEventType)}">Event</a></p>
<h1>Scripts of the event</h1>
<c:forTokens var="a" items="type,condition,asynJSFunc,callbackSuccFunc,callbackFailFunc" delims=",">
<form method="post" action="${ctx}/formDesignerServlet" target="answer">
<input type="hidden" name="command" value="updateAttribute"><input type="hidden" name="componentType" value="form">
<input type="hidden" name="attrName" value="relateJS_${a}_${fn:escapeXml(eventType)}_${fn:escapeXml(ajaxEventType)}">
<p>${a}<br><textarea name="attrValue" rows="3" cols="100">${fn:escapeXml(requestScope[a])}</textarea> <button>Set</button></p></form>
</c:forTokens>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
