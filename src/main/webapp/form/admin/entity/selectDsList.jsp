<%-- Importing tables as business objects of the module parentUuid, first step: the data source
     (dsNameArray) and its schema (importEntityInfo_loadSchemasByDs). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import tables: data source</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${parentUuid}">Back to the module</a></p>
<h1>Import tables as business objects</h1>
<form method="get" action="${ctx}/entity/importEntityInfo_loadTableList.action">
<input type="hidden" name="parentUuid" value="${fn:escapeXml(parentUuid)}">
<input type="hidden" name="nodeUrl" value="${fn:escapeXml(nodeUrl)}">
<p><label>Data source <select name="dsName" id="dsName">
<c:forEach var="ds" items="${fn:split(fn:replace(fn:replace(fn:replace(dsNameArray, '[', ''), ']', ''), \"'\", ''), ',')}">
<option>${fn:escapeXml(ds)}</option></c:forEach></select></label></p>
<p><label>Schema <input name="schemaName" list="schemas"></label><datalist id="schemas"></datalist></p>
<p><button type="submit">Tables</button></p>
</form>
<script>
fetch('${ctx}/entity/importEntityInfo_loadSchemasByDs.action?dsName=' + encodeURIComponent(document.getElementById('dsName').value))
	.then(function (r) { return r.text(); })
	.then(function (text) {
		JSON.parse(text.replace(/'/g, '"')).forEach(function (schema) { document.getElementById('schemas').appendChild(new Option(schema)); });
	});
</script>
</body>
</html>
