<%-- The conditions of a control set (ifList: the condition, the permission it gives, required), read
     from formulaSetId; advancedSetPage includes this page. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Control set</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Control set</h1>
<c:choose>
<c:when test="${empty requestScope.ifList}"><p>No conditions.</p></c:when>
<c:otherwise><table><thead><tr><th>If</th><th>Permission</th><th>Required</th></tr></thead><tbody>
<c:forEach var="set" items="${requestScope.ifList}">
<tr><td>${fn:escapeXml(set.condition)}</td><td>${set.conditionSecurity}</td><td>${set.required ? 'yes' : 'no'}</td></tr>
</c:forEach></tbody></table></c:otherwise>
</c:choose>
</body>
</html>
