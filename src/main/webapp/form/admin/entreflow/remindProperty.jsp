<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>任务提醒</title></head>
<body>
<c:choose><c:when test="${empty param.activityId}"><%@ include file="/form/admin/entreflow/proc.jspf"%><c:set var="to" value="${PP}"/><c:set var="fields" value="${procFields}"/></c:when>
<c:otherwise><%@ include file="/form/admin/entreflow/act.jspf"%><c:set var="to" value="${E}"/><c:set var="fields" value="${actFields}"/></c:otherwise></c:choose>
<c:set var="n" value="${notifyInfo}"/>
<h2>提醒 ${fn:escapeXml(n.id)} (${n.eventType})</h2>
<form action="${to}saveRemindEventDetailProperty.action" method="post" target="answer">${fields}
<input type="hidden" name="entityId" value="${fn:escapeXml(n.id)}">
<p>名称 <input name="input001" value="${fn:escapeXml(n.name)}">
接收人 <select name="comboBox001"><c:forEach items="1 任务执行者,2 流程发起者,3 流程管理员" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${n.receipientType.value == v ? ' selected' : ''}>${t}</option></c:forEach></select>
指定活动 <input name="selectedUserId" value="${fn:escapeXml(n.actId)}"> ${fn:escapeXml(selectedAct)}</p>
<p>条件 <input name="popupSelectDialog001" value="${fn:escapeXml(condition)}"></p>
<p><label><input type="checkbox" name="checkBoxGroup001_0" value="1"${n.isEmailNotification ? ' checked' : ''}>邮件</label>
<label><input type="checkbox" name="checkBoxGroup001_1" value="1"${n.isSMSNotification ? ' checked' : ''}>短信</label>
<label><input type="checkbox" name="checkBoxGroup001_2" value="1"${n.isRTXNotification ? ' checked' : ''}>即时消息</label>
<label><input type="checkbox" name="checkBoxGroup001_3" value="1"${n.isMessageNotification ? ' checked' : ''}>系统消息</label></p>
<p>主题 <input name="popupSelectDialog1" value="${fn:escapeXml(n.subject)}"></p>
<p>内容 <textarea name="inputTextArea002">${fn:escapeXml(n.content)}</textarea></p>
<button>修改</button></form>
<p><a href="${to}getRemindUserDefinedPage.action?entityId=${fn:escapeXml(n.id)}&${empty param.activityId ? procQuery : actQuery}">自定义时间</a></p>
</body></html>
