<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>假日</title></head>
<body>
<c:set var="id" value="${fn:escapeXml(empty holidayRangeObj ? param.calendarId : holidayRangeObj.calendarId)}"/>
<h1>日历 ${id}: 假日</h1>
<form action="${ctx}/calendar/calendar_${operationType == 'update' ? 'update' : 'create'}HolidayRange.action" method="post">
<input type="hidden" name="calendarId" value="${id}">
<input type="hidden" name="holidayRangeId" value="${fn:escapeXml(holidayRangeObj.id)}">
<p>从 <input name="fromDate" value="${fn:escapeXml(holidayRangeObj.fromDate)}" placeholder="2026-10-01"> 到 <input name="toDate" value="${fn:escapeXml(holidayRangeObj.toDate)}" placeholder="2026-10-07"></p>
<button>保存</button></form>
<p><a href="${ctx}/calendar/calendar_getHolidayRangeList.action?calendarId=${id}">假日</a></p>
</body></html>
