<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>业务日历</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">控制台</a></p>
<h1>业务日历</h1>
<table id="calendars" border="1"></table>
<p><a href="${ctx}/calendar/calendar_loadCalendarSavePage.action?operationType=create">新建日历</a>
 <a href="${ctx}/calendar/calendar_previewContentOfCalendar.action">日历预览</a></p>
<form action="${ctx}/calendar/calendar_deleteBusinessCalendar.action" method="post" target="answer">
删除日历（编码，逗号分隔）<input name="calendarIds"> <button>删除</button></form>
<iframe name="answer"></iframe>
<script>
loadRows('calendars', '${ctx}/calendar/calendar_h5GetBusinessCalendars.action',
	[['calendarId', '编码'], ['calendarName', '名称'], ['description', '描述']], function (r) {
	var id = q(r.calendarId);
	return '<a href="${ctx}/calendar/calendar_loadDetailMain.action?calendarId=' + id + '">工作时间与假日</a> '
		+ '<a href="${ctx}/calendar/calendar_loadCalendarSavePage.action?operationType=update&calendarId=' + id + '">修改</a> '
		+ '<a href="${ctx}/calendar/calendar_getBusinessCalendar.action?getType=2&calendarId=' + id + '">内容</a> '
		+ '<a href="${ctx}/calendar/calendar_previewContentOfCalendar.action?calendarId=' + id + '">预览</a>';
});
</script>
</body></html>
