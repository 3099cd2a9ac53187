<%-- The data-in mappings of the form being set (dataInMapping_loadDataGrid: list, a row a mapping, uuid its index):
each opens through dataInMapping_getListById, is moved or removed by dataInMapping_moveUp, moveDown, delete
(data: {"uuid": index}); a new one starts at dataInMapping_loadCopySet. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Data-in mappings</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/form/form.jsp">Form settings</a> | <a href="${ctx}/datainmapping/dataInMapping_loadCopySet.action">New mapping</a></p>
<h1>Data-in mappings</h1>
<table border="1" id="mappings"><tr><th>#</th><th>Name</th><th>Kind</th><th></th></tr></table>
<form method="post" target="answer" onsubmit="this.action='${ctx}/datainmapping/dataInMapping_'+this.op.value+'.action';this.data.value=JSON.stringify({uuid:this.row.value});">
<input type="hidden" name="data">Mapping # <input name="row" size="3">
<select name="op"><option>moveUp</option><option>moveDown</option><option>delete</option></select> <button>Send</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
<script>
(${empty list ? '[]' : list}).forEach(function(m) { var tr = document.getElementById('mappings').insertRow(-1);
  [m.uuid, m.mappingName, m.mappingType == '0' ? 'fill on a field' : 'fill by condition'].forEach(function(v) { tr.insertCell(-1).textContent = v; });
  tr.insertCell(-1).innerHTML = '<a href="${ctx}/datainmapping/dataInMapping_getListById.action?uuid=' + m.uuid + '">edit</a>'; });
</script>
</body>
</html>
