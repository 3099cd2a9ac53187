<%-- Importing the properties of a business object from a file (an exported properties file, or an
     older model file). The properties page's parameters go on to the callback, which hands the
     properties back to that page. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import properties</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Import the properties of ${fn:escapeXml(param.entity)}</h1>
<c:url var="target" value="/ImportExternalFileServlet"><c:param name="importType" value="entity"/><c:param name="entity" value="${param.entity}"/>
<c:param name="entityUuid" value="${param.entityUuid}"/><c:param name="entityType" value="${param.entityType}"/>
<c:param name="mid0" value="${param.mid0}"/><c:param name="phase" value="${param.phase}"/><c:param name="createdUser" value="${param.createdUser}"/></c:url>
<form method="post" enctype="multipart/form-data" action="${fn:escapeXml(target)}&amp;dataType=new">
<p><label>Properties file <input type="file" name="file"></label></p>
<p><button type="submit">Import</button>
 <button type="submit" formaction="${fn:escapeXml(target)}&amp;dataType=old">Import an older model file</button></p>
</form>
</body>
</html>
