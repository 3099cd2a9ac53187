<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动基本信息</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<c:set var="a" value="${activity}"/>
<h2>基本信息</h2>
<form action="${E}updateBasicInfo.action" method="post" target="answer">${actFields}
<p>编码 <input name="input001" value="${fn:escapeXml(a.id)}"> 名称 <input name="input002" value="${fn:escapeXml(a.name)}">
优先级 <select name="comboBox001"><c:forEach begin="0" end="3" var="p"><option${a.priority == p ? ' selected' : ''}>${p}</option></c:forEach></select></p>
<p>授权项 <input name="authId" value="${fn:escapeXml(a.authItemId)}"> 名称 <input name="popupSelectDialogSec" value="${fn:escapeXml(a.authItemName)}"></p>
<p>应用构件 <input name="integrateId" value="${fn:escapeXml(a.implementation.DID)}"> <select class="apps" onchange="this.previousElementSibling.value = this.value"></select> ${fn:escapeXml(componentName)}</p>
<p>协办构件 <input name="coorId" value="${fn:escapeXml(coorId)}"> <select class="apps" onchange="this.previousElementSibling.value = this.value"></select> ${fn:escapeXml(assistAppName)}
 阅办构件 <input name="readId" value="${fn:escapeXml(readId)}"> <select class="apps" onchange="this.previousElementSibling.value = this.value"></select> ${fn:escapeXml(viewAppName)}</p>
<p>子流程 <input name="pdid" value="${fn:escapeXml(pdid)}"> 名称 <input name="popupSelectDialogSub" value="${fn:escapeXml(processName)}"></p>
<p>描述 <textarea name="inputTextArea001">${fn:escapeXml(a.description)}</textarea>
 描述表达式 <textarea name="inputTextArea002">${fn:escapeXml(a.descXpression)}</textarea></p>
<button>修改</button></form>
<script>
// the package's applications to choose from: getBizComponent (types 4 and 8), getBizComponent2 (type 1)
['getBizComponent', 'getBizComponent2'].forEach(function (m) {
	fetch('${E}' + m + '.action?${actQuery}', {credentials: 'same-origin'}).then(function (r) { return r.json(); }).then(function (d) {
		document.querySelectorAll('.apps').forEach(function (s) {
			if (!s.options.length) s.add(new Option('', ''));
			d.rows.forEach(function (a) { s.add(new Option(a.name + ' (' + a.id + ')', a.id, false, a.id == s.previousElementSibling.value)); });
		});
	});
});
</script>
</body></html>
