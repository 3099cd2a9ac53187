<%-- A logic service (logicInfo; type 1 a service class, 2 another service, 3 a script, scriptLogicMain
     includes this page): its details, and its methods or its script. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="logic" value="${requestScope.logicInfo}"/>
<title>Logic service ${fn:escapeXml(logic.name)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Logic service ${fn:escapeXml(logic.name)} (${fn:escapeXml(logic.mid)})</h1>
<p>${fn:escapeXml(logic.desc)}</p>
<ul>
<li><a href="${ctx}/logic/logicInfo_loadLogicBasicMsg.action?mid=${logic.mid}">Its details</a></li>
<c:choose>
<c:when test="${logic.type == 3}"><li><a href="${ctx}/logic/logicContent_loadLogicContentLabel.action?logicUuid=${logic.uuid}">Its script</a></li></c:when>
<c:otherwise><li><a href="${ctx}/logic/logicInfo_loadServiceLogicDesc.action?serviceLocation=${fn:escapeXml(logic.serviceName)}">The methods of ${fn:escapeXml(logic.serviceName)}</a></li></c:otherwise>
</c:choose>
</ul>
</body>
</html>
