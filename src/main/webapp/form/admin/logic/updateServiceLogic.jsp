<%-- The details of a logic service (logicInfo), saved through logicInfo_updateLogicInfo (0: the name is
     taken, 1: saved). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="logic" value="${requestScope.logicInfo}"/>
<title>Logic service ${fn:escapeXml(logic.name)}</title>
</head>
<body>
<p><a href="${ctx}/logic/logicInfo_loadLogicMainPage.action?mid=${logic.mid}&comType=${logic.type}">The logic service</a></p>
<h1>Logic service ${fn:escapeXml(logic.mid)}</h1>
<form id="logic">
<input type="hidden" name="uuid" value="${logic.uuid}">
<input type="hidden" name="mid" value="${fn:escapeXml(logic.mid)}">
<input type="hidden" name="type" value="${logic.type}">
<input type="hidden" name="phase" value="${logic.phase}">
<input type="hidden" name="resourceType" value="${logic.resourceType}">
<input type="hidden" name="createdUser" value="${fn:escapeXml(logic.createdUser)}">
<s:hidden name="createdDate" value="%{#request.logicInfo.createdDate}"/>
<p><label>Name <input name="name" value="${fn:escapeXml(logic.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(logic.desc)}"></label></p>
<c:if test="${logic.type != 3}">
<c:if test="${logic.type == 1}"><p><label>Service class <input name="serviceName" value="${fn:escapeXml(logic.serviceName)}"></label></p></c:if>
<p><label>Jar of the service <input name="location" value="${fn:escapeXml(logic.location)}"></label></p>
</c:if>
<p><button type="submit">Save</button></p>
</form>
<p id="answer"></p>
<script>
document.getElementById('logic').onsubmit = function () {
	fetch('${ctx}/logic/logicInfo_updateLogicInfo.action', {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			document.getElementById('answer').textContent = {'0': 'Not saved: the name is taken.', '1': 'Saved.'}[text.trim()] || 'Not saved.';
		});
	return false;
};
</script>
</body>
</html>
