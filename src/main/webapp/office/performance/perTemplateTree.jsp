<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>绩效模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>绩效模板</h3>
<form action="${ctx}/performance/perTemplate_loadData.action">
	<label>目录 <input name="uuid" value="${fn:escapeXml(param.uuid)}" placeholder="catalogueId"></label>
	<button type="submit">查询</button>
</form>
</body>
</html>
