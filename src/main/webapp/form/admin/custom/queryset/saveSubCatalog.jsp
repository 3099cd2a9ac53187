<%-- A node of the catalog (codeNode, or catalog from getListById): new (no uuid: catalogList_addCode, h5AddCode
when h5 is set; idEchoMessage when its id is taken) or changed (catalogList_updateCode). Type 1 is a folder,
type 2 a node for a form (formId). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Catalog node</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/><c:set var="tree" value="${ns == 'queryset' ? 'catalogList' : 'utilizationTree'}"/>
<c:set var="n" value="${empty codeNode ? catalog : codeNode}"/>
<p><a href="${ctx}/form/admin/custom/${ns}/TreeSuccess.jsp">Catalog</a></p>
<h1>${empty n.uuid ? 'New' : 'Change'} ${n.type == 2 ? 'node for a form' : 'folder'} ${fn:escapeXml(n.name)}</h1>
<c:if test="${not empty idEchoMessage}"><p>${fn:escapeXml(idEchoMessage)}: ${fn:escapeXml(n.id)}</p></c:if>
<form method="post" action="${ctx}/${ns}/${tree}_${empty n.uuid ? (h5 ? 'h5AddCode' : 'addCode') : 'updateCode'}.action">
<input type="hidden" name="uuid" value="${n.uuid}"><input type="hidden" name="parentUUID" value="${fn:escapeXml(n.parentId)}"><input type="hidden" name="type" value="${n.type}">
<p>Id <input name="id" value="${fn:escapeXml(n.id)}"${empty n.uuid ? '' : ' readonly'}> Name <input name="name" value="${fn:escapeXml(n.name)}"></p>
<c:if test="${n.type == 2}"><p>Form <input name="formId" value="${fn:escapeXml(n.formId)}"> <label><input type="checkbox" name="isEnable" value="1"${n.isEnable == 1 ? ' checked' : ''}> enabled</label></p></c:if>
<p>Description <input name="desc" value="${fn:escapeXml(n.desc)}" size="40"></p>
<button>Save</button></form>
</body>
</html>
