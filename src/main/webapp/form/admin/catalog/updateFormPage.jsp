<%-- A component of a module: a form (type 14), a logic service (15), a business or query object (16) or a
     flow (17): its name, where its own pages are, renaming its code (a form's or a business object's: the refactor service renames those) and deleting it (updateLogicPage,
     updateServObjPage and updateSynFlowPage include this page). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${catalogNode}"/>
<c:set var="kind" value="${node.type == 14 ? 'Form' : node.type == 15 ? 'Logic service' : node.type == 16 ? 'Business object' : 'Flow'}"/>
<title>${kind} ${fn:escapeXml(node.name)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a>
 · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${node.parentUuid}">Module</a></p>
<h1>${kind} ${fn:escapeXml(node.name)} (${fn:escapeXml(node.mid)})</h1>
<c:if test="${not empty idEchoMessage}"><p><strong>${idEchoMessage}</strong></p></c:if>
<c:if test="${not empty nameEchoMessage}"><p><strong>${nameEchoMessage}</strong></p></c:if>
<c:choose>
<c:when test="${node.type == 14}">
<ul>
<li><a href="${ctx}/form/formInfo_loadFormMainPage.action?nodeUuid=${node.uuid}&type=${node.comType}&mid=${node.mid}&name=${fn:escapeXml(node.name)}">Versions of the form and its designer</a></li>
<li><a href="${ctx}/form/formInfo_getFormBasicMsgPage.action?nodeUuid=${node.uuid}">Its details</a></li>
<li><a href="${ctx}/security/formSecScope_getSecScopeList.action?catalogId=${node.uuid}">Its security scopes</a></li>
<li><a href="${ctx}/QueryListSetttingServlet?formId=${node.mid}">Columns of its query list</a></li>
</ul>
</c:when>
<c:when test="${node.type == 15}">
<p><a href="${ctx}/logic/logicInfo_loadLogicMainPage.action?mid=${node.mid}&comType=${node.comType}">Its logic</a></p>
</c:when>
<c:when test="${node.type == 16}">
<p><a href="${ctx}/entity/entityInfo_loadMainPage.action?entityPath=${node.subItems}">Its details, properties and table</a></p>
</c:when>
<c:otherwise>
<p><a href="${ctx}/process/process_queryPkgTemplates.action?processId=${node.mid}">Its process templates</a></p>
</c:otherwise>
</c:choose>
<c:if test="${node.type != 16}">
<form method="post" action="${ctx}/catalog/catalog_updateCatalogNode.action">
<input type="hidden" name="uuid" value="${node.uuid}">
<input type="hidden" name="mid" value="${fn:escapeXml(node.mid)}">
<input type="hidden" name="type" value="${node.type}">
<input type="hidden" name="parentUuid" value="${node.parentUuid}">
<input type="hidden" name="index" value="${node.index}">
<input type="hidden" name="phase" value="${node.phase}">
<input type="hidden" name="comType" value="${node.comType}">
<input type="hidden" name="createdUser" value="${fn:escapeXml(node.createdUser)}">
<s:hidden name="createdDate" value="%{#request.catalogNode.createdDate}"/>
<input type="hidden" name="tenantId" value="${node.tenantId}">
<p><label>Name <input name="name" value="${fn:escapeXml(node.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(node.desc)}"></label></p>
<p><label>Public <select name="isPublic"><option value="1">yes</option>
<option value="0" ${node.isPublic == 0 ? 'selected' : ''}>no</option></select></label></p>
<p><button type="submit">Save</button></p>
</form>
</c:if>
<p><c:if test="${node.type == 14 || node.type == 16}"><a href="${ctx}/refactor/refactor_loadRenamePage.action?uuid=${node.uuid}&cType=${node.type}&srcCompId=${node.mid}&srcEntityPath=${node.subItems}">Rename its code</a>
 · </c:if><a href="${ctx}/catalog/catalog_deleteCatalog.action?type=${node.type}&entityId=${node.uuid}&mid=${node.mid}&parentId=${node.parentUuid}">Delete</a></p>
</body>
</html>
