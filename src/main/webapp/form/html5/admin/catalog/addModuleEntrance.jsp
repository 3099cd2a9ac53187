<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add a module</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add a module</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addSubCatalogH5.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="${catalogNode.comType}">
<p>Parts (kept in the implementation phase):
	<label><input type="checkbox" name="subItems_1" value="1" checked>forms</label>
	<label><input type="checkbox" name="subItems_2" value="2" checked>logic services</label>
	<label><input type="checkbox" name="subItems_3" value="3" checked>business objects</label>
	<label><input type="checkbox" name="subItems_4" value="4" checked>flows</label></p>
<button>Add</button>
</form>
</body></html>
