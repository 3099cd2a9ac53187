<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>控件属性</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>控件属性</h3>
<p>${type} ${fn:escapeXml(mainFormVarType)}</p>
<%@ include file="/office/custom/datasource/property.jspf"%>
</body>
</html>
