<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>任务</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="aiid" value="${fn:escapeXml(aiid)}"/>
<h1>活动实例 ${aiid} 的任务</h1>
<table id="tasks" border="1"></table>
<form action="${ctx}/instance/activityInstance_transferTask.action" method="post"><input type="hidden" name="aiid" value="${aiid}">
任务 <input name="taskId"> 转交给用户 <input name="targetUserId"> <button>转交</button>
<button formaction="${ctx}/instance/activityInstance_releaseTask.action">释放</button> <button formaction="${ctx}/instance/activityInstance_deleteTask.action">删除</button></form>
<form action="${ctx}/instance/activityInstance_reassignTask.action" method="post"><input type="hidden" name="aiid" value="${aiid}">
新增执行人 <input name="newOwner"> <button>重新分派</button></form>
<script>
loadRows('tasks', '${ctx}/instance/activityInstance_h5QueryTasks.action?aiid=${aiid}', [['taskId', '任务'], ['taskType', '类型'], ['userName', '执行人'],
	['ownerName', '所有者'], ['status', '状态'], ['receivedDate', '接收'], ['expiredDate', '过期']]);
</script>
</body></html>
