<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>日历</title></head>
<body>
<h1>${operationType == 'update' ? '修改日历' : '新建日历'}</h1>
<form action="${ctx}/calendar/calendar_${operationType == 'update' ? 'update' : 'create'}BusinessCalendar.action" method="post">
<p>编码 <input name="calendarId" value="${fn:escapeXml(calendar.calendarId)}"${operationType == 'update' ? ' readonly' : ''}></p>
<p>名称 <input name="calendarName" value="${fn:escapeXml(calendar.calendarName)}"></p>
<p>描述 <input name="description" value="${fn:escapeXml(calendar.description)}"></p>
<button>保存</button></form>
<form action="${ctx}/calendar/calendar_isExistCalendarId.action" target="answer">编码是否已有 <input name="calendarId"> <button>查询</button></form>
<iframe name="answer"></iframe>
<p><a href="${ctx}/calendar/calendar_getBusinessCalendars.action">日历列表</a></p>
</body></html>
