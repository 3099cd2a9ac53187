<%-- Adding a security scope to the form version securityScope.formUuid, or renaming one
     (loadUpdateSecScopeBasic includes this page, securityScope.uuid set): the name is checked first
     (validateScopeName answers 'repeat' when the form has it). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="scope" value="${requestScope.securityScope}"/>
<title>${empty scope.uuid ? 'Add a security scope' : 'Security scope'}</title>
</head>
<body>
<c:set var="list" value="${ctx}/security/formSecScope_getSecScopeList.action?formUuid=${scope.formUuid}"/>
<p><a href="${list}">Back to the scopes</a></p>
<h1>${empty scope.uuid ? 'Add a security scope' : 'Security scope'}</h1>
<form id="scope">
<p><label>Name <input name="name" value="${fn:escapeXml(scope.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(scope.desc)}"></label></p>
<p><button type="submit">Save</button></p>
</form>
<p id="answer"></p>
<script>
document.getElementById('scope').onsubmit = function () {
	var form = this, scope = {uuid: '${scope.uuid}', formUuid: '${scope.formUuid}', name: form.name.value, desc: form.desc.value};
	function call(method, body) {
		return fetch('${ctx}/security/formSecScope_' + method + '.action', {method: 'POST', body: new URLSearchParams(body)})
			.then(function (r) { return r.text(); });
	}
	call('validateScopeName', {data: JSON.stringify(scope)}).then(function (text) {
		if (text.indexOf('repeat') >= 0) {
			document.getElementById('answer').textContent = 'The form has a scope of that name.';
			return;
		}
		(scope.uuid ? call('updateSceScopeBasic', {formUuid: scope.formUuid, data: JSON.stringify(scope)})
			: call('addSecScopeBasic', {formUuid: scope.formUuid, name: scope.name, desc: scope.desc}))
			.then(function (answer) {
				document.getElementById('answer').textContent = answer.indexOf('true') >= 0 ? 'Saved.' : 'Not saved: ' + answer;
				if (answer.indexOf('true') >= 0) location.href = '${list}';
			});
	});
	return false;
};
</script>
</body>
</html>
