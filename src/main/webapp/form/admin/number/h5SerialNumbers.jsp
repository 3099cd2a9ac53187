<%-- The serial numbers (data): adding, changing and deleting one. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Serial numbers</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Serial numbers</h1>
<table>
<thead><tr><th>Code</th><th>Name</th><th>Prefix</th><th>Date part</th><th>Separator</th><th>Suffix</th><th>Start</th><th>Step</th><th>Length</th><th>In use</th><th></th></tr></thead>
<tbody>
<c:forEach var="number" items="${requestScope.data}">
<tr><td>${fn:escapeXml(number.id)}</td><td>${fn:escapeXml(number.name)}</td><td>${fn:escapeXml(number.prefix)}</td><td>${number.rule}</td>
<td>${fn:escapeXml(number.seperator)}</td><td>${fn:escapeXml(number.postfix)}</td><td>${number.startNum}</td><td>${number.step}</td>
<td>${number.length}</td><td>${number.state == 1 ? 'yes' : 'no'}</td>
<td><a href="${ctx}/number/serialNumber_loadSavePage.action?opType=update&uuid=${number.uuid}">Change</a>
 <a href="#" data-uuid="${number.uuid}">Delete</a></td></tr>
</c:forEach>
</tbody>
</table>
<p><a href="${ctx}/number/serialNumber_loadSavePage.action?opType=add">Add a serial number</a></p>
<script>
document.querySelectorAll('a[data-uuid]').forEach(function (a) {
	a.onclick = function () {
		fetch('${ctx}/number/serialNumber_deleteSerialNum.action', {method: 'POST', body: new URLSearchParams({uuid: a.dataset.uuid})})
			.then(function () { location.reload(); });
		return false;
	};
});
</script>
</body>
</html>
