<%-- A document template (uuid) and what is joined to it: its form, statistics models, applications, query
     settings and flows. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>${fn:escapeXml(templateName)}</title></head>
<body>
<p><a href="${ctx}/document/flowTempList_query.action">The templates</a></p>
<h1>Template ${fn:escapeXml(templateName)}</h1>
<p>${fn:escapeXml(templateDesc)}</p>
<table>
<tr><th>Form</th><td>${fn:escapeXml(formName)} (${fn:escapeXml(formMid)})
	<c:if test="${not empty formMid}"><a href="${ctx}/admin/template/template_toFormDesigner.action?formId=${fn:escapeXml(formMid)}">Design</a></c:if></td></tr>
<tr><th>Statistics models</th><td>${statisticSize}
	<a href="${ctx}/statistic/statistic_statisticMain.action?templateId=${uuid}&amp;formId=${fn:escapeXml(formMid)}">Open</a></td></tr>
<tr><th>Applications</th><td>${utilSize}</td></tr>
<tr><th>Query settings</th><td>${querySize}</td></tr>
<tr><th>Flows</th><td>${flowSize}</td></tr>
</table>
<p><a href="${ctx}/ImpAndExpTempServlet?flag=export&amp;templateId=${uuid}&amp;nodeId=<s:property value="#request.obj.get('parentId')"/>">Export the template</a></p>
</body></html>
