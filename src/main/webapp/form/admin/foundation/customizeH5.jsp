<%-- The Html5 console (customize phase): the catalog tree that the Html5 catalog action answers a level at a time. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Html5 console</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Html5 console: catalogs, modules and their parts</h1>
<script>var h5 = true, rootCode = '${fn:escapeXml(rootCode)}';</script>
<%@ include file="/form/admin/foundation/catalogTree.jspf"%>
</body></html>
