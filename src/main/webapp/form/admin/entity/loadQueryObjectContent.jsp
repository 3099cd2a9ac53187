<%-- The query (content) of a query object: entityContent and its text contentStr, saved through
     entityContent_updateEntityContent. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Query of ${fn:escapeXml(entity)}</title>
</head>
<body>
<p><a href="${ctx}/entity/entityInfo_loadMainPage.action?entityPath=${fn:escapeXml(entity)}">The object</a></p>
<h1>Query of ${fn:escapeXml(entity)}</h1>
<c:set var="content" value="${requestScope.entityContent}"/>
<form method="post" action="${ctx}/entity/entityContent_updateEntityContent.action" id="content">
<input type="hidden" name="uuid" value="${content.uuid}">
<input type="hidden" name="entityUuid" value="${content.entityUuid}">
<input type="hidden" name="type" value="${content.type}">
<input type="hidden" name="resourceType" value="${content.resourceType}">
<input type="hidden" name="fileLocation" value="${fn:escapeXml(content.fileLocation)}">
<input type="hidden" name="entity" value="${fn:escapeXml(entity)}">
<input type="hidden" name="mid" value="${fn:escapeXml(mid)}">
<p><textarea name="contentStr" rows="24" cols="120">${fn:escapeXml(contentStr)}</textarea></p>
<p><label><input type="checkbox" name="saveAndPublish" value="true"> and publish</label> <button type="submit">Save</button>
 <a href="${ctx}/entity/entityContent_initMybatisContent.action?entityUuid=${content.entityUuid}&mid=${fn:escapeXml(mid)}&entity=${fn:escapeXml(entity)}&uuid=${content.uuid}&type=3">Start from the properties</a> <span id="answer"></span></p>
</form>
<script>
document.getElementById('content').onsubmit = function () {
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text; });
	return false;
};
</script>
</body>
</html>
