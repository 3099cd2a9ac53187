<%-- A new dimension of the model diagramId (id: the new dimension's), or (dimension) the one to edit. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Dimension</title></head>
<body>
<%@ include file="/form/admin/foundation/data.jspf"%>
<c:set var="item" value="${dimension}"/>
<p><a href="javascript:history.back()">Back</a></p>
<h1>${empty item ? 'New dimension' : 'Dimension '}${fn:escapeXml(item.name)}</h1>
<form method="post" action="${ctx}/statistic/statistic_createOrUpdateDimension.action"
	onsubmit="return sendChecked(this, '${ctx}/statistic/statistic_validataDimensionName.action', ['id', 'name'])">
<input type="hidden" name="id" value="${id}">
<input type="hidden" name="type" value="${empty item ? 'add' : 'edit'}">
<input type="hidden" name="diagramId" value="${fn:escapeXml(empty item ? param.diagramId : item.diagramId)}">
<p>Name <input name="name" value="${fn:escapeXml(item.name)}" required> description <input name="description" value="${fn:escapeXml(item.description)}"></p>
<p>Its items limit the data <select name="isRestrainCondition"><option value="0">no</option>
	<option value="1" ${item.isRestrainCondition == 1 ? 'selected' : ''}>yes</option></select></p>
<p><button>Save</button> <output></output></p>
</form>
</body></html>
