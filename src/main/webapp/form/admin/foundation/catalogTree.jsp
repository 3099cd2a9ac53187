<%-- The catalogs of the requirement or implementation phase (the catalog action's tree). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Catalogs</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Catalogs, modules and their parts</h1>
<script>var h5 = false, rootCode = '${fn:escapeXml(rootCode)}';</script>
<%@ include file="/form/admin/foundation/catalogTree.jspf"%>
</body></html>
