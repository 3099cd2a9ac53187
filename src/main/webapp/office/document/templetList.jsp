<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>模板</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>模板</h3>
<form action="${ctx}/document/flowTempList_query.action">
	<label>名称 <input name="searchValue" value="${fn:escapeXml(param.searchValue)}"></label>
	<button type="submit">查询</button>
</form>
<p><c:forEach var="c" items="${leafList}" varStatus="s">${s.first ? "业务分类: " : ", "}<a href="${ctx}/document/flowTempList_loadToEditPage.action?uuid=${fn:escapeXml(c.getString('uuid'))}">${fn:escapeXml(c.getString('templateName'))}</a></c:forEach>
<c:forEach var="c" items="${docLeafList}" varStatus="s">${s.first ? "公文分类: " : ", "}<a href="${ctx}/document/flowTempList_loadToEditPage.action?uuid=${fn:escapeXml(c.getString('uuid'))}">${fn:escapeXml(c.getString('templateName'))}</a></c:forEach></p>
<p id="tables"></p>
<p><a href="${ctx}/document/flowTempList_loadData.action">业务模板</a> <a href="${ctx}/office/document/addTem.jsp">新增分类</a>
 <a href="${ctx}/office/document/addTem.jsp?parentId=yewudibiao&amp;templateType=3">新增业务底表分类</a></p>
<script>
// the folders of the business tables (flowTempList_h5LoadData answers a folder's folders and templates)
fetch('${ctx}/document/flowTempList_h5LoadData.action?templateType=3&root=yewudibiao').then(function (r) { return r.json(); })
	.then(function (nodes) {
		nodes.filter(function (n) { return !n.isTem; }).forEach(function (n, i) {
			var p = document.getElementById('tables'), a = document.createElement('a');
			p.appendChild(document.createTextNode(i ? ', ' : '业务底表分类: '));
			a.href = '${ctx}/document/flowTempList_loadToEditPage.action?uuid=' + encodeURIComponent(n.id);
			a.textContent = n.text;
			p.appendChild(a);
		});
	});
</script>
<%@ include file="/office/document/templates.jspf"%>
</body>
</html>
