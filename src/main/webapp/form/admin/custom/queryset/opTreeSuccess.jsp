<%-- A change was made (catalogList_updateCode of a node for a form; query_addQuery, updateQuery, deleteCode):
statusMessage, and the way back. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Done</title>
</head>
<body>
<c:set var="ns" value="${empty treeNs ? 'queryset' : treeNs}"/>
<p>${empty statusMessage ? 'Done.' : fn:escapeXml(statusMessage)}</p>
<c:if test="${not empty catalogId}"><p><a href="${ctx}/${ns == 'queryset' ? 'query/query' : 'utilization/utili'}_loadDataGridData.action?catalogId=${fn:escapeXml(catalogId)}&amp;formId=${fn:escapeXml(formId)}">List of the node</a></p></c:if>
<p><a href="${ctx}/form/admin/custom/${ns}/TreeSuccess.jsp">Catalog</a></p>
</body>
</html>
