<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>每周工作时间</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="id" value="${fn:escapeXml(calendarId)}"/>
<h1>日历 ${id}: 每周工作时间</h1>
<table id="rows" border="1"></table>
<p><a href="${ctx}/calendar/calendar_loadSaveBusyDayOfWeek.action?operationType=create&calendarId=${id}">新增</a></p>
<form action="${ctx}/calendar/calendar_deleteBusinessDayOfWeek.action" method="post"><input type="hidden" name="calendarId" value="${id}">
删除（编码，逗号分隔）<input name="deleteIds"> <button>删除</button></form>
<p><a href="${ctx}/calendar/calendar_loadDetailMain.action?calendarId=${id}">日历 ${id}</a> <a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
<script>
loadRows('rows', '${ctx}/calendar/calendar_h5GetBusyDayOfWeekList.action?calendarId=${id}', [['busyDayOfWeekId', '编码'], ['dayOfWeek', '星期'], ['fromTime', '开始'], ['toTime', '结束']], function (r) {
	return '<a href="${ctx}/calendar/calendar_getBusinessDayOfWeek.action?operationType=update&calendarId=${id}&busyDayOfWeekId=' + q(r.busyDayOfWeekId) + '">修改</a>';
});
</script>
</body></html>
