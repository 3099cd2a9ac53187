<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add an entity</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add an entity</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addComponentH5.action">
<%@ include file="node.jspf"%>
<input type="hidden" name="comType" value="1">
<p>Table <input name="tableName" value="${fn:escapeXml(tableName)}"> (the requirement and customize phases name it after the code)</p>
<p>Key strategy <input name="keyStrategy" value="${empty keyStrategy ? 'uuid.hex' : fn:escapeXml(keyStrategy)}"></p>
<p>Cache <input name="cacheType" value="${empty cacheType ? 'none' : fn:escapeXml(cacheType)}"></p>
<p>Sequence <input name="sequenceName" value="${fn:escapeXml(sequenceName)}"></p>
<p>Data source <select name="dsName"><option value="">the platform's</option>
	<c:forEach var="ds" items="${dsNames}"><option ${ds == dsName ? 'selected' : ''}>${fn:escapeXml(ds)}</option></c:forEach></select></p>
<p>State <select name="state"><option value="1">in use</option><option value="0" ${state == 0 ? 'selected' : ''}>not in use</option></select></p>
<button>Add</button>
</form>
</body></html>
