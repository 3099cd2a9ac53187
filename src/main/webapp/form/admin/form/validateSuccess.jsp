<%-- The check of a form's model: its errors and warnings (data); validateError when there is no model. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Check of the form</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Check of the form</h1>
<c:if test="${not empty requestScope.result}"><p><strong>${fn:escapeXml(requestScope.result)}</strong></p></c:if>
<c:if test="${empty requestScope.result}">
<c:choose>
<c:when test="${empty requestScope.data}"><p>No errors and no warnings.</p></c:when>
<c:otherwise><table><thead><tr><th>Level</th><th>Component</th><th>Message</th></tr></thead><tbody>
<c:forEach var="info" items="${requestScope.data}"><tr><td>${info.level}</td><td>${fn:escapeXml(info.component)}</td><td>${fn:escapeXml(info.message)}</td></tr></c:forEach>
</tbody></table></c:otherwise>
</c:choose>
</c:if>
</body>
</html>
