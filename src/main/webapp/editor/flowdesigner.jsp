<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程设计</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(param.pdid)}"/>
<c:set var="ctype" value="${empty param.containerType ? 'process' : fn:escapeXml(param.containerType)}"/>
<c:set var="cid" value="${empty param.containerId ? pdid : fn:escapeXml(param.containerId)}"/>
<c:set var="mode" value="${empty param.mode ? 'flow' : fn:escapeXml(param.mode)}"/>
<c:set var="servlet" value="${ctx}/FlowDesignerActionServlet"/>
<c:set var="common"><input type="hidden" name="pdid" value="${pdid}"><input type="hidden" name="ptid" class="ptid" value="${fn:escapeXml(param.ptid)}">
<input type="hidden" name="containerType" value="${ctype}"><input type="hidden" name="containerId" value="${cid}"><input type="hidden" name="mode" value="${mode}">
<input type="hidden" name="piid" value="${fn:escapeXml(param.piid)}"></c:set>
<c:set var="props" value="pdid=${pdid}&processdid=${pdid}&containerId=${cid}&containerType=${ctype}&processType=${fn:escapeXml(param.processType)}"/>
<p><a href="${ctx}/process/process_queryPkgTemplates.action?processId=${pdid}">流程模板</a></p>
<h1>流程 ${pdid} 模板 <span id="ptid"></span> (<span id="status"></span>)</h1>
<p><a href="${ctx}/entreflow/editProcessPro_getCurProcessBasicPageInfo.action?${props}" target="props">流程属性</a> <button type="button" onclick="load(false)">刷新</button></p>
<h2>活动</h2>
<table id="activities" border="1"></table>
<form action="${servlet}" method="post" target="answer">${common}<input type="hidden" name="command" value="create">
新增活动 <select name="componentType"><option value="HumanTask">人工活动</option><option value="AutomaticAct">自动活动</option>
<option value="SplitAct">并发</option><option value="JoinAct">合并</option><option value="ConditionAct">条件</option><option value="StopAct">结束</option></select>
<button>新增</button></form>
<h2>流转</h2>
<table id="transitions" border="1"></table>
<form name="transition" action="${servlet}" method="post" target="answer">${common}<input type="hidden" name="command" value="create">
<input type="hidden" name="componentType" value="transition">新增流转 编码 <input name="componentId" size="14">
从 <select name="fromDID" class="acts"></select> 到 <select name="toDID" class="acts"></select> <button>新增</button></form>
<h2>保存与发布</h2>
<form action="${servlet}" method="post" target="answer">${common}<input type="hidden" name="componentType" value="flow">
<input type="hidden" name="flowContent" class="flowContent"><button name="command" value="saveDiagram">保存</button>
<button name="command" value="publishDiagram">发布</button> <button name="command" value="releaseDiagram">取消发布</button>
<button name="command" value="exitDiagram">退出</button></form>
<table id="validations" border="1" hidden></table>
<form action="${ctx}/FlowDesignerServlet?command=upload" method="post" enctype="multipart/form-data" target="answer">
导入流程图 <input type="file" name="file"> <button>导入</button> <a href="${ctx}/FlowDesignerServlet?command=download">导出流程图</a></form>
<p>应答：</p><iframe name="answer"></iframe>
<p>属性：</p><iframe name="props" width="100%" height="400"></iframe>
<script>
function load(fromDB) {
	fetch('${servlet}?componentType=flow&command=loadDiagram&pdid=${pdid}&ptid=' + q(document.querySelector('.ptid').value)
		+ '&containerType=${ctype}&containerId=${cid}&mode=${mode}' + (fromDB ? '&fromDB=true' : ''), {credentials: 'same-origin'})
		.then(function (r) { return r.text(); }).then(function (t) {
		var d;
		try { d = Function('return (' + t + ')')(); } catch (e) { document.getElementById('status').textContent = t; return; }
		document.getElementById('ptid').textContent = d.ptid;
		document.getElementById('status').textContent = d.status;
		document.querySelectorAll('.ptid').forEach(function (e) { e.value = d.ptid; });
		// as a canvas draws each activity, one at the origin (added on this page) is placed off it
		d.activities.forEach(function (a, i) { if (!a.x && !a.y) { a.x = 100 + 150 * i; a.y = 250; } });
		rowsTable('activities', d.activities, [['id', '编码'], ['name', '名称'], ['type', '类型'], ['x', 'x'], ['y', 'y']], function (a) {
			return '<a target="props" onclick="return fresh(this)" href="${ctx}/entreflow/editEntreFlowPro_' + (a.type == 'HumanTask' || a.type == 'AutomaticAct'
				? 'autoLoadActBasicInfo' : 'getLogicActivityByType') + '.action?${props}&activityId=' + q(a.id) + '&type=' + q(a.type) + '">属性</a> '
				+ '<a target="answer" href="${servlet}?command=delete&componentType=' + q(a.type) + '&componentId=' + q(a.id) + '&containerType=${ctype}&containerId=${cid}">删除</a>';
		});
		rowsTable('transitions', d.transitions, [['id', '编码'], ['name', '名称'], ['fromActId', '从'], ['toActId', '到']], function (t) {
			return '<a target="props" href="${ctx}/entreflow/editEntreFlowPro_loadActivityLineBasicInfo.action?${props}&type=transition&transitionId=' + q(t.id) + '">属性</a> '
				+ '<a target="answer" href="${servlet}?command=delete&componentType=transition&componentId=' + q(t.id) + '&containerType=${ctype}&containerId=${cid}">删除</a>';
		});
		document.querySelectorAll('.acts').forEach(function (s) {
			s.innerHTML = '';
			d.activities.forEach(function (a) { s.add(new Option(a.name + ' (' + a.id + ')', a.id)); });
		});
		document.forms.transition.componentId.value = Date.now();
		var content = JSON.stringify({activities: d.activities.map(function (a) { return {id: a.id, x: a.x, y: a.y}; }),
			transitions: d.transitions.map(function (t) { return {id: t.id, points: t.points}; }), swimlines: d.swimlines});
		document.querySelectorAll('.flowContent').forEach(function (e) { e.value = content; });
	});
}
// as a canvas's properties dialog is modal, an activity's 属性 first drops the copy that another one's page left in the session
function fresh(a) {
	fetch('${ctx}/entreflow/editEntreFlowPro_clearSession.action', {method: 'POST', credentials: 'same-origin'})
		.then(function () { document.getElementsByName('props')[0].src = a.href; });
	return false;
}
load(${param.initFlag == 'true'});
document.getElementsByName('answer')[0].onload = function () {
	// a refused publish answers the failed checks: shown with where they failed
	var t = this.contentDocument.body.textContent.trim(), v = t.indexOf('{validations:') == 0 ? Function('return ' + t)().validations : [];
	rowsTable('validations', v, [['desc', '未通过的检查'], ['location', '位置']]);
	document.getElementById('validations').hidden = !v.length;
	load(false);
};
</script>
</body></html>
