<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>调查</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>已提交</h3>
<c:url var="survey" value="/office/survery/QuestionsList.jsp"><c:param name="invesInfoId" value="${param.invesInfoId}"/></c:url>
<p><a href="${fn:escapeXml(survey)}">调查</a> ${fn:escapeXml(parentId)}</p>
</body>
</html>
