<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Business calendars</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Business calendars</h1>
<p><a href="${ctx}/calendar/calendar_getBusinessCalendars.action">The calendars</a></p>
</body></html>
