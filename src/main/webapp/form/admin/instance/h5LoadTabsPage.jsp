<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例</title></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(processDID)}"/>
<h1>流程 ${pdid}</h1>
<ul>
<li><a href="${ctx}/instance/processInstance_queryProcessInses.action?processDID=${pdid}">运行中的流程实例</a></li>
<li><a href="${ctx}/instance/activityInstance_queryActivityInses.action?processDID=${pdid}">活动实例</a></li>
<li><a href="${ctx}/instance/processInstance_queryHistoryProcessInses.action?processDID=${pdid}">历史流程实例</a></li>
<li><a href="${ctx}/instance/activityInstance_queryHistoryActivityInses.action?processDID=${pdid}">历史活动实例</a></li>
<li><a href="${ctx}/process/process_queryPkgTemplates.action?processId=${pdid}">流程模板</a></li>
</ul>
<p><a href="${ctx}/instance/processInstance_loadProcessInsMain.action">流程实例</a></p>
</body></html>
