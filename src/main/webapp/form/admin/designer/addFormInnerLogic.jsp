<%-- Add an operation that calls a logic service: the service (formDesign_getInnerLogic) and its methods
(formDesign_getServiceMethods), from which one is added. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Logic service operation</title>
</head>
<body>
<c:set var="ev" value="eventType=${fn:escapeXml(eventType)}&amp;ajaxEventType=${fn:escapeXml(ajaxEventType)}"/>
<p><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action?${ev}">Event</a></p>
<h1>Add a logic service operation</h1>
<form method="post" action="${ctx}/designer/formDesign_getInnerLogic.action" target="answer"
 onsubmit="this.data.value=JSON.stringify({id:this.id.value,proEntityType:this.proEntityType.value,comType:this.comType.value});">
<input type="hidden" name="data">Logic service id <input name="id"> class <input name="proEntityType" size="40">
type <input name="comType" value="1" size="2"> <button>Look up</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
<form action="${ctx}/designer/formDesign_getServiceMethods.action">
<input type="hidden" name="eventType" value="${fn:escapeXml(eventType)}"><input type="hidden" name="ajaxEventType" value="${fn:escapeXml(ajaxEventType)}">
Methods of <input name="serviceLocation" size="40" placeholder="serviceLocation">
as logic service <input name="service" size="15" placeholder="id (else the class)">
<select name="type"><option>javabean</option><option>service</option></select> <button>List</button></form>
</body>
</html>
