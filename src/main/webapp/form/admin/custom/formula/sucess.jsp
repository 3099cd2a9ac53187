<%-- formula_loadData (not ajax): the fields of the given editor type (list, a JSON array of {name}). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Fields</title>
</head>
<body>
<h1>Fields of type ${fn:escapeXml(param.type)}</h1>
<ul id="fields"></ul>
<script>
(${empty list ? '[]' : list}).forEach(function(f) { document.getElementById('fields').appendChild(document.createElement('li')).textContent = f.name; });
</script>
</body>
</html>
