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
	<label>上级分类 <input name="parentId" value="${fn:escapeXml(param.parentId)}" placeholder="业务 flowRoot, 公文 root"></label>
	<label>类型 <input name="templateType" value="${fn:escapeXml(param.templateType)}" placeholder="1 公文, 2 业务"></label>
	<label>自定义标识 <select name="custom"><option value="0">否</option><option value="1">是</option></select></label>
	<label>标识 <input name="customId"></label>
	</c:if>
	<button type="submit">保存</button>
</form>
<c:if test="${update}">
<h3>新增模板</h3>
<%-- a template of this folder (flowTempList_h5AddTemplateData): in a folder of the business tables (type 3) a base table
     template, on whose form (its own, or the form named by 标识) a business data list rests --%>
<form action="${ctx}/document/flowTempList_h5AddTemplateData.action" method="post">
	<input type="hidden" name="parentId" value="${fn:escapeXml(uuid)}">
	<label>名称 <input name="name"></label>
	<label>描述 <input name="desc"></label>
	<label>类型 <input name="type" value="${fn:escapeXml(templateType)}" placeholder="1 公文, 2 业务, 3 业务底表"></label>
	<label>种类 <select name="tempCls"><option value="2">业务</option><option value="1"${templateType == 1 ? ' selected' : ''}>公文</option></select></label>
	<label>颜色 <input name="color"></label>
	<label>自定义标识 <select name="custom"><option value="0">否</option><option value="1">是</option></select></label>
	<label>表单标识 <input name="customId"></label>
	<label><input type="checkbox" name="subItems" value="1"> 建表单</label>
	<button type="submit">新增</button>
</form>
</c:if>
</body>
</html>
