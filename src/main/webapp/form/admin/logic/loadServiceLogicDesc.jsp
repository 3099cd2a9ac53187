<%-- The methods of a service class (data: its operations). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Methods of ${fn:escapeXml(param.serviceLocation)}</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Methods of ${fn:escapeXml(param.serviceLocation)}</h1>
<c:choose>
<c:when test="${empty requestScope.data}"><p>The class has no service methods.</p></c:when>
<c:otherwise><ul><c:forEach var="operation" items="${requestScope.data}"><li>${fn:escapeXml(operation.methodTitle)} (${fn:escapeXml(operation.methodName)})</li></c:forEach></ul></c:otherwise>
</c:choose>
</body>
</html>
