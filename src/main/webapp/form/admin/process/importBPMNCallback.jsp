<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>导入 BPMN</title></head>
<body>
<p>已导入：${fn:escapeXml(importResult)}</p>
<p><a href="${ctx}/process/process_queryPkgTemplates.action">流程模板</a></p>
</body></html>
