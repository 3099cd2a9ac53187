<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流转</title></head>
<body>
<c:set var="t" value="${transitionLine}"/>
<h2>流转 ${fn:escapeXml(param.transitionId)}</h2>
<form action="${ctx}/entreflow/editEntreFlowPro_updateActivityLineInfo.action" method="post" target="answer">
<input type="hidden" name="processdid" value="${fn:escapeXml(param.processdid)}"><input type="hidden" name="containerId" value="${fn:escapeXml(param.containerId)}">
<input type="hidden" name="type" value="transition"><input type="hidden" name="transitionId" value="${fn:escapeXml(param.transitionId)}">
<p>编码 <input name="input001" value="${fn:escapeXml(empty t ? param.transitionId : t.id)}"> 名称 <input name="input002" value="${fn:escapeXml(t.name)}">
优先级 <input name="numberSpinner001" value="${t.priority}" size="2"></p>
<p>回退 <select name="comboBox001"><option value="0">否</option><option value="1"${isGoBack == '1' ? ' selected' : ''}>是</option></select>
原路返回 <select name="comboBox002"><option value="0">否</option><option value="1"${isOriginalPF == '1' ? ' selected' : ''}>是</option></select>
路由 <select name="comboBox003"><option value="0">0</option><option value="1"${t.routeType == 1 ? ' selected' : ''}>1</option></select>
强制 <select name="comboBox004"><option value="0">0</option><option value="1"${t.forceType == 1 ? ' selected' : ''}>1</option></select></p>
<p>条件 <textarea name="inputTextArea002">${fn:escapeXml(condition)}</textarea> 描述 <textarea name="inputTextArea001">${fn:escapeXml(t.description)}</textarea></p>
<button>修改</button></form>
<iframe name="answer" height="50" width="100%"></iframe>
</body></html>
