<%-- formData_queryFormlist: the fields of the form being set (list: name, id, types), for its triggers; the list
     itself stands in the element "list", where the utilization page reads it. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Fields</title>
</head>
<body>
<h1>Fields<c:if test="${not empty formFlag}"> of ${fn:escapeXml(formFlag)}</c:if></h1>
<table border="1" id="fields"><tr><th>Name</th><th>Id</th><th>Entity type</th><th>Editor type</th></tr></table>
<script type="text/plain" id="list">${empty list ? '[]' : list}</script>
<script>
new Function('return ' + document.getElementById('list').textContent)().forEach(function(f) { var tr = document.getElementById('fields').insertRow(-1);
  [f.name, f.formId || f.id, f.enType, f.edType].forEach(function(v) { tr.insertCell(-1).textContent = v == null ? '' : v; }); });
</script>
</body>
</html>
