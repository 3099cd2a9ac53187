<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>自定义绩效查询</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>自定义绩效查询</h3>
<%@ include file="/office/performance/tree.jspf"%>
</body>
</html>
