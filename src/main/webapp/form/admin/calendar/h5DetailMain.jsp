<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>日历</title></head>
<body>
<c:set var="id" value="${fn:escapeXml(param.calendarId)}"/>
<h1>日历 ${id}</h1>
<ul>
<li><a href="${ctx}/calendar/calendar_getBusyDayOfWeekList.action?calendarId=${id}">每周工作时间</a></li>
<li><a href="${ctx}/calendar/calendar_getBusyDayOfDateList.action?calendarId=${id}">特定日期工作时间</a></li>
<li><a href="${ctx}/calendar/calendar_getHolidayRangeList.action?calendarId=${id}">假日</a></li>
<li><a href="${ctx}/calendar/calendar_previewContentOfCalendar.action?calendarId=${id}">预览</a></li>
</ul>
<form action="${ctx}/calendar/calendar_refreshCalendar.action" method="post">刷新日历数据
<input type="hidden" name="calendarId" value="${id}">
<label><input type="checkbox" name="isSetFromDate" value="1">从</label> <input name="fromDate" placeholder="2026-01-01 00:00:00">
<label><input type="checkbox" name="isSetToDate" value="1">到</label> <input name="toDate" placeholder="2026-12-31 00:00:00">
<button>刷新</button></form>
<p><a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
</body></html>
