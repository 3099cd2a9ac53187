<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>多活动实例</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<h2>多实例变量 ${fn:escapeXml(param.index)}</h2>
<p>变量 ${fn:escapeXml(name)}，分隔符 ${fn:escapeXml(seperatFlag)}</p>
<p><a href="${E}getCurActivityEditProperty.action?entityId=dhdsl&${actQuery}">多活动实例</a></p>
</body></html>
