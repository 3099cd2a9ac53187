<%-- The form's script (jsSrc of matrix_form_model_copy), set by formDesignerServlet updateAttribute. The styles, the
referenced resources and a component's content pages show through this page with codeAttr (and codeOwner) set. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Code</title>
</head>
<body>
<c:set var="attr" value="${empty codeAttr ? 'jsSrc' : codeAttr}"/>
<c:set var="owner" value="${empty codeOwner ? sessionScope.matrix_form_model_copy : codeOwner}"/>
<p><a href="${ctx}/form/admin/designer/form/form.jsp">Form settings</a></p>
<h1>${attr}</h1>
<form method="post" action="${ctx}/formDesignerServlet" target="answer">
<input type="hidden" name="command" value="updateAttribute"><input type="hidden" name="componentType" value="${empty codeOwner ? 'form' : owner.tagName}">
<input type="hidden" name="componentId" value="${owner.id}"><input type="hidden" name="attrName" value="${attr}">
<textarea name="attrValue" rows="20" cols="120">${fn:escapeXml(owner[attr])}</textarea><br><button>Set</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
