<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>数据源属性</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>数据源属性</h3>
<%@ include file="/office/custom/datasource/property.jspf"%>
</body>
</html>
