<%-- The upload of an entity file, whose properties the import servlet reads (importState "false": it could not). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Import an entity file</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Import the properties of an entity from a file</h1>
<c:if test="${importState == 'false'}"><p>The file could not be read.<c:if test="${not empty param.entityUuid}"> <a href="javascript:history.back()">Another file for ${fn:escapeXml(param.entity)}</a></c:if></p></c:if>
<form method="get" action="${ctx}/form/admin/foundation/importEntityFile.jsp">
<p>Entity <input name="entity" value="${fn:escapeXml(param.entity)}"> (its simple name picks the class of an older schema file)</p>
<p>File kind <select name="dataType"><option value="new">entity file</option>
	<option value="old" ${param.dataType == 'old' ? 'selected' : ''}>older schema (xsd) file</option></select> <button>Choose</button></p>
</form>
<c:url var="target" value="/ImportExternalFileServlet"><c:param name="importType" value="entity"/>
	<c:param name="dataType" value="${empty param.dataType ? 'new' : param.dataType}"/><c:param name="entity" value="${param.entity}"/></c:url>
<form method="post" enctype="multipart/form-data" action="${target}">
<input type="hidden" name="iframewindowid" value="${fn:escapeXml(empty iframewindowid ? param.iframewindowid : iframewindowid)}">
<p>File <input type="file" name="file" required> <button>Import</button></p>
</form>
</body></html>
