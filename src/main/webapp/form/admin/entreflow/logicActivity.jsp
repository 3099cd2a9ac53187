<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>逻辑活动</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<c:set var="a" value="${logicActivity}"/>
<h2>逻辑活动 ${fn:escapeXml(a.name)}</h2>
<c:if test="${empty a}"><p><a href="${E}autoLoadLogicActBasicInfo.action?${actQuery}" target="answer">载入活动</a>，再打开本页。</p></c:if>
<form action="${E}updateLogicActivityBasicPro.action" method="post" target="answer">${actFields}
<p>编码 <input name="input001" value="${fn:escapeXml(a.id)}"> 名称 <input name="input002" value="${fn:escapeXml(a.name)}">
合并方式 <select name="excuteMethod"><option value="1">与</option><option value="2"${a.transitionRestriction.join.type.value == 2 ? ' selected' : ''}>或</option></select></p>
<p>描述 <textarea name="inputTextArea002">${fn:escapeXml(a.description)}</textarea></p>
<button>修改</button></form>
<p><a href="${E}getLogicActivityAdvPro.action?${actQuery}">高级属性</a></p>
</body></html>
