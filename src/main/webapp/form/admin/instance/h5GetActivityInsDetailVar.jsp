<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动实例扩展属性</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<h1>活动实例 ${fn:escapeXml(aiid)} 的扩展属性</h1>
<table id="vars" border="1"></table>
<script>
loadRows('vars', '${ctx}/instance/activityInstance_h5GetActivityInsDetailVar.action?aiid=${fn:escapeXml(aiid)}&detailType=${fn:escapeXml(detailType)}',
	[['varName', '名称'], ['varType', '类型'], ['varValue', '值']]);
</script>
</body></html>
