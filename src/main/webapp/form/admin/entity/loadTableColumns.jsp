<%-- The columns of a table (epListJson) before it is imported. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Columns of ${fn:escapeXml(tableName)}</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Columns of ${fn:escapeXml(tableName)}</h1>
<table>
<thead><tr><th>Column</th><th>Property</th><th>Type</th><th>Length</th><th>Key</th></tr></thead>
<tbody id="columns"></tbody>
</table>
<script>
(${requestScope.epListJson}).forEach(function (column) {
	var tr = document.createElement('tr');
	[column.colName, column.mid, column.type, column.length, column.isKey].forEach(function (value) {
		var td = document.createElement('td');
		td.textContent = value;
		tr.appendChild(td);
	});
	document.getElementById('columns').appendChild(tr);
});
</script>
</body>
</html>
