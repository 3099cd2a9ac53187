<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>子流程</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<c:set var="a" value="${activity}"/>
<h2>子流程活动 ${fn:escapeXml(a.name)}</h2>
<form action="${E}updateSubFlowBasicInfo.action" method="post" target="answer">${actFields}
<p>编码 <input name="input001" value="${fn:escapeXml(a.id)}"> 名称 <input name="input002" value="${fn:escapeXml(a.name)}"></p>
<p>子流程 <input name="pdid" value="${fn:escapeXml(pdid)}"> 名称 <input name="popupSelectDialog001" value="${fn:escapeXml(pname)}"></p>
<p>描述 <textarea name="inputTextArea001">${fn:escapeXml(a.description)}</textarea> 描述表达式 <textarea name="inputTextArea002">${fn:escapeXml(a.descXpression)}</textarea></p>
<button>修改</button></form>
<p><a href="${E}getSubflowTypeDecla.action?${actQuery}">参数映射</a></p>
</body></html>
