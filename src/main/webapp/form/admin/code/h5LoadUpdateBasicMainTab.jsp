<%-- The pages of a code table (param uuid): its details and its items; h5LoadUpdateCustomMain includes
     this page. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Code table</title>
</head>
<body>
<h1>Code table</h1>
<ul>
<li><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${fn:escapeXml(param.uuid)}&type=${empty param.type ? 2 : fn:escapeXml(param.type)}">Its details</a></li>
<li><a href="${ctx}/code/code_getCodeBasicItem.action?parentUUID=${fn:escapeXml(param.uuid)}">Its items</a></li>
<li><a href="${ctx}/code/customCode_loadSavePage.action?codeUUID=${fn:escapeXml(param.uuid)}">Where the items of a custom code table come from</a></li>
</ul>
</body>
</html>
