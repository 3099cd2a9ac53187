<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>复制模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>复制模板</h3>
<p>${fn:escapeXml(templateName)}</p>
<form action="${ctx}/document/flowTempList_copyFlowTempBefore.action">
	<input type="hidden" name="recordFlowId" value="${fn:escapeXml(templateId)}">
	<label>名称 <input name="name" value="${fn:escapeXml(templateName)}"></label>
	<label>标识 <input name="customId"></label>
	<button type="submit">检查</button>
</form>
<form action="${ctx}/document/flowTempList_copyTemplate.action" method="post">
	<input type="hidden" name="templateId" value="${fn:escapeXml(templateId)}">
	<label>名称 <input name="name" value="${fn:escapeXml(templateName)}"></label>
	<label>自定义标识 <select name="custom"><option value="0">否</option><option value="1">是</option></select></label>
	<label>标识 <input name="customId"></label>
	<button type="submit">复制</button>
</form>
</body>
</html>
