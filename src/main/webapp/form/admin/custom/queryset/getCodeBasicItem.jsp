<%-- catalogList_getCodeBasicItem: the items below parentUUID (data), each changed through loadUpdateCodeBasicItem. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Items</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/><c:set var="tree" value="${ns == 'queryset' ? 'catalogList' : 'utilizationTree'}"/>
<h1>Items of ${fn:escapeXml(param.parentUUID)}</h1>
<table border="1"><tr><th>Id</th><th>Name</th><th>Type</th><th></th></tr>
<c:forEach var="i" items="${data}"><tr><td>${fn:escapeXml(i.id)}</td><td>${fn:escapeXml(i.name)}</td><td>${i.type}</td>
<td><a href="${ctx}/${ns}/${tree}_loadUpdateCodeBasicItem.action?catalogId=${i.uuid}">change</a></td></tr></c:forEach></table>
<p><a href="${ctx}/${ns}/${tree}_loadSaveBasicItemPage.action?parentId=${fn:escapeXml(param.parentUUID)}">New item</a></p>
</body>
</html>
