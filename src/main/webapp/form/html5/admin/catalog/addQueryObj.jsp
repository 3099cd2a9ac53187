<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add a query or basic object</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add a ${catalogNode.comType == '3' ? 'basic' : 'query'} object</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addComponentH5.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="${catalogNode.comType}">
<input type="hidden" name="state" value="1">
<button>Add</button>
</form>
</body></html>
