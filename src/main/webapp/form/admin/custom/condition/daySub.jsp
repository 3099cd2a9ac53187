<%-- The date terms of a condition (getYMDW with isYMDW other than 1, and the other settings' day pages): the date
fields of the form (entVal or entval, colval) and the date and system variables (dateVars, sysDataVars). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Date terms</title>
</head>
<body>
<h1>${empty dateTerms ? 'Days between two dates' : dateTerms}</h1>
<c:forTokens var="pair" items="entVal:Date fields,entval:Date fields,colval:Their ids,dateVars:Date variables,sysDataVars:System values" delims=",">
<c:set var="list" value="${fn:substringBefore(pair, ':')}"/>
<c:if test="${not empty requestScope[list]}">
<p>${fn:substringAfter(pair, ':')}: <c:forEach var="v" items="${requestScope[list]}"><code>{${fn:escapeXml(v)}}</code> </c:forEach></p>
</c:if>
</c:forTokens>
<c:if test="${flag == 0}"><p>The form has no date field.</p></c:if>
</body>
</html>
