<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>复制分类</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>复制分类</h3>
<table border="1">
	<c:forEach var="t" items="${flowTemplateMap}"><tr><td>${fn:escapeXml(t.value)}</td></tr></c:forEach>
</table>
<form action="${ctx}/document/flowTempList_copyNode.action" method="post">
	<input type="hidden" name="id" value="${fn:escapeXml(nodeid)}">
	<input type="hidden" name="templateType" value="${fn:escapeXml(templateType)}">
	<label>名称 <input name="name"></label>
	<label>描述 <input name="desc"></label>
	<label>上级分类 <input name="parentId"></label>
	<label>自定义标识 <select name="custom"><option value="0">否</option><option value="1">是</option></select></label>
	<label>标识 <input name="customId"></label>
	<button type="submit">复制</button>
</form>
</body>
</html>
