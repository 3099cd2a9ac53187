<%-- Adding a catalog (type 1) or a module (type 2) under catalogNode.parentUuid; shown again with the
     messages when the code or the name is taken (addSubCatalogRepeat, addModuleRepeat). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Add a ${catalogNode.type == 2 ? 'module' : 'catalog'}</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${catalogNode.parentUuid}">Back</a></p>
<h1>Add a ${catalogNode.type == 2 ? 'module' : 'catalog'}</h1>
<c:if test="${not empty idEchoMessage}"><p><strong>${idEchoMessage}</strong></p></c:if>
<c:if test="${not empty nameEchoMessage}"><p><strong>${nameEchoMessage}</strong></p></c:if>
<form method="post" action="${ctx}/catalog/catalog_addSubCatalog.action">
<input type="hidden" name="type" value="${catalogNode.type}">
<input type="hidden" name="parentId" value="${catalogNode.parentUuid}">
<input type="hidden" name="phase" value="${catalogNode.phase}">
<input type="hidden" name="comType" value="${catalogNode.comType}">
<p><label>Code <input name="mid" value="${fn:escapeXml(catalogNode.mid)}"></label></p>
<p><label>Name <input name="name" value="${fn:escapeXml(catalogNode.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(catalogNode.desc)}"></label></p>
<p><label>Public <select name="isPublic"><option value="1">yes</option><option value="0">no</option></select></label></p>
<c:if test="${catalogNode.type == 2}">
<p>Holds: <label><input type="checkbox" name="subItems_1" value="1" checked> forms</label>
<label><input type="checkbox" name="subItems_2" value="2" checked> logic services</label>
<label><input type="checkbox" name="subItems_3" value="3" checked> business objects</label>
<label><input type="checkbox" name="subItems_4" value="4" checked> flows</label></p>
</c:if>
<p><button type="submit">Add</button></p>
</form>
</body>
</html>
