<%-- treeCompDesign_deleteTreeNode removed the node (id) and its children. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Tree node deleted</title>
</head>
<body>
<p>Node ${fn:escapeXml(id)} deleted.</p>
<p><a href="${ctx}/designer/treeCompDesign_loadTreeIndexPage.action">Nodes of the tree</a></p>
</body>
</html>
