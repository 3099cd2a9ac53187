<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>修改流程模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>修改流程模板</h3>
<c:set var="form" value="${formId}"/>
<%@ include file="/office/document/process.jspf"%>
</body>
</html>
