<%-- The page of a form designer after log-on (role "designer"). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form designer</title>
</head>
<body>
<h1>Logged on as a form designer</h1>
<ul>
<li><a href="${ctx}/foundation/menu_forward.action?command=implement">Catalogs, modules and forms</a></li>
<li><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=root">Catalog root</a></li>
</ul>
<p><a href="${ctx}/logon/logon_logoff.action">Log off</a></p>
</body>
</html>
