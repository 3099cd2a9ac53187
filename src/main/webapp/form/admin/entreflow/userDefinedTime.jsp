<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>自定义时间</title></head>
<body>
<c:choose><c:when test="${empty param.activityId}"><%@ include file="/form/admin/entreflow/proc.jspf"%><c:set var="to" value="${PP}"/><c:set var="fields" value="${procFields}"/></c:when>
<c:otherwise><%@ include file="/form/admin/entreflow/act.jspf"%><c:set var="to" value="${E}"/><c:set var="fields" value="${actFields}"/></c:otherwise></c:choose>
<c:set var="dl" value="${assistEvent.deadLineInfo}"/>
<h2>${fn:escapeXml(param.entityId)} 的自定义时间</h2>
<form action="${to}saveAssistEventUserDefinedProperty.action" method="post" target="answer">${fields}
<input type="hidden" name="entityId" value="${fn:escapeXml(param.entityId)}">
<p><label><input type="checkbox" name="isAssist" value="isAssist"${fn:contains(requestScope['javax.servlet.forward.servlet_path'], 'Assist') ? ' checked' : ''}>辅助事件（否则为提醒）</label></p>
<p>期限 <select name="deadLineType"><option value="1">时长</option><option value="2"${dl.deadLineType.value == 2 ? ' selected' : ''}>时间点</option></select>
单位 <select name="timeUnit"><c:forEach items="0 无,1 天,2 小时,3 分钟" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${dl.unitType.value == v ? ' selected' : ''}>${t}</option></c:forEach></select></p>
<p><label><input type="checkbox" name="isSetCalendar" value="1"${dl.isSetCalendar ? ' checked' : ''}>按日历</label> <input name="calendarId" value="${fn:escapeXml(dl.calendarId)}"></p>
<p><label><input type="checkbox" name="isSetDeadLine" value="1"${dl.isSetDeadLine ? ' checked' : ''}>设期限</label>
时长 <input name="durationValue" value="${fn:escapeXml(dl.durationValue)}"> 取值 <select name="deadLineValue"><option value="1">固定</option><option value="2"${dl.valueType.value == 2 ? ' selected' : ''}>变量</option></select>
变量 <input name="variableId" value="${fn:escapeXml(dl.variableId)}"></p>
<button>修改</button></form>
</body></html>
