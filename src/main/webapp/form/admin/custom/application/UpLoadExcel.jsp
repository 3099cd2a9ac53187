<%-- The dialog of a data list that imports an Excel sheet (.xls) into the list's form: ApplicationSetServlet with
type=import, the utilization templateId and importType (1 or 2); the sheet to fill is the list's template (type=template). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import an Excel sheet</title>
</head>
<body>
<h1>Import an Excel sheet</h1>
<p><a href="${ctx}/ApplicationSetServlet?type=template&amp;templateId=${fn:escapeXml(param.templateId)}">The template to fill</a></p>
<form method="post" enctype="multipart/form-data"
 action="${ctx}/ApplicationSetServlet?type=import&amp;templateId=${fn:escapeXml(param.templateId)}&amp;iframewindowid=${fn:escapeXml(param.iframewindowid)}&amp;importType=1">
Sheet (.xls) <input type="file" name="file"> <button>Import</button></form>
</body>
</html>
