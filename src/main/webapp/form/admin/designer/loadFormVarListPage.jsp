<%-- The form variables of the form being set (matrix_form_model_copy), as formDesign_saveFormVariables changes them:
added, changed, moved up or down and deleted (actionType, the variable as JSON in "data"); reload to see the order. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form variables</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/form/form.jsp">Form settings</a></p>
<h1>Form variables</h1>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Type</th><th>Entity</th><th>Init</th><th>Init value</th><th></th></tr>
<c:forEach var="v" items="${sessionScope.matrix_form_model_copy.formVariables}">
<tr><td>${fn:escapeXml(v.id)}</td><td>${fn:escapeXml(v.name)}</td><td>${v.type}</td><td>${fn:escapeXml(v.entity)}</td>
<td>${fn:escapeXml(v.initType)}</td><td>${fn:escapeXml(v.initValue)}</td>
<td><a href="${ctx}/designer/formDesign_loadFormVarPage.action?preEditId=${fn:escapeXml(v.id)}">Change</a>
<c:forTokens var="a" items="up,down,delete" delims=","><form method="post" action="${ctx}/designer/formDesign_saveFormVariables.action" target="answer" style="display:inline">
<input type="hidden" name="actionType" value="${a}"><input type="hidden" name="data" value='{"id":"${fn:escapeXml(v.id)}"}'>
<button>${a}</button></form></c:forTokens></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/designer/formDesign_loadFormVarPage.action">New variable</a>
 | <a href="${ctx}/designer/formDesign_loadFormVarListPage.action">Reload</a></p>
<iframe name="answer" width="100%" height="40"></iframe>
</body>
</html>
