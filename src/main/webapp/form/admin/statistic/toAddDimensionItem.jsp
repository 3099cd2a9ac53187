<%-- A new item of the dimension dimensionId (id: the new item's), or (dimensionItem) the one to edit, with its sub-items. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Dimension item</title></head>
<body>
<%@ include file="/form/admin/foundation/data.jspf"%>
<c:set var="item" value="${dimensionItem}"/>
<p><a href="javascript:history.back()">Back</a></p>
<h1>${empty item ? 'New dimension item' : 'Dimension item '}${fn:escapeXml(item.name)}</h1>
<form id="item" method="post" action="${ctx}/statistic/statistic_createOrUpdateDimensionItem.action"
	onsubmit="return sendChecked(this, '${ctx}/statistic/statistic_validataDimensionItemName.action', ['id', 'name', 'dimensionId'])">
<input type="hidden" name="id" value="${id}">
<input type="hidden" name="type" value="${empty item ? 'add' : 'edit'}">
<input type="hidden" name="dimensionId" value="${fn:escapeXml(empty item ? param.dimensionId : item.dimensionId)}">
<p>Name <input name="name" value="${fn:escapeXml(item.name)}" required></p>
<%@ include file="property.jspf"%>
<p>Grouped <select name="setupMode"><option value="1">by the property's values</option>
	<option value="2" ${item.setupMode == 2 ? 'selected' : ''}>by its sub-items</option></select>
	counted as an item <select name="isStatisticsItem"><option value="1">yes</option><option value="0" ${item.isStatisticsItem == 0 ? 'selected' : ''}>no</option></select></p>
<p>Intervals: of numbers <input name="numberInterval" value="${item.numberInterval}">, of dates <input name="dateInterval" value="${item.dateInterval}">,
	days <input name="dayCount" value="${item.dayCount}"></p>
<p><button>Save</button> <output></output></p>
</form>
<c:if test="${not empty item}">
<h2>Sub-items</h2>
<p><a href="${ctx}/statistic/statistic_toAddDimensionSubitem.action?formId=${fn:escapeXml(param.formId)}&amp;dimensionItemId=${item.id}">Add a sub-item</a></p>
<table id="subitems"></table>
<script>
table('subitems', '${ctx}/statistic/statistic_getDimensionSubitemList.action?dimensionItemId=${item.id}', ['name:Sub-item', 'subitemCondition:Condition'], function (row) {
	return '<a href="${ctx}/statistic/statistic_toEditDimensionSubitem.action?formId=${fn:escapeXml(param.formId)}&id=' + row.id + '">Edit</a>';
});
</script>
</c:if>
</body></html>
