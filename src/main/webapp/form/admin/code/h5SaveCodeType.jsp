<%-- After a code table was added (h5AddRefreshTo): back to where it is. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Code table added</title>
</head>
<body>
<h1>Code table added</h1>
<p><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${empty param.parentUUID ? 'root' : fn:escapeXml(param.parentUUID)}&type=1">Back to the folder</a></p>
</body>
</html>
