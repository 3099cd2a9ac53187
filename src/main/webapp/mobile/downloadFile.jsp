<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>附件</title>
</head>
<body>
<%-- The files of the flow item mFlowBizId names (QueryShowArchiFileServlet), with its document body when isDocFile is 1. --%>
<c:if test="${param.isDocFile == '1'}"><p><c:url var="doc" value="/DownLoadFileServlet"><c:param name="isDispatchDoc" value="true"/><c:param name="mFlowBizId" value="${param.mFlowBizId}"/></c:url><a href="${fn:escapeXml(doc)}">正文</a></p></c:if>
<c:url var="src" value="/QueryShowArchiFileServlet"><c:param name="matrix_view_flag" value="true"/><c:param name="relativeId" value="${param.mFlowBizId}"/></c:url>
<iframe src="${fn:escapeXml(src)}" style="width: 100%; height: 80vh; border: 0"></iframe>
</body>
</html>
