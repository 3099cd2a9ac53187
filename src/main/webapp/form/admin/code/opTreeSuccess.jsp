<%-- A folder or code table was added, saved or deleted (statusMessage). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Code tables</title>
</head>
<body>
<h1>${empty statusMessage ? 'Done' : fn:escapeXml(statusMessage)}</h1>
<p><c:choose>
<c:when test="${not empty parentNodeId}"><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${parentNodeId}&type=1">Back to the folder</a></c:when>
<c:otherwise><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${uuid}&type=${type}">Back to the code table</a></c:otherwise>
</c:choose> · <a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
