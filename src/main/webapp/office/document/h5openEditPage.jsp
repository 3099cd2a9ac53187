<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>编辑模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>编辑模板</h3>
<%@ include file="/office/document/templateForm.jspf"%>
</body>
</html>
