<%-- The Html5 console (customize phase): the catalog tree that the Html5 catalog action answers a level at a time,
     with the jobs of each node. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Html5 console</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Html5 console: catalogs, modules and their parts</h1>
<ul id="tree"></ul>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
var ctx = '${ctx}', catalog = ctx + '/catalog/html5Catalog_';
function treeUrl(n) {
	return catalog + 'manageTree2.action?root=' + encodeURIComponent(n.id) + (n.type == null ? '' : '&nodeType=' + n.type)
		+ '&rootCode=${fn:escapeXml(rootCode)}';
}
function link(text, url) {
	return ' <a href="' + esc(url) + '">' + text + '</a>';
}
function treeLinks(n, li) {
	var t = n.type, id = encodeURIComponent(n.id), html = '';
	var add = function (text, type, comType) {
		return link(text, catalog + 'addComponentEntranceH5.action?type=' + type + '&comType=' + comType + '&parentId=' + id);
	};
	var select = ctx + '/form/html5/admin/catalog/selectFile.jsp?uuid=' + id + '&helper=/Html5Operator';
	if (t <= 1) {
		html += link('Add catalog', catalog + 'addCatalogEntranceH5.action?type=1&parentId=' + id)
			+ link('Add module', catalog + 'addCatalogEntranceH5.action?type=2&parentId=' + id)
			+ link('Import module', select + 'ModuleHelper') + link('Import contents', select + 'ContentsHelper')
			+ link('Export contents', ctx + '/Html5OperatorContentsHelper?flag=export&exportType=all&uuid=' + id)
			+ link('(latest published forms)', ctx + '/Html5OperatorContentsHelper?flag=export&exportType=new&uuid=' + id);
	} else if (t == 2) {
		html += add('Add form', 14, 1) + add('Add logic service', 15, 1) + add('Add entity', 16, 1)
			+ add('Add query object', 16, 2) + add('Add flow', 17, 1) + add('Add scene', 18, 1)
			+ link('Export module', ctx + '/Html5OperatorModuleHelper?flag=export&exportType=all&uuid=' + id)
			+ link('(latest published forms)', ctx + '/Html5OperatorModuleHelper?flag=export&exportType=new&uuid=' + id);
	}
	if (t < 4 || t > 8) html += link('Edit', catalog + 'getCatalogById.action?entityId=' + id);
	if (t > 13) html += link('Rename', ctx + '/refactor/html5Refactor_loadRenamePage.action?uuid=' + id + '&CType=' + t
		+ '&srcCompId=' + encodeURIComponent(n.mid) + '&srcEntityPath=' + encodeURIComponent(n.subItems || ''));
	li.insertAdjacentHTML('beforeend', html);
	if (t == 1 || t == 2 || t > 13) {
		var remove = li.appendChild(document.createElement('button'));
		remove.textContent = 'Delete';
		remove.onclick = function () {
			fetch(catalog + 'deleteCatalog.action?entityId=' + id + '&type=' + t + '&mid=' + encodeURIComponent(n.mid),
				{credentials: 'same-origin'}).then(function () { location.reload(); });
		};
	}
}
treeOpen(document.getElementById('tree'), {id: '0'});
</script>
</body></html>
