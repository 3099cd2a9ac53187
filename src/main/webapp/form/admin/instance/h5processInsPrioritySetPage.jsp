<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>优先级</title></head>
<body>
<h1>${empty aiid ? '流程实例' : '活动实例'} ${fn:escapeXml(empty aiid ? piid : aiid)} 的优先级</h1>
<form action="${empty aiid ? '${ctx}/instance/processInstance_updateProcessInsPriority.action' : '${ctx}/instance/activityInstance_updateActInsPriority.action'}" method="post">
<input type="hidden" name="piid" value="${fn:escapeXml(piid)}"><input type="hidden" name="aiid" value="${fn:escapeXml(aiid)}">
<input type="hidden" name="processDID" value="${fn:escapeXml(param.processDID)}">
优先级 <select name="priority"><c:forEach items="0 普通,1 中,2 高,3 特级" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${priority == v ? ' selected' : ''}>${t}</option></c:forEach></select> <button>确定</button></form>
</body></html>
