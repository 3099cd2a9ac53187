<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程时限</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<h2>流程时限</h2>
<c:set var="dl" value="${process.deadLineInfo}"/><c:set var="durationAction" value="${PP}saveProcessDuration.action"/><c:set var="durationFields" value="${procFields}"/>
<%@ include file="/form/admin/entreflow/durationForm.jspf"%>
</body></html>
