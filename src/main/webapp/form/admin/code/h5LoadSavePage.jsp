<%-- Where the items of a custom code table come from (customCode: an entity, its value and label
     properties, a filter), saved through customCode_asynSaveCustomDetail. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="custom" value="${requestScope.customCode}"/>
<title>Custom code table</title>
</head>
<body>
<p><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${fn:escapeXml(param.codeUUID)}&type=3">The code table</a></p>
<h1>Where the items come from</h1>
<c:choose>
<c:when test="${empty custom}"><p>The code table has no source yet.</p></c:when>
<c:otherwise>
<form id="custom">
<input type="hidden" name="UUID" value="${custom.UUID}">
<p><label>Business object <input name="entity" value="${fn:escapeXml(custom.entity)}"></label></p>
<p><label>Property of the value <input name="itemValue" value="${fn:escapeXml(custom.itemValue)}"></label></p>
<p><label>Property of the label <input name="itemLable" value="${fn:escapeXml(custom.itemLable)}"></label></p>
<p><label>Filter <input name="filter" value="${fn:escapeXml(custom.filter)}"></label></p>
<p><label>In use <select name="isEnable"><option value="1">yes</option><option value="0" ${custom.isEnable == 0 ? 'selected' : ''}>no</option></select></label></p>
<p><button type="submit">Save</button> <span id="answer"></span></p>
</form>
<script>
document.getElementById('custom').onsubmit = function () {
	fetch('${ctx}/code/customCode_asynSaveCustomDetail.action', {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text.indexOf('true') >= 0 ? 'Saved.' : 'Not saved: ' + text; });
	return false;
};
</script>
</c:otherwise>
</c:choose>
</body>
</html>
