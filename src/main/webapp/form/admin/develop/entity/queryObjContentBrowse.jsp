<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Query</title></head>
<body>
<h1>The query of ${fn:escapeXml(entityPath)}</h1>
<pre>${fn:escapeXml(contentStr)}</pre>
<p><a href="${ctx}/foundation/menu_forward.action?command=development">Development</a></p>
</body></html>
