<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>辅助事件</title></head>
<body>
<c:choose><c:when test="${empty param.activityId}"><%@ include file="/form/admin/entreflow/proc.jspf"%><c:set var="to" value="${PP}"/><c:set var="fields" value="${procFields}"/></c:when>
<c:otherwise><%@ include file="/form/admin/entreflow/act.jspf"%><c:set var="to" value="${E}"/><c:set var="fields" value="${actFields}"/></c:otherwise></c:choose>
<c:set var="e" value="${assistEvent}"/>
<h2>辅助事件 ${fn:escapeXml(e.id)} (${e.eventType})</h2>
<form action="${to}saveAssistEventDetailProperty.action" method="post" target="answer">${fields}
<input type="hidden" name="entityId" value="${fn:escapeXml(e.id)}">
<p>名称 <input name="name" value="${fn:escapeXml(e.name)}"> 构件 <input name="componentId" value="${fn:escapeXml(e.actionId)}"> ${fn:escapeXml(componentName)}
<input type="hidden" name="component" value="${fn:escapeXml(componentName)}"></p>
<p>条件 <input name="condition" value="${fn:escapeXml(condition)}">
事务 <select name="txType"><c:forEach items="0 无,1 加入,2 新建" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${e.transactionType.value == v ? ' selected' : ''}>${t}</option></c:forEach></select></p>
<button>修改</button></form>
<p><a href="${to}getAssistUserDefinedPage.action?entityId=${fn:escapeXml(e.id)}&${empty param.activityId ? procQuery : actQuery}">自定义时间</a></p>
</body></html>
