<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>查询详情</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>查询详情</h3>
<p><a href="${ctx}/performance/performanceTree_loadUpdateBasicMainPage.action">查询树</a></p>
<c:if test="${catalog != null}">
<table border="1">
	<tr><th>名称</th><td>${fn:escapeXml(catalog.getString('name'))}</td></tr>
	<tr><th>类型</th><td>${catalog.getInt('type')}</td></tr>
	<tr><th>上级</th><td>${fn:escapeXml(catalog.getString('parentId'))}</td></tr>
	<tr><th>地址</th><td><a href="${ctx}/${fn:escapeXml(catalog.getString('url'))}">${fn:escapeXml(catalog.getString('url'))}</a></td></tr>
</table>
</c:if>
</body>
</html>
