<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Rename</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>New code for ${fn:escapeXml(catalogNode.mid)}</h1>
<form method="post" action="${ctx}/refactor/html5Refactor_reNameComponentId.action">
<input type="hidden" name="uuid" value="${catalogNode.uuid}">
<input type="hidden" name="CType" value="${catalogNode.type}">
<input type="hidden" name="srcCompId" value="${fn:escapeXml(catalogNode.mid)}">
<input type="hidden" name="srcEntityPath" value="${fn:escapeXml(catalogNode.subItems)}">
<p>New code <input name="newCompId" value="${fn:escapeXml(newCompId)}" required> ${idEchoMessage}</p>
<button>Rename</button>
</form>
</body></html>
