<%-- The statistics models of a template (templateId) whose form is formId (the form's code). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Statistics models</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Statistics models</h1>
<form method="get" action="${ctx}/statistic/statistic_statisticMain.action">
<p>Template <input name="templateId" value="${fn:escapeXml(param.templateId)}" required>
	form (code) <input name="formId" value="${fn:escapeXml(param.formId)}" required> <button>Open</button></p>
</form>
<c:if test="${not empty param.templateId}">
<table id="models"></table>
<h2>New model</h2>
<form id="create" method="post" action="${ctx}/statistic/statistic_createStatisticModel.action" onsubmit="return send(this)">
<input type="hidden" name="templateId" value="${fn:escapeXml(param.templateId)}">
<input type="hidden" name="formId" value="${fn:escapeXml(param.formId)}">
<input type="hidden" name="type" value="1">
<p>Name <input name="name" required> description <input name="description"> <button>Create</button> <output></output></p>
</form>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
var statistic = '${ctx}/statistic/statistic_', query = 'formId=' + encodeURIComponent('${fn:escapeXml(param.formId)}');
function list() {
	table('models', statistic + 'getStatisticList.action?templateId=' + encodeURIComponent('${fn:escapeXml(param.templateId)}'), ['name:Model', 'mBizId:Id'],
		function (row) {
			return '<a href="' + statistic + 'statisticContent.action?' + query + '&type=' + row.type + '&mBizId=' + row.mBizId + '">Open</a>'
				+ ' <button onclick="fetch(statistic + \'deleteStatistic.action?diagramId=' + row.mBizId
				+ '\', {credentials: \'same-origin\'}).then(list)">Delete</button>';
		});
}
document.getElementById('create').sent = function (answer) {
	this.querySelector('output').textContent = answer == 'true' ? 'Created.' : 'A model of that name is there already.';
	list();
};
list();
</script>
</c:if>
</body></html>
