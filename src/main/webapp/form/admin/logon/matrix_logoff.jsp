<%-- After log-off. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Logged off</title>
</head>
<body>
<h1>Logged off</h1>
<p><a href="${ctx}/form/admin/logon/logon.jsp">Log on again</a></p>
</body>
</html>
