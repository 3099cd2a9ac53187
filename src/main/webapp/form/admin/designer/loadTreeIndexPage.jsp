<%-- The nodes of the tree component being edited (session matrix_composite_model, else matrix_component_model):
added by treeCompDesign_addTreeNode (curNodeType 0 under the tree, 1 or 2 under node id; addNodeType 1 static,
2 dynamic), removed by treeCompDesign_deleteTreeNode (id). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Tree nodes</title>
</head>
<body>
<c:set var="tree" value="${empty sessionScope.matrix_composite_model ? sessionScope.matrix_component_model : sessionScope.matrix_composite_model}"/>
<h1>Nodes of tree ${fn:escapeXml(tree.name)} (${tree.id})</h1>
<table border="1"><tr><th>Node</th><th>Name</th><th>Under</th><th></th></tr>
<c:forEach var="n" items="${tree.children}">
<tr><td>${n.id}</td><td>${fn:escapeXml(n.name)}</td><td>${tree.id}</td><td><a href="${ctx}/designer/treeCompDesign_deleteTreeNode.action?id=${n.id}">Delete</a></td></tr>
<c:forEach var="m" items="${n.children}">
<tr><td>${m.id}</td><td>${fn:escapeXml(m.name)}</td><td>${n.id}</td><td><a href="${ctx}/designer/treeCompDesign_deleteTreeNode.action?id=${m.id}">Delete</a></td></tr>
</c:forEach></c:forEach></table>
<form action="${ctx}/designer/treeCompDesign_addTreeNode.action">
Add a <select name="addNodeType"><option value="1">static</option><option value="2">dynamic</option></select> node under
<select name="curNodeType"><option value="0">the tree</option><option value="1">the static node</option><option value="2">the dynamic node</option></select>
<input name="id" size="12" placeholder="node id"> <button>Add</button></form>
</body>
</html>
