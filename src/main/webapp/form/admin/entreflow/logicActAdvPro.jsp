<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>逻辑活动高级属性</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<c:set var="a" value="${logicActivity}"/>
<h2>逻辑活动 ${fn:escapeXml(a.name)} 的高级属性</h2>
<form action="${E}updateLogicActivityAdvancePro.action" method="post" target="answer">${actFields}
<p>启动条件 <input name="inputTextArea001" value="${fn:escapeXml(a.preCondition.value)}"> 完成条件 <input name="inputTextArea002" value="${fn:escapeXml(a.postCondition.value)}"></p>
<p>取值方式 <input name="takeMethod" value="${fn:escapeXml(takeMethod)}">
<label><input type="checkbox" name="checkBoxGroup001_0" value="1"${a.singleAvailableActInsFlag ? ' checked' : ''}>单一活动实例</label></p>
<button>修改</button></form>
<p><a href="${E}getLogicActivityByType.action?${actQuery}">基本信息</a></p>
</body></html>
