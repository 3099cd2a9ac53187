<%-- An item of the catalog (codeNode, type 4, below parentId): added by addBasicItem or changed by updateBasicItem
(data: the item as JSON). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Item</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/><c:set var="tree" value="${ns == 'queryset' ? 'catalogList' : 'utilizationTree'}"/>
<h1>${empty codeNode.uuid ? 'New item' : 'Item '}${fn:escapeXml(codeNode.name)}</h1>
<form method="post" action="${ctx}/${ns}/${tree}_${empty codeNode.uuid ? 'addBasicItem' : 'updateBasicItem'}.action" target="answer"
 onsubmit="this.data.value=JSON.stringify({uuid:'${codeNode.uuid}',parentId:'${fn:escapeXml(codeNode.parentId)}',id:this.id.value,name:this.name.value,isEnable:1});">
<input type="hidden" name="data">Id <input name="id" value="${fn:escapeXml(codeNode.id)}"> Name <input name="name" value="${fn:escapeXml(codeNode.name)}"> <button>Save</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
