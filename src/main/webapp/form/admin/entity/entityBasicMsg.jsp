<%-- A business object (entityInfo.type 1) or query object (2, 3): its details, saved through
     entityInfo_updateEntityInfo (this page again with nameEchoMessage when the name is taken), and the
     pages of its properties and content. The main pages of entityInfo_loadMainPage and of a newly added
     object (entityObjectMain, queryObjectMain, queryObjBasicMsg, mainEntity, mainQueryObject) include it. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="info" value="${requestScope.entityInfo}"/>
<title>${info.type == 1 ? 'Business object' : 'Query object'} ${fn:escapeXml(info.name)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>${info.type == 1 ? 'Business object' : 'Query object'} ${fn:escapeXml(info.name)} (${fn:escapeXml(info.entity)})</h1>
<c:if test="${not empty requestScope.nameEchoMessage}"><p><strong>${requestScope.nameEchoMessage}</strong></p></c:if>
<c:url var="properties" value="/entity/entityProperty_loadEntityProPage.action">
<c:param name="entityUuid" value="${info.uuid}"/><c:param name="entityType" value="${info.type}"/>
<c:param name="mid0" value="${info.mid}"/><c:param name="phase" value="${info.phase}"/>
<c:param name="createdUser" value="${info.createdUser}"/><c:param name="entity" value="${info.entity}"/>
</c:url>
<p><a href="${properties}">Its properties${info.type == 1 ? ' and table' : ''}</a>
<c:if test="${info.type != 1}"> · <a href="${ctx}/entity/entityContent_loadEntityContentLabel.action?entityUuid=${info.uuid}&mid=${info.mid}&entity=${info.entity}">Its query (content)</a></c:if>
<c:url var="export" value="/ExportFileServlet"><c:param name="exportType" value="entity"/><c:param name="entityUuid" value="${info.uuid}"/>
<c:param name="mid" value="${info.mid}"/><c:param name="entityType" value="${info.type == 1 ? 'entityObject' : (info.type == 3 ? 'queryObject' : '')}"/></c:url>
 · <a href="${fn:escapeXml(export)}">Export its properties</a></p>
<form method="post" action="${ctx}/entity/entityInfo_updateEntityInfo.action" id="details">
<input type="hidden" name="uuid" value="${info.uuid}">
<input type="hidden" name="mid" value="${fn:escapeXml(info.mid)}">
<input type="hidden" name="entity" value="${fn:escapeXml(info.entity)}">
<input type="hidden" name="type" value="${info.type}">
<input type="hidden" name="phase" value="${info.phase}">
<input type="hidden" name="state" value="${info.state}">
<input type="hidden" name="storeType" value="${info.storeType}">
<input type="hidden" name="tenantId" value="${info.tenantId}">
<input type="hidden" name="createdUser" value="${fn:escapeXml(info.createdUser)}">
<s:hidden name="createdDate" value="%{#request.entityInfo.createdDate}"/>
<p><label>Name <input name="name" value="${fn:escapeXml(info.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(info.desc)}"></label></p>
<c:choose>
<c:when test="${info.type == 1}">
<p><label>Data source <input name="dsName" value="${fn:escapeXml(info.dsName)}"></label></p>
<p><label>Table <input name="tableName" value="${fn:escapeXml(info.tableName)}"></label></p>
<p><label>Key <select name="keyStrategy">
<c:forEach var="key" items="uuid.hex,assigned,increment,sequence"><option ${info.keyStrategy == key ? 'selected' : ''}>${key}</option></c:forEach>
</select></label> <label>Sequence <input name="sequenceName" value="${fn:escapeXml(info.sequenceName)}"></label></p>
<p><label>Cache <select name="cacheType">
<c:forEach var="cache" items="none,read-only,read-write"><option ${info.cacheType == cache ? 'selected' : ''}>${cache}</option></c:forEach>
</select></label></p>
</c:when>
<c:otherwise>
<input type="hidden" name="dsName" value="${fn:escapeXml(info.dsName)}">
<input type="hidden" name="tableName" value="${fn:escapeXml(info.tableName)}">
<input type="hidden" name="keyStrategy" value="${info.keyStrategy}">
<input type="hidden" name="cacheType" value="${info.cacheType}">
</c:otherwise>
</c:choose>
<p><button type="submit">Save</button> <span id="answer"></span></p>
</form>
<script>
// the action answers its text, or this page again with the message when the name is taken
document.getElementById('details').onsubmit = function () {
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			document.getElementById('answer').textContent = text.indexOf('<') >= 0 ? 'Not saved: the name is taken.' : text;
		});
	return false;
};
</script>
</body>
</html>
