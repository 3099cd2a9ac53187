<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add a catalog</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add a catalog</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addSubCatalogH5.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="${catalogNode.comType}">
<button>Add</button>
</form>
</body></html>
