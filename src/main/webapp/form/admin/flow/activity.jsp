<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>人工活动</title></head>
<body>
<c:set var="a" value="${activity}"/><c:set var="dl" value="${a.deadLineInfo}"/>
<h1>人工活动 ${fn:escapeXml(a.name)} (${fn:escapeXml(a.id)})</h1>
<form action="${ctx}/flow/flowEdit_dealHumanActivity.action" method="post" target="answer"><input type="hidden" name="flag" value="1">
<input type="hidden" name="adid" value="${fn:escapeXml(a.id)}">
<p>流程实例 <input name="piid" value="${fn:escapeXml(param.piid)}"> 优先级 <input name="priority" value="${a.priority}" size="2"></p>
<p>责任安全组 <input name="authId" value="${fn:escapeXml(a.authItemId)}"> <input name="authName" value="${fn:escapeXml(a.authItemName)}"></p>
<p>时长 <input name="dateLine" value="${fn:escapeXml(dl.durationValue)}" size="4">
单位 <select name="unit"><c:forEach items="0 无,1 天,2 小时,3 分钟" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${dl.unitType.value == v ? ' selected' : ''}>${t}</option></c:forEach></select>
日历 <input name="calendar" value="${dl.isSetCalendar ? 'on' : ''}" size="3"> <input name="calendarId" value="${fn:escapeXml(dl.calendarId)}">
超时 <select name="timeout"><c:forEach items="0 无,1 通知,2 自动完成" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${dl.timeoutPolicy.value == v ? ' selected' : ''}>${t}</option></c:forEach></select></p>
<button>保存</button></form>
<iframe name="answer" height="50" width="100%"></iframe>
</body></html>
