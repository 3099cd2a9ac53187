<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>模板分类</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a> <a href="${ctx}/document/flowTempList_query.action">模板</a></p>
<h3>模板分类</h3>
<c:set var="update" value="${operation == 'update'}"/>
<form action="${ctx}/document/flowTempList_${update ? 'h5EditData' : 'h5AddData'}.action" method="post">
	<input type="hidden" name="uuid" value="${fn:escapeXml(uuid)}">
	<label>名称 <input name="name" value="${fn:escapeXml(templateName)}"></label>
	<label>描述 <input name="desc" value="${fn:escapeXml(templateDesc)}"></label>
	<label>颜色 <input name="color" value="${fn:escapeXml(color)}"></label>
	<c:if test="${!update}">
	<label>上级分类 <input name="parentId" value="${fn:escapeXml(param.parentId)}" placeholder="flowRoot"></label>
	<label>类型 <input name="templateType" value="${fn:escapeXml(param.templateType)}" placeholder="1 公文, 2 业务"></label>
	<label>自定义标识 <select name="custom"><option value="0">否</option><option value="1">是</option></select></label>
	<label>标识 <input name="customId"></label>
	</c:if>
	<button type="submit">保存</button>
</form>
</body>
</html>
