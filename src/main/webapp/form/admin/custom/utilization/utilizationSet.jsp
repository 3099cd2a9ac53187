<%-- A utilization of a form (utili_getUtilizationById: utilization, formvalue, addAuthjson, editAuthjson;
utili_getListById shows through this page), or a new one for catalogId and formId. Saved by
utili_addUtilization or updateUtilization. Field lists are the fields' names, conditions are text; the switches
send 1 when on. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Utilization</title>
</head>
<body>
<c:set var="u" value="${utilization}"/><c:set var="uuid" value="${empty param.uuid ? '' : param.uuid}"/>
<p><a href="${ctx}/utilization/utili_loadDataGridData.action?catalogId=${fn:escapeXml(param.catalogId)}&amp;formId=${fn:escapeXml(param.formId)}">Utilizations</a>
 | <a href="${ctx}/utilization/utiliFormData_queryFormlist.action?formId=${fn:escapeXml(param.formId)}" target="_blank">Fields of the form</a>
 | <button form="conditionEditor">Condition editor</button></p>
<form id="conditionEditor" action="${ctx}/utilization/utiliFormData_condition.action" target="_blank"><input type="hidden" name="formId" value="${fn:escapeXml(param.formId)}">
<input type="hidden" name="firstCondition" value="${fn:escapeXml(u.sysQueryCondition)}"></form>
<h1>${empty uuid ? 'New utilization' : 'Utilization '}${fn:escapeXml(u.name)}</h1>
<c:if test="${not empty formvalue}"><p>Forms: ${fn:escapeXml(formvalue)}</p></c:if>
<c:if test="${not empty addAuthjson or not empty authorizationvalue}"><p>Security scopes: ${fn:escapeXml(empty addAuthjson ? authorizationvalue : addAuthjson)}</p></c:if>
<form method="post" action="${ctx}/utilization/utili_${empty uuid ? 'addUtilization' : 'updateUtilization'}.action">
<input type="hidden" name="uuid" value="${fn:escapeXml(uuid)}"><input type="hidden" name="catalogId" value="${fn:escapeXml(param.catalogId)}">
<table>
<tr><td>Name</td><td><input name="name" value="${fn:escapeXml(u.name)}"></td></tr>
<tr><td>Form</td><td><input name="formId" value="${fn:escapeXml(empty u.formId ? param.formId : u.formId)}"></td></tr>
<tr><td>Description</td><td><input name="desc" value="${fn:escapeXml(u.description)}" size="60"></td></tr>
<c:forTokens var="a" items="displayItems,displayItemsVal,mobileDisplayItems,mobileDisplayItemsVal,sortSet,sortSetVal,customQueryItem,customQueryItemVal,sysQueryCondition,sysQueryConditionVal,sysSeniorCondition,authority,authId,addForm,editForm,addTitle,editTitle" delims=",">
<tr><td>${a}</td><td><input name="${a}" value="${fn:escapeXml(u[a])}" size="60"></td></tr>
</c:forTokens>
<tr><td>Security scopes</td><td>add <input name="authorization" value="${fn:escapeXml(u.addPower)}"> edit <input name="authorizationtwo" value="${fn:escapeXml(u.editPower)}"></td></tr>
<tr><td>Switches</td><td>
<c:forTokens var="a" items="isAdd,isEdit,select,count,del,lock,log,print,leading,derive" delims=",">
<label><input type="checkbox" name="${a}" value="1"${(a == 'leading' ? u.importFunc : (a == 'derive' ? u.export : (a == 'isAdd' ? u.isAdd : (a == 'isEdit' ? u.isEdit : u[a])))) ? ' checked' : ''}> ${a}</label>
</c:forTokens></td></tr>
</table>
<button>Save</button></form>
</body>
</html>
