<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例</title></head>
<body>
<h1>流程实例 ${fn:escapeXml(processInsId)}</h1>
<table border="1">
<tr><td>名称</td><td>${fn:escapeXml(processInsName)}</td></tr><tr><td>描述</td><td>${fn:escapeXml(processInsDesc)}</td></tr>
<tr><td>状态</td><td>${fn:escapeXml(processInsStatus)}</td></tr><tr><td>优先级</td><td>${fn:escapeXml(processInsPriority)}</td></tr>
<tr><td>创建者</td><td>${fn:escapeXml(processInsCreator)}</td></tr><tr><td>启动者</td><td>${fn:escapeXml(processInsStarter)}</td></tr>
<tr><td>创建</td><td>${processInsCreatedDate}</td></tr><tr><td>启动</td><td>${processInsStartedDate}</td></tr>
<tr><td>过期</td><td>${processInsExpiredDate}</td></tr><tr><td>修改</td><td>${processInsLastModifiedDate}</td></tr>
<tr><td>完成</td><td>${processInsCompletedDate}</td></tr><tr><td>父流程</td><td>${fn:escapeXml(parentProcessName)}</td></tr>
</table>
</body></html>
