<%-- Adding a member to a security scope (formUuid, scopeUuid), or changing one (secScopeItem): a user,
     a department, a role, a role in a department, or a flow activity, by id and name. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="item" value="${requestScope.secScopeItem}"/>
<title>Member of the scope</title>
</head>
<body>
<c:set var="list" value="${ctx}/security/formSecScopeItem_getSecScopeItems.action?formUuid=${formUuid}&scopeUuid=${scopeUuid}"/>
<p><a href="${list}">Back to the members</a></p>
<h1>${empty item ? 'Add a member' : 'Member'} of the scope</h1>
<form id="item">
<p><label>Kind <select name="type">
<option value="1" ${item.type == 1 ? 'selected' : ''}>user</option><option value="2" ${item.type == 2 ? 'selected' : ''}>department</option>
<option value="3" ${item.type == 3 ? 'selected' : ''}>role</option><option value="4" ${item.type == 4 ? 'selected' : ''}>role in a department</option>
<option value="5" ${item.type == 5 ? 'selected' : ''}>flow activity</option></select></label></p>
<p><label>User id <input name="userId" value="${fn:escapeXml(item.userId)}"></label> <label>name <input name="userName" value="${fn:escapeXml(item.userName)}"></label></p>
<p><label>Department id <input name="depId" value="${fn:escapeXml(item.depId)}"></label> <label>name <input name="depName" value="${fn:escapeXml(item.depName)}"></label></p>
<p><label>Role id <input name="roleId" value="${fn:escapeXml(item.roleId)}"></label> <label>name <input name="roleName" value="${fn:escapeXml(item.roleName)}"></label></p>
<p><label>Process id <input name="pdId" value="${fn:escapeXml(item.pdId)}"></label> <label>name <input name="pdName" value="${fn:escapeXml(item.pdName)}"></label>
 <label>Activity id <input name="adId" value="${fn:escapeXml(item.adId)}"></label> <label>name <input name="adName" value="${fn:escapeXml(item.adName)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(item.desc)}"></label></p>
<p><button type="submit">Save</button></p>
</form>
<p id="answer"></p>
<script>
document.getElementById('item').onsubmit = function () {
	var item = {uuid: '${item.uuid}', scopeUuid: '${scopeUuid}'};
	Array.prototype.forEach.call(this.elements, function (field) { if (field.name) item[field.name] = field.value; });
	item.type = Number(item.type);
	fetch('${ctx}/security/formSecScopeItem_' + (item.uuid ? 'updateSecScopeItem' : 'addSecScopeItem') + '.action', {method: 'POST',
			body: new URLSearchParams({formUuid: '${formUuid}', scopeUuid: '${scopeUuid}', data: JSON.stringify(item)})})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			if (text.indexOf("'true'") >= 0) location.href = '${list}';
			else document.getElementById('answer').textContent = text.indexOf('repeat') >= 0 ? 'The scope has this member already.' : 'Not saved: ' + text;
		});
	return false;
};
</script>
</body>
</html>
