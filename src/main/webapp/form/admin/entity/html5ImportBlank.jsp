<%-- Importing tables, the end: imported, or refused because an object of that name is already in the
     module (existRepeatTable). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import tables</title>
</head>
<body>
<h1>Import tables</h1>
<p>${requestScope.existRepeatTable ? 'Not imported: the module already has a business object of that name.' : 'Imported: the chosen tables are business objects of the module now.'}</p>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${parentUuid}">Back to the module</a></p>
</body>
</html>
