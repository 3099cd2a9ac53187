<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>已保存</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>已保存</h3>
<table border="1">
	<tr><th>名称</th><td>${fn:escapeXml(templateName)}</td></tr>
	<tr><th>描述</th><td>${fn:escapeXml(templateDesc)}</td></tr>
	<tr><th>上级</th><td>${fn:escapeXml(parenId)}${fn:escapeXml(toNewNode)}</td></tr>
</table>
</body>
</html>
