<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>选择日历</title></head>
<body>
<h1>选择日历</h1>
<table border="1"><tr><td>编码</td><td>名称</td><td>描述</td></tr>
<c:forEach items="${calendars}" var="c"><tr><td>${fn:escapeXml(c.calendarId)}</td><td>${fn:escapeXml(c.calendarName)}</td><td>${fn:escapeXml(c.description)}</td></tr></c:forEach></table>
</body></html>
