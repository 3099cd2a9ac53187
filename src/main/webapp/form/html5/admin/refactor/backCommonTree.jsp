<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Not moved</title></head>
<body>
<h1>Not moved</h1>
<p>The component is already in that module.</p>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
