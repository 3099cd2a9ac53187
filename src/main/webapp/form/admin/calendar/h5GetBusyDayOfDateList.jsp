<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>特定日期工作时间</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="id" value="${fn:escapeXml(calendarId)}"/>
<h1>日历 ${id}: 特定日期工作时间</h1>
<table id="rows" border="1"></table>
<p><a href="${ctx}/calendar/calendar_loadSaveBusyDayOfDate.action?operationType=create&calendarId=${id}">新增</a></p>
<form action="${ctx}/calendar/calendar_deleteBusinessCalendarDate.action" method="post"><input type="hidden" name="calendarId" value="${id}">
删除（编码，逗号分隔）<input name="deleteIds"> <button>删除</button></form>
<p><a href="${ctx}/calendar/calendar_loadDetailMain.action?calendarId=${id}">日历 ${id}</a> <a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
<script>
loadRows('rows', '${ctx}/calendar/calendar_h5GetBusyDayOfDateList.action?calendarId=${id}', [['busyDayOfDateId', '编码'], ['dayOfDate', '日期'], ['fromTime', '开始'], ['toTime', '结束']], function (r) {
	return '<a href="${ctx}/calendar/calendar_getBusinessCalendarDate.action?operationType=update&calendarId=${id}&busyDayOfDateId=' + q(r.busyDayOfDateId) + '">修改</a>';
});
</script>
</body></html>
