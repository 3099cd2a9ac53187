<%-- The catalog request was not done (no type given, or a type that the action does not know). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Not done</title>
</head>
<body>
<h1>Not done</h1>
<p>The request named no catalog type that can be added or saved here.</p>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
