<%-- The catalog of query sets (catalogList_*; the utilization tree shows through this page with treeNs set):
statusMessage of the last change and the nodes below root (catalogList_loadDataGridData, loadchildren): folders
(type 1) and query nodes (type 2, for the form formId), whose query sets open through query_loadDataGridData. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Catalog</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/><c:set var="tree" value="${ns == 'queryset' ? 'catalogList' : 'utilizationTree'}"/>
<c:set var="items" value="${ns == 'queryset' ? '/query/query' : '/utilization/utili'}"/>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>${ns == 'queryset' ? 'Query sets' : 'Utilizations'}</h1>
<c:if test="${not empty statusMessage}"><p>${fn:escapeXml(statusMessage)}</p></c:if>
<ul id="root"></ul>
<form action="${ctx}/${ns}/${tree}_loadAddCodePage.action">Add a <select name="type"><option value="1">folder</option><option value="2">node for a form</option></select>
under <input name="parentUUID" value="root" size="34"> <button>Add</button></form>
<script>
function children(id, ul) {
  fetch('${ctx}/${ns}/${tree}_loadDataGridData.action?actionType=loadchildren&data=' + encodeURIComponent(JSON.stringify({currentNode: {entityId: id, id: id, type: 0}})))
  .then(function(r) { return r.text(); }).then(function(t) {
    JSON.parse(t.substring(t.indexOf('**<<**') + 6, t.lastIndexOf('**>>**'))).items.forEach(function(n) {
      var li = ul.appendChild(document.createElement('li')), q = 'entityId=' + n.id + '&type=' + n.type;
      li.innerHTML = '<b></b> (' + n.id + ') <a href="${ctx}/${ns}/${tree}_loadUpdateCodePage.action?' + q + '">change</a> <a href="${ctx}/${ns}/${tree}_deleteCode.action?' + q + '">delete</a>'
        + (n.type == 2 ? ' <a href="${ctx}${items}_loadDataGridData.action?catalogId=' + n.id + '&formId=' + encodeURIComponent(n.formId) + '">form ' + n.formId + '</a>' : '');
      li.firstChild.textContent = n.text;
      if (n.isFolder) children(n.id, li.appendChild(document.createElement('ul')));
    });
  });
}
children('root', document.getElementById('root'));
</script>
</body>
</html>
