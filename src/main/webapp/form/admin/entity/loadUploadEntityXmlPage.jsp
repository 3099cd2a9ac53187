<%-- Importing the properties of a business object from a file (an exported properties file, or an
     older model file). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import properties</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Import the properties of ${fn:escapeXml(param.entity)}</h1>
<form method="post" enctype="multipart/form-data" action="${ctx}/ImportExternalFileServlet?importType=entity&dataType=new&entity=${fn:escapeXml(param.entity)}">
<p><label>Properties file <input type="file" name="file"></label></p>
<p><button type="submit">Import</button>
 <button type="submit" formaction="${ctx}/ImportExternalFileServlet?importType=entity&dataType=old&entity=${fn:escapeXml(param.entity)}">Import an older model file</button></p>
</form>
</body>
</html>
