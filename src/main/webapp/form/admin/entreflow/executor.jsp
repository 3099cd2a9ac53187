<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>执行者</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<h2>执行者</h2>
<c:set var="w" value="${assign}"/>
<%@ include file="/form/admin/entreflow/executorForm.jspf"%>
</body></html>
