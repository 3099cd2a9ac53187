<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>流程意见</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>流程意见</h3>
<%-- The opinions of the process instance piid names: its activities as the instance console lists them. --%>
<c:url var="acts" value="/instance/processInstance_h5GetActivtityInsesByPiid.action"><c:param name="piid" value="${param.piid}"/></c:url>
<p>${fn:escapeXml(param.piid)} <a href="${fn:escapeXml(acts)}">流程跟踪</a></p>
</body>
</html>
