<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>修改日历</title></head>
<body>
<h1>修改日历 ${fn:escapeXml(calendar.calendarId)}</h1>
<form action="${ctx}/calendar/calendar_updateBusinessCalendar.action" method="post">
<input type="hidden" name="calendarId" value="${fn:escapeXml(calendar.calendarId)}">
<p>名称 <input name="calendarName" value="${fn:escapeXml(calendar.calendarName)}"></p>
<p>描述 <input name="description" value="${fn:escapeXml(calendar.description)}"></p>
<button>保存</button></form>
<p><a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
</body></html>
