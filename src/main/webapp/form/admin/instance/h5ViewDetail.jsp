<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动实例</title></head>
<body>
<c:set var="q">aiid=${fn:escapeXml(aiid)}&detailType=${fn:escapeXml(detailType)}</c:set>
<h1>活动实例 ${fn:escapeXml(aiid)}</h1>
<ul>
<li><a href="${ctx}/instance/activityInstance_getActivityInsDetailMsg.action?${q}">基本信息</a></li>
<li><a href="${ctx}/instance/activityInstance_getActivityInsDetailVar.action?${q}">扩展属性</a></li>
<li><a href="${ctx}/instance/processInstance_getProcessInsVar.action?${q}">流程变量</a></li>
<li><a href="${ctx}/instance/activityInstance_queryTasks.action?${q}">任务</a></li>
</ul>
</body></html>
