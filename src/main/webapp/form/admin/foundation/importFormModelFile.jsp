<%-- The upload of a form model file that replaces the model of the form being designed (importState "false": it could not). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Import a form model</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Import a form model into ${fn:escapeXml(sessionScope.matrix_form_model.name)} (${sessionScope.matrix_form_model.id})</h1>
<c:if test="${importState == 'false'}"><p>The file could not be imported: it is no form model, or no form is being designed.</p></c:if>
<form method="post" enctype="multipart/form-data" action="${ctx}/ImportExternalFileServlet?importType=formModel">
<input type="hidden" name="iframewindowid" value="${fn:escapeXml(empty iframewindowid ? param.iframewindowid : iframewindowid)}">
<p>File (xml) <input type="file" name="file" required> <button>Import</button></p>
</form>
</body></html>
