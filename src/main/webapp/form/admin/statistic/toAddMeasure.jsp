<%-- A new measure of the template (id: the new measure's), or (measure) the one to edit. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Measure</title></head>
<body>
<%@ include file="/form/admin/foundation/data.jspf"%>
<c:set var="item" value="${measure}"/>
<p><a href="javascript:history.back()">Back</a></p>
<h1>${empty item ? 'New measure' : 'Measure '}${fn:escapeXml(item.name)}</h1>
<form id="item" method="post" action="${ctx}/statistic/statistic_createOrUpdateMeasure.action"
	onsubmit="return sendChecked(this, '${ctx}/statistic/statistic_validataMeasureName.action', ['id', 'name', 'templateId'])">
<input type="hidden" name="id" value="${id}">
<input type="hidden" name="type" value="${empty item ? 'add' : 'edit'}">
<input type="hidden" name="templateId" value="${fn:escapeXml(empty item ? param.templateId : item.templateId)}">
<p>Name <input name="name" value="${fn:escapeXml(item.name)}" required></p>
<%@ include file="property.jspf"%>
<p>Computed as <select name="computeWay"><c:forEach var="way" items="0:the value,1:count,2:sum,3:share,4:average,5:maximum,6:minimum">
	<option value="${fn:substringBefore(way, ':')}" ${fn:substringBefore(way, ':') == item.computeWay ? 'selected' : ''}>${fn:substringAfter(way, ':')}</option></c:forEach></select>
	formula <input name="resultComputeFormula" value="${fn:escapeXml(item.resultComputeFormula)}"></p>
<p>Format <input name="resultFormat" value="${fn:escapeXml(item.resultFormat)}"> unit <input name="resultUnit" value="${fn:escapeXml(item.resultUnit)}"></p>
<p><button>Save</button> <output></output></p>
</form>
</body></html>
