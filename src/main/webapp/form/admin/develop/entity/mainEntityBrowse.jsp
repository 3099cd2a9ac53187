<%-- A business object of the development phase (entityType 1: an entity, else a query object): its pages. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>${fn:escapeXml(entityPath)}</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=development">Development</a></p>
<h1>${entityType == '1' ? 'Entity' : 'Query object'} ${fn:escapeXml(entityPath)}</h1>
<c:url var="query" value=""><c:param name="entityType" value="${entityType}"/><c:param name="entityPath" value="${entityPath}"/>
	<c:param name="moduleClsPath" value="${moduleClsPath}"/></c:url>
<ul>
<li><a href="${ctx}/entity/dEntityInfo_loadBasicMsg.action${query}">Its settings</a></li>
<li><a href="${ctx}/entity/dEntityInfo_loadBOPropList.action${query}">Its properties</a></li>
<c:if test="${entityType != '1'}"><li><a href="${ctx}/entity/dEntityInfo_loadQueryObjContent.action${query}">Its query</a></li></c:if>
</ul>
</body></html>
