<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例</title></head>
<body>
<c:set var="q">piid=${fn:escapeXml(piid)}&detailType=${fn:escapeXml(detailType)}</c:set>
<h1>流程实例 ${fn:escapeXml(piid)}</h1>
<ul>
<li><a href="${ctx}/instance/processInstance_getProcessInsMsg.action?${q}">基本信息</a></li>
<li><a href="${ctx}/instance/processInstance_getProcessInsVar.action?${q}">变量</a></li>
<li><a href="${ctx}/instance/processInstance_getActivtityInsesByPiid.action?${q}">活动实例</a></li>
</ul>
</body></html>
