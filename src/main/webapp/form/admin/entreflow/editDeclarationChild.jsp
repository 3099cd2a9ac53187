<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>声明成员</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<c:set var="e" value="${schemaElement}"/>
<h2>类型 ${fn:escapeXml(param.tddid)} 的成员 ${fn:escapeXml(e.name)}</h2>
<form action="${PP}saveDelarationChild.action" method="post" target="answer">${procFields}
<input type="hidden" name="tddid" value="${fn:escapeXml(param.tddid)}"><input type="hidden" name="name" value="${fn:escapeXml(e.name)}">
<input type="hidden" name="editFlag" value="${empty e ? 'add' : 'edit'}">
<p>名称 <input name="input001" value="${fn:escapeXml(e.name)}"> 类型 <input name="comboBox001" value="${e.type}">
描述 <input name="inputTextArea001" value="${fn:escapeXml(e.description)}"></p>
<button>保存</button></form>
</body></html>
