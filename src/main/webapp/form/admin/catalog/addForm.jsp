<%-- Adding a component to the module catalogNode.parentUuid: a form (type 14), a logic service (15), a
     business or query object (16, comType 1 entity, 3 query, 2 composite query) or a flow (17); shown again
     with the messages when the code, the name or the service is taken (addLogic, addEntityObj,
     addQueryObj, addSynFlow include this page). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="kind" value="${catalogNode.type == 14 ? 'form' : catalogNode.type == 15 ? 'logic service' : catalogNode.type == 17 ? 'flow'
	: catalogNode.comType == '1' ? 'business object' : 'query object'}"/>
<title>Add a ${kind}</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${catalogNode.parentUuid}">Back to the module</a></p>
<h1>Add a ${kind}</h1>
<c:if test="${not empty idEchoMessage}"><p><strong>${idEchoMessage}</strong></p></c:if>
<c:if test="${not empty nameEchoMessage}"><p><strong>${nameEchoMessage}</strong></p></c:if>
<c:if test="${not empty serviceNameEchoMsg}"><p><strong>${serviceNameEchoMsg}</strong></p></c:if>
<form method="post" action="${ctx}/catalog/catalog_addComponent.action">
<input type="hidden" name="type" value="${catalogNode.type}">
<input type="hidden" name="comType" value="${catalogNode.comType}">
<input type="hidden" name="parentId" value="${catalogNode.parentUuid}">
<input type="hidden" name="processType" value="${processType}">
<p><label>Code <input name="mid" value="${fn:escapeXml(catalogNode.mid)}"></label></p>
<p><label>Name <input name="name" value="${fn:escapeXml(catalogNode.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(catalogNode.desc)}"></label></p>
<p><label>Public <select name="isPublic"><option value="1">yes</option><option value="0">no</option></select></label></p>
<c:if test="${catalogNode.type == 15 && catalogNode.comType != '3'}">
<c:if test="${catalogNode.comType == '1'}"><p><label>Service class <input name="serviceName"></label></p></c:if>
<p><label>${catalogNode.comType == '2' ? 'Service class' : 'Jar of the service'} <input name="serviceLocation"></label></p>
</c:if>
<c:if test="${catalogNode.type == 16 && catalogNode.comType == '1'}">
<p><label>Data source <select name="dsName">
<c:forEach var="ds" items="${fn:split(fn:replace(fn:replace(fn:replace(empty dsNameJson ? param.dsName : dsNameJson, '[', ''), ']', ''), \"'\", ''), ',')}">
<option>${fn:escapeXml(ds)}</option></c:forEach></select></label></p>
<p><label>Table <input name="tableName" value="${fn:escapeXml(param.tableName)}"></label></p>
<p><label>Key <select name="keyStrategy"><option>uuid.hex</option><option>assigned</option><option>increment</option><option>sequence</option></select></label>
<label>Sequence (for the key "sequence") <input name="sequenceName"></label></p>
<p><label>Cache <select name="cacheType"><option>none</option><option>read-only</option><option>read-write</option></select></label></p>
</c:if>
<c:if test="${catalogNode.type == 17}">
<p><label>Code of its form <input name="subItems"></label></p>
</c:if>
<p><button type="submit">Add</button></p>
</form>
</body>
</html>
