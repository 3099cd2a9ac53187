<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add a form</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add a form</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addComponentH5.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="${catalogNode.comType}">
<input type="hidden" name="processType" value="${fn:escapeXml(param.processType)}">
<p>Template to join the form to (optional) <input name="childForm" value="${fn:escapeXml(param.childForm)}"></p>
<p><label><input type="checkbox" name="isComposite" value="1">part of a composite template (kept as a local form)</label></p>
<button>Add</button>
</form>
</body></html>
