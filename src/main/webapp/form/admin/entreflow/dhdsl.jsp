<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>多活动实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<h2>多活动实例</h2>
<table id="multi" border="1"></table>
<form action="${E}saveMultiActIns.action" method="post" target="answer">${actFields}
<p>多实例变量（JSON 数组，每项 variableId 与 token）</p><textarea name="data" rows="3" cols="80">[{"variableId":"","token":";"}]</textarea>
<p><button>保存</button></p></form>
<script>
loadRows('multi', '${E}getCurActivityMultiActInsInfos.action?${actQuery}', [['name', '变量'], ['seperatFlag', '分隔符']], function (r, i) {
	return '<a href="${E}toUpdateMultiActIns.action?index=' + i + '&${actQuery}">修改</a> '
		+ '<a href="${E}deleteMultiActIns.action?index=' + i + '&${actQuery}" target="answer">删除</a>';
});
</script>
</body></html>
