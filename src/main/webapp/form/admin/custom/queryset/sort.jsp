<%-- query_loadSort (utili_loadSort): the fields of the form formId a list may be sorted by (list). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Sort fields</title>
</head>
<body>
<h1>Sort by a field of ${fn:escapeXml(param.formId)}</h1>
<ul id="fields"></ul>
<script>
(${empty list ? '[]' : list}).forEach(function(f) { document.getElementById('fields').appendChild(document.createElement('li')).textContent = f.name; });
</script>
</body>
</html>
