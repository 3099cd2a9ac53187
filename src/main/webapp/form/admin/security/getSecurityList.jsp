<%-- The permissions of a security scope (securityScope: formId, scopeName = the scope's uuid) on each item
     of the form (data): shown, editable, required, a business operation, and the conditions of its
     control set; saved through formSecurity_saveSecurityList. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="scope" value="${requestScope.securityScope}"/>
<title>Permissions of the scope</title>
</head>
<body>
<p><a href="${ctx}/security/formSecScope_getSecScopeList.action?formUuid=${scope.formId}">Back to the scopes</a></p>
<h1>Permissions of the scope</h1>
<table id="items">
<thead><tr><th>Item</th><th>Kind</th><th>Shown</th><th>Editable</th><th>Required</th><th>Business operation</th><th>Control set</th></tr></thead>
<tbody>
<c:forEach var="item" items="${requestScope.data}">
<tr data-id="${fn:escapeXml(item.componentId)}" data-name="${fn:escapeXml(item.componentName)}" data-type="${fn:escapeXml(item.componentType)}" data-uuid="${item.uuid}">
<td>${fn:escapeXml(item.componentName)}</td><td>${fn:escapeXml(item.componentType)}</td>
<td><input type="checkbox" name="isDisplay" ${item.isDisplay ? 'checked' : ''}></td>
<td><input type="checkbox" name="isEdit" ${item.isEdit ? 'checked' : ''}></td>
<td><input type="checkbox" name="isRequired" ${item.isRequired ? 'checked' : ''}></td>
<td><input type="checkbox" name="isBusOper" ${item.isBusOper ? 'checked' : ''}></td>
<td><input name="controlSet" value="${fn:escapeXml(item.controlSet)}">
 <a href="${ctx}/security/formSecurity_loadControlSet.action?formUuid=${scope.formId}&formulaSetId=${fn:escapeXml(item.controlSet)}">conditions</a></td></tr>
</c:forEach>
</tbody>
</table>
<p><button type="button" id="save">Save</button>
 <a href="${ctx}/security/formSecurity_loadConditionSet.action?formUuid=${scope.formId}&condition=">Write a condition</a></p>
<p id="answer"></p>
<script>
document.getElementById('save').onclick = function () {
	var items = [];
	document.querySelectorAll('#items tbody tr').forEach(function (tr) {
		var item = {componentId: tr.dataset.id, componentName: tr.dataset.name, componentType: tr.dataset.type,
			formUuid: '${scope.formId}', scopeUuid: '${scope.scopeName}'};
		tr.querySelectorAll('input').forEach(function (input) { item[input.name] = input.type == 'checkbox' ? input.checked : input.value; });
		items.push(item);
	});
	fetch('${ctx}/security/formSecurity_saveSecurityList.action', {method: 'POST', body: new URLSearchParams(
			{formUuid: '${scope.formId}', scopeUuid: '${scope.scopeName}', data: JSON.stringify(items)})})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text.indexOf('true') >= 0 ? 'Saved.' : 'Not saved: ' + text; });
};
</script>
</body>
</html>
