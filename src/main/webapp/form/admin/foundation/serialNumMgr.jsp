<%-- The serial numbers (the serial number action's list), with their pages. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Serial numbers</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Serial numbers</h1>
<p><a href="${ctx}/number/serialNumber_loadSavePage.action?opType=add">Add a serial number</a></p>
<table id="numbers"></table>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
var number = '${ctx}/number/serialNumber_';
table('numbers', number + 'h5GetSerialNumbers.action', ['id:Id', 'name:Name', 'prefix:Prefix', 'rule:Rule', 'seperator:Separator', 'postfix:Suffix', 'startNum:Start', 'step:Step', 'length:Length'],
	function (row) {
		return '<a href="' + number + 'loadSavePage.action?opType=update&uuid=' + encodeURIComponent(row.uuid) + '">Edit</a>'
			+ ' <button onclick="fetch(number + \'deleteSerialNum.action?uuid=' + encodeURIComponent(row.uuid)
			+ '\', {credentials: \'same-origin\'}).then(function () { location.reload(); })">Delete</button>';
	});
</script>
</body></html>
