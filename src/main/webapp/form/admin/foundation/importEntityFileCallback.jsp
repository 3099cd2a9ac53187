<%-- The properties that the import servlet read from an entity file. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Imported properties</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Properties read from the file</h1>
<table id="properties"></table>
<p><a href="${ctx}/form/admin/foundation/importEntityFile.jsp">Another file</a></p>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
fillTable('properties', ${empty properties ? '[]' : properties}, ['mid:Property', 'name:Name', 'colName:Column', 'type:Type', 'length:Length', 'isKey:Key', 'isCol:Column kept']);
</script>
</body></html>
