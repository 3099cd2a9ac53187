<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Not saved</title></head>
<body>
<h1>Not saved</h1>
<p>The node was not saved: no node type came with the request.</p>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
