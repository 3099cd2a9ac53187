<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(param.processDID)}"/>
<h1>流程 ${pdid} 的活动实例</h1>
<form><input type="hidden" name="processDID" value="${pdid}">名称 <input name="queryActName" value="${fn:escapeXml(param.queryActName)}">
流程实例 <input name="queryActPIID" value="${fn:escapeXml(param.queryActPIID)}"> <button>查询</button></form>
<table id="acts" border="1"></table>
<form action="${ctx}/instance/activityInstance_updateActInsPriority.action" method="post"><input type="hidden" name="processDID" value="${pdid}">
活动实例 <input name="aiid"> 优先级 <select name="priority"><option value="0">普通</option><option value="1">中</option><option value="2">高</option><option value="3">特级</option></select> <button>设置</button></form>
<p><a href="${ctx}/instance/processInstance_loadTabsPage.action?processDID=${pdid}">流程 ${pdid}</a></p>
<script>
loadRows('acts', '${ctx}/instance/activityInstance_h5QueryActivityInses.action?offset=0&limit=100&processDID=${pdid}&queryActName=' + q('${fn:escapeXml(param.queryActName)}')
	+ '&queryActPIID=' + q('${fn:escapeXml(param.queryActPIID)}'), [['ACTIVITY_INS_ID', '实例'], ['ACTIVITY_NAME', '名称'],
	['ACTIVITY_TYPE', '类型'], ['STATUS', '状态'], ['PRIORITY', '优先级'], ['RECEIVED_DATE', '开始'], ['PROCESS_INS_ID', '流程实例']], function (r) {
	var a = 'aiid=' + q(r.ACTIVITY_INS_ID) + '&processDID=${pdid}';
	return '<a href="${ctx}/instance/activityInstance_queryTasks.action?' + a + '">任务</a> '
		+ '<a href="${ctx}/instance/activityInstance_loadActInsDetailMain.action?detailType=activityIns&' + a + '">详细</a> '
		+ '<a href="${ctx}/instance/activityInstance_suspendActIns.action?' + a + '">挂起</a> '
		+ '<a href="${ctx}/instance/activityInstance_resumeActIns.action?' + a + '">恢复</a> '
		+ '<a href="${ctx}/instance/activityInstance_terminateActIns.action?' + a + '">终止</a> '
		+ '<a href="${ctx}/instance/activityInstance_forceRestartActIns.action?' + a + '">重启</a> '
		+ '<a href="${ctx}/instance/activityInstance_deleteActIns.action?' + a + '">删除</a> '
		+ '<a href="${ctx}/instance/activityInstance_getForceFinishInfo.action?' + a + '&piid=' + q(r.PROCESS_INS_ID) + '&ptid=' + q(r.PROCESS_TMPL_ID) + '&adid=' + q(r.ACTIVITY_DEF_ID) + '">强制完成</a>';
});
</script>
</body></html>
