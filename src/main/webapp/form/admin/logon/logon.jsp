<%-- The console's log-on page (welcome file); also the page of a failed log-on (matrix_error.jsp, zr_error.jsp)
     and of the "logon" result (no user in the session). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Log on</title>
</head>
<body>
<h1>Log on</h1>
<c:if test="${requestScope.InvalidPsd == 'true'}"><p><strong>Wrong user name or password, or the user has no console role.</strong></p></c:if>
<c:if test="${requestScope.InvalidUser == 'true'}"><p><strong>Unknown user.</strong></p></c:if>
<c:if test="${param.logonName != null && fn:trim(param.logonName) == ''}"><p><strong>Enter a user name.</strong></p></c:if>
<form method="post" action="${ctx}/logon/logon_logon.action">
<p><label>User name <input name="logonName" value="${fn:escapeXml(param.logonName)}"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><button type="submit">Log on</button></p>
</form>
</body>
</html>
