<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>查看</title>
</head>
<body>
<%-- An item of the flow service or the archive: the form fdid names, opened with this page's parameters. --%>
<c:url var="src" value="/${param.fdid}.rform"><c:forEach var="p" items="${param}"><c:param name="${p.key}" value="${p.value}"/></c:forEach></c:url>
<p><a href="${fn:escapeXml(src)}">${fn:escapeXml(param.fdid)}</a></p>
<iframe src="${fn:escapeXml(src)}" style="width: 100%; height: 90vh; border: 0"></iframe>
</body>
</html>
