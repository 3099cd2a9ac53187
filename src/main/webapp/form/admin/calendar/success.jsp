<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>日历</title></head>
<body>
<p>日历 ${fn:escapeXml(param.calendarId)} 已刷新。</p>
<p><a href="${ctx}/calendar/calendar_loadDetailMain.action?calendarId=${fn:escapeXml(param.calendarId)}">日历</a> <a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
</body></html>
