<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>特定日期工作时间</title></head>
<body>
<c:set var="id" value="${fn:escapeXml(empty busyCalendarDate ? calendarId : busyCalendarDate.calendarId)}"/>
<h1>日历 ${id}: 特定日期工作时间</h1>
<form action="${ctx}/calendar/calendar_${operationType == 'update' ? 'update' : 'create'}BusinessCalendarDate.action" method="post">
<input type="hidden" name="calendarId" value="${id}">
<input type="hidden" name="busyDayOfDateId" value="${fn:escapeXml(busyCalendarDate.id)}">
<p>日期 <input name="dayOfDate" value="${fn:escapeXml(busyCalendarDate.date)}" placeholder="2026-10-08"></p>
<p>开始 <input name="fromTime" value="${fn:escapeXml(busyCalendarDate.fromTime)}" placeholder="08:30"> 结束 <input name="toTime" value="${fn:escapeXml(busyCalendarDate.toTime)}" placeholder="17:30"></p>
<button>保存</button></form>
<p><a href="${ctx}/calendar/calendar_getBusyDayOfDateList.action?calendarId=${id}">特定日期工作时间</a></p>
</body></html>
