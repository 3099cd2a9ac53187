<%-- The form's model as XML (formDesign_loadSourceView, formDesignBySource_loadSourceView): changed here, it is
checked against the session form (formInfo_synModelInSourceView) or saved (formInfo_saveModelInSourceView). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form source</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Designer</a></p>
<h1>Source of the form<c:if test="${isPublished}"> (published: withdraw it before saving)</c:if></h1>
<form method="post" action="${ctx}/form/formInfo_saveModelInSourceView.action" target="answer">
<input type="hidden" name="formUuid" value="${fn:escapeXml(formUuid)}">
<textarea name="modelXmlContent" rows="30" cols="120">${fn:escapeXml(modelXmlContent)}</textarea><br>
<button>Save</button>
<button formaction="${ctx}/form/formInfo_synModelInSourceView.action">Apply to the designer only</button>
</form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
