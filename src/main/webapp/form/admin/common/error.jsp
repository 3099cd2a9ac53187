<%-- The console's error page: the exception (ExceptionInfo, or "exception" where the action keeps it
     there) and the messages of ActionError. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Error</title>
</head>
<body>
<h1>Error</h1>
<c:if test="${not empty requestScope.ExceptionInfo}"><p>${fn:escapeXml(requestScope.ExceptionInfo)}</p></c:if>
<c:if test="${not empty requestScope.exception}"><p>${fn:escapeXml(requestScope.exception)}</p></c:if>
<c:if test="${not empty message}"><p>${fn:escapeXml(message)}</p></c:if>
<c:if test="${not empty requestScope.ActionError}">
<ul><c:forEach var="message" items="${requestScope.ActionError}"><li>${fn:escapeXml(message)}</li></c:forEach></ul>
</c:if>
<p><a href="javascript:history.back()">Back</a> · <a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
