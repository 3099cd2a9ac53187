<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add a flow</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add a flow</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addComponentH5.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="${catalogNode.comType}">
<input type="hidden" name="processType" value="${processType}">
<p>Flow kind (sub items) <input name="subItems" value="${fn:escapeXml(catalogNode.subItems)}"></p>
<button>Add</button>
</form>
</body></html>
