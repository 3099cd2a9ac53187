<%-- Edits a catalog node; the other update pages of the Html5 catalog include this one. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Edit ${catalogNode.name}</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Edit ${fn:escapeXml(catalogNode.name)}</h1>
<p>${entity}</p>
<%-- a flow's update answers "true" or "false" itself --%>
<c:if test="${catalogNode.type == 17}"><%@ include file="/form/admin/foundation/data.jspf"%></c:if>
<form method="post" action="${ctx}/catalog/html5Catalog_updateCatalogNode.action" ${catalogNode.type == 17 ? 'onsubmit="return send(this)"' : ''}>
<%@ include file="node.jspf"%>
<input type="hidden" name="createdDate" value="<s:property value="#request.catalogNode.createdDate"/>">
<c:if test="${catalogNode.type != 15}"><input type="hidden" name="comType" value="${catalogNode.comType}"></c:if>
<c:if test="${catalogNode.type == 15}"><p>Kind ${catalogNode.comType == '1' ? 'Spring bean' : catalogNode.comType == '2' ? 'Java class' : 'script'}
	<input type="hidden" name="comType" value="${catalogNode.comType}"></p></c:if>
<c:if test="${catalogNode.type == 2}"><c:set var="parts" value="${catalogNode.subItems}"/><p>Parts (kept in the implementation phase):
	<label><input type="checkbox" name="subItems_1" value="1" ${fn:contains(parts, '1') ? 'checked' : ''}>forms</label>
	<label><input type="checkbox" name="subItems_2" value="2" ${fn:contains(parts, '2') ? 'checked' : ''}>logic services</label>
	<label><input type="checkbox" name="subItems_3" value="3" ${fn:contains(parts, '3') ? 'checked' : ''}>business objects</label>
	<label><input type="checkbox" name="subItems_4" value="4" ${fn:contains(parts, '4') ? 'checked' : ''}>flows</label>
	<c:if test="${fn:contains(parts, '5')}"><input type="hidden" name="subItems_5" value="5"></c:if></p></c:if>
<c:if test="${catalogNode.type == 16}">
<p>Table <input name="tableName" required></p>
<p>Key strategy <input name="keyStrategy" value="uuid.hex" required></p>
<p>Cache <input name="cacheType" value="none" required></p></c:if>
<button>Save</button> <output></output>
</form>
</body></html>
