<%-- The properties of a business object (entityPro.entityType 1; loadQueryObjProLabel, type 2 or 3,
     includes this page): the rows of entityProperty_getProperties, edited here and sent as the rows of
     MDataGrid0 to saveProperties or synPropsContent (which also writes the model or the table). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Properties</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a>
 · <a href="${ctx}/entity/entityInfo_loadMainPage.action?entityPath=${fn:escapeXml(param.entity)}">The object</a></p>
<h1>Properties of ${fn:escapeXml(param.entity)}</h1>
<table>
<thead><tr><th>Code</th><th>Name</th><th>Column</th><th>Type</th><th>Length</th><th>Precision</th><th>Key</th><th>In the table</th><th>Required</th><th>Default</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<p><button type="button" id="add">Add a property</button></p>
<p><button type="button" data-action="saveProperties">Save</button>
<c:if test="${entityPro.entityType == '1'}"><button type="button" data-action="synPropsContent" data-table="true">Save and sync the table</button></c:if>
<button type="button" data-action="synPropsContent" data-table="false">Save and sync the model</button></p>
<p id="answer"></p>
<c:url var="upload" value="/entity/entityProperty_loadUploadEntityXmlPage.action"><c:param name="entityUuid" value="${entityPro.entityUuid}"/>
<c:param name="entityType" value="${entityPro.entityType}"/><c:param name="mid0" value="${entityPro.mid}"/><c:param name="phase" value="${entityPro.phase}"/>
<c:param name="createdUser" value="${entityPro.createdUser}"/><c:param name="entity" value="${param.entity}"/></c:url>
<p><a href="${fn:escapeXml(upload)}">Import properties from a file</a></p>
<%-- the properties that importEntityFileCallback hands on (JSON): rows here, stored by Save --%>
<textarea id="imported" hidden>${fn:escapeXml(param.imported)}</textarea>
<script>
// the types that the table's sync maps (DataType.getDsTypeValue: 1 to 9)
var types = {1: 'String', 2: 'Integer', 3: 'Long', 4: 'Float', 5: 'Double', 6: 'Boolean', 7: 'Date', 8: 'Bytes', 9: 'BigDecimal'};
var fields = ['mid', 'name', 'colName', 'type', 'length', 'precision', 'isKey', 'isCol', 'isRequired', 'defaultValue'];
var rows = [];
function addRow(property) {
	var tr = document.createElement('tr');
	fields.forEach(function (field) {
		var td = document.createElement('td'), input;
		if (field == 'type') {
			input = document.createElement('select');
			Object.keys(types).forEach(function (code) { input.add(new Option(types[code], code)); });
			input.value = property.type || 1;
		} else {
			input = document.createElement('input');
			if (field.indexOf('is') == 0) { input.type = 'checkbox'; input.checked = property[field] === true; }
			else { input.value = property[field] === undefined ? '' : property[field]; }
		}
		input.name = field;
		td.appendChild(input);
		tr.appendChild(td);
	});
	document.getElementById('rows').appendChild(tr);
	rows.push({property: property, tr: tr});
}
function rowData() {
	return rows.map(function (row) {
		row.property.uiType = row.property.uiType || 1; // the default layout
		row.tr.querySelectorAll('input,select').forEach(function (input) {
			row.property[input.name] = input.type == 'checkbox' ? input.checked
				: input.name == 'type' || input.name == 'length' || input.name == 'precision'
					? (input.value === '' ? '' : Number(input.value)) : input.value;
		});
		return JSON.stringify(row.property);
	}).join(',');
}
document.getElementById('add').onclick = function () { addRow({isCol: true}); };
document.querySelectorAll('button[data-action]').forEach(function (button) {
	button.onclick = function () {
		var body = new URLSearchParams({entityUuid: '${entityPro.entityUuid}', entityType: '${entityPro.entityType}',
			mid0: '${entityPro.mid}', entity: '${fn:escapeXml(param.entity)}', MDataGrid0_data_rows: rowData()});
		if (button.dataset.table) body.append('isSynTable', button.dataset.table);
		fetch('${ctx}/entity/entityProperty_' + button.dataset.action + '.action', {method: 'POST', body: body})
			.then(function (r) { return r.text(); })
			.then(function (text) { document.getElementById('answer').textContent = text.replace(/^====\[\w+\("?|"?\);\]====$/g, ''); });
	};
});
fetch('${ctx}/entity/entityProperty_getProperties.action?entityUuid=${entityPro.entityUuid}')
	.then(function (r) { return r.text(); })
	.then(function (text) {
		JSON.parse(text.replace('====[MDataGrid0.setData(', '').replace(');]====', '')).forEach(addRow);
		var imported = document.getElementById('imported').value;
		if (!imported) return;
		// an imported property takes the place of the row of its code
		JSON.parse(imported).forEach(function (property) {
			rows = rows.filter(function (row) {
				if (row.property.mid == property.mid) row.tr.remove();
				return row.property.mid != property.mid;
			});
			addRow(property);
		});
		document.getElementById('answer').textContent = JSON.parse(imported).length + ' properties from the file: Save stores them.';
	});
</script>
</body>
</html>
