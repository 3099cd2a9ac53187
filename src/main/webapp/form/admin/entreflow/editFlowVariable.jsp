<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程变量</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<c:set var="v" value="${varible}"/>
<h2>流程变量 ${fn:escapeXml(v.name)}</h2>
<form action="${PP}saveOrUpdateFlowVarible.action" method="post" target="answer">${procFields}
<input type="hidden" name="idx" value="${fn:escapeXml(param.index)}">
<p>编码 <input name="processVarId" value="${fn:escapeXml(v.name)}"> 名称 <input name="processVarName" value="${fn:escapeXml(v.description)}">
类型 <input name="type" value="${fn:escapeXml(param.type)}" size="2"></p>
<button>保存</button></form>
<form action="${PP}deleteFlowVarible.action" method="post" target="answer">${procFields}<input type="hidden" name="varibleId" value="${fn:escapeXml(v.name)}"><button>删除</button></form>
</body></html>
