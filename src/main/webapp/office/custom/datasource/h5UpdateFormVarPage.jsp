<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>修改数据源</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>修改数据源</h3>
<%@ include file="/office/custom/datasource/formVar.jspf"%>
</body>
</html>
