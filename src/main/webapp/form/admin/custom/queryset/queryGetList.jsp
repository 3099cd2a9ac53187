<%-- A query set (query_getListById: queryList, authorizationvalue, authorizationvm; query_getQueryById shows
through this page: query, authjson), or a new one for catalogId and formId, under the id that query_getUUID
hands out, which its columns are stored under too. Saved by query_addQuery or
updateQuery. Field lists are the fields' names ("[主表]Name,..."), conditions are text; showListVal and
showMobileListVal are the columns as JSON (name, formId, enType, edType, style, options, width, codeId, dataType). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Query set</title>
</head>
<body>
<c:set var="s" value="${empty requestScope.queryList ? requestScope.query : requestScope.queryList}"/><c:set var="uuid" value="${empty param.uuid ? '' : param.uuid}"/>
<p><a href="${ctx}/query/query_loadDataGridData.action?catalogId=${fn:escapeXml(param.catalogId)}&amp;formId=${fn:escapeXml(param.formId)}">Query sets</a>
 | <a href="${ctx}/queryset/queryFormData_queryFormlist.action?formId=${fn:escapeXml(param.formId)}" target="_blank">Fields of the form</a>
 | <button form="conditionEditor">Condition editor</button></p>
<form id="conditionEditor" action="${ctx}/queryset/queryFormData_condition.action" target="_blank"><input type="hidden" name="formId" value="${fn:escapeXml(param.formId)}">
<input type="hidden" name="firstCondition" value="${fn:escapeXml(s.sysQuerCondition)}"></form>
<h1>${empty uuid ? 'New query set' : 'Query set '}${fn:escapeXml(s.queryName)}</h1>
<c:if test="${not empty authorizationvalue or not empty authjson}"><p>Security scopes: ${fn:escapeXml(empty authjson ? authorizationvalue : authjson)}</p></c:if>
<form method="post" action="${ctx}/query/query_${empty uuid ? 'addQuery' : 'updateQuery'}.action">
<input type="hidden" name="uuid" value="${fn:escapeXml(uuid)}"><input type="hidden" name="catalogId" value="${fn:escapeXml(param.catalogId)}">
<table>
<tr><td>Name</td><td><input name="name" value="${fn:escapeXml(s.queryName)}"></td></tr>
<tr><td>Form</td><td><input name="formId" value="${fn:escapeXml(empty s.formId ? param.formId : s.formId)}"></td></tr>
<tr><td>Description</td><td><input name="desc" value="${fn:escapeXml(s.description)}" size="60"></td></tr>
<c:forTokens var="a" items="showListName,showMobileListName,sortName,sortContent,sysQuerCondition,sysQuerConditionVal,userInputCondition,userInputConditionVal,sysSeniorCondition,customCondition,customQueryValue,authorization,authId,authValue" delims=",">
<tr><td>${a}</td><td><input name="${a}" value="${fn:escapeXml(s[a == 'authorization' ? 'power' : a])}" size="60"></td></tr>
</c:forTokens>
<tr><td>showListVal</td><td><textarea name="showListVal" rows="2" cols="60"></textarea></td></tr>
<tr><td>showMobileListVal</td><td><textarea name="showMobileListVal" rows="2" cols="60"></textarea></td></tr>
</table>
<button>Save</button></form>
<c:if test="${empty uuid}"><script>
fetch('${ctx}/query/query_getUUID.action').then(function (r) { return r.text(); })
	.then(function (t) { document.getElementsByName('uuid')[0].value = new Function('return ' + t)().uuid; });
</script></c:if>
</body>
</html>
