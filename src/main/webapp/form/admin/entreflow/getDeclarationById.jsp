<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>类型声明</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<h2>类型声明 ${fn:escapeXml(structId)}</h2>
<form action="${PP}saveDeclaration.action" method="post" target="answer">${procFields}
<input type="hidden" name="tddid" value="${fn:escapeXml(structId)}">
<p>名称 <input name="input001" value="${fn:escapeXml(tname)}"> 描述 <input name="inputTextArea001" value="${fn:escapeXml(tdescription)}"></p>
<button>保存</button></form>
<p><a href="${PP}getParameterObjectList.action?structId=${fn:escapeXml(structId)}&${procQuery}" target="answer">成员</a></p>
</body></html>
