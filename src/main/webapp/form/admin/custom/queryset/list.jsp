<%-- The query sets of a catalog node (query_loadDataGridData: list; utili_loadDataGridData shows the utilizations
through this page with treeNs set): each opens through getListById and is removed by deleteQuery
(deleteUtilization); a new one is made on the editor page. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>List</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/><c:set var="act" value="${ns == 'queryset' ? '/query/query' : '/utilization/utili'}"/>
<c:set var="what" value="${ns == 'queryset' ? 'Query' : 'Utilization'}"/><c:set var="q" value="catalogId=${fn:escapeXml(param.catalogId)}&amp;formId=${fn:escapeXml(param.formId)}"/>
<p><a href="${ctx}/form/admin/custom/${ns}/TreeSuccess.jsp">Catalog</a>
 | <a href="${ctx}/form/admin/custom/${ns}/${ns == 'queryset' ? 'queryGetList' : 'utilizationSet'}.jsp?${q}">New</a></p>
<h1>${what == 'Query' ? 'Query sets' : 'Utilizations'} of form ${fn:escapeXml(param.formId)}</h1>
<table border="1" id="rows"><tr><th>Name</th><th>Form</th><th>Changed</th><th></th></tr></table>
<iframe name="answer" width="100%" height="60"></iframe>
<script>
(${empty list ? '[]' : list}).forEach(function(r) { var tr = document.getElementById('rows').insertRow(-1);
  [r.queryName || r.name, r.formId, r.lastEdit].forEach(function(v) { tr.insertCell(-1).textContent = v; });
  tr.insertCell(-1).innerHTML = '<a href="${ctx}${act}_getListById.action?uuid=' + r.uuid + '&${q}">change</a> <a href="${ctx}${act}_delete${what}.action?uuid=' + r.uuid + '" target="answer">delete</a>'
    + (${ns == 'queryset'} ? ' <button onclick="copy(\'' + r.uuid + '\')">copy</button>' : ''); });
// a query set's copy (query_copyQuery), then the list again
function copy(uuid) {
  fetch('${ctx}/query/query_copyQuery.action', {method: 'POST', body: new URLSearchParams({data: JSON.stringify({uuid: uuid, catalogId: '${fn:escapeXml(param.catalogId)}'})})})
    .then(function() { location.reload(); });
}
</script>
</body>
</html>
