<%-- A utilization of a form (utili_getUtilizationById: utilization, formvalue, addAuthjson, editAuthjson;
utili_getListById shows through this page), or a new one for catalogId and formId, under the id that
utili_getUUID hands out, which its columns are stored under too. Saved by
utili_addUtilization or updateUtilization. The columns of its list and of its mobile list are chosen among the
form's fields (utiliFormData_queryFormlist): each list goes as the fields' names and as the array of the fields
that the action stores as its options; conditions are text; the switches send 1 when on. --%>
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
<form id="utilization" method="post" action="${ctx}/utilization/utili_${empty uuid ? 'addUtilization' : 'updateUtilization'}.action">
<input type="hidden" name="uuid" value="${fn:escapeXml(uuid)}"><input type="hidden" name="catalogId" value="${fn:escapeXml(param.catalogId)}">
<table>
<tr><td>Name</td><td><input name="name" value="${fn:escapeXml(u.name)}"></td></tr>
<tr><td>Form</td><td><input name="formId" value="${fn:escapeXml(empty u.formId ? param.formId : u.formId)}"></td></tr>
<tr><td>Description</td><td><input name="desc" value="${fn:escapeXml(u.description)}" size="60"></td></tr>
<tr><td>Columns</td><td><table id="fields"><tr><th>Field</th><th>List</th><th>Mobile list</th></tr></table>
<c:forTokens var="a" items="displayItems,displayItemsVal,mobileDisplayItems,mobileDisplayItemsVal" delims=","><input type="hidden" name="${a}" value="${fn:escapeXml(u[a])}"></c:forTokens></td></tr>
<c:forTokens var="a" items="sortSet,sortSetVal,customQueryItem,customQueryItemVal,sysQueryCondition,sysQueryConditionVal,sysSeniorCondition,authority,authId,addForm,editForm,addTitle,editTitle" delims=",">
<tr><td>${a}</td><td><input name="${a}" value="${fn:escapeXml(u[a])}" size="60"></td></tr>
</c:forTokens>
<tr><td>Security scopes</td><td>add <input name="authorization" value="${fn:escapeXml(u.addPower)}"> edit <input name="authorizationtwo" value="${fn:escapeXml(u.editPower)}"></td></tr>
<tr><td>Switches</td><td>
<c:forTokens var="a" items="isAdd,isEdit,select,count,del,lock,log,print,leading,derive" delims=",">
<label><input type="checkbox" name="${a}" value="1"${(a == 'leading' ? u.importFunc : (a == 'derive' ? u.export : (a == 'isAdd' ? u.isAdd : (a == 'isEdit' ? u.isEdit : u[a])))) ? ' checked' : ''}> ${a}</label>
</c:forTokens></td></tr>
</table>
<button>Save</button></form>
<script>
// the form's fields as the fields page lists them; a field is in a list when its name is
var form = document.getElementById('utilization'), fields = [], lists = ['displayItems', 'mobileDisplayItems'];
<c:if test="${empty uuid}">
fetch('${ctx}/utilization/utili_getUUID.action').then(function (r) { return r.text(); })
	.then(function (t) { form.uuid.value = new Function('return ' + t)().uuid; });
</c:if>
fetch('${ctx}/utilization/utiliFormData_queryFormlist.action?formId=' + encodeURIComponent(form.formId.value))
	.then(function (r) { return r.text(); }).then(function (t) {
		fields = new Function('return ' + new DOMParser().parseFromString(t, 'text/html').getElementById('list').textContent)();
		fields.forEach(function (f) {
			var row = document.getElementById('fields').insertRow(-1);
			row.insertCell(-1).textContent = f.name;
			lists.forEach(function (list) {
				var box = row.insertCell(-1).appendChild(document.createElement('input'));
				box.type = 'checkbox';
				box.checked = form[list].value.split(',').indexOf(f.name) >= 0;
				f[list] = box;
			});
		});
	});
form.onsubmit = function () {
	lists.forEach(function (list) {
		var chosen = fields.filter(function (f) { return f[list].checked; });
		form[list].value = chosen.map(function (f) { return f.name; }).join(',');
		form[list + 'Val'].value = JSON.stringify(chosen.map(function (f) {
			return {name: f.name, formId: f.formId, enType: f.enType, edType: f.edType, style: f.style || '', options: f.options || '',
				codeId: f.codeId || '', dataType: f.dataType || '', width: ''};
		}));
	});
};
</script>
</body>
</html>
