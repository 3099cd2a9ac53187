<%-- Choosing a serial number: the serial numbers in use (data). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Serial numbers</title>
</head>
<body>
<h1>Serial numbers</h1>
<table><thead><tr><th>Code</th><th>Name</th><th>Prefix</th><th>Suffix</th><th>Step</th><th>Length</th></tr></thead><tbody id="numbers"></tbody></table>
<script>
JSON.parse("${fn:replace(requestScope.data, '"', '\\"')}".replace(/'/g, '"')).forEach(function (number) {
	var tr = document.createElement('tr');
	[number.id, number.name, number.prefix, number.postfix, number.step, number.length].forEach(function (value) {
		var td = document.createElement('td');
		td.textContent = value;
		tr.appendChild(td);
	});
	document.getElementById('numbers').appendChild(tr);
});
</script>
</body>
</html>
