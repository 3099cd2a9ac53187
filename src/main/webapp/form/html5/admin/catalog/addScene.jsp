<%-- Adds a scene, or (actionType "update") edits one. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Scene</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>${actionType == 'update' ? 'Edit the scene' : 'Add a scene'}</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_${actionType == 'update' ? 'updateCatalogNode' : 'addComponentH5'}.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="${catalogNode.comType}">
<input type="hidden" name="actionType" value="${actionType}">
<p>Scene template <input name="tmplSceneUuid" value="${fn:escapeXml(catalogNode.tmplSceneUuid)}"></p>
<button>Save</button>
</form>
</body></html>
