<%-- Writing a condition of a form's security: the items of the form's variables (entVal), the
     organisation and date variables (orgVars, dateVars), the condition so far (firstCondition); the
     condition as the program stores it comes from formSecurity_outToIn2. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Condition</title>
</head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Condition</h1>
<p><textarea id="condition" rows="4" cols="100">${fn:escapeXml(requestScope.firstCondition)}</textarea></p>
<p><button type="button" id="convert">As stored</button></p>
<p id="answer"></p>
<h2>Items of the form</h2>
<ul><c:forEach var="value" items="${requestScope.entVal}"><li>${fn:escapeXml(value)}</li></c:forEach></ul>
<h2>Organisation</h2>
<ul><c:forEach var="value" items="${requestScope.orgVars}"><li>${fn:escapeXml(value)}</li></c:forEach></ul>
<h2>Dates</h2>
<ul><c:forEach var="value" items="${requestScope.dateVars}"><li>${fn:escapeXml(value)}</li></c:forEach></ul>
<script>
document.getElementById('convert').onclick = function () {
	fetch('${ctx}/security/formSecurity_outToIn2.action', {method: 'POST', body: new URLSearchParams(
			{formUuid: '${fn:escapeXml(param.formUuid)}', condition: JSON.stringify(document.getElementById('condition').value)})})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text; });
};
</script>
</body>
</html>
