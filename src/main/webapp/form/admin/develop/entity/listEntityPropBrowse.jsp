<%-- The properties of a development-phase business object (propertyListJson). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Properties</title></head>
<body>
<h1>Properties of ${fn:escapeXml(entityPath)}</h1>
<table id="properties"></table>
<p><a href="${ctx}/foundation/menu_forward.action?command=development">Development</a></p>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
fillTable('properties', ${empty propertyListJson ? '[]' : propertyListJson}, ['mid:Property', 'name:Name', 'colName:Column', 'type:Type', 'length:Length', 'isKey:Key']);
</script>
</body></html>
