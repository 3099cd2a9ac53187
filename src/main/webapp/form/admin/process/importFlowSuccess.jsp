<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>导入流程图</title></head>
<body>
<p>${statusMessage == 'sucess' ? '流程图已导入设计器，保存后生效。' : '流程图导入失败。'} (${fn:escapeXml(statusMessage)})</p>
</body></html>
