<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>人员</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<h1>人员</h1>
<table id="users" border="1"></table>
<pre id="data" hidden><c:out value="${list}"/></pre>
<script>
var users = rowsOf(document.getElementById('data').textContent);
rowsTable('users', users, users.length ? Object.keys(users[0]).map(function (k) { return [k, k]; }) : []);
</script>
</body></html>
