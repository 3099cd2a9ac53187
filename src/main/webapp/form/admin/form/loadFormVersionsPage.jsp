<%-- A form and its versions (formInfo_getFormVersions): designing, checking, publishing, copying and
     deleting a version, its security scopes. The form is formInfo (loadFormVersionsPage,
     loadFormVersionsList) or catalogInfo with the action's mid and name (formMain, and mainForm after a
     form is added); those pages include this one. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="nodeUuid" value="${empty requestScope.formInfo ? requestScope.catalogInfo.uuid : requestScope.formInfo.nodeUuid}"/>
<c:set var="formMid" value="${not empty requestScope.formInfo ? requestScope.formInfo.mid : not empty requestScope.catalogInfo.mid ? requestScope.catalogInfo.mid : mid}"/>
<c:set var="formName" value="${not empty requestScope.formInfo ? requestScope.formInfo.name : not empty requestScope.catalogInfo.name ? requestScope.catalogInfo.name : name}"/>
<c:set var="formType" value="${not empty requestScope.formInfo ? requestScope.formInfo.type : requestScope.catalogInfo.comType}"/>
<title>Form ${fn:escapeXml(formName)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a>
 · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${nodeUuid}">The form in its module</a>
 · <a href="${ctx}/form/formInfo_getFormBasicMsgPage.action?nodeUuid=${nodeUuid}">Its details</a></p>
<h1 id="title">Form ${fn:escapeXml(formName)} (${fn:escapeXml(formMid)})</h1>
<c:url var="addVersion" value="/form/formInfo_addFormVersion.action">
<c:param name="nodeUuid" value="${nodeUuid}"/><c:param name="mid" value="${formMid}"/>
<c:param name="name" value="${formName}"/><c:param name="type" value="${formType}"/>
</c:url>
<p><a href="${addVersion}" id="addVersion">Add a version in the designer</a></p>
<table>
<thead><tr><th>Version</th><th>State</th><th>Created by</th><th>Worked on by</th><th>Published by</th><th></th></tr></thead>
<tbody id="versions"></tbody>
</table>
<p id="answer"></p>
<script>
function link(cell, text, href) {
	var a = document.createElement('a');
	a.href = href;
	a.textContent = text;
	cell.appendChild(a);
	cell.appendChild(document.createTextNode(' '));
	return a;
}
function call(path, body) {
	fetch('${ctx}/form/formInfo_' + path + '.action', {method: 'POST', body: new URLSearchParams(body)})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text; });
}
fetch('${ctx}/form/formInfo_getFormVersions.action?nodeUuid=${nodeUuid}')
	.then(function (r) { return r.text(); })
	.then(function (text) {
		var versions = JSON.parse(text.replace('====[MDataGrid0.setData(', '').replace(');]====', ''));
		if ('${formMid}' == '' && versions.length > 0) {
			// reopened from the designer: the form's code and name come with its versions
			document.getElementById('title').textContent = 'Form ' + versions[0].name + ' (' + versions[0].mid + ')';
			document.getElementById('addVersion').href = '${ctx}/form/formInfo_addFormVersion.action?nodeUuid=${nodeUuid}&type=${formType}&mid='
				+ encodeURIComponent(versions[0].mid) + '&name=' + encodeURIComponent(versions[0].name);
		}
		versions.forEach(function (version) {
			var tr = document.createElement('tr'), cell;
			[version.version, version.state == 1 ? 'published' : 'draft', version.createdUser, version.operatorName, version.publishedUser]
				.forEach(function (value) {
					var td = document.createElement('td');
					td.textContent = value;
					tr.appendChild(td);
				});
			cell = document.createElement('td');
			link(cell, 'Design', '${ctx}/form/formInfo_updateFormVersion.action?formUuid=' + version.uuid);
			link(cell, 'Check', '${ctx}/form/formInfo_validateFormModel.action?uuid=' + version.uuid);
			link(cell, 'Security scopes', '${ctx}/security/formSecScope_getSecScopeList.action?formUuid=' + version.uuid);
			link(cell, 'Copy to a new version', '${ctx}/form/formInfo_copyFormVersion.action?formUuid=' + version.uuid
				+ '&nodeUuid=${nodeUuid}&mid=' + encodeURIComponent(version.mid) + '&name=' + encodeURIComponent(version.name));
			link(cell, 'Publish', '#').onclick = function () { call('updateFormState', {uuid: version.uuid, state: 1}); return false; };
			link(cell, 'Delete', '#').onclick = function () { call('deleteFormVersion', {delete_data_rows: JSON.stringify({uuid: version.uuid})}); return false; };
			tr.appendChild(cell);
			document.getElementById('versions').appendChild(tr);
		});
	});
</script>
</body>
</html>
