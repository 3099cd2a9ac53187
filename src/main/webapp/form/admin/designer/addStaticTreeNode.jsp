<%-- treeCompDesign_addTreeNode added a node (id, name; respType "add"). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Tree node added</title>
</head>
<body>
<p>Node ${fn:escapeXml(id)} (${fn:escapeXml(name)}) added under ${fn:escapeXml(parentNodeId)}.</p>
<p><a href="${ctx}/designer/treeCompDesign_loadTreeIndexPage.action">Nodes of the tree</a></p>
</body>
</html>
