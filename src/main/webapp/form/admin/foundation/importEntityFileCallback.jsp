<%-- The properties that the import servlet read from an entity file; from an entity's properties page
     (its entityUuid and the page's parameters in the request), they go back to that page, whose Save stores them. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Imported properties</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Properties read from the file</h1>
<table id="properties"></table>
<c:if test="${not empty param.entityUuid}">
<form method="post" action="${ctx}/entity/entityProperty_loadEntityProPage.action">
<c:forTokens var="name" items="entityUuid,entityType,mid0,phase,createdUser,entity" delims=",">
<input type="hidden" name="${name}" value="${fn:escapeXml(param[name])}"></c:forTokens>
<input type="hidden" name="imported" id="imported">
<p><button>To the properties of ${fn:escapeXml(param.entity)}</button></p>
</form>
</c:if>
<p><a href="${ctx}/form/admin/foundation/importEntityFile.jsp">Another file</a></p>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
var properties = ${empty properties ? '[]' : properties};
fillTable('properties', properties, ['mid:Property', 'name:Name', 'colName:Column', 'type:Type', 'length:Length', 'isKey:Key', 'isCol:Column kept']);
if (document.getElementById('imported')) document.getElementById('imported').value = JSON.stringify(properties);
</script>
</body></html>
