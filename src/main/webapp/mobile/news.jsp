<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>新闻</title>
</head>
<body>
<%-- The news item mBizId names, as ContentAndFileServlet shows it (its content and images). --%>
<c:url var="src" value="/ContentAndFileServlet"><c:param name="isNotice" value="0"/><c:param name="uuid" value="${param.mBizId}"/></c:url>
<iframe src="${fn:escapeXml(src)}" style="width: 100%; height: 90vh; border: 0"></iframe>
</body>
</html>
