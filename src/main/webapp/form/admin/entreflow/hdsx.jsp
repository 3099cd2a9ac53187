<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动时限</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<h2>活动时限</h2>
<c:set var="dl" value="${activity.deadLineInfo}"/><c:set var="durationAction" value="${E}saveActivityDuration.action"/><c:set var="durationFields" value="${actFields}"/>
<%@ include file="/form/admin/entreflow/durationForm.jspf"%>
</body></html>
