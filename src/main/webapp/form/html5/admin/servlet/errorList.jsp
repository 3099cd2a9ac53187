<%-- The rows of an imported spreadsheet that the import refused (errorList), or why it refused the file (errorMessage). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Import refused</title></head>
<body>
<h1>The import was refused</h1>
<p>${errorMessage}</p>
<c:if test="${not empty errorList}"><table>
<tr><th>Row</th><th>Column</th><th>Fault</th></tr>
<c:forEach var="fault" items="${errorList}"><tr><td>${fault.rowNum}</td><td>${fault.colNum}</td><td>${fn:escapeXml(fault.message)}</td></tr></c:forEach>
</table></c:if>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
