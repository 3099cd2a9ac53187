<%-- A scene is finished (message). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Scene</title>
</head>
<body>
<h1>Scene ${fn:escapeXml(sceneId)}</h1>
<p>${fn:escapeXml(requestScope.message)}</p>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
