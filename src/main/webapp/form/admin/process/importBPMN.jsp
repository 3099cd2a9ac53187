<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>导入 BPMN</title></head>
<body>
<h1>导入 BPMN 流程图</h1>
<c:if test="${importState == 'false'}"><p>导入失败：${fn:escapeXml(importResult)}</p></c:if>
<form action="${ctx}/ImportExternalFileServlet?importType=bpmn" method="post" enctype="multipart/form-data">
<p>流程编码 <input name="processId" value="${fn:escapeXml(empty processId ? param.processId : processId)}"></p>
<p>文件 <input type="file" name="file"></p>
<button>导入</button></form>
</body></html>
