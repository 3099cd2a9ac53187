<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>业务模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>业务模板</h3>
<p><c:forEach var="c" items="${leafList}" varStatus="s">${s.first ? "业务分类: " : ", "}<a href="${ctx}/document/flowTempList_loadToEditPage.action?uuid=${fn:escapeXml(c.getString('uuid'))}">${fn:escapeXml(c.getString('templateName'))}</a></c:forEach></p>
<%@ include file="/office/document/templates.jspf"%>
</body>
</html>
