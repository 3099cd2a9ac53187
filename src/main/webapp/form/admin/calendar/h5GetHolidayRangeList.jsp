<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>假日</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="id" value="${fn:escapeXml(calendarId)}"/>
<h1>日历 ${id}: 假日</h1>
<table id="rows" border="1"></table>
<p><a href="${ctx}/calendar/calendar_loadSaveHolidayRange.action?operationType=create&calendarId=${id}">新增</a></p>
<form action="${ctx}/calendar/calendar_deleteHolidayRange.action" method="post"><input type="hidden" name="calendarId" value="${id}">
删除（编码，逗号分隔）<input name="deleteIds"> <button>删除</button></form>
<p><a href="${ctx}/calendar/calendar_loadDetailMain.action?calendarId=${id}">日历 ${id}</a> <a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
<script>
loadRows('rows', '${ctx}/calendar/calendar_h5GetHolidayRangeList.action?calendarId=${id}', [['holidayRangeId', '编码'], ['fromDate', '开始'], ['toDate', '结束']], function (r) {
	return '<a href="${ctx}/calendar/calendar_getHolidayRange.action?operationType=update&calendarId=${id}&holidayRangeId=' + q(r.holidayRangeId) + '">修改</a>';
});
</script>
</body></html>
