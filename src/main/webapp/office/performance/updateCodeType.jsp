<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>修改查询</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>修改查询</h3>
<p><a href="${ctx}/performance/performanceTree_loadUpdateBasicMainPage.action">查询树</a></p>
<%@ include file="/office/performance/codeForm.jspf"%>
</body>
</html>
