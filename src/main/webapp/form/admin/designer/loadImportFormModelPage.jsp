<%-- Import a form model from an XML file into the form being designed (ImportExternalFileServlet, importType=formModel). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import a form model</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Designer</a></p>
<h1>Import a form model</h1>
<form method="post" enctype="multipart/form-data" action="${ctx}/ImportExternalFileServlet?importType=formModel">
<input type="hidden" name="iframewindowid" value="${fn:escapeXml(param.iframewindowid)}">
Model file (XML) <input type="file" name="file"> <button>Import</button></form>
</body>
</html>
