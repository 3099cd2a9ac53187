<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例变量</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<h1>流程实例 ${fn:escapeXml(param.piid)} 的变量</h1>
<table id="vars" border="1"></table>
<pre id="data" hidden><c:out value="${processData}"/></pre>
<script>
rowsTable('vars', document.getElementById('data').textContent, [['varName', '名称'], ['varType', '类型'], ['varValue', '值']]);
</script>
</body></html>
