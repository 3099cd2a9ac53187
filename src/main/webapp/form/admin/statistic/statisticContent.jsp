<%-- A statistics model (StatisticsDiagram) of the form formId: its settings and measures, its dimension and the
     dimension's items. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>${fn:escapeXml(StatisticsDiagram.name)}</title></head>
<body>
<c:set var="diagram" value="${StatisticsDiagram}"/>
<c:url var="back" value="/statistic/statistic_statisticMain.action"><c:param name="templateId" value="${diagram.templateId}"/>
	<c:param name="formId" value="${param.formId}"/></c:url>
<c:url var="context" value=""><c:param name="formId" value="${param.formId}"/><c:param name="templateId" value="${diagram.templateId}"/>
	<c:param name="dimensionId" value="${dimensionId}"/><c:param name="diagramId" value="${diagram.id}"/></c:url>
<p><a href="${back}">Statistics models</a></p>
<h1>Statistics model ${fn:escapeXml(diagram.name)}</h1>
<form id="diagram" method="post" action="${ctx}/statistic/statistic_saveStatisticDiagram.action">
<input type="hidden" name="diagramId" value="${diagram.id}">
<input type="hidden" name="formId" value="${fn:escapeXml(param.formId)}">
<input type="hidden" name="measureIds">
<p>Name <input name="name" value="${fn:escapeXml(diagram.name)}" required> alias <input name="alias" value="${fn:escapeXml(diagram.alias)}"></p>
<p>Description <input name="description" value="${fn:escapeXml(diagram.description)}"></p>
<p>Chart <select name="type"><c:forEach var="chart" items="1:line,2:bar,3:horizontal bar,4:pie,5:scatter,6:radar,7:funnel,8:table">
	<option value="${fn:substringBefore(chart, ':')}" ${fn:substringBefore(chart, ':') == diagram.type ? 'selected' : ''}>${fn:substringAfter(chart, ':')}</option></c:forEach></select>
	colours <select name="colorStyle"><option value="1">colour</option><option value="2" ${diagram.colorStyle == 2 ? 'selected' : ''}>plain</option></select>
	in use <select name="isEnable"><option value="0">no</option><option value="1" ${diagram.isEnable == 1 ? 'selected' : ''}>yes</option></select></p>
<p>Condition <input name="expressions" value="${fn:escapeXml(diagram.expressions)}"> as form fields <input name="expressionsId" value="${fn:escapeXml(expressionsName)}"></p>
<p>Condition of the viewer <input name="dynamicCondititon" value="${fn:escapeXml(diagram.dynamicCondititon)}">
	as form fields <input name="dynamicCondititonId" value="${fn:escapeXml(diagram.dynamicCondititonId)}"></p>
<p>Shown to <input name="authority" value="${fn:escapeXml(diagram.authority)}"> (ids <input name="authId" value="${fn:escapeXml(diagram.authId)}">)</p>
<h2>Measures of the template</h2>
<p>The model's measures: <span id="chosen"></span> <a href="${ctx}/statistic/statistic_toAddMeasure.action${context}">Add a measure</a></p>
<table id="measures"></table>
<p><button>Save the model</button> <output></output></p>
</form>
<h2>Dimension</h2>
<p><a href="${ctx}/statistic/statistic_toEditDimension.action${context}&amp;id=${dimensionId}">Its settings</a>
	<a href="${ctx}/statistic/statistic_toAddDimensionItem.action${context}">Add an item</a></p>
<table id="items"></table>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
var statistic = '${ctx}/statistic/statistic_', context = '${context}', chosen = ${empty measure ? '[]' : measure};
document.getElementById('chosen').textContent = chosen.map(function (m) { return m.name; }).join(', ');
var ids = chosen.map(function (m) { return m.id; });
table('measures', statistic + 'getMeasureList.action?templateId=' + encodeURIComponent('${diagram.templateId}'), ['name:Measure'], function (row) {
	return '<label><input type="checkbox" class="measure" value="' + row.id + '"' + (ids.indexOf(row.id) < 0 ? '' : ' checked') + '>in the model</label>'
		+ ' <a href="' + statistic + 'toEditMeasure.action' + context + '&id=' + row.id + '">Edit</a>';
});
table('items', statistic + 'getDimensionItemList.action?dimensionId=${dimensionId}', ['name:Item', 'setupMode:Grouped (1 by values, 2 by sub-items)'], function (row) {
	return '<a href="' + statistic + 'toEditDimensionItem.action' + context + '&id=' + row.id + '">Edit and sub-items</a>'
		+ ' <button onclick="fetch(statistic + \'deleteDimensionItem.action?ids=' + row.id + '\', {credentials: \'same-origin\'}).then(function () { location.reload(); })">Delete</button>';
});
document.getElementById('diagram').onsubmit = function () {
	this.measureIds.value = Array.prototype.filter.call(document.querySelectorAll('.measure'), function (c) { return c.checked; })
		.map(function (c) { return c.value; }).join(',');
	return send(this);
};
</script>
</body></html>
