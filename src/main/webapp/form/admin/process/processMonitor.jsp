<%-- The monitor of a process (the Processes page links it: pdid; piid for an instance already
     started): MonitorViewerControlServlet starts an instance (step "start"), sends its task along a
     transition's code ("next" where the transition has no name) or back ("back"), and answers the
     instance, its activity (aiid), the step's description and the buttons of its next step. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程监控</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">控制台</a>
 · <a href="${ctx}/process/process_queryPkgTemplates.action?processId=${fn:escapeXml(param.pdid)}">流程 ${fn:escapeXml(param.pdid)}</a></p>
<h1>流程监控 ${fn:escapeXml(param.pdid)}</h1>
<form id="monitor">
<input type="hidden" name="pdid" value="${fn:escapeXml(param.pdid)}"><input type="hidden" name="aiid" value="${fn:escapeXml(param.aiid)}">
<p><button type="button" onclick="send('start')">启动实例</button> 实例 <input name="piid" value="${fn:escapeXml(param.piid)}" size="34" onchange="form.aiid.value = ''"></p>
<p id="steps"></p>
<p>流转编码 <input name="code"> <button>提交</button></p>
</form>
<p id="content"></p>
<script>
var form = document.getElementById('monitor');
form.onsubmit = function () { send(form.code.value); return false; };
function send(step) {
	var body = new URLSearchParams(new FormData(form));
	body.set('step', step);
	fetch('${ctx}/MonitorViewerControlServlet', {method: 'POST', body: body}).then(function (r) { return r.text(); }).then(function (text) {
		var answer;
		try { answer = JSON.parse(text); } catch (e) { document.getElementById('content').textContent = text.replace(/<[^>]*>/g, ' ').slice(0, 300); return; }
		// the activity that "back" restarts once the instance has ended: the last one stepped here
		if (answer.piid != body.get('piid')) form.aiid.value = '';
		if (answer.aiid) form.aiid.value = answer.aiid;
		form.piid.value = answer.piid;
		document.getElementById('content').textContent = answer.content || '';
		var steps = document.getElementById('steps');
		steps.innerHTML = '';
		Object.keys(answer.btnNameMap).forEach(function (code) {
			var button = steps.appendChild(document.createElement('button'));
			button.type = 'button';
			button.onclick = function () { send(code); };
			button.textContent = answer.btnNameMap[code] + ' (' + code + ')';
			steps.appendChild(document.createTextNode(' '));
		});
	});
}
</script>
</body></html>
