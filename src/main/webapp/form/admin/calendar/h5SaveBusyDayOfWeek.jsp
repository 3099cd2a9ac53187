<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>每周工作时间</title></head>
<body>
<c:set var="id" value="${fn:escapeXml(empty busyDayOfWeek ? calendarId : busyDayOfWeek.calendarId)}"/>
<h1>日历 ${id}: 每周工作时间</h1>
<form action="${ctx}/calendar/calendar_${operationType == 'update' ? 'update' : 'create'}BusinessDayOfWeek.action" method="post">
<input type="hidden" name="calendarId" value="${id}">
<input type="hidden" name="busyDayOfWeekId" value="${fn:escapeXml(busyDayOfWeek.id)}">
<p>星期（1 星期日 … 7 星期六）<select name="dayOfWeek"><c:forEach begin="1" end="7" var="d">
<option${busyDayOfWeek.dayOfWeek == d ? ' selected' : ''}>${d}</option></c:forEach></select></p>
<p>开始 <input name="fromTime" value="${fn:escapeXml(busyDayOfWeek.fromTime)}" placeholder="08:30"> 结束 <input name="toTime" value="${fn:escapeXml(busyDayOfWeek.toTime)}" placeholder="17:30"></p>
<button>保存</button></form>
<p><a href="${ctx}/calendar/calendar_getBusyDayOfWeekList.action?calendarId=${id}">每周工作时间</a></p>
</body></html>
