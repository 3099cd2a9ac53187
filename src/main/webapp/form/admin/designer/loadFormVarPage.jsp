<%-- One form variable: added (actionType=add) or changed (actionType=edit, preEditId) by formDesign_saveFormVariables,
which reads the variable as JSON in "data". --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form variable</title>
</head>
<body>
<p><a href="${ctx}/designer/formDesign_loadFormVarListPage.action">Form variables</a></p>
<c:forEach var="v" items="${sessionScope.matrix_form_model_copy.formVariables}"><c:if test="${v.id == param.preEditId}"><c:set var="old" value="${v}"/></c:if></c:forEach>
<h1>${empty old ? 'New form variable' : 'Form variable '}${fn:escapeXml(old.id)}</h1>
<form method="post" action="${ctx}/designer/formDesign_saveFormVariables.action" target="answer"
 onsubmit="var f=this,o={};['id','name','type','entity','initType','initValue','desc'].forEach(function(k){o[k]=f[k].value;});f.data.value=JSON.stringify(o);">
<input type="hidden" name="data"><input type="hidden" name="actionType" value="${empty old ? 'add' : 'edit'}">
<input type="hidden" name="preEditId" value="${fn:escapeXml(old.id)}">
<p>Id <input name="id" value="${fn:escapeXml(old.id)}"> Name <input name="name" value="${fn:escapeXml(old.name)}"></p>
<p>Type <input name="type" value="${empty old ? 'DataObject' : old.type}"> (DataObject, List) Entity <input name="entity" value="${fn:escapeXml(old.entity)}" size="30"></p>
<p>Init <input name="initType" value="${empty old ? 'autoLoad' : fn:escapeXml(old.initType)}"> value <input name="initValue" value="${fn:escapeXml(old.initValue)}">
Description <input name="desc" value="${fn:escapeXml(old.desc)}"></p>
<button>Save</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
