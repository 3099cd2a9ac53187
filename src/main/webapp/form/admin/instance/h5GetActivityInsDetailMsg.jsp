<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动实例</title></head>
<body>
<h1>活动实例 ${fn:escapeXml(actInsId)}</h1>
<table border="1">
<tr><td>名称</td><td>${fn:escapeXml(actInsName)}</td></tr><tr><td>描述</td><td>${fn:escapeXml(actInsDesc)}</td></tr>
<tr><td>类型</td><td>${actTypeStr}</td></tr><tr><td>状态</td><td>${fn:escapeXml(actStatus)}</td></tr>
<tr><td>优先级</td><td>${actPriority}</td></tr><tr><td>启动方式</td><td>${fn:escapeXml(actStartMode)}</td></tr>
<tr><td>完成方式</td><td>${fn:escapeXml(actFinishMode)}</td></tr><tr><td>启动者</td><td>${fn:escapeXml(actStarter)}</td></tr>
<tr><td>流程实例</td><td>${fn:escapeXml(actInsPiid)}</td></tr><tr><td>流程</td><td>${fn:escapeXml(processName)}</td></tr>
<tr><td>开始</td><td>${actStartedDate}</td></tr><tr><td>修改</td><td>${actLastModifiedDate}</td></tr><tr><td>完成</td><td>${actCompletedDate}</td></tr>
<tr><td>活动集</td><td>${fn:escapeXml(actBiid)} ${fn:escapeXml(actBlockName)}</td></tr>
</table>
</body></html>
