<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>绩效查询树</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>绩效查询树</h3>
<p>${fn:escapeXml(statusMessage)}</p>
<p><a href="${ctx}/performance/performanceTree_loadUpdateBasicMainPage.action">查询树</a></p>
</body>
</html>
