<%-- A new sub-item of the dimension item dimensionItemId (id: the new sub-item's), or (dimensionSubitem) the one to
     edit, with its condition. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Sub-item</title></head>
<body>
<%@ include file="/form/admin/foundation/data.jspf"%>
<c:set var="item" value="${dimensionSubitem}"/>
<p><a href="javascript:history.back()">Back</a></p>
<h1>${empty item ? 'New sub-item' : 'Sub-item '}${fn:escapeXml(item.name)}</h1>
<form method="post" action="${ctx}/statistic/statistic_saveOrUpdateDimensionSubitem.action"
	onsubmit="return sendChecked(this, '${ctx}/statistic/statistic_validataDimensionSubitemName.action', ['id', 'name'])">
<input type="hidden" name="id" value="${id}">
<input type="hidden" name="type" value="${empty item ? 'add' : 'edit'}">
<input type="hidden" name="dimensionItemId" value="${fn:escapeXml(empty item ? param.dimensionItemId : item.dimensionItemId)}">
<p>Name <input name="name" value="${fn:escapeXml(item.name)}" required> description <input name="description" value="${fn:escapeXml(item.description)}"></p>
<p><button>Save</button> <output></output></p>
</form>
<c:if test="${not empty item}">
<form method="post" action="${ctx}/statistic/statistic_saveSubitemCondition.action" onsubmit="return send(this)">
<input type="hidden" name="selectSubitemId" value="${item.id}">
<input type="hidden" name="type" value="edit">
<input type="hidden" name="formId" value="${fn:escapeXml(param.formId)}">
<p>Condition <input name="subitemCondition" value="${fn:escapeXml(item.subitemCondition)}">
	as form fields <input name="subitemConditionId" value="${fn:escapeXml(item.subitemCondition)}"> <button>Save the condition</button> <output></output></p>
</form>
</c:if>
</body></html>
