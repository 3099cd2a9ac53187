<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>日历预览</title></head>
<body>
<c:set var="nav" value="${ctx}/calendar/calendar_previewContentOfCalendar.action?calendarId=${fn:escapeXml(calendarId)}&showTimeArea=${fn:escapeXml(showTimeArea)}&year=${currentYear}&month=${currentMonth}"/>
<h1>${empty calendarId ? '日历' : fn:escapeXml(calendarId)}: ${currentYear} 年 ${currentMonth + 1} 月</h1>
<p><a href="${nav}&tag=month_minus">上月</a> <a href="${nav}&tag=month_add">下月</a></p>
<table border="1"><tr><td>日</td><td>一</td><td>二</td><td>三</td><td>四</td><td>五</td><td>六</td></tr>
<c:forEach items="${previewList}" var="d" varStatus="s"><c:if test="${s.index % 7 == 0}"><tr></c:if>
<td>${d.day == 0 ? '' : d.day}<c:if test="${d.dayType == '01'}"> 假日</c:if><c:forEach items="${d.dayTimeRangeList}" var="t"><br>${fn:escapeXml(t)}</c:forEach></td>
<c:if test="${s.index % 7 == 6}"></tr></c:if></c:forEach></table>
<p><a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
</body></html>
