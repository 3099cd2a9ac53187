<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Imported</title></head>
<body>
<h1>Imported</h1>
<p>The file is imported into the catalog ${uuid}.</p>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
