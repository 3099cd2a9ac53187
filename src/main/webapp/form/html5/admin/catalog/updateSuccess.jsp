<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Updated</title></head>
<body>
<h1>Updated</h1>
<p>${statusMessage} ${name} (${mid})</p>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
