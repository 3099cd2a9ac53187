<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>应用</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<c:set var="app" value="${application}"/>
<h2>应用 ${fn:escapeXml(param.appdid)}</h2>
<form action="${PP}saveApplication.action" method="post" target="answer">${procFields}
<input type="hidden" name="appdid" value="${fn:escapeXml(param.appdid)}"><input type="hidden" name="entityId" value="${fn:escapeXml(param.appdid)}">
<p>名称 <input name="input001" value="${fn:escapeXml(app.name)}"> 位置 <input name="input002" value="${fn:escapeXml(app.location)}">
表单名称 <input name="input012" value="${fn:escapeXml(app.formName)}"> 类型 <input name="type" value="${app.applicationType}"></p>
<p>描述 <textarea name="inputTextArea001">${fn:escapeXml(app.description)}</textarea></p>
<button>保存</button></form>
</body></html>
