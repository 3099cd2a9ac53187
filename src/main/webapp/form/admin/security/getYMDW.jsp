<%-- The date values that a condition may use: the system's (sysDataVars, dateVars) and the date items of
     the form (entVal); daySub includes this page. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Dates</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Dates</h1>
<h2>System</h2>
<ul><c:forEach var="value" items="${requestScope.sysDataVars}"><li>${fn:escapeXml(value)}</li></c:forEach>
<c:forEach var="value" items="${requestScope.dateVars}"><li>${fn:escapeXml(value)}</li></c:forEach></ul>
<h2>Date items of the form</h2>
<ul><c:forEach var="value" items="${requestScope.entVal}"><li>${fn:escapeXml(value)}</li></c:forEach></ul>
</body>
</html>
