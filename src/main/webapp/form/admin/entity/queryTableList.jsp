<%-- Importing tables, second step: the tables of the schema (tableNames, narrowed by
     importEntityInfo_queryTableList), chosen and sent to importEntityInfo_saveSelectedtables. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import tables: tables</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${parentUuid}">Back to the module</a></p>
<h1>Tables of ${fn:escapeXml(schemaName)}</h1>
<p><label>Names with <input id="filter"></label> <button type="button" id="narrow">Show</button></p>
<form method="post" action="${ctx}/entity/importEntityInfo_saveSelectedtables.action" id="tables">
<input type="hidden" name="parentUuid" value="${fn:escapeXml(parentUuid)}">
<input type="hidden" name="dsName" value="${fn:escapeXml(dsName)}">
<input type="hidden" name="schemaName" value="${fn:escapeXml(schemaName)}">
<input type="hidden" name="nodeUrl" value="${fn:escapeXml(nodeUrl)}">
<input type="hidden" name="selectedTableData" id="selected">
<ul id="list"></ul>
<p><label><input type="checkbox" name="needRemovePrefix" value="true"> Leave out the prefixes</label>
<input name="prefixNames" placeholder="T_;TB_"></p>
<p><label><input type="checkbox" name="needRemoveDelimiter" value="true"> Leave out the delimiter</label>
<input name="delimiter" placeholder="_"></p>
<p><button type="submit">Import the chosen tables</button></p>
</form>
<script>
function show(tables) {
	var list = document.getElementById('list');
	list.innerHTML = '';
	JSON.parse(tables.replace(/tableName:'([^']*)'/g, '"tableName":"$1"')).forEach(function (table) {
		var li = document.createElement('li'), box = document.createElement('input'), a = document.createElement('a');
		box.type = 'checkbox';
		box.value = table.tableName;
		a.href = '${ctx}/entity/importEntityInfo_loadTableColumns.action?dsName=${fn:escapeXml(dsName)}&tableName=' + encodeURIComponent(table.tableName);
		a.textContent = table.tableName;
		li.appendChild(box);
		li.appendChild(document.createTextNode(' '));
		li.appendChild(a);
		list.appendChild(li);
	});
}
show("${tableNames}");
document.getElementById('narrow').onclick = function () {
	fetch('${ctx}/entity/importEntityInfo_queryTableList.action?dsName=${fn:escapeXml(dsName)}&schemaName=${fn:escapeXml(schemaName)}&tableNameFilter='
			+ encodeURIComponent(document.getElementById('filter').value))
		.then(function (r) { return r.text(); })
		.then(function (text) { show(text.replace('====[MDataGrid0.setData(', '').replace(');]====', '')); });
};
document.getElementById('tables').onsubmit = function () {
	var chosen = [];
	document.querySelectorAll('#list input:checked').forEach(function (box) { chosen.push({tableName: box.value}); });
	document.getElementById('selected').value = JSON.stringify(chosen);
};
</script>
</body>
</html>
