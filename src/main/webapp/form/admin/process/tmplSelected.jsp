<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>选择目标模板</title></head>
<body>
<p>没有选定流程，无可迁移的模板。</p>
<p><a href="${ctx}/process/process_queryPkgTemplates.action">流程模板</a></p>
</body></html>
