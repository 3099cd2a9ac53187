<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>绩效模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>绩效模板</h3>
<p><a href="${ctx}/performance/perTemplate_loadData.action">绩效模板</a></p>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
