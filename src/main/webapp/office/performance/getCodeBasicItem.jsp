<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>基础项</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>基础项</h3>
<p><a href="${ctx}/performance/performanceTree_loadUpdateBasicMainPage.action">查询树</a></p>
<table border="1">
	<tr><th>名称</th><th>类型</th><th></th></tr>
	<c:forEach var="item" items="${data}">
	<tr><td>${fn:escapeXml(item.getString('name'))}</td><td>${item.getInt('type')}</td>
		<td><a href="${ctx}/performance/performanceTree_loadUpdateCodeBasicItem.action?catalogId=${fn:escapeXml(item.getString('uuid'))}">修改</a></td></tr>
	</c:forEach>
</table>
</body>
</html>
