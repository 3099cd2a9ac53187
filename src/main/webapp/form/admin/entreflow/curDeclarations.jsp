<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>数据声明</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<h2>参数对象</h2>
<table id="types" border="1"></table>
<form action="${PP}addDeclaration.action" method="post" target="answer">${procFields}<input type="hidden" name="i" value="1"><button>新增参数对象</button></form>
<h2>输入与输出参数</h2>
<form action="${PP}saveTypeDeclarations.action" method="post" target="answer">${procFields}
<p>输入 <input name="inputParamId" value="${fn:escapeXml(inContainers.id)}"> <input name="inputParam" value="${fn:escapeXml(inContainers.name)}"></p>
<p>输出 <input name="outParamId" value="${fn:escapeXml(outContainers.id)}"> <input name="outParam" value="${fn:escapeXml(outContainers.name)}"></p>
<button>保存</button></form>
<script>
loadRows('types', '${PP}getTypeDeclarations.action?${procQuery}', [['id', '编码'], ['name', '名称']], function (r) {
	return '<a href="${PP}getTypeDeclarationByStructId.action?structId=' + q(r.id) + '&${procQuery}">修改</a>';
});
</script>
</body></html>
