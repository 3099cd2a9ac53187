<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>日历内容</title></head>
<body>
<h1>${fn:escapeXml(calendar.calendarName)} (${fn:escapeXml(calendar.calendarId)})</h1>
<p>${fn:escapeXml(calendar.description)}</p>
<h2>每周工作时间</h2>
<table border="1"><tr><td>星期</td><td>开始</td><td>结束</td></tr>
<c:forEach items="${calendar.businessDayOfWeekList}" var="d"><tr><td>${d.dayOfWeek}</td><td>${d.fromTime}</td><td>${d.toTime}</td></tr></c:forEach></table>
<h2>特定日期工作时间</h2>
<table border="1"><tr><td>日期</td><td>开始</td><td>结束</td></tr>
<c:forEach items="${calendar.businessCalendarDateList}" var="d"><tr><td>${d.date}</td><td>${d.fromTime}</td><td>${d.toTime}</td></tr></c:forEach></table>
<h2>假日</h2>
<table border="1"><tr><td>开始</td><td>结束</td></tr>
<c:forEach items="${calendar.holidayRangeList}" var="h"><tr><td>${h.fromDate}</td><td>${h.toDate}</td></tr></c:forEach></table>
<p><a href="${ctx}/calendar/calendar_loadDetailMain.action?calendarId=${fn:escapeXml(calendar.calendarId)}">修改工作时间与假日</a>
 <a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
</body></html>
