<%-- The validators of the input being edited (data); each opens through formValidatorDesign_getUpdateValidator and is
moved or removed by formValidatorDesign_saveInputValidators (actionType, rowNum). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Validators</title>
</head>
<body>
<h1>Validators<c:if test="${not empty editType}"> of the ${fn:escapeXml(editType)}</c:if></h1>
<table border="1"><tr><th>#</th><th>Validator</th><th>Message</th><th></th></tr>
<c:forEach var="v" items="${data}" varStatus="s">
<tr><td>${s.index}</td><td>${v['class'].simpleName}</td><td>${fn:escapeXml(v.errorMessage)}</td>
<td><a href="${ctx}/designer/formValidatorDesign_getUpdateValidator.action?rowNum=${s.index}">Change</a>
<c:forTokens var="op" items="up,down,delete" delims=",">
<form method="post" action="${ctx}/designer/formValidatorDesign_saveInputValidators.action" target="answer" style="display:inline">
<input type="hidden" name="actionType" value="${op}"><input type="hidden" name="rowNum" value="${s.index}"><button>${op}</button></form></c:forTokens></td></tr>
</c:forEach></table>
<p><a href="${ctx}/designer/formValidatorDesign_loadAddInputValidatorPage.action">New validator</a></p>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
