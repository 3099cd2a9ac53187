<%-- The form (formId) of a template, to design: its latest version. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Form ${fn:escapeXml(param.formId)}</title></head>
<body>
<p><a href="javascript:history.back()">Back</a></p>
<h1>Form ${fn:escapeXml(param.formId)}, version ${version}</h1>
<p>The form stands in the catalogs of the <a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a>.</p>
</body></html>
