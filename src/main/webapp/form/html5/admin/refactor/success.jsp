<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Done</title></head>
<body>
<h1>${empty message ? 'Done' : message}</h1>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
