<%-- A module (type 2): its details, its components by folder (forms, logic services, business objects,
     flows, scenes), what is added to it, and its export. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Module ${fn:escapeXml(catalogNode.name)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a>
 · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${catalogNode.parentUuid}">Parent</a></p>
<h1>Module ${fn:escapeXml(catalogNode.name)} (${fn:escapeXml(catalogNode.mid)})</h1>
<c:if test="${not empty idEchoMessage}"><p><strong>${idEchoMessage}</strong></p></c:if>
<c:if test="${not empty nameEchoMessage}"><p><strong>${nameEchoMessage}</strong></p></c:if>
<form method="post" action="${ctx}/catalog/catalog_updateCatalogNode.action">
<input type="hidden" name="uuid" value="${catalogNode.uuid}">
<input type="hidden" name="mid" value="${fn:escapeXml(catalogNode.mid)}">
<input type="hidden" name="type" value="2">
<input type="hidden" name="parentUuid" value="${catalogNode.parentUuid}">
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
<c:set var="items" value=",${catalogNode.subItems},"/>
<p>Holds: <label><input type="checkbox" name="subItems_1" value="1" ${fn:contains(items, ',1,') ? 'checked' : ''}> forms</label>
<label><input type="checkbox" name="subItems_2" value="2" ${fn:contains(items, ',2,') ? 'checked' : ''}> logic services</label>
<label><input type="checkbox" name="subItems_3" value="3" ${fn:contains(items, ',3,') ? 'checked' : ''}> business objects</label>
<label><input type="checkbox" name="subItems_4" value="4" ${fn:contains(items, ',4,') ? 'checked' : ''}> flows</label>
<label><input type="checkbox" name="subItems_5" value="5" ${fn:contains(items, ',5,') ? 'checked' : ''}> scenes</label></p>
<p><button type="submit">Save</button>
 <a href="${ctx}/catalog/catalog_deleteCatalog.action?type=2&entityId=${catalogNode.uuid}&parentId=${catalogNode.parentUuid}">Delete</a></p>
</form>
<div id="folders"></div>
<p><a href="${ctx}/entity/importEntityInfo_loadDsList.action?parentUuid=${catalogNode.uuid}">Import tables as business objects</a></p>
<p>Export this module: <a href="${ctx}/OperatorModuleHelper?flag=export&exportType=new&uuid=${catalogNode.uuid}">latest versions</a>
 · <a href="${ctx}/OperatorModuleHelper?flag=export&exportType=all&uuid=${catalogNode.uuid}">all versions</a></p>
<script>
// each folder of the module (type 4 forms ... 8 scenes) lists its components (type 14 ... 18)
var adds = {4: [[14, 1, 'a form']], 5: [[15, 1, 'a logic service'], [15, 2, 'a class logic service'], [15, 3, 'a script logic service']],
	6: [[16, 1, 'a business object'], [16, 3, 'a query object'], [16, 2, 'a composite query object']],
	7: [[17, 1, 'a flow']], 8: [[18, 1, 'a scene']]};
function children(node) {
	return fetch('${ctx}/catalog/catalog_manageTree.action?actionType=loadchildren&data='
			+ encodeURIComponent(JSON.stringify({currentNode: node})))
		.then(function (r) { return r.text(); })
		.then(function (text) { return JSON.parse(text.replace('**<<**', '').replace('**>>**', '')).items; });
}
children({entityId: '${catalogNode.uuid}', id: '${catalogNode.uuid}', type: 2}).then(function (folders) {
	// the scenes of a module stand under its node "<uuid>_scene"
	folders.push({text: 'Scenes', type: 8, entityId: '${catalogNode.uuid}_scene', id: '${catalogNode.uuid}_scene', sid: '${catalogNode.mid}_scene'});
	folders.forEach(function (folder) {
		var section = document.createElement('div'), title = document.createElement('h2'), list = document.createElement('ul');
		title.textContent = folder.text;
		section.appendChild(title);
		section.appendChild(list);
		(adds[folder.type] || []).forEach(function (add) {
			var a = document.createElement('a');
			a.href = '${ctx}/catalog/catalog_addComponentEntrance.action?parentId=${catalogNode.uuid}&type=' + add[0] + '&comType=' + add[1];
			a.textContent = 'Add ' + add[2];
			section.appendChild(a);
			section.appendChild(document.createTextNode(' '));
		});
		document.getElementById('folders').appendChild(section);
		children({entityId: folder.entityId, id: folder.id, type: folder.type, parentId: '${catalogNode.uuid}', sid: folder.sid})
			.then(function (components) {
				components.forEach(function (component) {
					var li = document.createElement('li'), a = document.createElement('a');
					a.href = '${ctx}/catalog/catalog_getCatalogById.action?entityId=' + encodeURIComponent(component.entityId);
					a.textContent = component.text + ' (' + component.id + ')';
					li.appendChild(a);
					list.appendChild(li);
				});
			});
	});
});
</script>
</body>
</html>
