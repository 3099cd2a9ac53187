<%-- loadUpdateBasicMainPage: the items of a node (parentUUID) and a new one. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Items</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/><c:set var="tree" value="${ns == 'queryset' ? 'catalogList' : 'utilizationTree'}"/>
<form action="${ctx}/${ns}/${tree}_getCodeBasicItem.action">Items below <input name="parentUUID" value="${fn:escapeXml(param.parentUUID)}"> <button>Show</button></form>
<form action="${ctx}/${ns}/${tree}_loadSaveBasicItemPage.action">New item below <input name="parentId" value="${fn:escapeXml(param.parentUUID)}"> <button>New</button></form>
</body>
</html>
