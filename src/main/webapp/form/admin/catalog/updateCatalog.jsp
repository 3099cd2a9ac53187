<%-- A catalog (type 1; the root, type 0, through updateRoot.jsp): its details, its catalogs and modules, and
     what is added, imported or exported under it. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Catalog ${fn:escapeXml(catalogNode.name)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a>
<c:if test="${not empty catalogNode.parentUuid}"> · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${catalogNode.parentUuid}">Parent</a></c:if></p>
<h1>Catalog ${fn:escapeXml(catalogNode.name)} (${fn:escapeXml(catalogNode.mid)})</h1>
<c:if test="${catalogNode.type != 0}">
<c:if test="${not empty idEchoMessage}"><p><strong>${idEchoMessage}</strong></p></c:if>
<c:if test="${not empty nameEchoMessage}"><p><strong>${nameEchoMessage}</strong></p></c:if>
<form method="post" action="${ctx}/catalog/catalog_updateCatalogNode.action">
<input type="hidden" name="uuid" value="${catalogNode.uuid}">
<input type="hidden" name="mid" value="${fn:escapeXml(catalogNode.mid)}">
<input type="hidden" name="type" value="${catalogNode.type}">
<input type="hidden" name="parentUuid" value="${catalogNode.parentUuid}">
<input type="hidden" name="parentId" value="${catalogNode.parentUuid}">
<input type="hidden" name="index" value="${catalogNode.index}">
<input type="hidden" name="phase" value="${catalogNode.phase}">
<input type="hidden" name="comType" value="${catalogNode.comType}">
<input type="hidden" name="createdUser" value="${fn:escapeXml(catalogNode.createdUser)}">
<s:hidden name="createdDate" value="%{#request.catalogNode.createdDate}"/>
<input type="hidden" name="tenantId" value="${catalogNode.tenantId}">
<p><label>Name <input name="name" value="${fn:escapeXml(catalogNode.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(catalogNode.desc)}"></label></p>
<p><label>Public <select name="isPublic"><option value="1">yes</option>
<option value="0" ${catalogNode.isPublic == 0 ? 'selected' : ''}>no</option></select></label></p>
<p><button type="submit">Save</button>
 <a href="${ctx}/catalog/catalog_deleteCatalog.action?type=${catalogNode.type}&entityId=${catalogNode.uuid}&parentId=${catalogNode.parentUuid}">Delete</a></p>
</form>
</c:if>
<h2>Catalogs and modules</h2>
<ul id="children"></ul>
<p><a href="${ctx}/catalog/catalog_addCatalogEntrance.action?type=1&parentId=${catalogNode.uuid}">Add a catalog</a>
 · <a href="${ctx}/catalog/catalog_addCatalogEntrance.action?type=2&parentId=${catalogNode.uuid}">Add a module</a></p>
<h2>Import and export</h2>
<form method="post" enctype="multipart/form-data" action="${ctx}/OperatorModuleHelper?flag=import&importType=replace&uuid=${catalogNode.uuid}">
<label>Module file (zip) <input type="file" name="file"></label>
<button type="submit">Import the module, replacing</button>
<button type="submit" formaction="${ctx}/OperatorModuleHelper?flag=import&importType=cover&uuid=${catalogNode.uuid}">Import the module, adding</button>
</form>
<form method="post" enctype="multipart/form-data" action="${ctx}/OperatorContentsHelper?flag=import&importType=replace&uuid=${catalogNode.uuid}">
<label>Catalog file (zip) <input type="file" name="file"></label>
<button type="submit">Import the catalog, replacing</button>
<button type="submit" formaction="${ctx}/OperatorContentsHelper?flag=import&importType=cover&uuid=${catalogNode.uuid}">Import the catalog, adding</button>
</form>
<c:if test="${catalogNode.type != 0}">
<p><a href="${ctx}/OperatorContentsHelper?flag=export&exportType=new&uuid=${catalogNode.uuid}">Export this catalog</a> (latest versions)
 · <a href="${ctx}/OperatorContentsHelper?flag=export&exportType=all&uuid=${catalogNode.uuid}">with all versions</a></p>
</c:if>
<script>
fetch('${ctx}/catalog/catalog_manageTree.action?actionType=loadchildren&data=' + encodeURIComponent(JSON.stringify(
		{currentNode: {entityId: '${catalogNode.uuid}', id: '${catalogNode.uuid}', type: ${catalogNode.type}}})))
	.then(function (r) { return r.text(); })
	.then(function (text) {
		JSON.parse(text.replace('**<<**', '').replace('**>>**', '')).items.forEach(function (item) {
			var li = document.createElement('li'), a = document.createElement('a');
			a.href = '${ctx}/catalog/catalog_getCatalogById.action?entityId=' + encodeURIComponent(item.entityId);
			a.textContent = item.text + ' (' + item.sid + ')';
			li.appendChild(a);
			li.appendChild(document.createTextNode(item.type == 2 ? ' module' : ' catalog'));
			document.getElementById('children').appendChild(li);
		});
	});
</script>
</body>
</html>
