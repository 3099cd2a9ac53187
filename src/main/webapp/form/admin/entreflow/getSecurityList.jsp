<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>安全范围</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<h2>安全范围 ${fn:escapeXml(scopeName)}</h2>
<form action="${E}loadSecScope.action">${actFields}表单 <input name="formId" value="${fn:escapeXml(param.formId)}">
范围名称 <input name="scopeName" value="${fn:escapeXml(param.scopeName)}"> <button>查看</button></form>
<p>范围 ${fn:escapeXml(securityScope)}，阶段 ${phase}</p>
<pre>${fn:escapeXml(data)}</pre>
</body></html>
