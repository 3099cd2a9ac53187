<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Form model imported</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Form model imported</h1>
<c:set var="model" value="${sessionScope.matrix_form_model}"/>
<p>The form ${fn:escapeXml(model.name)} (${model.id}) being designed now has the imported model:
	${fn:length(model.formVariables)} form variables.</p>
</body></html>
