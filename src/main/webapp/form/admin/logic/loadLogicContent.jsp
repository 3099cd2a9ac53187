<%-- The script of a logic service (logicContent, none yet when it is empty; contentStr), saved through
     logicContent_updateLogicContent. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="content" value="${requestScope.logicContent}"/>
<title>Script</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Script of the logic service</h1>
<form id="script">
<input type="hidden" name="uuid" value="${content.uuid}">
<input type="hidden" name="logicUuid" value="${empty content ? logicUuid : content.logicUuid}">
<input type="hidden" name="resourceType" value="${content.resourceType}">
<input type="hidden" name="fileLocation" value="${fn:escapeXml(content.fileLocation)}">
<p><textarea name="contentStr" rows="24" cols="120">${fn:escapeXml(contentStr)}</textarea></p>
<p><button type="submit">Save</button></p>
</form>
<p id="answer"></p>
<script>
document.getElementById('script').onsubmit = function () {
	fetch('${ctx}/logic/logicContent_updateLogicContent.action', {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text; });
	return false;
};
</script>
</body>
</html>
