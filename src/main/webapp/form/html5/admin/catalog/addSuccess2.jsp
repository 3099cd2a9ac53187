<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Form added</title></head>
<body>
<h1>Form added</h1>
<p>The form ${name} (${mid}) is added and joined to the template ${param.childForm}.</p>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
